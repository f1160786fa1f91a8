/*
 * Bus node "TRACK" that owns one TrackComponent and, when the mould component registers, rebinds
 * rig fixes to the map so a map bound earlier still gets positions.
 */
package com.tj.cn.baseframework.bus.track;

import com.tj.cn.baseframework.bus.base.BusNode;
import com.tj.cn.baseframework.bus.base.Node;

/**
 * 轨迹节点：地图组件，MOULD_COMPONENT 注册时把钻机定位重新接到地图
 */
@Node("TRACK")
public class TrackNode extends BusNode {

    private final TrackComponent component = new TrackComponent();

    public TrackComponent getComponent() {
        return component;
    }

    @Override
    public void notifyOtherNodeRegister(String notifierName, String componentName) {
        if (notifierName.equals("MOULD") && componentName.equals("MOULD_COMPONENT")) {
            component.bindMould();
        }
    }
}
