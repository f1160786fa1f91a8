/*
 * Fixed serial type labels; the stored type is the index, 0 for RS232 and 1 for RS485.
 */
package com.tj.cn.baseframework.bus.sensor.base.SD;

/**
 * 串口类型列表(保存的是下标，DeviceConnection.getType())。
 */
public class SerialTypeDeviceUtil {

    public static String[] getBaudrate() {
        return new String[]{"RS232", "RS485"};
    }
}
