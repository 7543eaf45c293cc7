/*
 * Robolectric tests of the home tab's VideoListFragment against the TestServer rule's category
 * data. Each test clears the database with freshDatabase, starts the launcher through launch
 * (auto-play off), and waits in open until the selected page shows five rows. rows reads the
 * adapter, marking ad rows, and asked reads the requests the server recorded. Together they cover
 * saved paging, refresh and load-more, playback in the floating player, favourites, sharing,
 * opening the detail screen and the error state.
 */
package com.calnelio.video.module.home.videolist;

import static com.calnelio.video.TestServer.waitFor;
import static com.calnelio.video.module.user.UserScreens.freshDatabase;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelio.base.ui.view.RefreshHeaderView;
import com.calnelio.base.ui.widget.FunRefreshLayout;
import com.calnelio.business.common.model.CategoryInfo;
import com.calnelio.business.common.ui.dialog.ShareDialog;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.business.core.model.page.PageInfo;
import com.calnelio.video.TestServer;
import com.calnelio.video.lib.R;
import com.calnelio.video.module.home.adapter.VideoInfoAdapter;
import com.calnelio.video.module.home.feed.VideoListFragment;
import com.calnelio.video.module.main.MainActivity;
import com.calnelio.video.module.user.FavoriteActivity;
import com.calnelio.video.module.user.UserScreens;
import com.calnelio.video.util.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** Category 4 on the server, four videos a page; the lists put an ad at row 2. */
    private static final List<String> PAGE_1 = asList("雨后的城市街角", "一分钟学会折纸鹤", "广告", "猫咪第一次见到雪", "清晨的海边日出");
    /**
     * Same shape as PAGE_1: four titles with the ad marker that rows produces at index 2.
     */
    private static final List<String> PAGE_2 = asList("街头艺人的即兴演奏", "厨房里的快手早餐", "广告", "老式火车穿过山谷", "夜市里的烟火气");

    /**
     * A fresh server for each test; server.get() exposes its play URLs and the requests it
     * recorded.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void showsTheFirstPageOfTheSelectedCategoryAndSavesIt() throws Exception {
        DatabaseManager db = freshDatabase();
        MainActivity main = launch();
        assertEquals(PAGE_1, rows(open(main)));
        // Showing the first page stores page 1 for category 4 in the database.
        assertEquals(1, db.getPageInfo(4).getPage());

        // The strip's first child holds the tab views, so child 1 is the second category tab, and
        // selecting it shows another page of different rows.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.pagerSlidingTabStrip)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(asList("办公室里的意外惊喜", "小狗学会了开门", "广告", "爷爷的广场舞首秀", "会说话的鹦鹉"), rows(open(main)));
    }

    @Test
    public void pullToRefreshPutsTheNextPageOnTop() throws Exception {
        freshDatabase();
        VideoListFragment page = open(launch());
        pullDown(page.getView().findViewById(R.id.fun_refreshLayout));
        // Ten rows means the second page has arrived: its five rows go above the first five.
        waitFor(() -> rows(page).size() == 10);
        assertEquals(PAGE_2, rows(page).subList(0, 5));
        assertEquals(PAGE_1, rows(page).subList(5, 10));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        freshDatabase();
        VideoListFragment page = open(launch());
        // A distance far beyond the content scrolls to the end, which asks for the next page and
        // appends it below.
        list(page).scrollBy(0, 100000);
        waitFor(() -> rows(page).size() == 10);
        assertEquals(PAGE_2, rows(page).subList(5, 10));
    }

    @Test
    public void afterAnEmptyFirstPageAPullAsksTheServerAgain() throws Exception {
        // Page 3 of category 4, saved today, is past its last page.
        freshDatabase().savePageInfo(new PageInfo(4, 3, 3));
        // selected rather than open, because this page never shows five rows and open would wait
        // for them.
        VideoListFragment page = selected(launch());
        waitFor(() -> "暂无数据".equals(UserScreens.stateText(page.getView())));
        pullDown(page.getView().findViewById(R.id.fun_refreshLayout));
        // Two getList requests, both for page 3: the one at launch and the one the pull starts, so
        // the pull does not move past the saved page.
        waitFor(() -> asList("3", "3").equals(asked("getList", "page")));
        waitFor(() -> "暂无数据".equals(UserScreens.stateText(page.getView())));
    }

    @Test
    public void theSavedPageIsReusedTheSameDay() throws Exception {
        // Page 2 of category 4 saved today, so the first rows shown are those of the second page.
        freshDatabase().savePageInfo(new PageInfo(4, 2, 2));
        assertEquals(PAGE_2, rows(open(launch())));
    }

    @Test
    public void aPageSavedOnAnotherDayRestartsAtPageOne() throws Exception {
        PageInfo old = new PageInfo(4, 2, 2);
        // The date is kept as a millisecond timestamp string; two days back makes the saved page
        // stale, so the list starts again at page 1.
        old.setDate(String.valueOf(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        freshDatabase().savePageInfo(old);
        assertEquals(PAGE_1, rows(open(launch())));
    }

    @Test
    public void tappingThePlayAreaPlaysTheDecryptedUrlInTheFloatingPlayer() throws Exception {
        freshDatabase();
        // Only the true play URLs can be opened, so a wrong decryption never plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.get().getPlayUrl(101)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.get().getPlayUrl(102)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoListFragment page = open(launch());

        // The first tap fetches the key, the second decrypts with the key kept from then.
        for (int row : new int[]{1, 0}) {
            View playArea = row(page, row).findViewById(R.id.rl_playContainer);
            playArea.performClick();
            // The play area hides once the floating player takes over; idling then lets the player
            // start before it is checked.
            waitFor(() -> playArea.getVisibility() == View.INVISIBLE);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_float_video_container).getVisibility());
            assertTrue(page.videoPlayerView.isPlaying());
        }
    }

    /** All five rows on screen: the last video plays to its end and nothing follows it. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void theLastVideoPlaysToItsEndAndTheListStays() throws Exception {
        freshDatabase();
        // Registers all eight play URLs so whichever row is tapped can play.
        GridScreens.playable(server);
        VideoListFragment page = open(launch());
        View playArea = row(page, 4).findViewById(R.id.rl_playContainer);
        playArea.performClick();
        waitFor(() -> page.videoPlayerView.isPlaying());
        // Eleven seconds of looper time pass the 10 s duration given in playable, so playback
        // completes; the play area shows again, the floating container hides, and the rows are
        // still exactly PAGE_1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, playArea.getVisibility());
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.layout_float_video_container).getVisibility());
        assertEquals(PAGE_1, rows(page));
    }

    @Test
    public void autoPlayStartsNoAdRow() throws Exception {
        freshDatabase();
        GridScreens.playable(server);
        // Auto-play is on unless set off: the first video plays.
        VideoListFragment page = open(Robolectric.setupActivity(MainActivity.class));
        waitFor(() -> page.videoPlayerView.isPlaying());

        // Scrolled on until the ad row is the first on screen: the video stops, and nothing else
        // is asked for (the wait lets a request reach the server).
        View second = row(page, 1);
        // Scrolls by row 1's bottom edge plus its bottom margin plus 10 px, so rows 0 and 1 leave
        // the screen and the ad row at position 2 becomes the first visible.
        list(page).smoothScrollBy(0, second.getBottom() + ((RecyclerView.LayoutParams) second.getLayoutParams()).bottomMargin + 10);
        // Real sleeps give the server thread time to answer while each idle advances the looper by
        // 20 ms: 50 rounds make 1 s of looper time.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(2, ((LinearLayoutManager) list(page).getLayoutManager()).findFirstVisibleItemPosition());
        assertFalse(page.videoPlayerView.isPlaying());
        // Only one play request, for the first video; reaching the ad row asks for nothing.
        assertEquals(asList("101"), asked("getPaly", "id"));
    }

    @Test
    public void theFavoriteButtonStoresTheVideoAndFavoriteActivityShowsIt() throws Exception {
        DatabaseManager db = freshDatabase();
        VideoListFragment page = open(launch());
        row(page, 0).findViewById(R.id.btn_favorite).performClick();

        VideoInfoAdapter.ViewHolder holder = (VideoInfoAdapter.ViewHolder) list(page).findViewHolderForAdapterPosition(0);
        // The pressed icon, the count of 1 and the database entry for video 101 must all change
        // from this single tap.
        assertEquals(R.mipmap.icon_video_collect_pressed, shadowOf(holder.favoriteIcon.getDrawable()).getCreatedFromResId());
        assertEquals("1", holder.favoriteCount.getText().toString());
        assertTrue(db.isFavorite(101));
        // Opening the favourites screen from the 我的 tab shows the video stored in the database by
        // the tap above.
        FavoriteActivity favorites = UserScreens.openFromMine(R.id.row_favorite, FavoriteActivity.class);
        assertEquals(asList("雨后的城市街角"), UserScreens.titles(favorites));
    }

    @Test
    public void theShareButtonSharesTheTitleAndPageOfTheVideo() throws Exception {
        freshDatabase();
        VideoListFragment page = open(launch());
        row(page, 0).findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Map<String, Object> shared = GridScreens.shareOnQQ();
        assertEquals("雨后的城市街角", shared.get("title"));
        assertEquals("http://api.service.example/video?id=101", shared.get("url"));
    }

    @Test
    public void theRowBottomOpensTheDetailOfThatVideo() throws Exception {
        freshDatabase();
        MainActivity main = launch();
        VideoListFragment page = open(main);
        row(page, 1).findViewById(R.id.rl_bottom).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Row 1 holds video 102, and tapping its bottom part starts the detail screen with that
        // id.
        assertEquals("com.calnelio.video.module.detail.activity.VideoDetailActivity", intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("video_id", -1));
    }

    @Test
    public void aServerErrorShowsTheErrorState() throws Exception {
        freshDatabase();
        // A category id the server does not serve; the page is hosted in a plain FragmentActivity
        // so no launcher tabs are involved.
        CategoryInfo unknown = new CategoryInfo();
        unknown.setCategory_id(99);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, VideoListFragment.newInstance(unknown, false)).commitNow();
        // waitFor polls until the page shows the server error state text.
        waitFor(() -> "服务器开小差了，请稍后再试".equals(UserScreens.stateText(activity)));
    }

    @Test
    public void refreshLayoutsBuiltBeforeTheyAttachEachGetTheirOwnHeader() throws Exception {
        freshDatabase();
        MainActivity main = launch();
        // Both layouts are built before either is attached; each must end up with exactly one
        // RefreshHeaderView child.
        List<FunRefreshLayout> layouts = asList(new FunRefreshLayout(main), new FunRefreshLayout(main));
        for (FunRefreshLayout layout : layouts) {
            ((ViewGroup) main.findViewById(android.R.id.content)).addView(layout);
        }
        for (FunRefreshLayout layout : layouts) {
            int headers = 0;
            for (int i = 0; i < layout.getChildCount(); i++) {
                headers += layout.getChildAt(i) instanceof RefreshHeaderView ? 1 : 0;
            }
            assertEquals(1, headers);
        }
    }

    /** The launcher with its 首页 tab; auto-play is off so only taps play. */
    private static MainActivity launch() {
        // Written before the activity is created, so the page reads it at start and plays only on
        // taps.
        SharedPrefs.getInstance().putString("ISAUTOPLAY", "NO");
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** The selected page of 首页, once its first rows are shown. */
    static VideoListFragment open(MainActivity main) throws Exception {
        VideoListFragment page = selected(main);
        // Five rows are a full first page: four videos plus the ad.
        waitFor(() -> rows(page).size() == 5);
        return page;
    }

    private static VideoListFragment selected(MainActivity main) {
        // Takes the first fragment of the activity as HomeFragment and keeps the last child with
        // the user-visible hint; null when none is visible.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        VideoListFragment selected = null;
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                selected = (VideoListFragment) fragment;
            }
        }
        return selected;
    }

    /** The given parameter of each request for act the server got, oldest first. */
    private List<String> asked(String act, String param) {
        // Keeps the recorded requests whose act matches and maps each to the value of param, which
        // is null for a request without it.
        return server.get().getRequests().stream().filter(p -> act.equals(p.get("act")))
                .map(p -> p.get(param)).collect(Collectors.toList());
    }

    private static RecyclerView list(VideoListFragment page) {
        return page.getView().findViewById(R.id.fun_recycleView);
    }

    static View row(VideoListFragment page, int position) {
        // Throws when the row is not laid out, since the holder lookup then gives null.
        return list(page).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows top first: video titles, "广告" for an ad. */
    private static List<String> rows(VideoListFragment page) {
        VideoInfoAdapter adapter = (VideoInfoAdapter) list(page).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The adapter's view type 1 is an ad row, which has no video, so its title is replaced
            // by the marker.
            rows.add(adapter.getItemViewType(i) == 1 ? "广告" : adapter.getVideoInfo(i).getTitle());
        }
        return rows;
    }

    /** Drags the list down past the refresh header and lets go. */
    private static void pullDown(View refreshLayout) {
        long time = SystemClock.uptimeMillis();
        // Down at y = 100, then moves to 150 and 600, and up at 600 at 40 ms: a 500 px drag.
        // Nothing is idled here; the caller waits for the result.
        float[] ys = {100, 150, 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, 100, ys[i], 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 100, 600, 0));
    }
}
