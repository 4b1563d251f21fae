/*
 * Stand-in for the splice command base of the media library (not served here): a Parcelable
 * whose contents hold no file descriptors.
 */
package r1;

import android.os.Parcelable;

public abstract class b_2 implements Parcelable {

  @Override
  public int describeContents() {
    return 0;
  }
}
