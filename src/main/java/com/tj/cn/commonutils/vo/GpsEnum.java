/*
 * Groups GNSS enumerations: satellite system types and two sets of position-solution types with
 * Chinese labels. Gps1PositionType and Gps2PositionType each build an index-to-constant map at
 * class load that backs toArray, while fromInt uses a hard-coded switch and getName(int) scans
 * values(). In Gps1PositionType the switch matches each index. In Gps2PositionType it follows its
 * own numbering of eight cases, so fromInt and getIndex agree only for NONE and FIXEDPOS.
 */
package com.tj.cn.commonutils.vo;

import java.util.HashMap;

public class GpsEnum {
    /**
     * Satellite system tags, each with a fixed numeric value; this enum has no lookup from a value
     * back to a constant.
     */
    public enum GpsType {
        NON(0), GPS(1), GLONASS(2), BD(3), SBAS(4);
        private int value;

        GpsType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Position quality, with a label and an index from 0 to 9; the index doubles as the toArray
     * slot.
     */
    public enum Gps1PositionType {
        None("未定位", 0),
        Single("单点", 1),
        RTD("差分", 2),
        SBAS("SBAS", 3),
        RTK_FIXED("固定", 4),
        RTK_FLOAT("浮点", 5),
        ESTIMATING("正在估算", 6),
        Fix_POS("人工输入固定值", 7),
        SIMULATE("模拟模式", 8),
        WASS("WASS", 9);

        private String name;
        private int index;
        /**
         * Package-visible map from index to constant, filled by the static block below.
         */
        static HashMap<Integer, Gps1PositionType> hashMap = new HashMap<>();

        static {
            for (Gps1PositionType gps1PositionType : Gps1PositionType.values()) {
                hashMap.put(gps1PositionType.getIndex(), gps1PositionType);
            }
        }

        Gps1PositionType(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Maps 0..9 to the constant with the same index; any other value, including a negative
         * one, gives None.
         */
        public static Gps1PositionType fromInt(int i) {
            switch (i) {
                case 0:
                    return None;
                case 1:
                    return Single;
                case 2:
                    return RTD;
                case 3:
                    return SBAS;
                case 4:
                    return RTK_FIXED;
                case 5:
                    return RTK_FLOAT;
                case 6:
                    return ESTIMATING;
                case 7:
                    return Fix_POS;
                case 8:
                    return SIMULATE;
                case 9:
                    return WASS;
                default:
                    return None;
            }
        }

        /**
         * Does a linear search over values() and returns null when no index matches, unlike
         * Gps2PositionType.getName(int).
         */
        public static String getName(int index) {
            for (Gps1PositionType type : Gps1PositionType.values()) {
                if (type.getIndex() == index) {
                    return type.name;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        /**
         * Changing the name here changes the label that getName and toArray return to every user
         * of this constant.
         */
        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        /**
         * The map keys stay as they were at class load, so toArray still places this constant by
         * its old index, while getName(int) compares against the new one.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public static int getCount() {
            return Gps1PositionType.values().length;
        }

        public static String[] toArray() {
            int length = values().length;
            String[] array = new String[length];
            for (int i = 0; i < length; i++) {
                // Indices run 0..9 without gaps, so slot i holds the label of the constant whose
                // index is i.
                array[i] = hashMap.get(i).getName();
            }
            return array;
        }
    }

    /**
     * Detailed solution status: a Chinese label, an uppercase sign and an index from 0 to 17.
     */
    public enum Gps2PositionType {
        NONE("未解算", "NONE", 0),
        FIXEDPOS("已设置固定坐标", "FIXEDPOS", 1),
        FIXEDHEIGHT("暂不支持", "FIXEDHEIGHT", 2),
        DOPPLER_VELOCITY("速度由即时多普勒信息导出", "DOPPLER_VELOCITY", 3),
        SINGLE("单点", "SINGLE", 4),
        PSRDIFF("伪距差分", "PSRDIFF", 5),
        WAAS("SBAS定位", "WAAS", 6),
        L1_FLOAT("L1浮点解", "L1_FLOAT", 7),
        IONOFREE_FLOAT("消电离层浮点解", "IONOFREE_FLOAT", 8),
        NARROW_FLOAT("窄带浮点模糊度", "NARROW_FLOAT", 9),
        L1_INT("L1固定解", "L1_INT", 10),
        WIDE_INT("宽巷固定解", "WIDE_INT", 11),
        NARROW_INT("窄带整周模糊度", "NARROW_INT", 12),
        INS("纯惯导定位解", "INS", 13),
        INS_PSRSP("惯导与单点定位组合解", "INS_PSRSP", 14),
        INS_PSRDIFF("惯导与伪距差分定位组合解", "INS_PSRDIFF", 15),
        INS_RTKFLOA("惯导与载波相位差分浮点解组合解", "INS_RTKFLOA", 16),
        INS_RTKFIXED("惯导与载波相位差分固定解组合解", "INS_RTKFIXED", 17);

        private String name;
        private String sign;
        private int index;
        static HashMap<Integer, Gps2PositionType> hashMap = new HashMap<>();

        static {
            for (Gps2PositionType gps2PositionType : Gps2PositionType.values()) {
                hashMap.put(gps2PositionType.getIndex(), gps2PositionType);
            }
        }

        Gps2PositionType(String name, String sign, int index) {
            this.name = name;
            this.sign = sign;
            this.index = index;
        }

        /**
         * Uses a numbering separate from index: 0 and 1 match, but 2 gives SINGLE (index 4), 3
         * gives PSRDIFF (index 5) and 7 gives NARROW_INT (index 12). Values above 7 or below 0
         * give NONE.
         */
        public static Gps2PositionType fromInt(int i) {
            switch (i) {
                case 0:
                    return NONE;
                case 1:
                    return FIXEDPOS;
                case 2:
                    return SINGLE;
                case 3:
                    return PSRDIFF;
                case 4:
                    return L1_FLOAT;
                case 5:
                    return NARROW_FLOAT;
                case 6:
                    return L1_INT;
                case 7:
                    return NARROW_INT;
                default:
                    return NONE;
            }
        }

        /**
         * Scans values() for the index; an unmatched index returns NONE's label instead of null.
         */
        public static String getName(int index) {
            for (Gps2PositionType type : Gps2PositionType.values()) {
                if (type.getIndex() == index) {
                    return type.name;
                }
            }
            return Gps2PositionType.NONE.getName();
        }

        /**
         * Matches the sign exactly and case-sensitively, so "L1_INT" gives 10; a null, empty or
         * unknown name gives 0, the index of NONE.
         */
        public static int fromName(String name) {
            if (name != null && !name.equals("")) {
                for (Gps2PositionType type : Gps2PositionType.values()) {
                    if (type.getSign().equals(name))
                        return type.index;
                }
            }
            return Gps2PositionType.NONE.getIndex();
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public static int getCount() {
            return Gps2PositionType.values().length;
        }

        public static String[] toArray() {
            int length = values().length;
            String[] array = new String[length];
            for (int i = 0; i < length; i++) {
                // Indices 0..17 are contiguous, so the array has 18 entries ordered by index.
                array[i] = hashMap.get(i).getName();
            }
            return array;
        }
    }
}
