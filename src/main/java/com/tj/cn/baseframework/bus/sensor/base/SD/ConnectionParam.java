/*
 * Splits an encoded "name:number" address at its last colon into a string and an int, and toString
 * joins them back with a colon.
 */
package com.tj.cn.baseframework.bus.sensor.base.SD;

/**
 * 解码 Generator.encodeAddress 生成的 "名称:数值"：名称是串口路径、IP 或文件路径，
 * 数值是波特率、端口或文件回放间隔(ms)。
 */
public class ConnectionParam {

    private final String name;
    private final int number;

    public ConnectionParam(String encodedAddress) {
        // The last colon is used, so "/dev/ttyS1:115200" gives /dev/ttyS1 and 115200; with no
        // colon, i is -1 and substring throws.
        int i = encodedAddress.lastIndexOf(':');
        name = encodedAddress.substring(0, i);
        number = Integer.parseInt(encodedAddress.substring(i + 1));
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return name + ":" + number;
    }
}
