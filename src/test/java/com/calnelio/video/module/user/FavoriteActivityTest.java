/*
 * Tests the favourites screen, opened from the 我的 tab, against the database and EventBus. It seeds
 * two favourites and checks they are listed newest first. While the test object is registered on
 * the default bus, deleting a row must remove it from the database and post a FavoriteEvent. The
 * test then checks that events posted from elsewhere add and remove rows until the empty state
 * shows.
 */
package com.calnelio.video.module.user;

import static com.calnelio.video.module.user.UserScreens.deleteRow;
import static com.calnelio.video.module.user.UserScreens.json;
import static com.calnelio.video.module.user.UserScreens.openFromMine;
import static com.calnelio.video.module.user.UserScreens.stateText;
import static com.calnelio.video.module.user.UserScreens.titles;
import static com.calnelio.video.module.user.UserScreens.video;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.FavoriteEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /**
     * Filled by onFavoriteChanged only while this test is registered on the bus.
     */
    private final List<FavoriteEvent> events = new ArrayList<>();

    /**
     * EventBus finds this handler by its annotation; with the default posting thread mode it runs
     * during the post call, so events are checked right after deleteRow.
     */
    @Subscribe
    public void onFavoriteChanged(FavoriteEvent event) {
        events.add(event);
    }

    @Test
    public void listsDeletesAndFollowsFavoriteEvents() throws Exception {
        DatabaseManager db = UserScreens.freshDatabase();
        db.addFavorite(1, json(1, "第一个"));
        db.addFavorite(2, json(2, "第二个"));
        FavoriteActivity activity = openFromMine(R.id.row_favorite, FavoriteActivity.class);
        // Added second, shown first.
        assertEquals(asList("第二个", "第一个"), titles(activity));

        // Registered after the list opens, so only events from the deletion onward are recorded;
        // the finally block unregisters so the default bus keeps no test instance.
        EventBus.getDefault().register(this);
        try {
            deleteRow(activity, 0);
            assertEquals(asList("第一个"), titles(activity));
            assertFalse(db.isFavorite(2));
            assertEquals(2, events.get(0).videoInfo.getId());
            assertFalse(events.get(0).isFavorite);

            // Favourites changed on other screens while the list is open.
            EventBus.getDefault().post(new FavoriteEvent(video(3, "第三个"), true, 2));
            // The posted add puts video 3 at the top without touching the database.
            assertEquals(asList("第三个", "第一个"), titles(activity));
            EventBus.getDefault().post(new FavoriteEvent(video(3, "第三个"), false, 2));
            EventBus.getDefault().post(new FavoriteEvent(video(1, "第一个"), false, 2));
            // Removing both remaining videos empties the list and shows the empty-state text.
            assertEquals(asList(), titles(activity));
            assertEquals("暂无数据", stateText(activity));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
