/*
 * Machine types carry two numbers: index, their position in getValues, and code, the key that
 * int2Mode looks up. The two agree up to DROPMACH (6) and then diverge, with codes jumping to
 * 10..13. toString returns the Chinese label.
 */
package com.tj.cn.commonutils.vo;

import java.util.HashMap;

public enum MachineTypeEnum {

    NULL(0,0,"未知"),
    CFG(1,1,"CFG"),
    GRAVEL(2,2,"碎石桩"),
    OTHER(3,3,"其他"),
    DEEPPIEL(4,4,"深大桩"),
    PHOTOVOLTAIC(5,5,"光伏桩"),
    DROPMACH(6,6,"强夯机"),
    LIMIESOIL(7,10,"挤密桩"),
    ECCENTRIC(8,11,"偏心轮夹杆锤"),
    ROTARYDRILLRIG(9,12,"旋挖钻"),
    CEMENTMIXING(10,13,"水泥搅拌桩");

    private int index;//下标
    private int code;
    private String name;
    private static HashMap<Integer, MachineTypeEnum> mMap=new HashMap<>();

    static {
        for(MachineTypeEnum mode: MachineTypeEnum.values()){
            // Keyed by code and not by index: int2Mode(10) gives LIMIESOIL, while int2Mode(7)
            // finds nothing and returns NULL.
            mMap.put(mode.code, mode);
        }
    }

    public int getIndex() {
        return index;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    MachineTypeEnum(int index, int code, String name){
       this.index=index;
       this.code=code;
       this.name=name;
    }

    public static MachineTypeEnum int2Mode(int mode){
        if(mMap.containsKey(mode)){
            return mMap.get(mode);
        }
        return NULL;
    }

    public static String[] getValues() {
        // Lists the labels in declaration order, which matches index, so position i holds the type
        // whose index is i.
        return new String[]{
                NULL.name, CFG.name, GRAVEL.name, OTHER.name, DEEPPIEL.name, PHOTOVOLTAIC.name,
                DROPMACH.name,LIMIESOIL.name,ECCENTRIC.name,ROTARYDRILLRIG.name,CEMENTMIXING.name
        };
    }

    @Override
    public String toString() {
        return name;
    }
}
