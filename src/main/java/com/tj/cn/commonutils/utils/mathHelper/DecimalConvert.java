package com.tj.cn.commonutils.utils.mathHelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalConvert {

    /**
     * Formats with a DecimalFormat pattern such as "0.00", rounding half up, with '.' as the
     * decimal separator and no grouping in every locale, so Float.parseFloat reads it back.
     * Examples: 12.3 "0.00" gives "12.30", 12.3 "0" gives "12", 0.6 "0.000" gives "0.600".
     */
    public static String numberFormat(double value, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
