package com.tj.cn.baseframework.bus.sensor.expand.encoder;

public interface EncoderObserver {
    /**
     * @param hight   钻头高程: altitude of the latest GNSS fix minus the cable length, in m
     * @param quality GGA quality of that fix (4 = RTK fixed), 0 without a fix
     */
    void NotifyHight(double hight, int quality);

    /** 编码器线长, m */
    void notifyLength(float length);
}
