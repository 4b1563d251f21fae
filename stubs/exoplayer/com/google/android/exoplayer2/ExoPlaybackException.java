/* Stand-in for ExoPlayer 2's ExoPlaybackException (not served here): the error the player reports. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
