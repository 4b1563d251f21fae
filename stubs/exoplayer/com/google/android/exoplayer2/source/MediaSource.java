/* Stand-in for ExoPlayer 2's MediaSource (not served here): media the stand-in player can open. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface MediaSource {
    /**
     * Opens and reads the media (called off the main thread by the stand-in player); returns its
     * duration in ms, or C.TIME_UNSET when it is not known; throws when it can't be read.
     */
    long load() throws IOException;

    /** Opens the URI, reads its start into buffer (until full or at the end), closes it; returns the count. */
    static int readStart(DataSource.Factory factory, Uri uri, byte[] buffer) throws IOException {
        DataSource dataSource = factory.createDataSource();
        int length = 0;
        try {
            dataSource.open(new DataSpec(uri));
            int read;
            while (length < buffer.length && (read = dataSource.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
        } finally {
            dataSource.close();
        }
        return length;
    }
}
