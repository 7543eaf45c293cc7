/*
 * Tests VideoDetailActivity opened the way the lists open it, through VideoDetailNavigator from
 * MainActivity: showing and playing a video from a start point, replay, the play history, the
 * related list, the favourite toggle, sharing that depends on installed clients, and the server's
 * error text for an unknown id. open turns auto-play off and builds the detail activity from the
 * intent the navigator started.
 */
package com.calnelio.video.module.detail.activity;

import static com.calnelio.video.module.detail.activity.DetailScreens.playable;
import static com.calnelio.video.module.detail.activity.DetailScreens.player;
import static com.calnelio.video.module.detail.activity.DetailScreens.text;
import static com.calnelio.video.TestServer.waitFor;
import static com.calnelio.video.module.home.videolist.GridScreens.install;
import static com.calnelio.video.module.user.UserScreens.openFromMine;
import static com.calnelio.video.module.user.UserScreens.stateText;
import static com.calnelio.video.module.user.UserScreens.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.TestServer;
import com.calnelio.video.helper.VideoDetailNavigator;
import com.calnelio.video.lib.R;
import com.calnelio.video.module.main.MainActivity;
import com.calnelio.video.module.user.UserScreens;
import com.calnelio.video.module.user.VideoHistoryActivity;
import com.calnelio.video.util.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sharesdk.framework.Platform;

/** The screen is tall enough for the whole related list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VideoDetailActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void showsPlaysRecordsAndOpensRelated() throws Exception {
        UserScreens.freshDatabase();
        playable(server, 101);
        VideoDetailActivity activity = open(101, 3000);

        final VideoPlayerView player = player(activity);
        waitFor(player::isPlaying);
        assertEquals("雨后的城市街角", text(activity, R.id.tv_video_title));
        assertEquals("来源：短片工坊", text(activity, R.id.tv_video_source));
        // The related list holds seven videos in server order; the tall screen qualifier keeps all
        // seven laid out so titles can read them.
        assertEquals(asList("一分钟学会折纸鹤", "猫咪第一次见到雪", "清晨的海边日出", "街头艺人的即兴演奏",
                "厨房里的快手早餐", "老式火车穿过山谷", "夜市里的烟火气"), titles(activity));
        // Layout frames of the home tab behind move the test clock on by a few milliseconds.
        assertTrue(player.getCurrentPosition() >= 3000 && player.getCurrentPosition() < 3500);

        // Played to its end, the video plays again from its start (once the first-run guide is closed).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
        // The first-run guide covers the screen; a click on it closes it so the play icon can take
        // the next click.
        activity.findViewById(R.id.myFrameLayout).performClick();
        activity.findViewById(R.id.iv_play).performClick();
        waitFor(player::isPlaying);
        assertTrue(player.getCurrentPosition() < 500);

        // The history list of the Mine screen shows this one video.
        VideoHistoryActivity history = openFromMine(R.id.row_history, VideoHistoryActivity.class);
        assertEquals(asList("雨后的城市街角"), titles(history));

        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("video_id", -1));
        assertEquals(0, next.getIntExtra("progress", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteTogglesAndSharingNeedsTheClient() throws Exception {
        DatabaseManager db = UserScreens.freshDatabase();
        final VideoDetailActivity activity = open(101, 0);
        // No clip is registered here; the test only needs the details loaded.
        waitFor(() -> text(activity, R.id.tv_video_title).length() > 0);

        activity.findViewById(R.id.iv_favorite).performClick();
        assertTrue(db.isFavorite(101));
        assertEquals("1", text(activity, R.id.tv_favorite_count));
        activity.findViewById(R.id.iv_favorite).performClick();
        assertFalse(db.isFavorite(101));
        assertEquals("0", text(activity, R.id.tv_favorite_count));

        // With no share client installed, the three icons show no toast at all.
        share(activity, R.id.iv_qq_share, R.id.iv_wx_share, R.id.iv_friends_share);
        assertEquals(0, ShadowToast.shownToastCount());
        install("com.tencent.mobileqq");
        // With QQ installed only the QQ icon shares: one toast, with the video title and a page
        // URL built from its id.
        share(activity, R.id.iv_qq_share, R.id.iv_wx_share, R.id.iv_friends_share);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("雨后的城市街角", Platform.getLastShare().get("title"));
        assertEquals("http://api.service.example/video?id=101", Platform.getLastShare().get("url"));
        // The second package lets the other two icons share as well, two more toasts for 3.
        install("com.tencent.mm");
        share(activity, R.id.iv_wx_share, R.id.iv_friends_share);
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void unknownVideoShowsTheServerError() throws Exception {
        // Id 999 is not in the server's catalogue; waitFor runs until the loading state shows a
        // text, which must be the server's error message.
        final VideoDetailActivity activity = open(999, 0);
        waitFor(() -> stateText(activity) != null);
        assertEquals("服务器开小差了，请稍后再试", stateText(activity));
    }

    /**
     * Opened as the lists open it: VideoDetailNavigator.open from their activity. Like the
     * favourites tab, it hands over no home list adapter.
     */
    private static VideoDetailActivity open(int videoId, int progressMs) {
        // The home tab behind would auto-play and cache the key, and a cached key plays only
        // once the first-run guide is gone.
        SharedPrefs.getInstance().putString("ISAUTOPLAY", "NO");
        Activity list = Robolectric.setupActivity(MainActivity.class);
        // The navigator only starts the detail activity; the intent is taken from the shadow and
        // built here, with the extras the navigator set.
        VideoDetailNavigator.open(list, videoId, progressMs);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    private static void share(Activity activity, int... icons) {
        for (int icon : icons) {
            activity.findViewById(icon).performClick();
        }
        // One idle after all clicks lets the share results, and their toasts, arrive before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
