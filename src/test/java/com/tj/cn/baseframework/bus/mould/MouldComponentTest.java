/*
 * Drives MouldComponent's board and inclination observers by hand and checks the MouldTrack it
 * reports. The antenna fix is converted to grid, lowered by the antenna height and moved by the
 * vehicle offsets along the grid heading, and the inclination and verticality are added. Settings
 * on the ConfigUtil singleton are changed between fixes and the results change with them, so
 * configuration is read on each fix rather than when the component is built.
 */
package com.tj.cn.baseframework.bus.mould;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardFix;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardObserver;
import com.tj.cn.commonutils.vo.AntennaEnum;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MouldComponentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigUtil config;

    @Before
    public void setUp() {
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        config = ConfigUtil.getInstance();
        config.config.load();
    }

    @Test
    public void boardFixWithVehicleGeometryGivesDrillPosition() {
        config.setGnssAntenna(AntennaEnum.FRONT.getMode());
        config.setGnssAltSystem(1);
        config.setAntemmaHeight("2");
        config.setElevation(0, 0.5, 0, 0, 0, 0);
        config.setAutoCar("true");
        config.setCarhorizontal("3");
        config.setoffsetdata("1");
        config.setLocation("0");
        MouldComponent component = new MouldComponent();
        final MouldTrack[] last = new MouldTrack[1];
        component.bindSubject("test", new MouldObserver() {
            @Override
            public void mouldTrackNotify(MouldTrack track) {
                last[0] = track;
            }
        });
        // These inclination values come back as degreeX 1, degreeY 2 and verticality tan(3°)·100 ≈
        // 5.24.
        component.inclinationObserver.notifyAngle(1, 2, 0, 3);
        BoardObserver board = component.boardObserver;
        // 前定位后定向：HDT 225 -> 车头 45；大地高 = 23 - 12 = 11，地面 9
        board.notifyFix(new BoardFix(30.5, 114.3, 23, -12, 4, 225));
        MouldTrack t = last[0];
        // The ground point is 9 m (11 − 2 antenna height); the track height 9.5 adds the 0.5
        // constant elevation.
        double[] a = new CoordTransform().toGrid(30.5, 114.3, 9);
        // 格网方位 = 45 - 子午线收敛角
        double gamma = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(0.3)) * Math.sin(Math.toRadians(30.5))));
        double b = Math.toRadians(45 - gamma);
        assertEquals(45 - gamma, t.getAngle(), 1e-4);
        // A bearing b from the x axis moves 3 forward along (cos b, sin b), and the offset 1 moves
        // right along (−sin b, cos b).
        assertEquals(a[0] + 3 * Math.cos(b) - Math.sin(b), t.getMouldX(), 1e-3);
        assertEquals(a[1] + 3 * Math.sin(b) + Math.cos(b), t.getMouldY(), 1e-3);
        assertEquals(9.5, t.getMouldH(), 1e-3);
        assertEquals(11, t.getAltGps(), 1e-9);
        assertEquals(4, t.getGpsQualitylnd1());
        assertEquals(1, t.getDegreeX(), 0);
        assertEquals(2, t.getDegreeY(), 0);
        assertEquals(Math.tan(Math.toRadians(3)) * 100, t.getVerticality(), 1e-4);

        // 钻杆在后方、左侧
        config.setLocation("1");
        config.setoffsetdata("-1");
        board.notifyFix(new BoardFix(30.5, 114.3, 23, -12, 4, 225));
        // Location 1 reverses the forward term and offset −1 reverses the side term.
        assertEquals(a[0] - 3 * Math.cos(b) + Math.sin(b), last[0].getMouldX(), 1e-3);
        assertEquals(a[1] - 3 * Math.sin(b) - Math.cos(b), last[0].getMouldY(), 1e-3);
        // 车辆参数关闭，或还没有航向：钻杆即定位天线
        config.setAutoCar("false");
        board.notifyFix(new BoardFix(30.5, 114.3, 23, -12, 4, 225));
        // With vehicle geometry off, x is the antenna's own ground point.
        assertEquals(a[0], last[0].getMouldX(), 1e-6);
        config.setAutoCar("true");
        // A NaN heading means no offsets are applied and the reported angle is NaN.
        board.notifyFix(new BoardFix(30.5, 114.3, 23, -12, 4, Double.NaN));
        assertEquals(a[1], last[0].getMouldY(), 1e-6);
        assertTrue(Double.isNaN(last[0].getAngle()));
        // 左定位右定向：HDT 135 -> 车头 45；海拔高系统不加高程异常
        config.setGnssAntenna(AntennaEnum.LEFT.getMode());
        config.setGnssAltSystem(0);
        // With the front antenna, 225 − 180 gives 45; with the left antenna, 135 − 90 gives the
        // same 45.
        board.notifyFix(new BoardFix(30.5, 114.3, 23, -12, 4, 135));
        assertEquals(45 - gamma, last[0].getAngle(), 1e-4);
        // Altitude system 0 reports 23 unchanged, where system 1 gave 23 + (−12) = 11.
        assertEquals(23, last[0].getAltGps(), 1e-9);
    }
}
