/*
 * Stand-in for the HTTP data source of the media library (not served here): only the error for a
 * bad response code, whose code the chunk files read.
 */
package i2;

import java.io.IOException;

public interface r_2 extends g_2 {

  class d_2 extends IOException {

    /** The HTTP response code. */
    public final int b;

    public d_2(int responseCode) {
      super("Response code: " + responseCode);
      this.b = responseCode;
    }
  }
}
