/*
 * Names two data-flow sources by id; int2Mode uses a static map built at class load and resolves
 * any id other than 0 or 1 to SENSOR.
 */
package com.tj.cn.commonutils.vo;

import java.util.HashMap;

public enum FlowEnum {
    SENSOR(0),
    TCP(1);

    private static HashMap<Integer,FlowEnum> mMap=new HashMap<>();

    static {
        for(FlowEnum mode: FlowEnum.values()){
            mMap.put(mode.id,mode);
        }
    }
    public static FlowEnum int2Mode(int mode){
        if(mMap.containsKey(mode)){
            return mMap.get(mode);
        }
        return SENSOR;
    }

    private int id;

        public int getId() {
            return id;
        }

        FlowEnum(int id){
          this.id=id;
       }
}
