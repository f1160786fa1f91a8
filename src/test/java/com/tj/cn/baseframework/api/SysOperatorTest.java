/*
 * Checks that SysOperator's static selection fields survive a save and a reload through the
 * SysModel table. The BaseDbComponent is built first so the saves, the reload and the final row
 * count use a database under the temporary folder.
 */
package com.tj.cn.baseframework.api;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.db.DbComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysOperatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void selectionSavedAndLoadedBack() {
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        SysOperator.setRandomCode("r1");
        SysOperator.setSiteId("S1");
        SysOperator.setAreaId("A1");
        SysOperator.setSectName("一区");
        SysOperator.setSiteIntervalId("Z1");
        SysOperator.saveConfig();
        // a new login replaces the row instead of adding one
        SysOperator.setRandomCode("r2");
        // The second save must replace the first row rather than add one; the row count checked at
        // the end is 1.
        SysOperator.saveConfig();

        // A null interval id reads back as an empty string, and neither change made here is saved,
        // so load must overwrite both from the stored row.
        SysOperator.setSiteIntervalId(null);
        SysOperator.setSiteId("other");
        assertEquals("", SysOperator.getSiteIntervalId());
        // After this, siteId must be S1 again even though it was set to "other", which shows load
        // reads the stored row rather than keeping values in memory.
        SysOperator.load();
        assertEquals("r2", SysOperator.getRandomCode());
        assertEquals("S1", SysOperator.getSiteId());
        assertEquals("A1", SysOperator.getAreaId());
        assertEquals("一区", SysOperator.getSectName());
        assertEquals("Z1", SysOperator.getSiteIntervalId());
        assertEquals(1, DatabaseUtils.queryNumEntries(DbComponent.getDatabase(), "SysModel"));
    }
}
