package com.tj.cn.commonutils.vo;

/**
 * Open state of a pile, stored in PilePointModel.IsFirst. ISFIRST must be 0, because new piles
 * leave IsFirst at 0 and must count as not started.
 */
public enum PileOpenStateEnum {

    ISFIRST(0, "未开始"),
    UNFIRST(1, "已开始"),
    SIGN(2, "已标记");

    int mode;
    String msg;

    PileOpenStateEnum(int mode, String msg) {
        this.mode = mode;
        this.msg = msg;
    }

    public int getMode() {
        return mode;
    }
}
