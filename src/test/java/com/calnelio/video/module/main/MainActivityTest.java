package com.calnelio.video.module.main;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.calnelio.video.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheBottomBar() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_mine).getVisibility());
    }
}
