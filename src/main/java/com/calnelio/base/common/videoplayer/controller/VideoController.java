/*
 * Builder gathers the options and build constructs the overlay and shows it. The constructor
 * inflates the layout, hides the parts that are turned off and wires buttons that call
 * PlayerControl. While the overlay is showing, progressUpdater polls the control once a second to
 * refresh the play icon, seek bar and times, and hideRunnable is posted SHOW_TIMEOUT_MS after each
 * show. Both runnables share one main-thread Handler, so hide cancels them together. The showing,
 * dragging and released flags decide when the overlay is attached, when polling may write the seek
 * bar and whether the overlay may come back.
 */
package com.calnelio.base.common.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnelio.base.R;

import java.util.Locale;

/**
 * Overlay laid over the player's container: a top bar (back, title) and a bottom bar
 * (play/pause, position, seek bar, duration, full screen). It drives playback only through
 * PlayerControl. Builder attaches it to the anchor; hide and release take it off again. It hides
 * itself a few seconds after the last show unless autoHide is off, and a touch on the video view
 * shows it again. In full screen a vertical drag on the video's left half sets the brightness,
 * on the right half the volume.
 */
public class VideoController {

    /**
     * Delay from the last show to the automatic hide.
     */
    private static final int SHOW_TIMEOUT_MS = 3000;
    /**
     * How often progressUpdater refreshes the overlay while it is showing.
     */
    private static final int PROGRESS_INTERVAL_MS = 1000;
    /** The seek bar runs 0..1000. */
    private static final int SEEK_MAX = 1000;

    /**
     * The player host as the controller sees it.
     */
    public interface PlayerControl {

        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        /** True once the clip has played to its end; play then starts it from the beginning. */
        boolean isComplete();

        int getBufferPercentage();

        boolean isFullScreen();

        void toggleFullScreen();

        void exitFullScreen();
    }

    private final Activity activity;
    private final PlayerControl control;
    private final ViewGroup anchor;
    private final View videoView;
    private final boolean autoHide;
    private final boolean canControlBrightness;
    private final boolean canControlVolume;
    private final int pauseIcon;
    private final int playIcon;
    private final int fullScreenIcon;
    private final View root;
    private final TextView titleView;
    private final TextView playButton;
    private final TextView currentTimeView;
    private final TextView totalTimeView;
    private final SeekBar seekBar;
    private final TextView fullScreenButton;
    /**
     * The runnables touch views, so they are posted to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while root is a child of anchor; show and hide check it so the view is never added
     * twice or removed when absent.
     */
    private boolean showing;
    /**
     * Set once by release and never cleared; show checks it, so nothing reattaches the overlay
     * afterwards.
     */
    private boolean released;
    /**
     * True while the user drags the seek bar; updateProgress then leaves the bar and times alone
     * so the thumb is not pulled back to the playback position.
     */
    private boolean dragging;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Stops once the overlay has left the window, e.g. when its screen is destroyed.
            if (root.getWindowToken() == null) {
                return;
            }
            updateProgress();
            // Re-posts itself, so the single post in show keeps it running until hide removes it.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private VideoController(Builder builder, ViewGroup anchor) {
        this.activity = builder.activity;
        this.control = builder.control;
        this.anchor = anchor;
        this.videoView = builder.videoView;
        this.autoHide = builder.autoHide;
        this.canControlBrightness = builder.canControlBrightness;
        this.canControlVolume = builder.canControlVolume;
        this.pauseIcon = builder.pauseIcon;
        this.playIcon = builder.playIcon;
        this.fullScreenIcon = builder.fullScreenIcon;

        // attachToRoot is false: anchor supplies the layout params, but the overlay is added only
        // by show.
        root = LayoutInflater.from(activity).inflate(R.layout.view_video_controller, anchor, false);
        root.findViewById(R.id.video_controller_top_bar)
                .setVisibility(builder.topBarVisible ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.video_controller_bottom_bar)
                .setVisibility(builder.bottomBarVisible ? View.VISIBLE : View.GONE);

