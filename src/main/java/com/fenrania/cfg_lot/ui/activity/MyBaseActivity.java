/*
 * Base activity whose onCreate applies the stored night mode before the framework's own creation
 * runs.
 */
package com.fenrania.cfg_lot.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenrania.cfg_lot.util.NightModePreferenceUtils;

/**
 * Activity 基类：创建时应用夜间模式（BaseApp.activity 由 BaseApp 的生命周期回调维护）
 */
public class MyBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the mode is already set when the superclass creates the
        // activity.
        NightModePreferenceUtils.applyNightMode(this);
        super.onCreate(savedInstanceState);
    }
}
