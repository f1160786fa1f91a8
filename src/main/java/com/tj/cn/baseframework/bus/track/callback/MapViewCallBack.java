package com.tj.cn.baseframework.bus.track.callback;

import com.tj.cn.baseframework.po.PilePointModel;

/**
 * 地图点击回调
 */
public interface MapViewCallBack {

    /**
     * 点中的桩点，未点中桩点时为 null
     */
    void selected(PilePointModel element);
}
