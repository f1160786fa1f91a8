/*
 * Builds a channel address by joining a name and a number with a colon, for example "/dev/ttyS1"
 * and 9600 give "/dev/ttyS1:9600".
 */
package com.tj.cn.baseframework.bus.base;

/**
 * 通道地址编码："名称:数值"(串口路径:波特率、IP:端口、文件:间隔ms)，由 ConnectionParam 解码。
 */
public class Generator {

    public static String encodeAddress(String name, int number) {
        return name + ":" + number;
    }
}
