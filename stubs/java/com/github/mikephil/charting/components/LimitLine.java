// Stand-in for MPAndroidChart's LimitLine (com.github.mikephil.charting.components), which no Maven registry serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * 限制线：在所属 Y 轴的 limit 值处画一条水平线（可虚线），标签画在线的右上方。
 */
public class LimitLine {
    public enum LimitLabelPosition { RIGHT_TOP }

    public final float limit;
    public final String label;
    public float lineWidth = 1f;
    public int lineColor = Color.rgb(230, 80, 80);
    public int textColor = Color.BLACK;
    // null 为实线，否则为 {实线长, 间隔长, 相位}
    public float[] dash;
    public LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void setLineWidth(float width) {
        // The width is stored without clamping in this stub, unlike MPAndroidChart, which keeps it
        // between 0.2 and 12.
        lineWidth = width;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength, phase};
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
