/* Stand-in for ExoPlayer 2's TrackSelection (not served here): a fixed list of track formats, any
 * of which can be blacklisted for a time, unless it is the last one not blacklisted. */
package com.google.android.exoplayer2.trackselection;

import android.os.SystemClock;

import com.google.android.exoplayer2.Format;

public class TrackSelection {

    private final Format[] formats;
    private final long[] blacklistUntilTimes;

    public TrackSelection(Format... formats) {
        this.formats = formats;
        this.blacklistUntilTimes = new long[formats.length];
    }

    public final boolean blacklist(int index, long blacklistDurationMs) {
        long nowMs = SystemClock.elapsedRealtime();
        boolean canBlacklist = false;
        for (int i = 0; i < formats.length && !canBlacklist; i++) {
            canBlacklist = i != index && blacklistUntilTimes[i] <= nowMs;
        }
        if (!canBlacklist) {
            return false;
        }
        blacklistUntilTimes[index] = Math.max(blacklistUntilTimes[index], nowMs + blacklistDurationMs);
        return true;
    }

    public final Format getFormat(int index) {
        return formats[index];
    }
}
