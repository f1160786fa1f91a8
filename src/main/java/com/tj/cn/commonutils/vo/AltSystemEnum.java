/*
 * Lists two height reference systems, each with an integer index and a Chinese label, and maps
 * indices back to constants through a static map filled once at class load. int2Mode falls back to
 * ALTITUDE for unknown indices. Both toArray methods return labels ordered by index: one uses the
 * built-in labels and the other uses localized strings from Android resources.
 */
package com.tj.cn.commonutils.vo;

import android.content.Context;

import com.tj.cn.commonutils.R;

import java.util.HashMap;

public enum AltSystemEnum {
    ALTITUDE(0,"海拔高"),
    GEODETIC_HEIGHT(1,"大地高");

    /**
     * Keyed by index and filled by the static block below, so every constant can be looked up once
     * the class has loaded.
     */
    private static HashMap<Integer, AltSystemEnum> mMap = new HashMap<>();

    static {
        for (AltSystemEnum mode : AltSystemEnum.values()) {
            mMap.put(mode.getIndex(), mode);
        }
    }

    public static AltSystemEnum int2Mode(int mode) {
        if (mMap.containsKey(mode)) {
            return mMap.get(mode);
        }
        // An unknown index, such as 5, yields ALTITUDE rather than null.
        return ALTITUDE;   // default
    }

    private int index;
    private String msg;

    public int getIndex() {
        return index;
    }

    /**
     * The map keeps the index each constant had at class load, so changing it here does not move
     * the map entry.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    AltSystemEnum(int index,String msg){
            this.index=index;
            this.msg=msg;
    }
    public static String[] toArray(){
        int length=AltSystemEnum.values().length;
        String[] ants=new String[length];
        for(int i=0;i<length;i++){
            // Relies on indices being exactly 0..length-1: ALTITUDE lands at slot 0 and
            // GEODETIC_HEIGHT at slot 1.
            ants[i]=mMap.get(i).getMsg();
        }
        return ants;
    }

    public static String[] toArray(Context context){
        String[] alts=new String[AltSystemEnum.values().length];
        for(AltSystemEnum value:values()){
            switch (value){
                case ALTITUDE:
                    // Each constant's index is its array slot, so the order follows the index and
                    // not the order of the switch cases.
                    alts[value.index]=context.getString(R.string.alt_system_altitude);
                    break;
                case GEODETIC_HEIGHT:
                    alts[value.index]=context.getString(R.string.alt_system_geodetic);
                    break;
            }
        }
        return alts;
    }
}
