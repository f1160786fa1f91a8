/*
 * Checks that Crc.getCRC returns the same two bytes with their order swapped by the boolean flag,
 * and that ByteUtils.bytesToHex prints bytes as upper-case pairs separated by spaces.
 */
package com.tj.cn.commonutils.utils.byteHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CrcTest {

    @Test
    public void modbusCrcIsLowByteFirst() {
        byte[] read = {0x01, 0x03, 0x00, 0x00, 0x00, 0x01};
        // With false the result is 84 0A, and the frame below appends it in that order.
        assertArrayEquals(new byte[]{(byte) 0x84, 0x0A}, Crc.getCRC(read, false));
        assertArrayEquals(new byte[]{0x0A, (byte) 0x84}, Crc.getCRC(read, true));
        // The frame echo the terminal shows.
        assertEquals("01 03 00 00 00 01 84 0A",
                ByteUtils.bytesToHex(new byte[]{0x01, 0x03, 0x00, 0x00, 0x00, 0x01, (byte) 0x84, 0x0A}));
    }
}
