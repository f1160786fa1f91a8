/*
 * Parses a sample server response with Gson into RespLotPileBean and checks the totals and every
 * field of the first row, including fields whose JSON type differs from the way the test reads
 * them.
 */
package com.tj.cn.baseframework.bean;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class RespLotPileBeanTest {

    @Test
    public void parsedFromServerJson() {
        // worksiteId arrives as a JSON number, while workzoneId, rowNo and sequenceNo arrive as
        // strings.
        String json = "{\"code\":200,\"total\":1,\"rows\":[{\"workzoneName\":\"一区\",\"worksiteId\":12,"
                + "\"workzoneId\":\"7\",\"designX\":3456789.012,\"designY\":512345.678,\"pileName\":\"P1\","
                + "\"designLength\":12.5,\"designTopElevation\":20.1,\"uuid\":\"u1\",\"rowNo\":\"3\","
                + "\"sequenceNo\":\"4\",\"mileValue\":\"12+345.6\"}]}";
        RespLotPileBean bean = new Gson().fromJson(json, RespLotPileBean.class);
        assertEquals(200, bean.getCode());
        assertEquals(1, bean.getTotal());
        RespLotPileBean.RowsBean row = bean.getRows().get(0);
        assertEquals("一区", row.getWorkzoneName());
        // The value is compared through its printed form, so the getter's type must print as "12";
        // a type that prints as "12.0" would fail.
        assertEquals("12", String.valueOf(row.getWorksiteId()));
        assertEquals("7", row.getWorkzoneId());
        assertEquals(3456789.012, row.getDesignX(), 0);
        assertEquals(512345.678, row.getDesignY(), 0);
        assertEquals("P1", row.getPileName());
        // Going through the string form and then float lets 12.5 and 20.1 match with zero
        // tolerance whether the getter returns float or double, since "20.1" parses to the same
        // float as 20.1f.
        assertEquals(12.5f, Float.valueOf(String.valueOf(row.getDesignLength())), 0);
        assertEquals(20.1f, Float.valueOf(String.valueOf(row.getDesignTopElevation())), 0);
        assertEquals("u1", row.getUuid());
        // rowNo stays a string and must parse as an integer.
        assertEquals(3, Integer.parseInt(row.getRowNo()));
        assertEquals(4, Integer.parseInt(row.getSequenceNo()));
        assertEquals("12+345.6", row.getMileValue());
    }
}
