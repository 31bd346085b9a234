// Stand-in for ExoPlayer 2's DefaultTrackSelector (com.google.android.exoplayer2).
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
