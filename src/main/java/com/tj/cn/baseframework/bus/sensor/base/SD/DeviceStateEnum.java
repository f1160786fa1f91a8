/*
 * Gives each device state a fixed int code and a short label, and a static table built once from
 * values() turns a code back into its constant.
 */
package com.tj.cn.baseframework.bus.sensor.base.SD;

import java.util.HashMap;

/**
 * 设备状态。OPEN: 通道已打开(串口、文件、TCP服务端监听)；CONNECT: TCP 连接建立；RECV: 收到数据；
 * DISCONNECT: 对端断开；CLOSE: 本端关闭；FAIL: 打开或连接失败。
 */
public enum DeviceStateEnum {

    /**
     * Codes do not follow declaration order (CONNECT is 3, after DISCONNECT at 2), so compare or
     * store getType(), not ordinal().
     */
    OPEN(0, "打开"),
    RECV(1, "接收"),
    DISCONNECT(2, "断开"),
    CONNECT(3, "连接"),
    CLOSE(4, "关闭"),
    FAIL(5, "失败");

    private static HashMap<Integer, DeviceStateEnum> maps = new HashMap<>();

    static {
        for (DeviceStateEnum s : values()) {
            maps.put(s.type, s);
        }
    }

    private int type;
    private String msg;

    DeviceStateEnum(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 未知的值返回 null。
     */
    public static DeviceStateEnum int2map(int type) {
        return maps.get(type);
    }
}
