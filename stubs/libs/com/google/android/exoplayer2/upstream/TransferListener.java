// Stand-in for ExoPlayer 2's TransferListener (com.google.android.exoplayer2).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
