/*
 * Bus node that owns the WorkShop for piling process tracking. bindDataSource starts the workshop
 * and registers the PROCESS component, and unBindDataSource reverses both. While a workshop is
 * bound, registration or unregistration of the mould component switches the workshop's track data
 * source on or off.
 */
package com.tj.cn.baseframework.bus.process;

import com.tj.cn.baseframework.bus.base.BusNode;
import com.tj.cn.baseframework.bus.base.Node;
import com.tj.cn.baseframework.bus.sensor.base.SR.RegistryCallBack;

@Node(value = "PROCESS",use = true)
public class ProcessNode extends BusNode {

    private WorkShop workShop;

    public WorkShop getWorkShop() {
        return workShop;
    }

    public void bindDataSource(WorkShop workShop, RegistryCallBack callBack){
        this.workShop = workShop;
        //启动流水线
        workShop.register();
        // Success is reported only after both the workshop and the component are registered; the
        // callback may be null.
        registerComponent("PROCESS", "PROCESS_COMPONENT");
        if (callBack != null){
            callBack.onSuccess("WorkShop注册成功");
        }
    }

    public void unBindDataSource(RegistryCallBack callBack) {
        // Unbinding with no workshop reports an error through the callback and does nothing else.
        if (workShop == null){
            if (callBack != null){
                callBack.onError("WorkShop为Null无需解除绑定");
            }
        }else{
            workShop.unRegister();
            unRegisterComponent("PROCESS", "PROCESS_COMPONENT");
            workShop = null;
            if (callBack != null){
                callBack.onSuccess("成功解除绑定");
            }
        }
    }

    @Override
    public void notifyOtherNodeRegister(String notifierName, String componentName) {
        /*如果使用流水线 则开启钻孔轨迹*/
        if (notifierName.equals("MOULD") && workShop != null && componentName.equals("MOULD_COMPONENT")){
            workShop.bindTrackDataSource(true);
        }
    }

    @Override
    public void notifyOtherNodeUnRegister(String notifierName, String componentName) {
        if (notifierName.equals("MOULD") && workShop != null && componentName.equals("MOULD_COMPONENT")){
            workShop.bindTrackDataSource(false);
        }
    }
}
