/*
 * Minimal activity that only inflates the activity_full_video_to_jump layout when created, holding
 * no state or logic of its own.
 */
package com.norradex.video.module.detail.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norradex.video.lib.R;

public class FullVideoToJumpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_video_to_jump);
    }

}
