// Stand-in for ExoPlayer 2's AdaptiveTrackSelection (com.google.android.exoplayer2).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    public static final class Factory {
        /**
         * The meter is ignored; ExoPlayer picks bitrates from it.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
