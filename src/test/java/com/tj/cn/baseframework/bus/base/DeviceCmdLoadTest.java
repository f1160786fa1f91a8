/*
 * Checks the preset command list loaded for a device key from the application context. ENCODER
 * must give at least one command, each flagged hex (getHex() is 1) and written as two-character
 * groups, optionally 0x-prefixed and space-separated. RADIO must give an empty list.
 */
package com.tj.cn.baseframework.bus.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceCmdLoadTest {

    @Test
    public void presetCommandsPerDevice() {
        List<Cmd> encoder = DeviceCmdLoad.loadCmd(RuntimeEnvironment.getApplication(), "ENCODER");
        assertTrue(encoder.size() > 0);
        for (Cmd cmd : encoder) {
            assertEquals(1, cmd.getHex());
            // For example "0x01 0A FF" matches; the pattern checks only this shape, not that the
            // letters are hex digits.
            assertTrue(cmd.getCmd().matches("((0[xX])?[A-Za-z0-9]{2}( )?){1,}"));
        }
        assertTrue(DeviceCmdLoad.loadCmd(RuntimeEnvironment.getApplication(), "RADIO").isEmpty());
    }
}
