package com.calnelio.video.module.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calnelio.video.lib.R;
import com.calnelio.video.module.home.videolist.FavoriteVideoFragment;
import com.calnelio.video.module.home.videolist.HomeFragment;
import com.calnelio.video.module.home.videolist.SmallVideoFragment;
import com.calnelio.video.module.user.FavoriteActivity;
import com.calnelio.video.module.user.UserCenterActivity;
import com.calnelio.video.module.user.VideoHistoryActivity;

/**
 * The launcher: a bottom bar 首页 / 小视频 / 收藏 / 我的. The first three tabs hold the home fragments;
 * 我的 shows the rows that open the user screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_small_video, R.id.tab_favorite, R.id.tab_mine};

    private final Fragment[] fragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (i < fragments.length) {
                fragments[i] = createTab(i);
                findViewById(TAB_IDS[i]).setVisibility(fragments[i] == null ? View.GONE : View.VISIBLE);
            }
            findViewById(TAB_IDS[i]).setOnClickListener(this);
        }
        int first = 0;
        while (first < fragments.length && fragments[first] == null) {
            first++;
        }
        select(first);
        addMineRow(R.id.row_user, UserCenterActivity.class);
        addMineRow(R.id.row_favorite, FavoriteActivity.class);
        addMineRow(R.id.row_history, VideoHistoryActivity.class);
    }

    /** The fragment of a tab, or null while that screen is not part of the app. */
    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return SmallVideoFragment.newInstance();
            case 2:
                return new FavoriteVideoFragment();
            default:
                return null;
        }
    }

    /** Shows a 我的 row that opens the given screen. */
    private void addMineRow(int rowId, final Class<?> screen) {
        View row = findViewById(rowId);
        row.setVisibility(View.VISIBLE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                select(i);
            }
        }
    }

    private void select(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // A tab not yet added is left alone: hiding it now would keep it hidden once added.
            if (fragments[i] == null || (i != index && !fragments[i].isAdded())) {
                continue;
            }
            if (i != index) {
                transaction.hide(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.show(fragments[i]);
            } else {
                transaction.add(R.id.tab_container, fragments[i]);
            }
        }
        transaction.commitNow();
        findViewById(R.id.mine_rows).setVisibility(index == 3 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    /** The full-screen player takes the whole screen in landscape, so the bottom bar goes. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        findViewById(R.id.bottom_bar).setVisibility(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }
}
