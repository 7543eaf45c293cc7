/*
 * Checks the viewing history screen against the app database. Each test resets the database
 * singleton, seeds history directly, then opens the screen from the mine tab. The first test walks
 * through the list order, a row delete and the clear-all confirm popup, checking that the
 * database, the list, a preference flag and the empty-state text all agree. The second test checks
 * the empty state alone.
 */
package com.calnelio.video.module.user;

import static com.calnelio.video.module.user.UserScreens.deleteRow;
import static com.calnelio.video.module.user.UserScreens.findText;
import static com.calnelio.video.module.user.UserScreens.json;
import static com.calnelio.video.module.user.UserScreens.openFromMine;
import static com.calnelio.video.module.user.UserScreens.stateText;
import static com.calnelio.video.module.user.UserScreens.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.lib.R;
import com.calnelio.video.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoHistoryActivityTest {

    @Test
    public void listsDeletesAndClearsHistory() throws Exception {
        DatabaseManager db = UserScreens.freshDatabase();
        // Added in id order 1, 2, 3; the screen lists the newest first, so 三, 二, 一.
        db.addHistory(1, json(1, "一"));
        db.addHistory(2, json(2, "二"));
        db.addHistory(3, json(3, "三"));
        VideoHistoryActivity activity = openFromMine(R.id.row_history, VideoHistoryActivity.class);
        assertEquals(asList("三", "二", "一"), titles(activity));

        // Row 1 is 二. The delete reaches the database, which then keeps 2 entries.
        deleteRow(activity, 1);
        assertEquals(asList("三", "一"), titles(activity));
        assertEquals(2, db.getAllHistoryVideos().size());

        findText(activity.findViewById(R.id.titleBar), "清空").performClick();
        // The clear action first asks in a popup, and only the popup's submit button clears.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_submit).performClick();
        assertFalse(popup.isShowing());
        assertTrue(db.getAllHistoryVideos().isEmpty());
        assertEquals(asList(), titles(activity));
        // Clearing also writes NO under NEWHISTORY in the shared preferences.
        assertEquals("NO", SharedPrefs.getInstance().getString("NEWHISTORY", ""));
        assertEquals("暂无数据", stateText(activity));
    }

    @Test
    public void emptyHistoryShowsNoData() throws Exception {
        // Without the reset, the singleton could still point at an earlier test's database.
        UserScreens.freshDatabase();
        VideoHistoryActivity activity = openFromMine(R.id.row_history, VideoHistoryActivity.class);
        assertEquals("暂无数据", stateText(activity));
    }
}
