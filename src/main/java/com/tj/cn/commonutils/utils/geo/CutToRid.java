package com.tj.cn.commonutils.utils.geo;

/**
 * Map blocks of BLOCK x BLOCK metres on the plane grid. A block is named by its north index
 * (high = floor(north / 1000)) and east index (low = floor(east / 1000)); its rid is
 * high * 100000 + low as a decimal integer, e.g. north 3456789.1, east 512345.6 gives high 3456,
 * low 512 and rid "345600512". The east index must stay below 100000 (east under 100,000 km).
 */
public class CutToRid {

    public static final int BLOCK = 1000;
    private static final long LOW_RANGE = 100000L;

    public static String combine2Rid(double north, double east) {
        return String.valueOf(north2High(north) * LOW_RANGE + east2Low(east));
    }

    public static int north2High(double north) {
        return (int) Math.floor(north / BLOCK);
    }

    public static int east2Low(double east) {
        return (int) Math.floor(east / BLOCK);
    }
}
