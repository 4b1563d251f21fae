/*
 * Stand-in for the data source of the media library (not served here), with the calls the chunk
 * files make: open a spec, read into a buffer, close.
 */
package i2;

import java.io.IOException;

public interface g_2 {

  /** Opens the source for the spec; returns the number of bytes it holds, or -1 if unknown. */
  long c(j_2 dataSpec) throws IOException;

  /** Reads up to readLength bytes into buffer at offset; returns the count, or -1 at the end. */
  int a(byte[] buffer, int offset, int readLength) throws IOException;

  /** Closes the source. */
  void close() throws IOException;
}
