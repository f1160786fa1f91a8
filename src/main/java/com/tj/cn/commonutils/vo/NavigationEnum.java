/*
 * Orders the positioning and orientation antennas in four layouts, each with a mode number and a
 * description, plus a static mode map filled at class load.
 */
package com.tj.cn.commonutils.vo;

import java.util.HashMap;

//定位、测向天线顺序
public enum NavigationEnum {

    BEHIND(0, "前定向后定位"),
    FRONT(1, "前定位后定向"),
    LEFT(2, "左定位右定向"),
    RIGHT(3, "左定向右定位");

    int mode;
    String description;
    private static HashMap<Integer,NavigationEnum> hashMap = new HashMap<>();

    static{
        for (NavigationEnum value : NavigationEnum.values()) {
            hashMap.put(value.mode,value);
        }
    }

    NavigationEnum(int mode, String description) {
        this.mode = mode;
        this.description = description;
    }

    /**
     * An instance method that does not use its receiver; it returns every description in the map's
     * iteration order.
     */
    public String[] getDescription(){
        String[] descriptions = new String[hashMap.size()];
        int i = 0;
        for (NavigationEnum value : hashMap.values()) {
            descriptions[i++] = value.description;
        }
        return descriptions;
    }

    /**
     * Has no fallback: an unknown mode returns null, so callers must check the result before using
     * it.
     */
    public static NavigationEnum int2mode(int m){
        return hashMap.get(m);
    }

    @Override
    public String toString() {
        return description;
    }
}
