/*
 * Hosts the three home tabs in one container and switches among them by hiding and showing. Each
 * tab's fragment and its state therefore survive a switch. The tab ids and the fragment array
 * share indexes 0 to 2. Index 3 has no fragment and shows the 我的 rows on the same screen instead.
 * The first tab is selected during onCreate, and each 我的 row starts its screen as a new activity.
 */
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

    /**
     * Order matters: index i here selects fragments[i] when i is below 3, and index 3 selects the
     * 我的 rows.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_small_video, R.id.tab_favorite, R.id.tab_mine};

    /**
     * Created once per activity instance, during field initialisation before onCreate. select adds
     * each fragment only when it is first chosen.
     */
    private final Fragment[] fragments = {new HomeFragment(), SmallVideoFragment.newInstance(), new FavoriteVideoFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int tabId : TAB_IDS) {
            findViewById(tabId).setOnClickListener(this);
        }
        select(0);
        addMineRow(R.id.row_user, UserCenterActivity.class);
        addMineRow(R.id.row_favorite, FavoriteActivity.class);
        addMineRow(R.id.row_history, VideoHistoryActivity.class);
    }

    /** Makes a 我的 row open the given screen. */
    private void addMineRow(int rowId, final Class<?> screen) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every id is compared, and a view that matches none changes nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                select(i);
            }
        }
    }

    /**
     * Hides every added fragment except the chosen one, and adds the chosen one on first use. With
     * index 3, all three fragments are hidden and only the rows show.
     */
    private void select(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index) {
                // A tab not yet added is left alone: hiding it now would keep it hidden once added.
                if (fragments[i].isAdded()) {
                    transaction.hide(fragments[i]);
                }
            } else if (fragments[i].isAdded()) {
                transaction.show(fragments[i]);
            } else {
                transaction.add(R.id.tab_container, fragments[i]);
            }
        }
        // commitNow applies the transaction before it returns, so isAdded() is already true on the
        // next select and a fragment is never added twice.
        transaction.commitNow();
        findViewById(R.id.mine_rows).setVisibility(index == 3 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Marks exactly one tab as selected, the 我的 tab included.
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
