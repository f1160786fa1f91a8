package com.tj.cn.commonutils.vo;

import static org.junit.Assert.assertArrayEquals;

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
}
