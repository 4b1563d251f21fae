/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (not served here). It decodes nothing: prepare opens the
 * media source on a background thread, and when the source can be read it reports STATE_READY on the
 * main thread (else onPlayerError). It keeps the play/pause request, the duration the source gives,
 * and a position that runs with the clock while playing and moves with seekTo.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = Player.STATE_IDLE;
    private long durationMs = C.TIME_UNSET;
    /** The position at clockStartMs; while playing, the time since then is added. */
    private long positionMs;
    private long clockStartMs;
    /** Counts prepares, so that a load finishing after stop or a newer prepare is dropped. */
    private int loadCount;

    SimpleExoPlayer() {}

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final MediaSource mediaSource) {
        final int load = ++loadCount;
        setState(Player.STATE_BUFFERING);
        durationMs = C.TIME_UNSET;
        seekTo(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long duration = mediaSource.load();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (load == loadCount) {
                                durationMs = duration;
                                clockStartMs = SystemClock.uptimeMillis();
                                setState(Player.STATE_READY);
                            }
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (load == loadCount) {
                                setState(Player.STATE_IDLE);
                                for (Player.EventListener listener : listeners) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                            }
                        }
                    });
                }
            }
        }, "stand-in-player-load").start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            clockStartMs = SystemClock.uptimeMillis();
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && playbackState == Player.STATE_READY) {
            position += SystemClock.uptimeMillis() - clockStartMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public void seekTo(long positionMs) {
        long position = Math.max(0, positionMs);
        this.positionMs = durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
        clockStartMs = SystemClock.uptimeMillis();
    }

    public void stop() {
        positionMs = getCurrentPosition();
        loadCount++;
        setState(Player.STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void setState(int state) {
        if (playbackState != state) {
            positionMs = getCurrentPosition();
            clockStartMs = SystemClock.uptimeMillis();
            playbackState = state;
            notifyState();
        }
    }

    /** Like the real player, listeners hear of each change on the main thread after the call. */
    private void notifyState() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(ready, state);
                }
            }
        });
    }
}
