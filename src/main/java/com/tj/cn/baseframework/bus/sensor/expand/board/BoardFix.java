package com.tj.cn.baseframework.bus.sensor.expand.board;

/**
 * 板卡最新定位：GGA 的位置、高程和解状态，加上最近一次 HDT 的航向
 */
public class BoardFix {

    /** degrees, south and west negative */
    public final double latitude, longitude;
    /** GGA altitude (above the geoid) and geoid separation, m; the ellipsoidal height is their sum */
    public final double altitude, undulation;
    /** GGA quality: 4 RTK fixed, 5 float */
    public final int quality;
    /** true heading in degrees, NaN before the first HDT */
    public final double heading;

    public BoardFix(double latitude, double longitude, double altitude, double undulation, int quality, double heading) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.undulation = undulation;
        this.quality = quality;
        this.heading = heading;
    }
}
