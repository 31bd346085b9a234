// Stand-in for ExoPlayer 2's PlaybackParameters (com.google.android.exoplayer2).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
