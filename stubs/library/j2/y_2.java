/*
 * Stand-in for the utilities of the media library (not served here): close a data source quietly.
 */
package j2;

import i2.g_2;

import java.io.IOException;

public final class y_2 {

  private y_2() {}

  public static void g(g_2 dataSource) {
    try {
      if (dataSource != null) {
        dataSource.close();
      }
    } catch (IOException e) {
      // ignored: closing quietly
    }
  }
}
