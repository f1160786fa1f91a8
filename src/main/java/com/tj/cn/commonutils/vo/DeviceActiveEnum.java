/*
 * Describes active versus passive device roles and maps an index back to a constant through a
 * static map built at class load. fromInt defaults to ACTIVE when the index is unknown, and
 * toArray returns the labels in index order.
 */
package com.tj.cn.commonutils.vo;

import java.util.HashMap;

public enum DeviceActiveEnum {

    ACTIVE(0, "主动"),
    PASSIVE(1, "被动");

    private static HashMap<Integer, DeviceActiveEnum> maps = new HashMap<>();

    static {
        for (DeviceActiveEnum s : DeviceActiveEnum.values()) {
            maps.put(s.getIndex(), s);
        }
    }

    private int index;
    private String msg;

    public int getIndex() {
        return index;
    }

    public String getMsg() {
        return msg;
    }

    DeviceActiveEnum(int index, String msg) {
        this.index = index;
        this.msg = msg;
    }

    public static DeviceActiveEnum fromInt(int index) {
        DeviceActiveEnum server = maps.get(index);
        if (server == null) {
            return ACTIVE;
        } else {
            return server;
        }
    }

    public static String[] toArray() {
        int length = values().length;
        String[] array = new String[length];
        for (int i = 0; i < length; i++) {
            // Needs indices 0..length-1, so ACTIVE ends up at slot 0 and PASSIVE at slot 1.
            array[i] = maps.get(i).getMsg();
        }
        return array;
    }
}
