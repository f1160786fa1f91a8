package com.tj.cn.commonutils.track.base.module;

/**
 * Point with all coordinates 0 until set.
 */
public class Point3D {

    public double x;
    public double y;
    public double z;

    public Point3D() {
    }
}
