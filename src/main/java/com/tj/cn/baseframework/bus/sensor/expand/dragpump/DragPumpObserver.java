package com.tj.cn.baseframework.bus.sensor.expand.dragpump;

public interface DragPumpObserver {
    /**
     * @param perfusionVolume 灌注量: working seconds x flow per second
     * @param timetemp        working time, ms
     * @param flowElectric    pump current, A
     */
    void notifyDragPumpData(float perfusionVolume, float timetemp, float flowElectric);
}
