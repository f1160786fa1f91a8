package com.tj.cn.baseframework.bus.sensor.expand.inclination;

public interface InclinationObserver {
    /** Angles in degrees after the stored zero; vertical is the total tilt from the plumb line. */
    void notifyAngle(float x, float y, float z, float vertical);
}
