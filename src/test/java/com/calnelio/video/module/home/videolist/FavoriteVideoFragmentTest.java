/*
 * Tests FavoriteVideoFragment, the favourites tab of MainActivity, against rows written straight
 * into a fresh database: listing order, inline play after a play URL fetch, a failed fetch
 * stopping a clip not yet at its first frame, removal that FavoriteActivity also sees, sharing,
 * opening the detail and the empty view. launch turns auto-play off, open taps the tab and finds
 * the fragment, row and titles read its RecyclerView.
 */
package com.calnelio.video.module.home.videolist;

import static com.calnelio.video.TestServer.waitFor;
import static com.calnelio.video.module.user.UserScreens.freshDatabase;
import static com.calnelio.video.module.user.UserScreens.json;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelio.base.common.videoplayer.VideoPlayerView;
import com.calnelio.business.common.ui.dialog.ShareDialog;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.TestServer;
import com.calnelio.video.lib.R;
import com.calnelio.video.module.main.MainActivity;
import com.calnelio.video.module.user.FavoriteActivity;
import com.calnelio.video.module.user.UserScreens;
import com.calnelio.video.util.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavoriteVideoFragmentTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void listsTheStoredFavoritesNewestFirst() throws Exception {
        storeTwoFavorites();
        // Stored 101 then 102, listed 102 first.
        assertEquals(asList("一分钟学会折纸鹤", "雨后的城市街角"), titles(open(launch())));
    }

    @Test
    public void tappingThePlayAreaFetchesTheUrlAndPlaysItInline() throws Exception {
        storeTwoFavorites();
        // Only 101's URL is registered; its row is index 1 because 102, stored later, comes first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.get().getPlayUrl(101)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Fragment tab = open(launch());
        View playArea = row(tab, 1).findViewById(R.id.rl_playContainer);
        playArea.performClick();
        // The play area turning INVISIBLE marks that the URL arrived and the video moved into the
        // float container.
        waitFor(() -> playArea.getVisibility() == View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.layout_float_video_container).getVisibility());
        assertTrue(((VideoPlayerView) tab.getView().findViewById(R.id.video_player_view)).isPlaying());
    }

    @Test
    public void aClipWhoseNextTapFailsBeforeItsFirstFrameStops() throws Exception {
        DatabaseManager db = freshDatabase();
        db.addFavorite(199, json(199, "已下架的视频")); // the server no longer has it
        db.addFavorite(101, json(101, "雨后的城市街角"));
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // The first frame comes 5 s in, leaving a window in which the clip runs but shows nothing.
        clip.scheduleInfoAtOffset(5000, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.get().getPlayUrl(101)), clip);
        Fragment tab = open(launch());
        // 101, stored last, is row 0 and 199 row 1.
        View playArea = row(tab, 0).findViewById(R.id.rl_playContainer);
        playArea.performClick();
        waitFor(() -> playArea.getVisibility() == View.INVISIBLE);

        // Before 101's first frame, 199 is tapped and its play URL fails.
        row(tab, 1).findViewById(R.id.rl_playContainer).performClick();
        // Waits until the server has seen the request for 199; the sleep and idle then let its
        // failed answer reach the main thread.
        waitFor(() -> server.get().getRequests().stream().anyMatch(p -> "199".equals(p.get("id"))));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // 6 s of looper time passes the 5 s mark, so a clip still running would have reached its
        // first frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, playArea.getVisibility());
        assertEquals(View.INVISIBLE, tab.getView().findViewById(R.id.layout_float_video_container).getVisibility());
        assertFalse(((VideoPlayerView) tab.getView().findViewById(R.id.video_player_view)).isPlaying());
    }

    @Test
    public void theFavoriteIconRemovesTheVideoAndFavoriteActivityHearsIt() throws Exception {
        DatabaseManager db = storeTwoFavorites();
        Fragment tab = open(launch());
        // The favourites screen is opened before the removal, so its list can change only by
        // hearing of it.
        FavoriteActivity favorites = UserScreens.openFromMine(R.id.row_favorite, FavoriteActivity.class);
        // Row 0 is 102; its icon removes it from the tab, the database and the open
        // FavoriteActivity.
        row(tab, 0).findViewById(R.id.iv_favorite).performClick();
        assertEquals(asList("雨后的城市街角"), titles(tab));
        assertFalse(db.isFavorite(102));
        assertEquals(asList("雨后的城市街角"), UserScreens.titles(favorites));
    }

    @Test
    public void theShareIconSharesTheTitleAndPageOfAFavoriteFromTheHomeList() throws Exception {
        freshDatabase();
        MainActivity main = launch();
        // The second home row's favourite button stores 102, which becomes the tab's only row.
        HomeFragmentTest.row(HomeFragmentTest.open(main), 1).findViewById(R.id.btn_favorite).performClick();
        row(open(main), 0).findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Map<String, Object> shared = GridScreens.shareOnQQ();
        assertEquals("一分钟学会折纸鹤", shared.get("title"));
        // The page URL is built from the video id.
        assertEquals("http://api.service.example/video?id=102", shared.get("url"));
    }

    @Test
    public void theRowBottomOpensTheDetailOfThatVideo() throws Exception {
        storeTwoFavorites();
        MainActivity main = launch();
        // Row 1 is 101; its bottom area starts VideoDetailActivity with that id.
        row(open(main), 1).findViewById(R.id.rl_bottom).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.calnelio.video.module.detail.activity.VideoDetailActivity", intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("video_id", -1));
    }

    @Test
    public void withoutFavoritesItShowsTheNoDataView() throws Exception {
        freshDatabase();
        Fragment tab = open(launch());
        // The loading state view stays visible, with the no-data text as its first child.
        View state = tab.getView().findViewById(R.id.loading_state_view);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals("暂无数据", ((TextView) ((ViewGroup) state).getChildAt(0)).getText().toString());
    }

    /** Two videos of the server's catalogue, 102 stored last. */
    private static DatabaseManager storeTwoFavorites() throws Exception {
        DatabaseManager db = freshDatabase();
        db.addFavorite(101, json(101, "雨后的城市街角"));
        db.addFavorite(102, json(102, "一分钟学会折纸鹤"));
        return db;
    }

    /** The launcher; auto-play on its 首页 tab is off. */
    private static MainActivity launch() {
        // Written before the activity is set up, so the flag is already in place when the home tab
        // starts.
        SharedPrefs.getInstance().putString("ISAUTOPLAY", "NO");
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps the 收藏 tab and returns its fragment. */
    private static Fragment open(MainActivity main) {
        main.findViewById(R.id.tab_favorite).performClick();
        // Idling lets the tab switch finish before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavoriteVideoFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no 收藏 tab");
    }

    private static View row(Fragment tab, int position) {
        RecyclerView list = tab.getView().findViewById(R.id.fun_recycleView);
        // findViewHolderForAdapterPosition returns null for a row not laid out, so this reaches
        // only rows on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(Fragment tab) {
        // Idle first so changes from the last click are laid out; only children on screen are
        // read, in their order.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tab.getView().findViewById(R.id.fun_recycleView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_video_title)).getText().toString());
        }
        return titles;
    }
}
