/*
 * Tests how SsmNode manages a configured device link. setUp builds a fresh SsmNode with two
 * observers: one for component register and unregister, one for device states and frames. Both
 * turn each callback into a string on a single queue, with RECV states left out. The tests read
 * that queue in order with a 5 s timeout, so each assertion pins the next event. tearDown closes
 * the encoder and upload links and re-initialises them so no link outlives a test.
 */
package com.tj.cn.baseframework.bus.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tj.cn.baseframework.bus.base.Generator;
import com.tj.cn.baseframework.bus.base.NodeObserver;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceFrame;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;
import com.tj.cn.baseframework.bus.sensor.base.SSM.ServerNodeObserver;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SsmNodeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both observers write here, so the order of events across them can be asserted.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private ConfigUtil config;
    private SsmNode ssm;

    @Before
    public void setUp() {
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        config = ConfigUtil.getInstance();
        config.config.load();
        ssm = new SsmNode();
        ssm.bindComponentObserver("ui", new NodeObserver() {
            @Override
            public void componentRegister(String node, String component) {
                events.add("register " + node + "/" + component);
            }

            @Override
            public void componentUnRegister(String node, String component) {
                events.add("unregister " + node + "/" + component);
            }
        });
        ssm.bindSubject("MainActivity", new ServerNodeObserver() {
            @Override
            public void notifyDeviceState(SensorDeviceState state) {
                // RECV is skipped because it fires for received data and would interleave with the
                // state events.
                if (state.getType() != DeviceStateEnum.RECV.getType()) {
                    events.add(state.getDeviceKey() + " " + DeviceStateEnum.int2map(state.getType()));
                }
            }

            @Override
            public void notifyDeviceFrame(SensorDeviceFrame frame) {
                events.add("frame " + frame.getDeviceKey());
            }
        });
    }

    @After
    public void tearDown() {
        config.setEncoderTrans(DeviceTransEnum.CLOSE);
        config.setUploadTrans(DeviceTransEnum.CLOSE);
        ssm.initEncoderServer();
        ssm.initUploadServer();
    }

    /**
     * A timeout yields the string "timeout" instead of null, so a failed assertEquals shows what
     * was missing.
     */
    private String take() throws InterruptedException {
        String e = events.poll(5, TimeUnit.SECONDS);
        return e == null ? "timeout" : e;
    }

    // 新连接可能先于重新注册到达
    private void assertRegisteredAndConnected() throws InterruptedException {
        // Two events are read and compared as a set, so either order passes.
        assertEquals(new HashSet<>(Arrays.asList("register SSM/SSM_ENCODER", "ENCODER CONNECT")),
                new HashSet<>(Arrays.asList(take(), take())));
    }

    /**
     * Points the encoder at a local port as a TCP client and restarts it.
     */
    private void useEncoder(int port) {
        config.setEncoderSerial("127.0.0.1", port, 0);
        config.setEncoderTrans(DeviceTransEnum.TCP);
        ssm.initEncoderServer();
    }

    @Test
    public void settingsChangeReconnectsAndReregisters() throws Exception {
        try (ServerSocket first = new ServerSocket(0); ServerSocket second = new ServerSocket(0)) {
            useEncoder(first.getLocalPort());
            // Every re-init first unregisters the component, even when nothing was registered yet.
            assertEquals("unregister SSM/SSM_ENCODER", take());
            // The device returned by reqDevice is the same instance stored in the device map.
            SensorDevice device = ssm.reqDevice("ENCODER");
            assertSame(device, ssm.reqAllDevice().get("ENCODER"));
            // The device dials the ServerSocket; accepting completes the connection.
            try (Socket peer = first.accept()) {
                assertRegisteredAndConnected();
                // A frame notified on the device reaches the bound server observer.
                device.notifyFrame(new SensorDeviceFrame("ENCODER"));
                assertEquals("frame ENCODER", take());
                // One byte is written, then closing the peer makes the device report DISCONNECT.
                peer.getOutputStream().write(1);
            }
            assertEquals("ENCODER DISCONNECT", take());
            // 断开后重连
            first.accept().close();
            // An accept followed by an immediate close gives a CONNECT and then a DISCONNECT.
            assertEquals("ENCODER CONNECT", take());
            assertEquals("ENCODER DISCONNECT", take());

            // Changing the address unregisters the component and closes the old link before the
            // new connection.
            useEncoder(second.getLocalPort());
            assertEquals("unregister SSM/SSM_ENCODER", take());
            assertEquals("ENCODER CLOSE", take());
            try (Socket peer = second.accept()) {
                assertRegisteredAndConnected();
                // The SensorDevice instance survives the change of address.
                assertSame(device, ssm.reqDevice("ENCODER"));
            }
            assertEquals("ENCODER DISCONNECT", take());

            // Set to CLOSE, the device and its component are removed, so both lookups return null.
            config.setEncoderTrans(DeviceTransEnum.CLOSE);
            ssm.initEncoderServer();
            assertEquals("unregister SSM/SSM_ENCODER", take());
            assertEquals("ENCODER CLOSE", take());
            assertNull(ssm.reqDevice("ENCODER"));
            assertNull(ssm.get("SSM_ENCODER"));
        }
    }

    @Test
    public void occupiedOnlyByAnotherOwner() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            useEncoder(server.getLocalPort());
            String held = Generator.encodeAddress("127.0.0.1", server.getLocalPort());
            assertTrue(ssm.isOccuption(held, "BOARD"));
            assertFalse(ssm.isOccuption(held, "ENCODER"));
            assertFalse(ssm.isOccuption(Generator.encodeAddress("127.0.0.1", server.getLocalPort() + 1), "BOARD"));

            // Nothing listens on 8080; the upload check depends on the configured address alone.
            config.setUploadSerial("127.0.0.1", 8080);
            config.setUploadTrans(DeviceTransEnum.HTTP);
            ssm.initUploadServer();
            String upload = Generator.encodeAddress("127.0.0.1", 8080);
            assertFalse(ssm.isOccuption(upload, "UPLOAD"));
            assertTrue(ssm.isOccuption(upload, "IOT"));
        }
    }
}
