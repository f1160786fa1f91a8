/*
 * Turns each GNSS board fix into a drill-rod position and sends it to every bound MouldObserver,
 * while caching the latest tilt angles for those tracks. The board observer runs convert and
 * passes the GNSS height and fix quality to SSM_ENCODER when that server is an EncoderServer. It
 * then notifies the observers. The inclination observer only updates the volatile tilt fields,
 * which the next convert copies in. MouldNode wires up both observers. Observers are keyed, so
 * binding a key again replaces the earlier observer.
 */
package com.tj.cn.baseframework.bus.mould;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.SS.SensorServer;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardFix;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardObserver;
import com.tj.cn.baseframework.bus.sensor.expand.encoder.EncoderServer;
import com.tj.cn.baseframework.bus.sensor.expand.inclination.InclinationObserver;
import com.tj.cn.commonutils.vo.AltSystemEnum;
import com.tj.cn.commonutils.vo.AntennaEnum;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 板卡每个定位换算成钻杆位置(MouldTrack)，发给每个观察者。
 * 高：GGA 海拔高，大地高系统加高程异常；减定位天线高(AntemmaHeight)后经 CoordTransform 到格网。
 * 航向：HDT 为定位天线指向定向天线的方位，按天线布置换成车头方向，再换成格网方位角。
 * 车辆参数(AutoCar 为 "true" 时)：钻杆在定位天线前方 Carhorizontal m(Location 为 1 时在后方)、
 * 右侧 offsetdata m(负为左)。没有航向时不移。倾角为倾角传感器最新值，垂直度为总倾角的正切(%)。
 */
public class MouldComponent {

    private final ConcurrentHashMap<String, MouldObserver> observers = new ConcurrentHashMap<>();
    /**
     * Written by the inclination callback and read by convert in the board callback. They hold 0
     * until the first angle arrives.
     */
    private volatile float degreeX, degreeY, verticality;

    final BoardObserver boardObserver = new BoardObserver() {
        @Override
        public void notifyFix(BoardFix fix) {
            MouldTrack track = convert(fix);
            // 编码器深度用同一个 GNSS 高和定位质量
            SensorServer encoder = CanBus.Instance().getSsm().get("SSM_ENCODER");
            // instanceof also fails on null, so no encoder call is made when SSM_ENCODER has no
            // server.
            if (encoder instanceof EncoderServer) {
                ((EncoderServer) encoder).setGnss(track.getAltGps(), track.getGpsQualitylnd1());
            }
            for (MouldObserver observer : observers.values()) {
                observer.mouldTrackNotify(track);
            }
        }
    };

    final InclinationObserver inclinationObserver = new InclinationObserver() {
        @Override
        public void notifyAngle(float x, float y, float z, float vertical) {
            degreeX = x;
            degreeY = y;
            // Converts the total tilt in degrees to a percent slope: 1° gives tan(0.01745)·100 ≈
            // 1.75.
            verticality = (float) (Math.tan(Math.toRadians(vertical)) * 100);
        }
    };

    public void bindSubject(String key, MouldObserver observer) {
        observers.put(key, observer);
    }

    public void unBindSubject(String key) {
        observers.remove(key);
    }

    /**
     * 定位天线按高程系统的高：海拔高，大地高系统加高程异常
     */
    public static double altitude(BoardFix fix) {
        return fix.altitude + (ConfigUtil.getInstance().getGnssAltSystem() == AltSystemEnum.GEODETIC_HEIGHT ? fix.undulation : 0);
    }

    MouldTrack convert(BoardFix fix) {
        ConfigUtil c = ConfigUtil.getInstance();
        double alt = altitude(fix);
        // The configuration is reloaded for every fix, including the grid file in mode 2, so
        // changed settings apply from the next fix.
        CoordTransform t = CoordTransform.load();
        // The antenna height is subtracted before the transform, so H is the height below the
        // antenna. altGps keeps the value before this subtraction.
        double h = alt - c.getAntemmaHeight();
        double[] p = t.toGrid(fix.latitude, fix.longitude, h);
        double angle = Double.NaN;
        if (!Double.isNaN(fix.heading)) {
            AntennaEnum antenna = c.getGnssAntenna();
            // Maps the antenna heading to the vehicle's forward direction: FRONT adds 180, LEFT
            // −90, RIGHT +90, any other layout 0. E.g. HDT 10° with FRONT gives 190°.
            double forward = fix.heading + (antenna == AntennaEnum.FRONT ? 180
                    : antenna == AntennaEnum.LEFT ? -90 : antenna == AntennaEnum.RIGHT ? 90 : 0);
            angle = t.gridBearing(fix.latitude, fix.longitude, h, forward);
            if (Boolean.parseBoolean(c.getAutoCar())) {
                // f is the forward offset (negated when Location is 1) and r is the right offset.
                // Both are rotated by the grid bearing. Example: a bearing of 90° (east) with f =
                // 2 and r = 0 adds 2 to y and about 0 to x.
                double f = Float.parseFloat(c.getCarhorizontal()) * (Integer.parseInt(c.getLocation()) == 1 ? -1 : 1);
                double r = Float.parseFloat(c.getoffsetdata()), b = Math.toRadians(angle);
                p[0] += f * Math.cos(b) - r * Math.sin(b);
                p[1] += f * Math.sin(b) + r * Math.cos(b);
            }
        }
        // Without a heading, angle stays NaN and the position is not offset.
        return new MouldTrack(p[0], p[1], p[2], angle, degreeX, degreeY, verticality, alt, fix.quality);
    }
}
