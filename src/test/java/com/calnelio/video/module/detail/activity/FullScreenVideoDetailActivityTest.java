/*
 * Tests FullScreenVideoDetailActivity started straight from an intent with a video id and a start
 * position: it loads video 105 from the test server, plays from that point, records history,
 * replays after the end and brings its controls back in full screen after rotation. A second test
 * only checks that FullVideoToJumpActivity inflates one content view.
 */
package com.calnelio.video.module.detail.activity;

import static com.calnelio.video.module.detail.activity.DetailScreens.playable;
import static com.calnelio.video.module.detail.activity.DetailScreens.player;
import static com.calnelio.video.module.detail.activity.DetailScreens.text;
import static com.calnelio.video.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.TestServer;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.user.UserScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoDetailActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void startedByIntentLoadsAndPlays() throws Exception {
        DatabaseManager db = UserScreens.freshDatabase();
        playable(server, 105);
        // progress is in milliseconds, so play starts 2 s into the clip.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenVideoDetailActivity.class)
                .putExtra("video_id", 105)
                .putExtra("progress", 2000);
        ActivityController<FullScreenVideoDetailActivity> screen =
                Robolectric.buildActivity(FullScreenVideoDetailActivity.class, intent).setup();
        FullScreenVideoDetailActivity activity = screen.get();

        final VideoPlayerView player = player(activity);
        waitFor(player::isPlaying);
        assertEquals("街头艺人的即兴演奏", text(activity, R.id.tv_video_title));
        assertEquals(2000, player.getCurrentPosition(), 500); // the test's looper may move the clock a little
        // Opening plays and records exactly one history entry, for video 105.
        assertEquals(1, db.getAllHistoryVideos().size());
        assertEquals(105, JSON.parseObject(db.getAllHistoryVideos().get(0), VideoInfo.class).getId());

        // Played to its end, the video plays again from its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
        activity.findViewById(R.id.iv_play).performClick();
        waitFor(player::isPlaying);
        // Under 500 ms shows the replay restarted from 0 rather than resuming where it stopped.
        assertTrue(player.getCurrentPosition() < 500);

        // Turned to full screen, the screen rotates; a touch on the video brings the controls back.
        activity.findViewById(R.id.video_controller_full_screen).performClick();
        // Landscape qualifiers plus configurationChange deliver the rotation the full-screen
        // button asks for.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        // Looked up through the activity, the play control is null while the controls are hidden.
        assertNull(activity.findViewById(R.id.video_controller_play));
        // A single ACTION_DOWN at (10, 10), with no up event, is enough.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNotNull(activity.findViewById(R.id.video_controller_play));
    }

    @Test
    public void fullVideoToJumpShowsItsLayout() {
        FullVideoToJumpActivity activity = Robolectric.setupActivity(FullVideoToJumpActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }
}
