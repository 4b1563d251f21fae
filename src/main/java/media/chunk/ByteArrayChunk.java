/*
 * Loads a whole response into a growable byte array, then hands the filled prefix to a subclass
 * once reading ends. load opens the source, reads in 16 KiB steps until end of input or until
 * cancelLoad sets the flag, then calls consume and always closes the source.
 */
package media.chunk;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Arrays;

public abstract class ByteArrayChunk extends Chunk {
  private static final int READ_GRANULARITY = 16 * 1024;

  /**
   * May start null or caller-supplied; growth replaces it with a larger copy, so getBuffer can
   * return a different array after load.
   */
  private byte[] buffer;

  /**
   * volatile so a cancelLoad made on another thread is seen by the read loop at its next check.
   */
  private volatile boolean loadCanceled;

  private int bytesLoaded;

  public ByteArrayChunk(DataSource dataSource, DataSpec dataSpec, int type,
      Format trackFormat, int trackSelectionReason, Object trackSelectionData, byte[] buffer) {
    // start and end times are left unset
    super(dataSource, dataSpec, type, trackFormat, trackSelectionReason, trackSelectionData,
        C.TIME_UNSET, C.TIME_UNSET);
    this.buffer = buffer;
  }

  @Override
  public long getBytesLoaded() {
    return bytesLoaded;
  }

  protected abstract void consume(byte[] data, int limit);

  public byte[] getBuffer() {
    return buffer;
  }

  /**
   * Keeps room for a full read at bytesLoaded: with length 16384 and 10000 loaded, 26384 exceeds
   * 16384, so the array grows to 32768.
   */
  private void ensureBufferCapacity() {
    if (buffer == null) {
      buffer = new byte[READ_GRANULARITY];
    } else if (buffer.length < bytesLoaded + READ_GRANULARITY) {
      buffer = Arrays.copyOf(buffer, buffer.length + READ_GRANULARITY);
    }
  }

  @Override
  public final boolean isLoadCanceled() {
    return loadCanceled;
  }

  @Override
  public final void cancelLoad() {
    loadCanceled = true;
  }

  @Override
  public final void load() throws IOException {
    try {
      dataSource.open(dataSpec);
      bytesLoaded = 0;
      int bytesRead = 0;
      // a read result of -1 marks the end of the input
      while (bytesRead != -1 && !loadCanceled) {
        ensureBufferCapacity();
        bytesRead = dataSource.read(buffer, bytesLoaded, READ_GRANULARITY);
        if (bytesRead != -1) {
          bytesLoaded += bytesRead;
        }
      }
      // A canceled load skips consume and leaves the bytes read unused; consume must use only the
      // first limit bytes, since the array can be longer.
      if (!loadCanceled) {
        consume(buffer, bytesLoaded);
      }
    } finally {
      Util.closeQuietly(dataSource);
    }
  }

}
