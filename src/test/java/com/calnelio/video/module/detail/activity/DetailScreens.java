package com.calnelio.video.module.detail.activity;

import android.app.Activity;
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

    /** The player can open the video's plain play URL (10 s long), and no other. */
    static void playable(TestServer server, int videoId) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.get().getPlayUrl(videoId)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static VideoPlayerView player(Activity activity) {
        return (VideoPlayerView) activity.findViewById(R.id.video_player_view);
    }
}
