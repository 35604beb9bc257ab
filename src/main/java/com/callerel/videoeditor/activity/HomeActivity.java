package com.callerel.videoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.callerel.videoeditor.R;

/**
 * The launcher: one button per job of the app.
 */
public class HomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
