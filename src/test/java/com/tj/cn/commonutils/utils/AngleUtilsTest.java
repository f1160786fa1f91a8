package com.tj.cn.commonutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AngleUtilsTest {

    private static final double EPS = 1e-9;

    @Test
    public void offsetIsTurnedIntoRightAndFrontOfTheMachine() {
        // Design point 0.03 m east and 0.04 m north of the machine (as MainActivity passes {east, north}).
        double[] v = {0.03, 0.04};

        // Heading north: right = east, front = north.
        double[] r = AngleUtils.rotationMatrix2D(v, 0f, 1);
        assertEquals(0.03, r[0], EPS);
        assertEquals(0.04, r[1], EPS);

        // Heading east: the point (north-east) is ahead-left of the machine.
        r = AngleUtils.rotationMatrix2D(v, 90f, 1);
        assertEquals(-0.04, r[0], EPS);
        assertEquals(0.03, r[1], EPS);

        // Heading south: behind-left; distance stays 0.05 m.
        r = AngleUtils.rotationMatrix2D(v, 180f, 1);
        assertEquals(-0.03, r[0], EPS);
        assertEquals(-0.04, r[1], EPS);
        assertEquals(0.05, Math.hypot(r[0], r[1]), EPS);

        assertNull(AngleUtils.rotationMatrix2D(v, 0f, 0));
    }
}
