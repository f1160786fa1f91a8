/*
 * Immutable event carrying only the key of the device whose service decoded a frame.
 */
package com.tj.cn.baseframework.bus.sensor.base.SD;

/**
 * 服务解析出一帧时发布，界面用作心跳。
 */
public class SensorDeviceFrame {

    private final String deviceKey;

    public SensorDeviceFrame(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
