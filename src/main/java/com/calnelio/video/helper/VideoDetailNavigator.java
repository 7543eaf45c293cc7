/*
 * Turns a video and its playback state into an Intent for one of two detail screens and starts it
 * from the given activity. The extra keys written here must match the ones the target screens
 * read; the full-screen variant also relies on DetailDataHolder having been filled beforehand.
 */
package com.calnelio.video.helper;

import android.app.Activity;
import android.content.Intent;

import com.calnelio.video.module.detail.activity.FullScreen02Activity;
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
        // Both overloads use the keys video_id and progress for these two values.
        intent.putExtra("video_id", videoId);
        intent.putExtra("progress", progressMs);
        activity.startActivity(intent);
    }

    /**
     * Opens FullScreen02Activity at the video, over the list handed to DetailDataHolder.setModel.
     * categoryPosition picks the order of further pages (0 newest, else most viewed); currentPage
     * and readPage are the list's paging, so the pager fetches the page after it.
     */
    public static void open(Activity activity, int videoId, int categoryPosition, int progressMs,
                            int currentPage, int readPage) {
        Intent intent = new Intent(activity, FullScreen02Activity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("position", categoryPosition);
        intent.putExtra("progress", progressMs);
        // The exact key spelling, including the m prefix, is what the receiving screen must look
        // up.
        intent.putExtra("mcurrentPage", currentPage);
        intent.putExtra("mReadPage", readPage);
        activity.startActivity(intent);
    }
}
