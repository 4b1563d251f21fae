/* Stand-in for ExoPlayer 2's TimestampAdjuster (not served here). adjustTsTimestamp(pts) turns a
 * 90 kHz timestamp that wraps at 33 bits into microseconds: each one is unwrapped to the wrap
 * nearest the previous one, and an offset makes the first one come out as firstSampleTimestampUs.
 * C.TIME_UNSET passes through. */
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

public final class TimestampAdjuster {

    private static final long MAX_PTS_PLUS_ONE = 0x200000000L;

    private final long firstSampleTimestampUs;
    private long timestampOffsetUs;
    private long lastPts = C.TIME_UNSET;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
    }

    public long adjustTsTimestamp(long pts90Khz) {
        if (pts90Khz == C.TIME_UNSET) {
            return C.TIME_UNSET;
        }
        if (lastPts == C.TIME_UNSET) {
            timestampOffsetUs = firstSampleTimestampUs - pts90Khz * 1000000 / 90000;
        } else {
            long wraps = (lastPts + MAX_PTS_PLUS_ONE / 2) / MAX_PTS_PLUS_ONE;
            long below = pts90Khz + MAX_PTS_PLUS_ONE * (wraps - 1);
            long above = pts90Khz + MAX_PTS_PLUS_ONE * wraps;
            pts90Khz = Math.abs(below - lastPts) < Math.abs(above - lastPts) ? below : above;
        }
        lastPts = pts90Khz;
        return pts90Khz * 1000000 / 90000 + timestampOffsetUs;
    }
}
