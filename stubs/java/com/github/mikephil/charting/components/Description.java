// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components), which no Maven registry serves.
package com.github.mikephil.charting.components;

/**
 * 图表描述。替身只记开关，LineChart 不画描述文字（调用方关掉了它）。
 */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
