/*
 * Returns epoch milliseconds from System.currentTimeMillis, so it follows any change to the system
 * clock.
 */
package com.tj.cn.baseframework.bus.sensor.base.ntp;

/**
 * 时间源。没有配置 NTP 服务器，返回本地时钟。
 */
public class NTP {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
