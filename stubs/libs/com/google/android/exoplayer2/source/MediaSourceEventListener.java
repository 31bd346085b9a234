// Stand-in for ExoPlayer 2's MediaSourceEventListener (com.google.android.exoplayer2).
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
