// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components), which no Maven registry serves.
package com.github.mikephil.charting.components;

/**
 * Y 轴（左或右）。数据集按 AxisDependency 挂在其中一条上。
 */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public final AxisDependency side;

    public YAxis(AxisDependency side) {
        this.side = side;
        labelCount = 5;
    }
}