        TextView backButton = root.findViewById(R.id.video_controller_back);
        // Icon on the left; a resource id of 0 shows no icon.
        backButton.setCompoundDrawablesWithIntrinsicBounds(builder.backIcon, 0, 0, 0);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                control.exitFullScreen();
            }
        });

        titleView = root.findViewById(R.id.video_controller_title);
        titleView.setText(builder.title);

        playButton = root.findViewById(R.id.video_controller_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses when playing, otherwise plays; a finished clip is first sought to 0 so
                // start plays it from the beginning.
                if (control.isPlaying()) {
                    control.pause();
                } else {
                    if (control.isComplete()) {
                        control.seekTo(0);
                    }
                    control.start();
                }
                // The icon follows isPlaying after the call rather than the intended state, and
                // show restarts the hide timer.
                setPlayButton(control.isPlaying());
                show();
            }
        });

        // showProgress hides the times and the bar together; whether the bar can be dragged is set
        // separately by canSeekVideo.
        int progressVisibility = builder.showProgress ? View.VISIBLE : View.GONE;
        currentTimeView = root.findViewById(R.id.video_controller_current_time);
        totalTimeView = root.findViewById(R.id.video_controller_total_time);
        seekBar = root.findViewById(R.id.video_controller_seek_bar);
        currentTimeView.setVisibility(progressVisibility);
        totalTimeView.setVisibility(progressVisibility);
        seekBar.setVisibility(progressVisibility);
        seekBar.setEnabled(builder.canSeekVideo);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user moves update the time text here; updateProgress sets the text itself
                // when it moves the bar.
                if (fromUser) {
                    currentTimeView.setText(formatTime(toPosition(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // The overlay stays and the bar ignores playback updates while it is dragged.
                dragging = true;
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // The seek happens once, when the thumb is let go, not during the drag; show
                // restarts the hide timer that the drag cancelled.
                control.seekTo(toPosition(bar.getProgress()));
                show();
            }
        });

        fullScreenButton = root.findViewById(R.id.video_controller_full_screen);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                control.toggleFullScreen();
            }
        });

        if (videoView != null) {
            // A View holds one touch listener, so this replaces any earlier one; release clears
            // it.
            videoView.setOnTouchListener(touchListener);
        }
        // Zero bar, zero times and the play icon before the first show.
        reset();
    }

    /**
     * Attaches the overlay if it is off, and restarts its hide timer. A released controller
     * stays off.
     */
    public void show() {
        if (released) {
            return;
        }
        if (!showing) {
            // Added on top of anchor's other children, and progress polling starts with it.
            anchor.addView(root);
            showing = true;
            handler.post(progressUpdater);
        }
        // The full screen button's icon and label are refreshed only here, so they show the state
        // as of the latest show.
        boolean fullScreen = control.isFullScreen();
        fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(
                fullScreen ? R.drawable.ic_media_fullscreen_shrink : fullScreenIcon, 0, 0, 0);
        fullScreenButton.setText(fullScreen ? R.string.video_controller_shrink : R.string.video_controller_full_screen);
        // Removing first makes every show restart the countdown instead of keeping an older one.
        handler.removeCallbacks(hideRunnable);
        if (autoHide) {
            handler.postDelayed(hideRunnable, SHOW_TIMEOUT_MS);
        }
    }

    /**
     * Takes the overlay off the anchor; show puts it back.
     */
    public void hide() {
        // Both runnables are cancelled even when not showing, so no pending hide or progress
        // update runs after this.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressUpdater);
        if (showing) {
            anchor.removeView(root);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Back to the start for a new clip: empty seek bar, zero times, the play icon.
     */
    public void reset() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        currentTimeView.setText(formatTime(0));
        totalTimeView.setText(formatTime(0));
        setPlayButton(false);
    }

    /**
     * Hides the overlay for good: show does nothing afterwards and touches on the video view no
     * longer reach this controller. A new one is built for the next clip.
     */
    public void release() {
        // hide detaches the overlay and stops both runnables before the flag blocks any later
        // show.
        hide();
        released = true;
        if (videoView != null) {
            videoView.setOnTouchListener(null);
        }
    }

    private void updateProgress() {
        // The play icon is updated even while the bar is being dragged.
        setPlayButton(control.isPlaying());
        if (dragging) {
            return;
        }
        int position = control.getCurrentPosition();
        int duration = control.getDuration();
        // Scales the position to 0..1000 in long so position times 1000 cannot overflow, e.g.
        // 30000 ms of 120000 ms gives 250; with no duration the bar keeps its last position and
        // only the times change.
        if (duration > 0) {
            seekBar.setProgress((int) ((long) SEEK_MAX * position / duration));
        }
        // Percent (0..100) times 10 is on the bar's 0..1000 scale.
        seekBar.setSecondaryProgress(control.getBufferPercentage() * 10);
        currentTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));
    }

    /**
     * The button offers what a tap does: pause while playing, play otherwise.
     */
    private void setPlayButton(boolean playing) {
        playButton.setCompoundDrawablesWithIntrinsicBounds(playing ? pauseIcon : playIcon, 0, 0, 0);
        playButton.setText(playing ? R.string.video_controller_pause : R.string.video_controller_play);
    }

    /**
     * The inverse of the scaling in updateProgress: progress 250 on a 120000 ms clip gives 30000
     * ms, computed in long so duration times progress cannot overflow.
     */
    private int toPosition(int progress) {
        return (int) ((long) control.getDuration() * progress / SEEK_MAX);
    }

    /** 75500 ms gives "01:15". */
    private static String formatTime(int ms) {
        // Minutes are not wrapped into hours, so 3725000 ms gives "62:05", and any remainder below
        // a second is dropped.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Every touch on the video view shows the overlay. Inline the touch then goes on to the views
     * below (e.g. the list); in full screen a vertical drag is kept, and moving over the whole
     * height moves the brightness (left half) or volume (right half) over its whole range.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float downY;
        private boolean leftHalf;
        private float startBrightness;
        private int startVolume;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Looked up on every event: brightness lives in the activity window's attributes,
            // volume on the music stream.
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                show();
                downY = event.getY();
                // The half is decided at the down event and kept for the whole gesture.
                leftHalf = event.getX() < v.getWidth() / 2f;
                // Unset brightness (below 0) follows the system; the drag starts from the middle.
                startBrightness = attributes.screenBrightness < 0 ? 0.5f : attributes.screenBrightness;
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Only true claims the gesture; false lets the down event pass on, as for an
                // inline player or a half whose control is off.
                return control.isFullScreen() && (leftHalf ? canControlBrightness : canControlVolume);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && v.getHeight() > 0) {
                // The fraction of the view height moved, positive upwards because y grows
                // downwards, e.g. dragging up 300 px on a 1200 px view gives 0.25.
                float change = (downY - event.getY()) / v.getHeight();
                if (leftHalf) {
                    // Clamped to 0.01..1 so the override never reaches 0; e.g. a start of 0.5 plus
                    // 0.25 gives 0.75.
                    attributes.screenBrightness = Math.max(0.01f, Math.min(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, startBrightness + change));
                    activity.getWindow().setAttributes(attributes);
                } else {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Rounded to whole volume steps and clamped to 0..max, e.g. max 15 and change
                    // 0.25 add round(3.75) = 4 steps; flags 0 change the volume without showing
                    // the system volume panel.
                    int volume = Math.max(0, Math.min(max, startVolume + Math.round(change * max)));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }
            }
            // Moves and all other events are consumed.
            return true;
        }
    };

    /**
     * Collects the settings, then build makes the controller and attaches it to the anchor. Every
     * part is on unless turned off.
     */
    public static class Builder {
        private final Activity activity;
        private final PlayerControl control;
        private String title;
        private View videoView;
        /**
         * Every switch starts on.
         */
        private boolean canControlBrightness = true;
        private boolean canControlVolume = true;
        private boolean canSeekVideo = true;
        private boolean topBarVisible = true;
        private boolean bottomBarVisible = true;
        private boolean showProgress = true;
        private boolean autoHide = true;
        /**
         * Icon resource ids; 0, the default, shows no icon.
         */
        private int backIcon;
        private int pauseIcon;
        private int playIcon;
        private int fullScreenIcon;

        /**
         * @param list the list the player floats over, or null. The overlay does not need it:
         *             touches it leaves unused go on to the views below anyway.
         */
        public Builder(Activity activity, PlayerControl control, RecyclerView list) {
            // The list argument is not stored.
            this.activity = activity;
            this.control = control;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The view showing the video; touching it shows the overlay.
         */
        public Builder setVideoView(View videoView) {
            this.videoView = videoView;
            return this;
        }

        /** Full screen: a vertical drag on the left half sets the window brightness. */
        public Builder canControlBrightness(boolean enabled) {
            this.canControlBrightness = enabled;
            return this;
        }

        /** Full screen: a vertical drag on the right half sets the music volume. */
        public Builder canControlVolume(boolean enabled) {
            this.canControlVolume = enabled;
            return this;
        }

        /** Whether the seek bar can be dragged. */
        public Builder canSeekVideo(boolean enabled) {
            this.canSeekVideo = enabled;
            return this;
        }

        public Builder setTopBarVisible(boolean visible) {
            this.topBarVisible = visible;
            return this;
        }

        public Builder setBottomBarVisible(boolean visible) {
            this.bottomBarVisible = visible;
            return this;
        }

        /** Whether the bottom bar shows the seek bar and the times. */
        public Builder showProgress(boolean show) {
            this.showProgress = show;
            return this;
        }

        /** Off: the overlay stays until it is hidden explicitly. */
        public Builder autoHide(boolean autoHide) {
            this.autoHide = autoHide;
            return this;
        }

        /**
         * The overlay offers no screen lock; every caller keeps it off.
         */
        public Builder setLockEnabled(boolean enabled) {
            // Ignores enabled and returns the builder so chained calls keep working.
            return this;
        }

        public Builder setBackIcon(int resId) {
            this.backIcon = resId;
            return this;
        }

        public Builder setPauseIcon(int resId) {
            this.pauseIcon = resId;
            return this;
        }

        public Builder setPlayIcon(int resId) {
            this.playIcon = resId;
            return this;
        }

        /** Shown on the full screen button while inline; full screen shows the shrink icon. */
        public Builder setFullScreenIcon(int resId) {
            this.fullScreenIcon = resId;
            return this;
        }

        /**
         * Makes the controller and attaches its overlay to anchor, showing.
         */
        public VideoController build(ViewGroup anchor) {
            // The constructor builds and resets the views; show then attaches the overlay and
            // starts polling and the hide timer.
            VideoController controller = new VideoController(this, anchor);
            controller.show();
            return controller;
        }
    }
}
