/*
 * Immutable pair of device key and received Wrapper, held by reference, so every stream observer
 * in one notifyStream call gets the same Wrapper object.
 */
package com.tj.cn.baseframework.bus.sensor.base.SD;

import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;

/**
 * 设备收到的一段原始数据。
 */
public class SensorDeviceStream {

    private final String deviceKey;
    private final Wrapper wrapper;

    public SensorDeviceStream(String deviceKey, Wrapper wrapper) {
        this.deviceKey = deviceKey;
        this.wrapper = wrapper;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public Wrapper getWrapper() {
        return wrapper;
    }
}
