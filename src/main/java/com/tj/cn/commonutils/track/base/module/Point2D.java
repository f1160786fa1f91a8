package com.tj.cn.commonutils.track.base.module;

/**
 * Plane point; X is north and Y is east, as in the track data.
 */
public class Point2D {

    public double X;
    public double Y;

    public Point2D(double x, double y) {
        this.X = x;
        this.Y = y;
    }
}
