package com.tj.cn.commonutils.vo;

/**
 * Drill direction, stored in PilingProcessModel.IsUp: DOWN (drilling) is 0, UP (lifting) is 1.
 */
public enum PileWorkStateEnum {

    DOWN(0, "下钻"),
    UP(1, "提钻");

    int state;
    String msg;

    PileWorkStateEnum(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }
}
