// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts), which no Maven registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * 折线图：数据集按所属左/右 Y 轴画成折线，带网格、限制线（虚线和标签）和经格式化器的 X 轴标签。
 * 轴范围在 setData / notifyDataSetChanged / clear 时算出：最小值为设定值（未设时取数据最小值），
 * 最大值自动取数据和限制线的最大值再留 10% 余量。不画描述和图例，不处理手势。
 */
public class LineChart extends View {
    /**
     * The description and legend settings are only stored; this stub never draws either, unlike
     * MPAndroidChart, which draws the description text and the legend while they are enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * These flags are stored and never read, so in this stub the chart ignores touch, drag and
     * zoom input, unlike MPAndroidChart, which handles those gestures when they are enabled.
     */
    private boolean touchEnabled, dragEnabled, scaleEnabled, pinchZoom;
    private LineData data;
    // 轴范围：x，及左(0)右(1)两轴的 y
    private float xLo, xHi;
    private final float[] yLo = new float[2], yHi = new float[2];
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        text.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        notifyDataSetChanged();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void clear() {
        data = null;
        notifyDataSetChanged();
        invalidate();
    }

    /**
     * 按数据的范围（LineData.notifyDataChanged 算出）重算三条轴的范围。
     */
    public void notifyDataSetChanged() {
        boolean any = data != null && data.xMin <= data.xMax;
        xLo = any ? data.xMin : 0;
        xHi = any && data.xMax > xLo ? data.xMax : xLo + 1;
        YAxis[] axes = {axisLeft, axisRight};
        for (int i = 0; i < 2; i++) {
            boolean has = data != null && data.yMin[i] <= data.yMax[i];
            float lo = axes[i].customMinimum ? axes[i].axisMinimum : has ? data.yMin[i] : 0;
            float hi = has ? data.yMax[i] : lo;
            for (LimitLine l : axes[i].limitLines) {
                hi = Math.max(hi, l.limit);
            }
            // With data from 2 to 10 and a limit line at 12, this stub gives an axis from 2 to 13
            // (12 plus 10% of 10). MPAndroidChart by default also leaves 10% space under the
            // minimum and does not stretch the axis to reach limit lines.
            hi += (hi - lo) * 0.1f;
            yLo[i] = lo;
            yHi[i] = hi > lo ? hi : lo + 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        float ts = text.getTextSize();
        float left = ts * 4, right = getWidth() - ts * 4, top = ts, bottom = getHeight() - ts * 2;
        line.setPathEffect(null);
        line.setStrokeWidth(dp);

        // X 轴：轴线、标签（经格式化器）、竖网格
        line.setColor(xAxis.axisLineColor);
        canvas.drawLine(left, bottom, right, bottom, line);
        text.setColor(xAxis.textColor);
        text.setTextAlign(Paint.Align.CENTER);
        for (int k = 0; k < xAxis.labelCount; k++) {
            float v = xLo + (xHi - xLo) * k / (xAxis.labelCount - 1);
            float x = map(v, xLo, xHi, left, right);
            canvas.drawText(xAxis.valueFormatter.getFormattedValue(v, xAxis), x, bottom + ts * 1.5f, text);
            if (xAxis.drawGridLines) {
                line.setColor(xAxis.gridColor);
                canvas.drawLine(x, top, x, bottom, line);
            }
        }

        // 左右 Y 轴：轴线、横网格、标签、限制线
        YAxis[] axes = {axisLeft, axisRight};
        for (int i = 0; i < 2; i++) {
            YAxis axis = axes[i];
            float ax = i == 0 ? left : right;
            line.setStrokeWidth(dp);
            line.setPathEffect(null);
            line.setColor(axis.axisLineColor);
            canvas.drawLine(ax, top, ax, bottom, line);
            text.setColor(axis.textColor);
            text.setTextAlign(i == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (int k = 0; k < axis.labelCount; k++) {
                float v = yLo[i] + (yHi[i] - yLo[i]) * k / (axis.labelCount - 1);
                float y = map(v, yLo[i], yHi[i], bottom, top);
                if (axis.drawGridLines && k > 0) {
                    line.setColor(axis.gridColor);
                    canvas.drawLine(left, y, right, y, line);
                }
                canvas.drawText(axis.valueFormatter.getFormattedValue(v, axis), ax + (i == 0 ? -4 : 4) * dp, y + ts / 3, text);
            }
            text.setTextAlign(Paint.Align.RIGHT);
            for (LimitLine l : axis.limitLines) {
                float y = map(l.limit, yLo[i], yHi[i], bottom, top);
                line.setColor(l.lineColor);
                line.setStrokeWidth(l.lineWidth * dp);
                line.setPathEffect(l.dash == null ? null : new DashPathEffect(new float[]{l.dash[0], l.dash[1]}, l.dash[2]));
                Path p = new Path();
                p.moveTo(left, y);
                p.lineTo(right, y);
                canvas.drawPath(p, line);
                text.setColor(l.textColor);
                canvas.drawText(l.label, right - 4 * dp, y - 4 * dp, text);
            }
        }

        // 数据集：折线，按设定画点和数值
        if (data == null) {
            return;
        }
        line.setPathEffect(null);
        text.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(s);
            int i = set.axisDependency == YAxis.AxisDependency.LEFT ? 0 : 1;
            line.setColor(set.color);
            line.setStrokeWidth(set.lineWidth * dp);
            text.setColor(set.color);
            Path p = new Path();
            boolean first = true;
            for (Entry e : set.entries) {
                float x = map(e.x, xLo, xHi, left, right), y = map(e.y, yLo[i], yHi[i], bottom, top);
                if (first) p.moveTo(x, y); else p.lineTo(x, y);
                first = false;
                if (set.drawCircles) canvas.drawCircle(x, y, 3 * dp, text);
                if (set.drawValues) canvas.drawText(axes[i].valueFormatter.getFormattedValue(e.y, axes[i]), x, y - 5 * dp, text);
            }
            canvas.drawPath(p, line);
        }
        canvas.restore();
    }

    private static float map(float v, float lo, float hi, float a, float b) {
        return a + (v - lo) / (hi - lo) * (b - a);
    }
}
