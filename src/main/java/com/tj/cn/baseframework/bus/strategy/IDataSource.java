package com.tj.cn.baseframework.bus.strategy;

import com.tj.cn.baseframework.po.PilePointModel;

import java.util.List;

/**
 * 地图和策略共用的桩点数据：工作桩区（或一个 rid 区块）的设计桩。
 */
public interface IDataSource {

    /**
     * 当前载入的桩点，按行号、序号排列
     */
    List<PilePointModel> getPilesInZone();

    /**
     * 在后台线程重新载入桩区 siteIntervalId 的桩点
     */
    void asynLoadData(String siteIntervalId);

    /**
     * 载入 rid 区块（CutToRid 的 north2High / east2Low）内的全部桩点；isAsyn 为 true 时在后台线程载入
     */
    void loadAllData(boolean isAsyn, int high, int low);

    /**
     * 数据变化时通知 listener（在载入线程上）
     */
    void addListener(String key, DataListener listener);

    void removeListener(String key);

    interface DataListener {
        void dataChanged(IDataSource source);
    }
}
