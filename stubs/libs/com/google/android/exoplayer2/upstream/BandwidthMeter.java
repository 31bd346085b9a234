// Stand-in for ExoPlayer 2's BandwidthMeter (com.google.android.exoplayer2).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
