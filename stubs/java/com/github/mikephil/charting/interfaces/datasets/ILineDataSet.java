// Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting.interfaces.datasets), which no Maven registry serves.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * 折线数据集的类型；唯一的实现是 LineDataSet。
 */
public interface ILineDataSet {
}
