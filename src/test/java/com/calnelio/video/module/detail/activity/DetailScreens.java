/*
 * Helpers shared by the detail-screen tests: one registers a clip for a video's play URL with
 * Robolectric's media player, the others read a text view and find the player view.
 */
package com.calnelio.video.module.detail.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.video.TestServer;
import com.calnelio.video.lib.R;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Shared steps of the detail screen tests. */
final class DetailScreens {

    private DetailScreens() {
    }

    /**
     * The player can open the video's plain play URL (10 s long, the first frame shown 1 ms in, so
     * only a play from the start reports it), and no other.
     */
    static void playable(TestServer server, int videoId) {
        // 10000 ms long with no prepare delay.
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(10000, 0);
        clip.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Keyed by the plain play URL the server holds for videoId.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.get().getPlayUrl(videoId)), clip);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static VideoPlayerView player(Activity activity) {
        return activity.findViewById(R.id.video_player_view);
    }
}
