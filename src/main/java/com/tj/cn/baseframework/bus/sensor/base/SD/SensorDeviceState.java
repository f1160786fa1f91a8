/*
 * Immutable record of a device key, state code and message; it keeps the int code, which
 * DeviceStateEnum.int2map turns back into the enum.
 */
package com.tj.cn.baseframework.bus.sensor.base.SD;

/**
 * 设备的一次状态变化。
 */
public class SensorDeviceState {

    private final String deviceKey;
    private final int type;
    private final String msg;

    public SensorDeviceState(String deviceKey, DeviceStateEnum state, String msg) {
        this.deviceKey = deviceKey;
        this.type = state.getType();
        this.msg = msg;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    /**
     * DeviceStateEnum.getType() 的值
     */
    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
