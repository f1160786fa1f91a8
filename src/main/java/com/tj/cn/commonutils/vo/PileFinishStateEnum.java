/*
 * Marks a pile as finished or not, keyed by mode in a static map filled at class load. int2Mode
 * returns UNFINISH for any mode other than 0 or 1, so an unknown state reads as not finished.
 */
package com.tj.cn.commonutils.vo;

import java.util.HashMap;

public enum PileFinishStateEnum {

    UNFINISH(0, "未结束"),
    FINISH(1, "已结束");

    static HashMap<Integer, PileFinishStateEnum> int2Map =new HashMap<>();

    static {
        for (PileFinishStateEnum typeEnum: PileFinishStateEnum.values()) {
            int2Map.put(typeEnum.mode, typeEnum);
        }
    }

    int mode;
    String msg;

    public int getMode() {
        return mode;
    }

    PileFinishStateEnum(int mode, String msg) {
        this.mode = mode;
        this.msg = msg;
    }

    public static PileFinishStateEnum int2Mode(int mode){
        if(int2Map.containsKey(mode)){
                return int2Map.get(mode);
        }
        return UNFINISH;
    }
}
