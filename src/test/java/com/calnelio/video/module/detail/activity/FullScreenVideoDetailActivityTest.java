package com.calnelio.video.module.detail.activity;

import static com.calnelio.video.module.detail.activity.DetailScreens.playable;
import static com.calnelio.video.module.detail.activity.DetailScreens.player;
import static com.calnelio.video.module.detail.activity.DetailScreens.text;
import static com.calnelio.video.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoDetailActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void startedByIntentLoadsAndPlays() throws Exception {
        DatabaseManager db = UserScreens.freshDatabase();
        playable(server, 105);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenVideoDetailActivity.class)
                .putExtra("video_id", 105)
                .putExtra("progress", 2000);
        FullScreenVideoDetailActivity activity =
                Robolectric.buildActivity(FullScreenVideoDetailActivity.class, intent).setup().get();

        final VideoPlayerView player = player(activity);
        waitFor(player::isPlaying);
        assertEquals("街头艺人的即兴演奏", text(activity, R.id.tv_video_title));
        assertEquals(2000, player.getCurrentPosition(), 500); // the test's looper may move the clock a little
        assertEquals(1, db.getAllHistoryVideos().size());
        assertEquals(105, JSON.parseObject(db.getAllHistoryVideos().get(0), VideoInfo.class).getId());
    }

    @Test
    public void fullVideoToJumpShowsItsLayout() {
        FullVideoToJumpActivity activity = Robolectric.setupActivity(FullVideoToJumpActivity.class);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }
}
