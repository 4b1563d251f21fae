/*
 * Stand-in for ExoPlayer 2's ExtractorMediaSource (not served here): a progressive file (e.g. MP4).
 * It reads the start of the file; the duration comes from an MP4 movie header (mvhd) found there.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {
    private static final int HEADER_BYTES = 64 * 1024;
    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public long load() throws IOException {
        byte[] header = new byte[HEADER_BYTES];
        int length = MediaSource.readStart(dataSourceFactory, uri, header);
        if (length == 0) {
            throw new IOException("No media data at " + uri);
        }
        return mp4DurationMs(header, length);
    }

    /** The duration in an MP4 "mvhd" box (version 0 or 1), or C.TIME_UNSET when there is none. */
    private static long mp4DurationMs(byte[] data, int length) {
        for (int i = 0; i + 36 <= length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                boolean version1 = data[i + 4] == 1;
                long timescale = number(data, i + (version1 ? 24 : 16), 4);
                long duration = number(data, i + (version1 ? 28 : 20), version1 ? 8 : 4);
                return timescale > 0 ? duration * 1000 / timescale : C.TIME_UNSET;
            }
        }
        return C.TIME_UNSET;
    }

    private static long number(byte[] data, int offset, int bytes) {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
