/*
 * Names four A/B antenna placements, each with a type number and a label. A static type map backs
 * int2Mode, which defaults to A_BEHIND, and toArray, which lists the labels by type.
 */
package com.tj.cn.commonutils.vo;

import java.util.HashMap;

public enum MeasureEnum {
    A_BEHIND(0,"A后B前"),
    A_FRONT(1,"A前B后"),
    A_LEFT(2,"A左B右"),
    A_RIGHT(3,"A右B左");

    int type;
    String msg;
    private static HashMap<Integer,MeasureEnum> mMap=new HashMap<>();

    static {
        for(MeasureEnum mode:MeasureEnum.values()){
            mMap.put(mode.type,mode);
        }
    }

    MeasureEnum(int type,String msg){
        this.type=type;
        this.msg=msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public static MeasureEnum int2Mode(int mode){
        if(mMap.containsKey(mode)){
            return mMap.get(mode);
        }
        return A_BEHIND;
    }

    public static String[] toArray(){
        // The array size comes from the map and not from values(); with types 0..3 both give 4,
        // and each slot i gets the label of type i.
        int size=mMap.size();
        String[] measures=new String[size];
        for(int i=0;i<size;i++){
            measures[i]=mMap.get(i).msg;
        }
        return measures;
    }
}
