/*
 * Chooses which antenna a measurement uses, positioning or orientation, mapping type 0 or 1 to a
 * constant with GPS1 as the fallback.
 */
package com.tj.cn.commonutils.vo;

import java.util.HashMap;

public enum MeasureMethodEnum {
    GPS1(0,"定位天线"),
    GPS2(1,"定向天线");

    int type;
    String msg;
    private static HashMap<Integer,MeasureMethodEnum> mMap=new HashMap<>();

    static {
        for(MeasureMethodEnum mode:MeasureMethodEnum.values()){
            mMap.put(mode.type,mode);
        }
    }

    MeasureMethodEnum(int type,String msg){
        this.type=type;
        this.msg=msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public static MeasureMethodEnum int2Mode(int mode){
        if(mMap.containsKey(mode)){
            return mMap.get(mode);
        }
        return GPS1;
    }

    public static String[] toArray(){
        // The size is the map's entry count, so types must stay within 0..size-1 for each get to
        // find a constant.
        int size=mMap.size();
        String[] measures=new String[size];
        for(int i=0;i<size;i++){
            measures[i]=mMap.get(i).msg;
        }
        return measures;
    }
}
