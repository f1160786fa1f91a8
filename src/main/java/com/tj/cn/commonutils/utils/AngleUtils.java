package com.tj.cn.commonutils.utils;

public class AngleUtils {

    /**
     * Rotates a plane vector by a heading.
     * mode 1: v = {east, north} offset in metres, angle = heading in degrees clockwise from north;
     * returns {right(+)/left(-), front(+)/back(-)} in the machine frame. Example: heading 90 (east),
     * a point 1 m north gives {-1, 0}, i.e. 1 m to the left.
     * No other mode is defined: any other mode, or a v that is not 2 long, gives null.
     */
    public static double[] rotationMatrix2D(double[] v, float angle, int mode) {
        if (mode != 1 || v == null || v.length != 2) return null;
        double a = Math.toRadians(angle);
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        return new double[]{v[0] * cos - v[1] * sin, v[0] * sin + v[1] * cos};
    }
}
