/* Stand-in for ExoPlayer 2's DefaultTrackSelector (not served here): the stand-in has one track. */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {}
}
