// Stand-in for ExoPlayer 2's TimeBar (com.google.android.exoplayer2).
package com.google.android.exoplayer2.ui;

/**
 * ExoPlayer's TimeBar also has setPosition, setBufferedPosition and more.
 */
public interface TimeBar {
    void addListener(OnScrubListener listener);

    void setDuration(long durationMs);

    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
