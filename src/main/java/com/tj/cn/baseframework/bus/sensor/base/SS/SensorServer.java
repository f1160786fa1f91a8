/*
 * Ties a service key to one SensorDevice by binding an observer that forwards state and stream
 * events to the overridable onState and onStream. Frame events are not forwarded to these hooks.
 * Observers added through bindDeviceObserver are bound on the device itself, so the service's
 * stop() does not remove them.
 */
package com.tj.cn.baseframework.bus.sensor.base.SS;

import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceFrame;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceObserver;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceStream;

/**
 * 服务基类：一个服务键(如 SSM_ENCODER)和它的设备。构造时以服务键绑定到设备上，
 * 子类覆盖 onStream / onState 解析数据，解析出一帧时调用 publishFrame()。
 * SsmNode 的顺序：new 服务(key, device) -> device.start(...) -> start()；重建时先 stop()。
 */
public class SensorServer {

    protected final String key;
    protected final SensorDevice device;

    public SensorServer(String key, SensorDevice device) {
        this.key = key;
        this.device = device;
        // Bound under the service key, so another binding with that key on this device replaces
        // this forwarder, and stop() removes it.
        device.bindDeviceObserver(key, new SensorDeviceObserver() {
            @Override
            public void deviceStateNotify(SensorDeviceState state) {
                onState(state);
            }

            @Override
            public void deviceStreamNotify(SensorDeviceStream stream) {
                onStream(stream);
            }
        });
    }

    public String getKey() {
        return key;
    }

    /**
     * 本服务的设备，键不符时为 null
     */
    public SensorDevice getDevice(String deviceKey) {
        return device.getDeviceKey().equals(deviceKey) ? device : null;
    }

    /**
     * 观察者直接绑定到设备上
     */
    public void bindDeviceObserver(String id, SensorDeviceObserver observer) {
        // Ids share one map with the service's own binding, so passing the service key replaces
        // the forwarding observer.
        device.bindDeviceObserver(id, observer);
    }

    public void unBindDeviceObserver(String id) {
        device.unBindDeviceObserver(id);
    }

    /**
     * 设备打开后调用，子类可在此启动轮询
     */
    public void start() {
    }

    /**
     * 重建或关闭前调用，子类覆盖时须调用 super.stop()
     */
    public void stop() {
        device.unBindDeviceObserver(key);
    }

    protected void onStream(SensorDeviceStream stream) {
    }

    protected void onState(SensorDeviceState state) {
    }

    protected void publishFrame() {
        // notifyFrame runs the frame observers on the calling thread before this returns.
        device.notifyFrame(new SensorDeviceFrame(device.getDeviceKey()));
    }
}
