package com.tj.cn.baseframework.bus.strategy;

import com.tj.cn.baseframework.bus.mould.MouldTrack;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingProcessModel;

/**
 * 策略的观察者（引导界面）。回调在定位或流水线线程上。
 */
public interface StrategyObserve {

    /**
     * 每条钻机定位
     */
    void isHaveWorking(MouldTrack track);

    /**
     * 钻机朝向（度）
     */
    void rotaryCar(double angle);

    /**
     * 自动策略选中桩点
     */
    void selected(PilePointModel element);

    /**
     * 自动策略请求开始打桩
     */
    boolean openWork(PilePointModel pileModel);

    /**
     * 自动策略请求结束打桩
     */
    boolean closeWork(PilePointModel pileModel);

    /**
     * 每条显示用的过程数据
     */
    void working(PilingProcessModel process);
}
