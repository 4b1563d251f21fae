/* Stand-in for ExoPlayer 2's DefaultDataSourceFactory (not served here): makes DefaultDataSources. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        // The context and bandwidth meter are ignored here, unlike ExoPlayer, which uses both.
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource(userAgent);
    }
}
