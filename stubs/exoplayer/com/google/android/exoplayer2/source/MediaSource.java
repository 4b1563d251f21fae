/* Stand-in for ExoPlayer 2's MediaSource (not served here): media the stand-in player can open. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /**
     * Opens and reads the media (called off the main thread by the stand-in player); returns its
     * duration in ms, or C.TIME_UNSET when it is not known; throws when it can't be read.
     */
    long load() throws IOException;
}
