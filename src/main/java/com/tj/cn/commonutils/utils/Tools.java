package com.tj.cn.commonutils.utils;

import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;

import java.util.UUID;

public class Tools {

    /**
     * Random UUID in its 36-character form, used as a primary key.
     */
    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Mileage in metres as chainage text: prefix, whole km, "+", metres padded to 3 digits with up
     * to 3 decimals. Example: 12345.6 with "DK" gives "DK12+345.6", 12005 gives "DK12+005".
     */
    public static String todkmile(double mile, String prefix) {
        double m = Math.round(mile * 1000) / 1000.0;
        long km = (long) Math.floor(m / 1000);
        return prefix + km + "+" + DecimalConvert.numberFormat(m - km * 1000, "000.###");
    }
}
