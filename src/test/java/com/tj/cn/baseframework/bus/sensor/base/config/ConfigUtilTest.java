/*
 * Tests ConfigUtil against an empty config table and after writes. Before each test a new database
 * is opened in a temporary folder and the shared instance is reloaded from it. The first test
 * checks the defaults. The second writes settings, resets a static flag, reloads, and checks that
 * every value comes back from the table with one row per name.
 */
package com.tj.cn.baseframework.bus.sensor.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.sensor.expand.cros.NtripParam;
import com.tj.cn.baseframework.dao.impl.ConfigDaoImpl;
import com.tj.cn.baseframework.po.ConfigModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigUtil util;

    @Before
    public void openDatabase() {
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        util = ConfigUtil.getInstance();
        // Reloading is needed because getInstance returns a shared object that may still hold
        // values from an earlier test.
        util.config.load();
    }

    @Test
    public void defaultsOnEmptyTableParse() {
        // Each parse throws NumberFormatException if a default is not numeric, which fails the
        // test without any assertion.
        Float.parseFloat(util.getElectricWarn());
        Float.parseFloat(util.getElectricThreshold("DEFAULT_SCALE"));
        Integer.parseInt(util.getElectricPattern());
        Float.parseFloat(util.getDragPumpFlowElectric());
        Float.parseFloat(util.getDragPumpFlowPerfusion());
        Float.parseFloat(util.getCarhorizontal());
        Float.parseFloat(util.getoffsetdata());
        Integer.parseInt(util.getLocation());
        Float.parseFloat(util.getDistance());
        assertEquals("false", util.getAutoDownload());
        // The auto-download default is also mirrored into SysOperator.isAutoDownload.
        assertFalse(SysOperator.isAutoDownload);
        // All eight transports default to CLOSE.
        for (DeviceTransEnum trans : new DeviceTransEnum[]{util.getGnssTrans(), util.getEncoderTrans(),
                util.getRadioTrans(), util.getDiffTrans(), util.getSixentsTrans(), util.getUploadTrans(),
                util.getIotTrans(), util.getCanTrans()}) {
            assertEquals(DeviceTransEnum.CLOSE, trans);
        }
        // Network endpoints default to the loopback address.
        for (DeviceConnection endpoint : new DeviceConnection[]{util.getEncoderSerial(), util.getDiffSerial(),
                util.getSixentsSerial(), util.getUploadSerial(), util.getIotSerial()}) {
            assertEquals("127.0.0.1", endpoint.getDevice());
        }
        assertTrue(util.getGnssSerial().getDevice().length() > 0);
        assertEquals(0, util.getGnssAntenna().getMode());
    }

    @Test
    public void savedSettingsComeBackFromTheTable() {
        // AngleX is written twice so the table can be shown to keep only the later value.
        util.setAutoStrategy(true);
        util.setAngleX(0.5f);
        util.setAngleX(1.25f);
        util.setGnssSerial("/dev/ttyS3", 9600, 2);
        util.setDiffTrans(DeviceTransEnum.TCP);
        NtripParam param = new NtripParam();
        param.setUserId("user");
        param.setPwd("pwd");
        param.setMountpoint("RTCM32");
        util.setDiffNtrip(param);
        util.setAutoDownload("true");
        // setAutoDownload updates the static flag straight away.
        assertTrue(SysOperator.isAutoDownload);

        // The flag is cleared before reloading, so the check at the end proves that load restores
        // it from the table.
        SysOperator.isAutoDownload = false;
        util.config.load();
        assertTrue(util.getAutoStrategy());
        assertEquals(1.25f, util.getAngleX(), 0f);
        DeviceConnection gnss = util.getGnssSerial();
        assertEquals("/dev/ttyS3", gnss.getDevice());
        assertEquals(9600, gnss.getBaudrate());
        // The third argument of setGnssSerial comes back as the type.
        assertEquals(2, gnss.getType());
        assertEquals(DeviceTransEnum.TCP, util.getDiffTrans());
        NtripParam read = util.getDiffParam();
        assertEquals("user", read.getUserId());
        assertEquals("pwd", read.getPwd());
        assertEquals("RTCM32", read.getMountpoint());
        assertTrue(SysOperator.isAutoDownload);

        // one row per Name: the second write replaced the first
        List<ConfigModel> rows = new ConfigDaoImpl().queryAll(new SqlParam.Builder("ConfigModel")
                .selection("Name = ?", new String[]{"AngleX"}).build());
        assertEquals(1, rows.size());
        // Values are stored as text: 1.25f is saved as "1.25".
        assertEquals("1.25", rows.get(0).getValue());
    }
}
