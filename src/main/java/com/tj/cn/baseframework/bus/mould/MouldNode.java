/*
 * Creates the MouldComponent once SSM_BOARD appears and keeps it wired to the board and
 * inclination servers as SsmNode rebuilds them. Each SSM_BOARD registration binds the board
 * observer under the key MOULD and registers MOULD_COMPONENT again. An SSM_INCLINATION
 * registration rebinds tilt once the component exists. Unregistering SSM_BOARD unregisters the
 * component but keeps the same instance and its observers.
 */
package com.tj.cn.baseframework.bus.mould;

import com.tj.cn.baseframework.bus.base.BusNode;
import com.tj.cn.baseframework.bus.base.Node;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardServer;
import com.tj.cn.baseframework.bus.sensor.expand.inclination.InclinationServer;

/**
 * 支架节点：板卡服务(SSM_BOARD)起来时把组件接到它上面并注册 MOULD_COMPONENT，板卡服务每次重建都再注册；
 * 板卡服务解除时解除 MOULD_COMPONENT。组件只建一次，观察者保留。倾角服务起来时接上倾角。
 */
@Node(value = "MOULD", use = true)
public class MouldNode extends BusNode {

    /**
     * Volatile so that callers of getMould see the instance created during a bus notification.
     */
    private volatile MouldComponent mould;

    /**
     * 板卡服务起来之前为 null
     */
    public MouldComponent getMould() {
        return mould;
    }

    @Override
    public void notifyOtherNodeRegister(String notifierName, String componentName) {
        if (!notifierName.equals("SSM")) {
            return;
        }
        SsmNode ssm = getBus().getSsm();
        if (componentName.equals("SSM_BOARD")) {
            // Built once only, so observers bound to the component survive board server rebuilds.
            if (mould == null) {
                mould = new MouldComponent();
            }
            ((BoardServer) ssm.get("SSM_BOARD")).bindSubject("MOULD", mould.boardObserver);
            // The inclination server may have started before the board, so it is bound here as
            // well as on its own registration.
            bindInclination(ssm);
            registerComponent("MOULD", "MOULD_COMPONENT");
        } else if (componentName.equals("SSM_INCLINATION") && mould != null) {
            bindInclination(ssm);
        }
    }

    @Override
    public void notifyOtherNodeUnRegister(String notifierName, String componentName) {
        if (notifierName.equals("SSM") && componentName.equals("SSM_BOARD") && mould != null) {
            unRegisterComponent("MOULD", "MOULD_COMPONENT");
        }
    }

    private void bindInclination(SsmNode ssm) {
        InclinationServer server = (InclinationServer) ssm.get("SSM_INCLINATION");
        if (server != null) {
            server.bindSubject("MOULD", mould.inclinationObserver);
        }
    }
}
