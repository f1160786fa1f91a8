/*
 * Keeps the night mode flag in a private preferences file, defaulting to off. applyNightMode reads
 * it and only switches the Activity to the Holo dark fullscreen theme when it is on.
 */
package com.fenrania.cfg_lot.util;

import android.app.Activity;
import android.content.Context;

/**
 * 夜间模式开关，存于 SharedPreferences；Activity 创建时应用，切换后下次启动生效
 */
public class NightModePreferenceUtils {

    private static final String PREFS = "night_mode";
    private static final String KEY_NIGHT = "night_mode_enabled";

    public static boolean isNightModeEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_NIGHT, false);
    }

    public static void setNightModeEnabled(Context context, boolean enabled) {
        // commit：切换后随即 AppExit 结束进程，异步写入会丢
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_NIGHT, enabled).commit();
    }

    /**
     * 夜间用深色主题，须在 Activity 的 super.onCreate 之前调用
     */
    public static void applyNightMode(Activity activity) {
        if (isNightModeEnabled(activity)) {
            // When off, no theme is set, so the Activity keeps its manifest theme.
            activity.setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        }
    }
}
