/*
 * Checks what the application class sets up at start: the shared context, a database under the
 * app's files directory, the config defaults and the bus, and that each newly built activity
 * becomes BaseApp.activity with the night-mode preference applied to its theme.
 */
package com.fenrania.cfg_lot.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.graphics.Color;

import com.fenrania.cfg_lot.ui.activity.TitledActivity;
import com.fenrania.cfg_lot.util.NightModePreferenceUtils;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    @Test
    public void startOpensDatabaseAndConfig() {
        // 清单里的 BaseApp 是本测试的 Application，onCreate 已执行
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApp.mContext);
        // The database file must live under the application's own files directory.
        assertTrue(DbComponent.getDatabase().getPath().startsWith(app.getFilesDir().getPath()));
        assertEquals("123456", ConfigUtil.getInstance().getAdminPassword());
        assertNotNull(CanBus.Instance().getSsm());
    }

    @Test
    public void activityIsForegroundAndNightModeApplied() {
        TitledActivity day = Robolectric.setupActivity(TitledActivity.class);
        assertSame(day, BaseApp.activity);
        // A red channel below 0x80 means dark foreground text, which is what the day theme gives.
        assertTrue(foreground(day) < 0x80);

        // The preference is written before the second activity is built, and the assertions read
        // only the new activity's theme.
        NightModePreferenceUtils.setNightModeEnabled(day, true);
        TitledActivity night = Robolectric.setupActivity(TitledActivity.class);
        assertSame(night, BaseApp.activity);
        assertTrue(foreground(night) > 0x80);
    }

    /** 主题前景色的亮度：浅色主题为深色字，深色主题为浅色字 */
    private static int foreground(TitledActivity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorForeground});
        int color = a.getColor(0, 0);
        a.recycle();
        return Color.red(color);
    }
}
