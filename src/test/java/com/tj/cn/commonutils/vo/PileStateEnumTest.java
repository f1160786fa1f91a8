package com.tj.cn.commonutils.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PileStateEnumTest {

    @Test
    public void storedValuesMatchTheDefaultsOfNewRows() {
        // New piles keep IsFirst 0 and must count as not started.
        assertEquals(0, PileOpenStateEnum.ISFIRST.getMode());
        assertNotEquals(0, PileOpenStateEnum.UNFIRST.getMode());
        assertNotEquals(0, PileOpenStateEnum.SIGN.getMode());
        assertNotEquals(PileOpenStateEnum.UNFIRST.getMode(), PileOpenStateEnum.SIGN.getMode());
        // IsUp 0 is shown and handled as drilling down.
        assertEquals(0, PileWorkStateEnum.DOWN.getState());
        assertNotEquals(0, PileWorkStateEnum.UP.getState());
        // Type 0 is the local default zone; platform zones must differ.
        assertNotEquals(0, PilingZoneTypeEnum.network.type);
    }
}
