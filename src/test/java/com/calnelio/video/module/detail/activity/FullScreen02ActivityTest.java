/*
 * Drives FullScreen02Activity, the vertical pager opened from a grid cell of the home tab: tests
 * launch MainActivity, tap a cell, build the pager from the intent the tap started and drag its
 * RecyclerView one page at a time. playing waits until one page with a given title is on screen
 * and its player plays; hold keeps the server from answering so swipes can overlap a pending page
 * load.
 */
package com.calnelio.video.module.detail.activity;

import static com.calnelio.video.module.home.videolist.GridScreens.cell;
import static com.calnelio.video.module.home.videolist.GridScreens.drag;
import static com.calnelio.video.module.home.videolist.GridScreens.install;
import static com.calnelio.video.module.home.videolist.GridScreens.launch;
import static com.calnelio.video.module.home.videolist.GridScreens.playable;
import static com.calnelio.video.module.home.videolist.GridScreens.selectedPage;
import static com.calnelio.video.TestServer.waitFor;
import static com.calnelio.video.module.user.UserScreens.freshDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.business.core.config.KeyManager;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.TestServer;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.home.feed.VideoFeedFragment;
import com.calnelio.video.module.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class FullScreen02ActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void playsTheTappedVideoFullHeightAndSwipesOnThroughFurtherPages() throws Exception {
        DatabaseManager db = freshDatabase();
        playable(server);
        MainActivity main = launch();
        // The tap's intent is taken from the shadow of MainActivity rather than started for real,
        // so the pager is built here from it.
        cell(selectedPage(main), 0).findViewById(R.id.rl_playContainer).performClick();
        ActivityController<FullScreen02Activity> screen = Robolectric.buildActivity(FullScreen02Activity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = screen.get().findViewById(R.id.recycler);
        View page = playing(list, "雨后的城市街角");
        // Each page fills the list's full height, one video per screen.
        assertEquals(list.getHeight(), page.findViewById(R.id.video_player_view).getHeight());

        // Swiping up plays the next video and fetches the page after the grid's.
        drag(list, 400, 100);
        playing(list, "一分钟学会折纸鹤");
        // The fetched page brings the list to 8 items.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        // A drag from y 100 to y 400 moves one page back, from 400 to 100 one page forward; this
        // one returns to the first video.
        drag(list, 100, 400);
        playing(list, "雨后的城市街角");
        // The history's newest record is video 101, the one played last.
        assertEquals(101, JSON.parseObject(db.getAllHistoryVideos().get(0), VideoInfo.class).getId());

        // The fifth video came with that page, without its play URL.
        for (int i = 0; i < 4; i++) {
            drag(list, 400, 100);
        }
        page = playing(list, "街头艺人的即兴演奏");

        // The favourite button toggles both the database record and the shown count, 0 to 1 and
        // back to 0.
        page.findViewById(R.id.btn_favorite).performClick();
        assertTrue(db.isFavorite(105));
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_favorite_count)).getText().toString());
        page.findViewById(R.id.btn_favorite).performClick();
        assertFalse(db.isFavorite(105));
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_favorite_count)).getText().toString());

        // Sharing to QQ needs its package installed; idle lets main-thread work queued by the
        // share run before the toast is read.
        install("com.tencent.mobileqq");
        page.findViewById(R.id.iv_qq_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Closing the pager frees the player it played.
        VideoPlayerView player = page.findViewById(R.id.video_player_view);
        // After destroy the player reports a duration of 0, taken here as its media being
        // released.
        screen.pause().stop().destroy();
        assertEquals(0, player.getDuration());
    }

    @Test
    public void swipesWhileTheNextPageLoadsFetchItOnce() throws Exception {
        freshDatabase();
        playable(server);
        MainActivity main = launch();
        cell(selectedPage(main), 0).findViewById(R.id.rl_playContainer).performClick();
        FullScreen02Activity pager = Robolectric.buildActivity(FullScreen02Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = pager.findViewById(R.id.recycler);
        playing(list, "雨后的城市街角");

        // Two swipes near the end of the list before the server answers: the next page comes once.
        try (Socket busy = hold(server)) {
            drag(list, 400, 100);
            drag(list, 400, 100);
        }
        // Two forward drags from the first page make the third video play.
        playing(list, "猫咪第一次见到雪");
        waitFor(() -> list.getAdapter().getItemCount() >= 8);
        Thread.sleep(500); // a second answer would be in by now
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly 8 shows the page was appended once, though two swipes came near the list's end.
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void aPlayUrlThatDoesNotDecryptIsReported() throws Exception {
        freshDatabase();
        MainActivity main = launch();
        VideoFeedFragment grid = selectedPage(main);
        // The key of the server's earlier key pair.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // This key is already in KeyManager when the pager asks for a play URL, and the URL the
        // server encrypted does not decrypt with it.
        KeyManager.setPublic(Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        cell(grid, 0).findViewById(R.id.rl_playContainer).performClick();
        Robolectric.buildActivity(FullScreen02Activity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> "获取播放地址失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openedFromTheHottestTabItPagesOnByViews() throws Exception {
        freshDatabase();
        playable(server);
        MainActivity main = launch();
        // The tab strip's first child holds the tab views; index 1 is the hottest tab, reached
        // through the parent fragment of the selected grid page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) selectedPage(main).getParentFragment().getView()
                .findViewById(R.id.pagerSlidingTabStrip)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Index 3 is the grid's last video, tapped by its bottom area, so the pager starts at the
        // end of what it was handed.
        cell(selectedPage(main), 3).findViewById(R.id.rl_bottom).performClick();
        FullScreen02Activity pager = Robolectric.buildActivity(FullScreen02Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = pager.findViewById(R.id.recycler);
        playing(list, "夜市里的烟火气");

        // At the grid's last video a swipe fetches the next page by views, and the next swipe plays it.
        drag(list, 400, 100);
        // The page fetched by views grows the list to 8; the next drag plays its first video, 101.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        drag(list, 400, 100);
        playing(list, "雨后的城市街角");
    }

    /** Keeps the server's one thread waiting for a request body, so it answers nothing until the socket closes. */
    private static Socket hold(TestServer server) throws Exception {
        // A raw socket, so the request stays half sent: its head promises one body byte that never
        // comes.
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.get().getPort());
        socket.getOutputStream().write("POST /hold HTTP/1.1\r\nHost: hold\r\nContent-Length: 1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        Thread.sleep(200); // the server reads the head and waits
        return socket;
    }

    /** The one page on screen, once it shows the title and its player plays. */
    private static View playing(RecyclerView list, String title) throws Exception {
        // All three checks must hold at once; one child means no half-scrolled neighbour is on
        // screen.
        waitFor(() -> list.getChildCount() == 1
                && title.equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString())
                && ((VideoPlayerView) list.getChildAt(0).findViewById(R.id.video_player_view)).isPlaying());
        return list.getChildAt(0);
    }
}
