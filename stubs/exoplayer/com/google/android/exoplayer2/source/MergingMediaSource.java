/* Stand-in for ExoPlayer 2's MergingMediaSource (not served here): plays its sources together; all
 * must be readable, and the first known duration is the duration. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;

import java.io.IOException;

public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] sources;

    public MergingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }

    @Override
    public long load() throws IOException {
        long duration = C.TIME_UNSET;
        for (MediaSource source : sources) {
            long sourceDuration = source.load();
            if (duration == C.TIME_UNSET) {
                duration = sourceDuration;
            }
        }
        return duration;
    }
}
