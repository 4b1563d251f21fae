/* Stand-in for ExoPlayer 2's DefaultDataSource (not served here): reads an http(s) URI with
 * HttpURLConnection, sending the user agent, or a file URI (or bare path) from disk. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSource implements DataSource {
    private final String userAgent;
    private HttpURLConnection connection;
    private InputStream input;

    public DefaultDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            File file = new File(uri.getPath());
            input = new FileInputStream(file);
            return file.length();
        }
        // Only file and http(s) URIs open here; ExoPlayer's DefaultDataSource also opens asset,
        // content and raw resource URIs.
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new IOException("Unsupported URI: " + uri);
        }
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            // A plain IOException, unlike ExoPlayer, which throws
            // HttpDataSource.InvalidResponseCodeException carrying the response code.
            throw new IOException("Response code " + code + " for " + uri);
        }
        input = connection.getInputStream();
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return input.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        try {
            if (input != null) {
                input.close();
            }
        } finally {
            input = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
