// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data), which no Maven registry serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条折线的点和画法。点表是传入列表的拷贝，addEntry 不会改动调用方的列表。
 */
public class LineDataSet implements ILineDataSet {
    // 替身把每种模式都画成折线
    public enum Mode { CUBIC_BEZIER }

    public final List<Entry> entries;
    public final String label;
    public int color = Color.rgb(140, 234, 255);
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    public boolean drawCircles = true;
    public boolean drawValues = true;
    public float lineWidth = 1f;
    public Mode mode = Mode.CUBIC_BEZIER;

    public LineDataSet(List<Entry> values, String label) {
        // The caller's list is copied here, unlike MPAndroidChart, which keeps the list it is
        // given, so later changes to that list do not reach the chart in this stub.
        entries = new ArrayList<>(values);
        this.label = label;
    }

    public void addEntry(Entry e) {
        entries.add(e);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
