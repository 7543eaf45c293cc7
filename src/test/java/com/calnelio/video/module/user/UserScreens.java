/*
 * Steps shared by the user screen tests. They reset the app database singleton, build video
 * records and their JSON, open a screen from the main screen's mine tab as a user would, and read
 * or tap what a screen shows. The openers take the intent that the tapped view started and build
 * the target activity from that intent. The readers look only at views currently attached, so they
 * see the visible rows rather than the whole adapter.
 */
package com.calnelio.video.module.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calnelio.business.core.db.DatabaseManager;
import com.calnelio.video.lib.R;
import com.calnelio.video.model.VideoInfo;
import com.calnelio.video.module.main.MainActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the user screen tests. */
public final class UserScreens {

    private UserScreens() {
    }

    /** Each test gets its own app data folder, so the database is opened afresh. */
    public static DatabaseManager freshDatabase() throws Exception {
        // The singleton sits in a static field that outlives a test, so it is closed and cleared
        // by reflection. getInstance then builds a new one on the current test's data folder.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseManager previous = (DatabaseManager) instance.get(null);
        if (previous != null) {
            previous.close();
        }
        instance.set(null, null);
        return DatabaseManager.getInstance();
    }

    /**
     * Only the id and title are set, which is enough for a history row.
     */
    public static VideoInfo video(int id, String title) {
        VideoInfo info = new VideoInfo();
        info.setId(id);
        info.setTitle(title);
        return info;
    }

    public static String json(int id, String title) {
        // Serialised with fastjson, the form in which the tests hand history entries to
        // addHistory.
        return JSON.toJSONString(video(id, title));
    }

    /** Opens a screen the way the app does: the 我的 tab, then its row. */
    public static <T extends Activity> T openFromMine(int rowId, Class<T> screen) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(rowId).performClick();
        // If the row starts nothing, this is null and the next line fails with a
        // NullPointerException. If the row starts another screen, the class check fails instead.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the screen sees the same extras the app passed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The titles of the video rows on screen, top first (rows without a title, e.g. ads, skipped). */
    public static List<String> titles(Activity activity) {
        // Idling first lets posted adapter updates lay out the rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_video_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    static void deleteRow(Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // row is a child index among the attached views, and rows without a title count too, so it
        // need not match an index into titles(). With the list 三, 二, 一 and no ads, row 1 is 二.
        list.getChildAt(row).findViewById(R.id.tv_delete).performClick();
    }

    /** The text the loading state view shows, or null when it shows nothing. */
    public static String stateText(Activity activity) {
        return stateText(activity.getWindow().getDecorView());
    }

    /** The same for the loading state view under root, e.g. one page of several. */
    public static String stateText(View root) {
        View state = root.findViewById(R.id.loading_state_view);
        // The cast assumes the state view is a ViewGroup, and only its first child is looked at.
        View shown = ((ViewGroup) state).getChildAt(0);
        // If the state view is hidden, or its first child is not text, the result is null.
        return state.getVisibility() == View.VISIBLE && shown instanceof TextView
                ? ((TextView) shown).getText().toString() : null;
    }

    /** The view under view showing exactly text, or null. */
    static View findText(View view, String text) {
        // contentEquals compares characters whatever the CharSequence type, so styled text still
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth first in child order and the first match wins, so if two views
            // show the same text, the earlier one is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
