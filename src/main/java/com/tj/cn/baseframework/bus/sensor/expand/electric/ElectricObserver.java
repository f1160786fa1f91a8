/*
 * Receives each calibrated current reading, one call per ElectricServer reply.
 */
package com.tj.cn.baseframework.bus.sensor.expand.electric;

public interface ElectricObserver {
    /** 校准后电流, A */
    void notifyElectric(float electric);
}
