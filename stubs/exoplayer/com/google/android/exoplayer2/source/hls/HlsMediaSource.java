/* Stand-in for ExoPlayer 2's HlsMediaSource (not served here): a live HLS stream; its playlist must
 * be readable, and a live stream has no duration. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class HlsMediaSource implements MediaSource {
    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public long load() throws IOException {
        if (MediaSource.readStart(dataSourceFactory, uri, new byte[1024]) <= 0) {
            throw new IOException("Empty playlist at " + uri);
        }
        // Always reports an unknown duration, even for a playlist with an end marker, unlike
        // ExoPlayer, which gives such a playlist its duration.
        return C.TIME_UNSET;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
