package com.tj.cn.baseframework.bus.track;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.mould.MouldComponent;
import com.tj.cn.baseframework.bus.mould.MouldNode;
import com.tj.cn.baseframework.bus.mould.MouldObserver;
import com.tj.cn.baseframework.bus.mould.MouldTrack;
import com.tj.cn.baseframework.bus.strategy.IDataSource;
import com.tj.cn.baseframework.bus.strategy.StrategyNode;
import com.tj.cn.baseframework.bus.track.map.PileMap;

/**
 * 地图组件：地图显示策略节点的数据源，钻机位置和朝向来自 MouldComponent
 */
public class TrackComponent {

    private static final String KEY = "TrackComponent";

    private volatile PileMap map;

    /**
     * 与 StrategyNode.getDataSource() 是同一个，没有策略节点时为 null
     */
    public IDataSource getDataSource() {
        StrategyNode strategy = CanBus.Instance().getStrategy();
        return strategy == null ? null : strategy.getDataSource();
    }

    public void bindMap(PileMap map) {
        this.map = map;
        map.setDataSource(getDataSource());
        bindMould();
    }

    void bindMould() {
        MouldNode node = CanBus.Instance().getMould();
        MouldComponent component = node == null ? null : node.getMould();
        if (component == null) {
            return;
        }
        component.bindSubject(KEY, new MouldObserver() {
            @Override
            public void mouldTrackNotify(MouldTrack track) {
                PileMap current = map;
                if (current != null) {
                    current.setRig(track.getMouldX(), track.getMouldY(), track.getAngle());
                }
            }
        });
    }
}
