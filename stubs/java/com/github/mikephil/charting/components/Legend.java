// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components), which no Maven registry serves.
package com.github.mikephil.charting.components;

/**
 * 图例。替身只记开关和形状，LineChart 不画图例（调用方关掉了它）。
 */
public class Legend {
    public enum LegendForm { LINE }

    private boolean enabled = true;
    private LegendForm form = LegendForm.LINE;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
