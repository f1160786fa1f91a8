package com.tj.cn.commonutils.vo;

/**
 * Pile type of a piling zone, stored in PilingZoneModel.PileType. Grout (CFG) piles are 0, the
 * type of the default zone.
 */
public enum PilingZonePileTypeEnum {

    GROUTPILE(0, "CFG桩");

    int index;
    String msg;

    PilingZonePileTypeEnum(int index, String msg) {
        this.index = index;
        this.msg = msg;
    }

    public int getIndex() {
        return index;
    }
}
