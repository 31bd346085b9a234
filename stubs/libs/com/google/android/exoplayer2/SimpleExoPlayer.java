// Stand-in for ExoPlayer 2's SimpleExoPlayer (com.google.android.exoplayer2): keeps player state, decodes nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads no media: prepare reports buffering and then ready on the next main-loop turn, and the
 * position changes only on a seek, never during playback as in ExoPlayer.
 */
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long position;

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        position = 0;
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (this.mediaSource == mediaSource && playbackState == STATE_BUFFERING) setState(STATE_READY);
        });
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, positionMs);
    }

    public void seekToDefaultPosition() {
        position = 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        mediaSource = null;
        playbackState = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int state) {
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        boolean ready = playWhenReady;
        int state = playbackState;
        handler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) listener.onPlayerStateChanged(ready, state);
        });
    }
}
