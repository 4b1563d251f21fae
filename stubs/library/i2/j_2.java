/*
 * Stand-in for the data spec of the media library (not served here): the address a data source
 * opens.
 */
package i2;

import android.net.Uri;

public final class j_2 {

  public final Uri a;

  public j_2(Uri uri) {
    this.a = uri;
  }
}
