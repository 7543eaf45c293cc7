/*
 * Shared steps for the tests of the two-column grid behind the launcher's 小视频 tab. playable
 * registers the play URLs the media players may open, launch starts the app and taps the tab once
 * the key is fetched, and selectedPage then polls for the visible page of SmallVideoFragment until
 * four titles show. list, cell and titles read that page's RecyclerView, while drag and shareOnQQ
 * drive it and the share dialog. shareOnQQ needs a share dialog to be open already.
 */
package com.calnelio.video.module.home.videolist;

import static com.calnelio.video.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calnelio.business.core.config.KeyManager;
import com.calnelio.video.TestServer;
import com.calnelio.video.lib.R;
import com.calnelio.video.module.home.feed.VideoFeedFragment;
import com.calnelio.video.module.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;

/** Shared steps of the list tests: the launcher's 小视频 tab, the pager it opens, the share dialog. */
public final class GridScreens {

    private GridScreens() {
    }

    /** The players can open the true play URLs of category 4 (10 s each), and no other. */
    public static void playable(TestServer server) {
        // Registers ids 101 to 108 inclusive, eight URLs, each with a 10000 ms duration and no
        // preparation delay; any other URL has no media info in ShadowMediaPlayer, so it cannot
        // play.
        for (int id = 101; id <= 108; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.get().getPlayUrl(id)),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
    }

    /**
     * Starts the app and taps 小视频 once the home tab, playing its first video, has fetched the
     * server's key (the grid and the pager decrypt with it).
     */
    public static MainActivity launch() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // waitFor polls until the key is non-empty, so the grid opened by the tap below always
        // finds the key set.
        waitFor(() -> !KeyManager.getPublic().isEmpty());
        main.findViewById(R.id.tab_small_video).performClick();
        return main;
    }

    /** The page of the selected tab, once its first four videos show. */
    public static VideoFeedFragment selectedPage(MainActivity main) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable; it holds the
        // page found on the latest poll, and that page is returned.
        VideoFeedFragment[] selected = new VideoFeedFragment[1];
        // Both conditions are checked again on every poll, so a tab switch that changes the
        // visible page is picked up before four titles are counted.
        waitFor(() -> (selected[0] = visiblePage(main)) != null && titles(selected[0]).size() == 4);
        return selected[0];
    }

    /**
     * Walks the activity's fragments down to the children of SmallVideoFragment and returns the
     * first child whose user-visible hint is set; returns null before the tab's fragment is added.
     */
    private static VideoFeedFragment visiblePage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SmallVideoFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page.getUserVisibleHint()) {
                        return (VideoFeedFragment) page;
                    }
                }
            }
        }
        return null;
    }

    public static RecyclerView list(VideoFeedFragment page) {
        return page.getView().findViewById(R.id.fun_recycleView);
    }

    public static View cell(VideoFeedFragment page, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws unless the cell is on screen.
        return list(page).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the cells on screen, in adapter order. */
    public static List<String> titles(VideoFeedFragment page) {
        RecyclerView list = list(page);
        List<String> titles = new ArrayList<>();
        // Loops over every adapter position but adds only those with a laid-out holder, so the
        // result counts cells on screen: eight items with four laid out give four titles.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                titles.add(((TextView) holder.itemView.findViewById(R.id.tv_video_title)).getText().toString());
            }
        }
        return titles;
    }

    /** Taps QQ in the open share dialog, the QQ client installed; returns what reached the share service. */
    public static Map<String, Object> shareOnQQ() {
        // Installed before the tap, so the dialog finds the QQ client present.
        install("com.tencent.mobileqq");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qq).performClick();
        // Runs the posted share work on the main looper before the toast and the recorded share
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        return Platform.getLastShare();
    }

    /** Installs a share target's client app (QQ or WeChat). */
    public static void install(String packageName) {
        PackageInfo client = new PackageInfo();
        client.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
    }

    /** A finger drawn quickly from fromY to toY over the view, then the settling it starts. */
    public static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        // Touches at three quarters of the width; a view 400 px wide gives x = 300.
        float x = view.getWidth() * 3 / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Five evenly spaced moves, 10 ms apart: from 100 to 600 they land at 200, 300, 400,
            // 500 and 600, and the finger lifts at 60 ms.
            float y = fromY + (toY - fromY) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, toY, 0));
        // Advances the main looper by one second so the settling and whatever refresh or load it
        // triggers can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
