/*
 * SensorDevice calls these hooks for state changes, raw chunks and decoded frames, catching
 * RuntimeExceptions from each.
 */
package com.tj.cn.baseframework.bus.sensor.base.SD;

/**
 * 设备观察者，各方法默认不做事，按需覆盖。在设备线程上回调。
 */
public class SensorDeviceObserver {

    public void deviceStateNotify(SensorDeviceState state) {
    }

    public void deviceStreamNotify(SensorDeviceStream stream) {
    }

    public void deviceFrameNotify(SensorDeviceFrame frame) {
    }
}
