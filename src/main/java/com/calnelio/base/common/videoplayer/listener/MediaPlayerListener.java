/*
 * Callbacks VideoPlayerView forwards from its MediaPlayer; the values onError and onInfo return go
 * back to MediaPlayer, and no listener counts as false.
 */
package com.calnelio.base.common.videoplayer.listener;

import android.media.MediaPlayer;

/**
 * The player's events as MediaPlayer reports them: the real MediaPlayer and its raw codes.
 */
public interface MediaPlayerListener {

    void onPrepared(MediaPlayer mp);

    void onCompletion(MediaPlayer mp);

    /**
     * @return true when the error is handled, so MediaPlayer does not also call onCompletion
     */
    boolean onError(MediaPlayer mp, int what, int extra);

    boolean onInfo(MediaPlayer mp, int what, int extra);
}
