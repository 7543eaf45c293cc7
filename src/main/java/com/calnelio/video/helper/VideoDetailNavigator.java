package com.calnelio.video.helper;

import android.app.Activity;
import android.content.Intent;

import com.calnelio.video.module.detail.activity.VideoDetailActivity;

/**
 * Opens the video detail screens.
 */
public final class VideoDetailNavigator {

    private VideoDetailNavigator() {
    }

    /**
     * Opens VideoDetailActivity for the video; playback resumes at progressMs.
     */
    public static void open(Activity activity, int videoId, int progressMs) {
        Intent intent = new Intent(activity, VideoDetailActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("progress", progressMs);
        activity.startActivity(intent);
    }
}
