/*
 * Checks that DecimalConvert.numberFormat always writes a dot as the decimal separator under a
 * German default locale, and that Tools.todkmile prints metres as a prefix, kilometres, "+" and
 * the metres within the kilometre.
 */
package com.tj.cn.commonutils.utils.mathHelper;

import static org.junit.Assert.assertEquals;

import com.tj.cn.commonutils.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class DecimalConvertTest {

    private Locale saved;

    @Before
    public void setUp() {
        // A default locale with ',' as decimal separator and '.' for grouping.
        saved = Locale.getDefault();
        // The locale is swapped before each test and put back after it.
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    @Test
    public void formatIgnoresTheDefaultLocale() {
        assertEquals("12.30", DecimalConvert.numberFormat(12.3, "0.00"));
        assertEquals("0.80", DecimalConvert.numberFormat(800 / 1000f, "0.00"));
        assertEquals("0.600", DecimalConvert.numberFormat(600 / 1000.0, "0.000"));
        // 12 / 4 is integer division giving 3, which is printed with two decimals.
        assertEquals("3.00", DecimalConvert.numberFormat(12 / 4, "0.00"));
        // 0.123 × 100 is 12.3, and the "0" pattern drops the fraction.
        assertEquals("12", DecimalConvert.numberFormat(Math.abs(-0.123) * 100, "0"));
        assertEquals("12345.7", DecimalConvert.numberFormat(12345.67, "0.0"));
        // The result parses back with Float.parseFloat, which needs a dot.
        assertEquals(12345.7f, Float.parseFloat(DecimalConvert.numberFormat(12345.67, "0.0")), 1e-3);
    }

    @Test
    public void mileageIsChainageText() {
        // Inverse of the "12+345.6" -> 12345.6 parse; the mile comes in as a float.
        assertEquals("DK12+345.6", Tools.todkmile(Float.parseFloat("12345.6"), "DK"));
        // 12005 m is 12 km plus 5 m, and the metres are padded to three digits.
        assertEquals("DK12+005", Tools.todkmile(12005, "DK"));
        // Under 1000 m the kilometre part is 0.
        assertEquals("DK0+999.5", Tools.todkmile(999.5, "DK"));
    }
}
