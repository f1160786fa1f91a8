/*
 * Turns each pushed one-register reply into a calibrated current. RtuServer checks and decodes the
 * frame, onRegisters scales it and notifies each bound observer, and then the base publishes a
 * frame. Example: register 123 with scale 1.05 gives 12.3 × 1.05 = 12.915 A.
 */
package com.tj.cn.baseframework.bus.sensor.expand.electric;

import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.RtuServer;

/**
 * 电流(device ELECTRIC). Protocol RtuFrame, address getSensorAddress() (1), pushed by the meter, 1 register: the current in 0.1 A.
 * Reports current x ConfigUtil.getElectricThreshold("DEFAULT_SCALE").
 */
public class ElectricServer extends RtuServer<ElectricObserver> {

    /**
     * Volatile so that a value set by updateThreshold is seen by the thread handling replies.
     */
    private volatile float scale;

    public ElectricServer(String key, SensorDevice device) {
        // The last argument is false because the meter pushes its replies, so no poll timer is
        // started.
        super(key, device, ConfigUtil.getInstance().getSensorAddress("Electric"), 1, false);
        updateThreshold();
    }

    /**
     * 重新读取校准系数
     */
    public void updateThreshold() {
        // Float.parseFloat throws if the stored text is not a number, and the previous scale is
        // then kept.
        scale = Float.parseFloat(ConfigUtil.getInstance().getElectricThreshold("DEFAULT_SCALE"));
    }

    @Override
    protected void onRegisters(int[] registers) {
        float electric = registers[0] / 10f * scale;
        for (ElectricObserver observer : observers.values()) {
            observer.notifyElectric(electric);
        }
    }
}
