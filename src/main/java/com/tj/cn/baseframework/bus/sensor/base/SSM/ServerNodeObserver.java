/*
 * Callback pair for the SSM node: the state changes of every device and each parsed frame, both
 * delivered on the device's thread.
 */
package com.tj.cn.baseframework.bus.sensor.base.SSM;

import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceFrame;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;

/**
 * SSM 节点观察者：收到所有设备的状态变化和每一帧解析结果。在设备线程上回调。
 */
public interface ServerNodeObserver {

    void notifyDeviceState(SensorDeviceState state);

    void notifyDeviceFrame(SensorDeviceFrame frame);
}
