package com.tj.cn.baseframework.bus.strategy;

import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.BusNode;
import com.tj.cn.baseframework.bus.base.Node;
import com.tj.cn.baseframework.bus.mould.MouldObserver;
import com.tj.cn.baseframework.bus.mould.MouldTrack;
import com.tj.cn.baseframework.bus.process.ProcessTrackObserver;
import com.tj.cn.baseframework.bus.process.WorkShop;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.WarnInfoModel;

/**
 * 策略节点：持有桩点数据源（启动时载入工作桩区）和策略。定位来自 MOULD_COMPONENT，
 * 过程数据（displayTrack）在 PROCESS_COMPONENT 注册时从 WorkShop 取得。
 */
@Node("STRATEGY")
public class StrategyNode extends BusNode {

    private static final String KEY = "StrategyNode";

    private final IDataSource dataSource = new PileDataSource();
    private final StrategySource strategy = new StrategySource(dataSource);

    private final MouldObserver mouldObserver = new MouldObserver() {
        @Override
        public void mouldTrackNotify(MouldTrack track) {
            strategy.track(track);
        }
    };

    private final ProcessTrackObserver processObserver = new ProcessTrackObserver() {
        @Override
        public void processTrack(PilingProcessModel model) {
        }

        @Override
        public void displayTrack(PilingProcessModel model) {
            strategy.working(model);
        }

        @Override
        public void warnyTrack(WarnInfoModel model) {
        }
    };

    public StrategyNode() {
        dataSource.asynLoadData(SysOperator.getSiteIntervalId());
    }

    public void registerAuto() {
        strategy.setAuto(true);
    }

    public void registeManual() {
        strategy.setAuto(false);
    }

    public StrategySource getStrategy() {
        return strategy;
    }

    public IDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void notifyOtherNodeRegister(String notifierName, String componentName) {
        if (notifierName.equals("MOULD") && componentName.equals("MOULD_COMPONENT")) {
            // 组件只建一次，观察者一直保留
            getBus().getMould().getMould().bindSubject(KEY, mouldObserver);
        } else if (notifierName.equals("PROCESS") && componentName.equals("PROCESS_COMPONENT")) {
            getBus().getProcess().getWorkShop().addObserver(KEY, processObserver);
        }
    }

    @Override
    public void notifyOtherNodeUnRegister(String notifierName, String componentName) {
        if (notifierName.equals("PROCESS") && componentName.equals("PROCESS_COMPONENT")) {
            WorkShop workShop = getBus().getProcess().getWorkShop();
            if (workShop != null) {
                workShop.removeObserver(KEY);
            }
        }
    }
}
