// Stand-in for MPAndroidChart's IndexAxisValueFormatter (com.github.mikephil.charting.formatter), which no Maven registry serves.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * 轴标签格式化器。默认把值写成数字（整数不带小数），调用方可覆盖 getFormattedValue。
 */
public class IndexAxisValueFormatter {

    public String getFormattedValue(float value, AxisBase axis) {
        return value == (long) value ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
