package com.tj.cn.baseframework.bus.sensor.expand.hall;

public interface HallObserver {
    /**
     * @param speed     转速, r/min
     * @param direction 0 stop, 1 the sensor's counting-up sense, 2 the other one
     */
    void hallValue(int speed, int direction);
}
