package com.tj.cn.commonutils.vo;

/**
 * Source of a piling zone, stored in PilingZoneModel.Type: local zones are 0 (as the default
 * zone row), zones from the platform are 1.
 */
public enum PilingZoneTypeEnum {

    local(0, "本地"),
    network(1, "网络");

    public int type;
    String msg;

    PilingZoneTypeEnum(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
