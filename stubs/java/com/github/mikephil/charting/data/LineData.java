// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data), which no Maven registry serves.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * 图表的全部数据集，以及 notifyDataChanged 时算出的范围：x 最小/最大，左右两轴各自的 y 最小/最大。
 */
public class LineData {
    private final List<ILineDataSet> dataSets;
    public float xMin, xMax;
    // 下标 0 为左轴，1 为右轴；该轴无点时 min > max
    public final float[] yMin = new float[2];
    public final float[] yMax = new float[2];

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        // An index outside the list throws in this stub, unlike MPAndroidChart, which returns
        // null.
        return dataSets.get(index);
    }

    public void notifyDataChanged() {
        xMin = yMin[0] = yMin[1] = Float.MAX_VALUE;
        xMax = yMax[0] = yMax[1] = -Float.MAX_VALUE;
        for (ILineDataSet s : dataSets) {
            LineDataSet set = (LineDataSet) s;
            int axis = set.axisDependency == YAxis.AxisDependency.LEFT ? 0 : 1;
            for (Entry e : set.entries) {
                xMin = Math.min(xMin, e.x);
                xMax = Math.max(xMax, e.x);
                yMin[axis] = Math.min(yMin[axis], e.y);
                yMax[axis] = Math.max(yMax[axis], e.y);
            }
        }
    }
}
