/* Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served here): the stand-in measures nothing. */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {}
}
