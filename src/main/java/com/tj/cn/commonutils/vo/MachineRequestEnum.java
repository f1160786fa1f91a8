/*
 * Request actions on a machine record, each with an id and a label; int2Mode looks the id up in a
 * static map and returns NULL for unknown ids.
 */
package com.tj.cn.commonutils.vo;

import java.util.HashMap;

public enum MachineRequestEnum {
  NULL(0,"未知"),
  ADD(1,"新增"),
  UPDATE(2,"修改"),
  EVACUATION(3,"撤场"),
  DELETE(3,"删除");

    private int id;
    private String name;
    private static HashMap<Integer,MachineRequestEnum> mMap=new HashMap<>();

    static {
        for(MachineRequestEnum mode: MachineRequestEnum.values()){
            // EVACUATION and DELETE share id 3; DELETE is put later and replaces EVACUATION, so
            // int2Mode(3) returns DELETE.
            mMap.put(mode.id,mode);
        }
    }

    public static MachineRequestEnum int2Mode(int mode){
        if(mMap.containsKey(mode)){
            return mMap.get(mode);
        }
        return NULL;
    }

    public String getName(){
        return name;
    }

      MachineRequestEnum(int id,String name){
       this.id=id;
       this.name = name;
      }
}
