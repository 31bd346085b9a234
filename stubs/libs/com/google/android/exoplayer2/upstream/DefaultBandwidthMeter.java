// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (com.google.android.exoplayer2).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
