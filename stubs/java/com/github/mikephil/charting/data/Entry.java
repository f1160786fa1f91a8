// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data), which no Maven registry serves.
package com.github.mikephil.charting.data;

/**
 * 一个数据点 (x, y)。
 */
public class Entry {
    public final float x;
    public final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
