/*
 * Forwards lift-speed warnings from the piling pipeline to the IOT server. When the PROCESS node
 * registers PROCESS_COMPONENT, one observer is added to that node's WorkShop under the key
 * IotNode, and it is removed when that component unregisters. The observer ignores process and
 * display records. It passes each warning to the SSM_IOT server if the SSM node and that server
 * exist at that moment. The result uploader IotComponent is built once with the node and exposed
 * through a getter.
 */
package com.tj.cn.baseframework.bus.iot;

import com.tj.cn.baseframework.bus.base.BusNode;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.base.Node;
import com.tj.cn.baseframework.bus.process.ProcessTrackObserver;
import com.tj.cn.baseframework.bus.process.WorkShop;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.expand.iot.IotServer;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.WarnInfoModel;

/**
 * 物联网节点：成桩结果上传(IotComponent)；流水线注册后把它的报警发给 IotServer(SSM_IOT)
 */
@Node(value = "IOT", use = true)
public class IotNode extends BusNode {

    /**
     * Register and unregister use the same key, so a repeated PROCESS registration replaces the
     * observer instead of adding a second one.
     */
    private static final String KEY = "IotNode";

    private final IotComponent iotComponent = new IotComponent();

    private final ProcessTrackObserver observer = new ProcessTrackObserver() {
        @Override
        public void processTrack(PilingProcessModel model) {
        }

        @Override
        public void displayTrack(PilingProcessModel model) {
        }

        @Override
        public void warnyTrack(WarnInfoModel model) {
            SsmNode ssm = CanBus.Instance().getSsm();
            // SSM_IOT is looked up again for each warning rather than cached, because SsmNode can
            // rebuild or drop that server at any time. If the SSM node or the server is missing,
            // nothing is uploaded.
            IotServer iotServer = ssm == null ? null : (IotServer) ssm.get("SSM_IOT");
            if (iotServer != null) {
                iotServer.uploadWarn(model);
            }
        }
    };

    public IotComponent getIotComponent() {
        return iotComponent;
    }

    @Override
    public void notifyOtherNodeRegister(String notifierName, String componentName) {
        WorkShop workShop = workShop(notifierName, componentName);
        if (workShop != null) {
            workShop.addObserver(KEY, observer);
        }
    }

    @Override
    public void notifyOtherNodeUnRegister(String notifierName, String componentName) {
        WorkShop workShop = workShop(notifierName, componentName);
        if (workShop != null) {
            workShop.removeObserver(KEY);
        }
    }

    private static WorkShop workShop(String notifierName, String componentName) {
        // Only the pair PROCESS / PROCESS_COMPONENT yields a workshop. Every other notification
        // returns null, and both callers then do nothing.
        if (notifierName.equals("PROCESS") && componentName.equals("PROCESS_COMPONENT")) {
            return CanBus.Instance().getProcess().getWorkShop();
        }
        return null;
    }
}
