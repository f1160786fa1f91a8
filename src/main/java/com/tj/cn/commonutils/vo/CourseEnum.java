/*
 * Names two calculation courses, each with a type number and a label, indexed by a static map
 * filled at class load. fromInt falls back to POINT for any unknown type, and toArray lists the
 * labels by type.
 */
package com.tj.cn.commonutils.vo;

import java.util.HashMap;

public enum CourseEnum {
    POINT(0, "采点计算"),
    INCLINATIONZ(1, "三轴倾角");

    private  int type;
    private  String msg;
    private  static HashMap<Integer, CourseEnum> maps = new HashMap<>();

    static {

        for (CourseEnum c : CourseEnum.values()) {
            maps.put(c.type,c);
        }

    }

      private CourseEnum(int type,String msg){
         this.type = type;
         this.msg = msg;
      }

      public static CourseEnum fromInt(int type){
          CourseEnum c =  maps.get(type);
          if(c == null){
            return POINT;
          }else{
              return c;
          }
      }

      public static String[] toArray(){
          int length = CourseEnum.values().length;
          String[] value = new String[length];
          for (int i=0;i<length;i++){
              // Type numbers 0 and 1 double as array slots; a gap in the types would leave get
              // returning null here.
              value[i]=maps.get(i).msg;
          }
          return value;
      }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
