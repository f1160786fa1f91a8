/*
 * Runs under Robolectric and checks three things: DeviceTransEnum gives the same name array with
 * and without the application context, each Gps1PositionType comes back unchanged from
 * fromInt(getIndex()), and Gps2PositionType's getCount equals the length of its toArray.
 */
package com.tj.cn.commonutils.vo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnumLookupTest {

    @Test
    public void transportNamesComeFromTheCommonResources() {
        assertArrayEquals(DeviceTransEnum.toArray(), DeviceTransEnum.toArray(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void fixCodesFollowTheirIndicesAndCountsTheirOwnEnum() {
        for (GpsEnum.Gps1PositionType type : GpsEnum.Gps1PositionType.values()) {
            assertEquals(type, GpsEnum.Gps1PositionType.fromInt(type.getIndex()));
        }
        assertEquals(GpsEnum.Gps2PositionType.toArray().length, GpsEnum.Gps2PositionType.getCount());
    }
}
