// Stand-in for ExoPlayer 2's MediaSource (com.google.android.exoplayer2).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
