/*
 * A Robolectric test that walks the 小视频 grid through GridScreens on a screen tall enough for two
 * pages. Its steps run in order and share state: the pull-to-refresh puts the second page on top,
 * so the favourite and share checks on cell 0 act on video 105, and cell 5 falls on video 102 of
 * the first page. The test then switches to the 最热 tab and checks that pulling up at its end
 * appends the next page below.
 */
package com.calnelio.video.module.home.videolist;

import static com.calnelio.video.module.home.videolist.GridScreens.cell;
import static com.calnelio.video.module.home.videolist.GridScreens.drag;
import static com.calnelio.video.module.home.videolist.GridScreens.launch;
import static com.calnelio.video.module.home.videolist.GridScreens.list;
import static com.calnelio.video.module.home.videolist.GridScreens.selectedPage;
import static com.calnelio.video.module.home.videolist.GridScreens.shareOnQQ;
import static com.calnelio.video.module.home.videolist.GridScreens.titles;
import static com.calnelio.video.TestServer.waitFor;
import static com.calnelio.video.module.user.UserScreens.freshDatabase;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelio.business.common.ui.dialog.ShareDialog;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.TestServer;
import com.calnelio.video.lib.R;
import com.calnelio.video.module.detail.activity.FullScreen02Activity;
import com.calnelio.video.module.home.feed.VideoFeedFragment;
import com.calnelio.video.module.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The screen is tall enough for two pages of the grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SmallVideoFragmentTest {

    /** Category 4 on the server, four videos a page: newest first, and by views. */
    private static final List<String> NEWEST_1 = asList("雨后的城市街角", "一分钟学会折纸鹤", "猫咪第一次见到雪", "清晨的海边日出");
    /**
     * The second page by date, which the pull-to-refresh later puts above NEWEST_1.
     */
    private static final List<String> NEWEST_2 = asList("街头艺人的即兴演奏", "厨房里的快手早餐", "老式火车穿过山谷", "夜市里的烟火气");
    /**
     * The first page when ordered by views, shown on the 最热 tab.
     */
    private static final List<String> HOTTEST_1 = asList("猫咪第一次见到雪", "街头艺人的即兴演奏", "老式火车穿过山谷", "夜市里的烟火气");
    /**
     * The second page by views, appended below HOTTEST_1 when the list is pulled up at its end.
     */
    private static final List<String> HOTTEST_2 = asList("雨后的城市街角", "一分钟学会折纸鹤", "清晨的海边日出", "厨房里的快手早餐");

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void showsTwoTabsOfVideosInTwoColumnsAndActsOnThem() throws Exception {
        DatabaseManager db = freshDatabase();
        GridScreens.playable(server);
        MainActivity main = launch();
        VideoFeedFragment newest = selectedPage(main);
        // The tab strip lives in the parent fragment's view, not in the page itself.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) newest.getParentFragment().getView().findViewById(R.id.pagerSlidingTabStrip)).getChildAt(0);
        assertEquals("最新", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("最热", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(NEWEST_1, titles(newest));
        // Two columns: cells 0 and 1 share a top edge with 1 to the right of 0, and cell 2 starts
        // a new row below.
        assertEquals(cell(newest, 0).getTop(), cell(newest, 1).getTop());
        assertTrue(cell(newest, 1).getLeft() > cell(newest, 0).getRight());
        assertTrue(cell(newest, 2).getTop() > cell(newest, 0).getBottom());

        // Pull to refresh puts the next page on top.
        drag(newest.getView().findViewById(R.id.fun_refreshLayout), 100, 600);
        // Eight titles means the second page has arrived.
        waitFor(() -> titles(newest).size() == 8);
        assertEquals(NEWEST_2, titles(newest).subList(0, 4));
        assertEquals(NEWEST_1, titles(newest).subList(4, 8));

        ImageView favorite = (ImageView) cell(newest, 0).findViewById(R.id.iv_favorite);
        favorite.performClick();
        // After the refresh, cell 0 is the first video of the second page, id 105.
        assertTrue(db.isFavorite(105));
        assertEquals(R.mipmap.icon_video_collect_pressed, shadowOf(favorite.getDrawable()).getCreatedFromResId());
        // A second tap clears the favourite and restores the white icon.
        favorite.performClick();
        assertFalse(db.isFavorite(105));
        assertEquals(R.mipmap.icon_video_collect_white, shadowOf(favorite.getDrawable()).getCreatedFromResId());

        cell(newest, 0).findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Map<String, Object> shared = shareOnQQ();
        assertEquals("街头艺人的即兴演奏", shared.get("title"));
        assertEquals("http://api.service.example/video?id=105", shared.get("url"));

        // Cell 5 is the second video of the first page, id 102; tapping its play area opens
        // FullScreen02Activity instead of playing in the grid.
        cell(newest, 5).findViewById(R.id.rl_playContainer).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreen02Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("video_id", -1));

        // 最热 loads by views; pulling up at its end loads the next page below.
        tabs.getChildAt(1).performClick();
        VideoFeedFragment hottest = selectedPage(main);
        assertEquals(HOTTEST_1, titles(hottest));
        View refresh = hottest.getView().findViewById(R.id.fun_refreshLayout);
        // Drags upward near the bottom: a layout 3000 px high goes from 2900 to 2400.
        drag(refresh, refresh.getHeight() - 100, refresh.getHeight() - 600);
        waitFor(() -> titles(hottest).size() == 8);
        // The second page by views is appended below, at positions 4 to 7.
        assertEquals(HOTTEST_2, titles(hottest).subList(4, 8));
    }
}
