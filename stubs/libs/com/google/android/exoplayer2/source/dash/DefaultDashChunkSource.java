// Stand-in for ExoPlayer 2's DefaultDashChunkSource (com.google.android.exoplayer2).
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    public static final class Factory {
        /**
         * The factory is ignored; ExoPlayer loads chunks with it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
