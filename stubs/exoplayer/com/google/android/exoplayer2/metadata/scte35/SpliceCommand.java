/* Stand-in for ExoPlayer 2's SpliceCommand (not served here): the base of the splice commands, a
 * Parcelable whose contents hold no file descriptors. */
package com.google.android.exoplayer2.metadata.scte35;

import android.os.Parcelable;

public abstract class SpliceCommand implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
