// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components), which no Maven registry serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐标轴的公共设置：颜色、网格、标签数、最小值、格式化器和限制线。LineChart 读这些字段来画轴。
 */
public class AxisBase {
    public int textColor = Color.BLACK;
    public int axisLineColor = Color.GRAY;
    public int gridColor = Color.LTGRAY;
    public boolean drawGridLines = true;
    public int labelCount = 6;
    // 未设最小值时取数据最小值
    public boolean customMinimum = false;
    public float axisMinimum = 0f;
    public IndexAxisValueFormatter valueFormatter = new IndexAxisValueFormatter();
    public final List<LimitLine> limitLines = new ArrayList<>();

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /**
     * 标签数；替身总是在最小值和最大值之间等距放 count 个标签，force 不起作用。
     */
    public void setLabelCount(int count, boolean force) {
        // The count is kept exactly as given in this stub, unlike MPAndroidChart, which clamps it
        // to between 2 and 25.
        labelCount = count;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }
}
