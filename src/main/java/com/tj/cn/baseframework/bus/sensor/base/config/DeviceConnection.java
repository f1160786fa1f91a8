/*
 * Fields are final and set only in the constructor, so a built instance never changes; the getters
 * just return them.
 */
package com.tj.cn.baseframework.bus.sensor.base.config;

/**
 * 一个通道的连接参数：device 为串口路径、IP 或文件路径，baudrate 为波特率、端口或文件读取间隔（ms），
 * type 为串口类型下标。ConfigUtil 给出的 device 不为 null（调用方直接 equals）。
 */
public class DeviceConnection {

    private final String device;
    private final int baudrate;
    private final int type;

    /**
     * Values are stored unchecked: a null device or a negative baudrate or type is kept as given.
     */
    public DeviceConnection(String device, int baudrate, int type) {
        this.device = device;
        this.baudrate = baudrate;
        this.type = type;
    }

    public String getDevice() {
        return device;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public int getType() {
        return type;
    }
}
