// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components), which no Maven registry serves.
package com.github.mikephil.charting.components;

/**
 * X 轴。替身只有底部位置，标签画在图下方。
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
