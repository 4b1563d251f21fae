/* Stand-in for ExoPlayer 2's Loader (not served here): only the loadable contract the chunk files
 * implement. */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class Loader {

    private Loader() {}

    public interface Loadable {

        void load() throws IOException;

        boolean isLoadCanceled();

        void cancelLoad();
    }
}
