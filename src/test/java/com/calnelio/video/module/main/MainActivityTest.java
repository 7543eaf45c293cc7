/*
 * Checks that the launcher shows its four tabs, starts on HomeFragment, and that the 我的 tab shows
 * its user, favourite and history rows.
 */
package com.calnelio.video.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calnelio.video.TestServer;
import com.calnelio.video.lib.R;
import com.calnelio.video.module.home.videolist.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void launcherOpensTheHomeTabAndOffersEveryScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int id : new int[]{R.id.tab_home, R.id.tab_small_video, R.id.tab_favorite, R.id.tab_mine}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The container holds HomeFragment right after setup, with no tab tapped.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tab_container) instanceof HomeFragment);

        // After the tap the 我的 screen's rows must be visible.
        activity.findViewById(R.id.tab_mine).performClick();
        for (int id : new int[]{R.id.row_user, R.id.row_favorite, R.id.row_history}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
