// Stand-in for ExoPlayer 2's DefaultSsChunkSource (com.google.android.exoplayer2).
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {
    public static final class Factory {
        /**
         * The factory is ignored; ExoPlayer loads chunks with it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
