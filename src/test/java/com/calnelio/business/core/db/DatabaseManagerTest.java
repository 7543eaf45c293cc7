/*
 * Checks two stores of DatabaseManager on a fresh database: the play history, where a video played
 * again replaces its own record and moves to the top, and the page info kept per key, which reads
 * as empty before any save.
 */
package com.calnelio.business.core.db;

import static com.calnelio.video.module.user.UserScreens.json;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.calnelio.business.core.model.page.PageInfo;
import com.calnelio.video.module.user.UserScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void replayedVideoReplacesItsHistoryRecordAtTheTop() throws Exception {
        DatabaseManager db = UserScreens.freshDatabase();
        db.addHistory(1, json(1, "a"));
        db.addHistory(2, json(2, "b"));
        // Video 1 again with a new title: its old record goes and the new one comes first, so the
        // list holds two records, newest first.
        db.addHistory(1, json(1, "a2"));
        assertEquals(asList(json(1, "a2"), json(2, "b")), db.getAllHistoryVideos());
    }

    @Test
    public void pageInfoDefaultsToNothingSavedAndKeepsTheLatestSave() throws Exception {
        DatabaseManager db = UserScreens.freshDatabase();
        PageInfo none = db.getPageInfo(4);
        assertEquals(0, none.getReadPage());
        assertTrue(TextUtils.isEmpty(none.getDate()));

        // Two saves for key 4; the read returns the second, page 5 and read page 3, with a date
        // string that parses to a positive number.
        db.savePageInfo(new PageInfo(4, 2, 2));
        db.savePageInfo(new PageInfo(4, 5, 3));
        PageInfo saved = db.getPageInfo(4);
        assertEquals(5, saved.getPage());
        assertEquals(3, saved.getReadPage());
        assertTrue(Long.parseLong(saved.getDate()) > 0);
    }
}
