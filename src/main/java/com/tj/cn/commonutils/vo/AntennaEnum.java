/*
 * Lists four antenna layouts, each with a mode number and a Chinese label, and keeps a static
 * mode-to-constant map filled at class load. int2mode looks up that map with no fallback, so an
 * unknown mode gives null. toString and toArray expose the built-in labels, while toArray(Context)
 * uses localized resource strings; both put each label at the slot equal to its mode.
 */
package com.tj.cn.commonutils.vo;

import android.content.Context;

import com.tj.cn.commonutils.R;

import java.util.HashMap;

public enum AntennaEnum {
    BEHIND(0, "前定向后定位"),
    FRONT(1, "前定位后定向"),
    LEFT(2, "左定位右定向"),
    RIGHT(3, "左定向右定位");

    private int mode;
    private String msg;

    private static HashMap<Integer, AntennaEnum> hashMap = new HashMap<>();

    /**
     * Returns the map field itself, so a caller that changes it changes every later int2mode and
     * toArray lookup.
     */
    public static HashMap<Integer, AntennaEnum> getHashMap() {
        return hashMap;
    }

    public String getMsg() {
        return msg;
    }

    public int getMode() {
        return mode;
    }

    AntennaEnum(int mode, String msg) {
        this.mode = mode;
        this.msg = msg;
    }

    static {
        for (AntennaEnum value : AntennaEnum.values()) {
            hashMap.put(value.mode, value);
        }
    }

    public static AntennaEnum int2mode(int m) {
        return hashMap.get(m);
    }

    @Override
    public String toString() {
        return msg;
    }

    public static String[] toArray() {
        int length = AntennaEnum.values().length;
        String[] ants = new String[length];
        for (int i = 0; i < length; i++) {
            // Assumes modes run 0..3 with no gap; a missing key would make get return null and the
            // getMsg call throw.
            ants[i] = hashMap.get(i).getMsg();
        }
        return ants;
    }

    public static String[] toArray(Context context) {
        String[] ants = new String[AntennaEnum.values().length];
        for (AntennaEnum value : AntennaEnum.values()) {
            switch (value) {
                case BEHIND:
                    // The slot equals the mode, so for example LEFT fills ants[2] whatever the
                    // order of iteration.
                    ants[value.mode] = context.getString(R.string.antenna_behind);
                    break;
                case FRONT:
                    ants[value.mode] = context.getString(R.string.antenna_front);
                    break;
                case LEFT:
                    ants[value.mode] = context.getString(R.string.antenna_left);
                    break;
                case RIGHT:
                    ants[value.mode] = context.getString(R.string.antenna_right);
                    break;
            }
        }
        return ants;
    }
}
