// Stand-in for ExoPlayer 2's DataSource (com.google.android.exoplayer2).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
