/*
 * Wraps a MediaPlayer in a SurfaceView. setVideoPath builds a fresh player, routes all its
 * callbacks back to this view and prepares it asynchronously. MediaPlayer events update the
 * prepared flag, the buffer percentage and the video size, then reach the single
 * MediaPlayerListener. Surface callbacks attach and detach the display on their own schedule,
 * separate from the player's lifecycle. The playback methods all check prepared first, and
 * onMeasure uses the reported video size to fit the full screen view to the video's shape.
 */
package com.calnelio.base.common.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calnelio.base.common.videoplayer.listener.MediaPlayerListener;

/**
 * Plays one video with android.media.MediaPlayer on a SurfaceView. setVideoPath prepares in the
 * background and never starts playback; the listener decides in onPrepared. The picture is
 * attached whenever the surface exists, so preparing never waits for it. Every call is safe in
 * any state (before setVideoPath, while preparing, after an error or release), and the view can
 * load a new path after release.
 */
public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    private MediaPlayer mediaPlayer;
    /**
     * True from onPrepared until an error or release. Only a prepared player may be started,
     * paused, sought or asked for its position.
     */
    private boolean prepared;
    /**
     * Last percent from onBufferingUpdate; release sets it back to 0.
     */
    private int bufferPercentage;
    /**
     * Set by onVideoSizeChanged; while either is 0, onMeasure keeps the parent's size.
     */
    private int videoWidth;
    private int videoHeight;
    private boolean isSmallScreen;
    /**
     * The live surface or null, kept so the display is attached whether the surface or the player
     * comes first.
     */
    private SurfaceHolder surfaceHolder;
    private MediaPlayerListener listener;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Surface lifecycle callbacks come to this view and keep surfaceHolder in step.
        getHolder().addCallback(this);
    }

    /**
     * A small (inline) player fills its box, which already has the usual video shape. A full
     * screen player keeps the video's aspect ratio inside the space it is given.
     */
    public void setIsSmallScreen(boolean isSmallScreen) {
        this.isSmallScreen = isSmallScreen;
        requestLayout();
    }

    /**
     * Only one listener is held; each call replaces the previous one.
     */
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the current video and prepares the new one. A path that cannot be opened is
     * reported to onError like a failure during playback.
     */
    public void setVideoPath(String path) {
        // Releasing first means only one MediaPlayer exists at a time and prepared stays false
        // until the new onPrepared.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(path);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // Returns at once; onPrepared later sets prepared and tells the listener.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // The failed player stays in mediaPlayer with prepared false, so playback calls do
            // nothing until the next setVideoPath or release.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        // isPlaying already requires prepared, so pause never reaches an unprepared player.
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * 0 while the duration is unknown.
     */
    public int getDuration() {
        // MediaPlayer reports a negative duration when none is available; that case is clamped to
        // 0.
        return prepared ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /**
     * 0..100, as MediaPlayer last reported it.
     */
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * Frees the player. Calling it again, or before any video, does nothing.
     */
    public void release() {
        if (mediaPlayer != null) {
            // A released MediaPlayer cannot be used again, so the reference is dropped and the
            // next setVideoPath creates a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        bufferPercentage = 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A player in the error state accepts none of the playback calls.
        prepared = false;
        // Returning false lets MediaPlayer go on to call onCompletion, which then also reaches the
        // listener.
        return listener != null && listener.onError(mp, what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return listener != null && listener.onInfo(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Remeasures so onMeasure applies the new aspect ratio.
        requestLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the display from the destroyed surface; the player's own state is untouched.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Inline, or before the video size is known, the view keeps whatever the parent measured.
        if (isSmallScreen || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // Shrinks one side so the picture keeps its shape, e.g. a 1280x720 video in a
        // 1080x1920 space gets 1080x607.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Compares the two aspect ratios by cross-multiplying in long so large sizes cannot
        // overflow: a video wider than the space keeps the width and shrinks the height, otherwise
        // the height stays, e.g. a 720x1280 video in a 1080x1080 space gets 607x1080.
        if ((long) videoWidth * height > (long) width * videoHeight) {
            height = (int) ((long) width * videoHeight / videoWidth);
        } else {
            width = (int) ((long) height * videoWidth / videoHeight);
        }
        setMeasuredDimension(width, height);
    }
}
