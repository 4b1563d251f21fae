/*
 * Stand-in for the loader of the media library (not served here): only the loadable contract the
 * chunk files implement.
 */
package i2;

import java.io.IOException;

public final class s_2 {

  private s_2() {}

  public interface c_2 {

    /** Loads; returns when done or cancelled. */
    void a() throws IOException;

    /** Whether the load was cancelled. */
    boolean b();

    /** Cancels the load. */
    void c();
  }
}
