/*
 * Tests the data sources under SensorDevice without Robolectric: file replay, a TCP client and a
 * TCP server. Each test collects observer callbacks into blocking queues and reads them through
 * take, which fails after 5 s. The file test checks line delivery, looping, spacing and the FAIL
 * state. The TCP tests check the connect, write, receive, disconnect and refusal events, and that
 * the server takes one client after another.
 */
package com.tj.cn.baseframework.bus.sensor.base.datasource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tj.cn.baseframework.bus.base.Generator;
import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceObserver;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceStream;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DataSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A null result means nothing arrived in 5 s, and the test fails with "timeout".
     */
    private static <T> T take(BlockingQueue<T> q) throws InterruptedException {
        T t = q.poll(5, TimeUnit.SECONDS);
        assertTrue("timeout", t != null);
        return t;
    }

    @Test
    public void fileReplayDeliversLinesAtTheInterval() throws Exception {
        File file = tmp.newFile("gga.txt");
        // Lines are written with LF only; the replay delivers each one ending in CRLF.
        Files.write(file.toPath(), "$GPGGA,1\n$GPGGA,2\n".getBytes(StandardCharsets.US_ASCII));
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final BlockingQueue<Long> times = new LinkedBlockingQueue<>();
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        SensorDevice device = new SensorDevice("BOARD");
        device.bindDeviceObserver("t", new SensorDeviceObserver() {
            @Override
            public void deviceStateNotify(SensorDeviceState state) {
                // RECV is left out so the states queue holds only OPEN, CLOSE and FAIL.
                if (state.getType() != DeviceStateEnum.RECV.getType()) {
                    states.add(state.getType());
                }
            }

            @Override
            public void deviceStreamNotify(SensorDeviceStream stream) {
                lines.add(new String(((ByteWrapper) stream.getWrapper()).getBytes(), StandardCharsets.US_ASCII));
                times.add(System.nanoTime());
            }
        });
        // The address encodes the file path and a 200 ms interval between lines.
        device.start(DeviceTransEnum.File, Generator.encodeAddress(file.getPath(), 200));
        // The file has to open before any line is delivered.
        assertEquals(DeviceStateEnum.OPEN.getType(), (int) take(states));
        // 放完后从头再放
        assertEquals(Arrays.asList("$GPGGA,1\r\n", "$GPGGA,2\r\n", "$GPGGA,1\r\n"),
                Arrays.asList(take(lines), take(lines), take(lines)));
        // The first two deliveries must be 180 to 999 ms apart for a 200 ms interval, which leaves
        // room for scheduler jitter.
        long first = take(times);
        long gap = TimeUnit.NANOSECONDS.toMillis(take(times) - first);
        assertTrue("gap " + gap, gap >= 180 && gap < 1000);
        // Stopping emits CLOSE and leaves the device state at CLOSE.
        device.stop();
        assertEquals(DeviceStateEnum.CLOSE.getType(), (int) take(states));
        assertEquals(DeviceStateEnum.CLOSE.getType(), device.getState().getType());

        // 文件不存在：FAIL
        device.start(DeviceTransEnum.File, Generator.encodeAddress(new File(tmp.getRoot(), "none").getPath(), 10));
        // A path that does not exist reports FAIL instead of OPEN.
        assertEquals(DeviceStateEnum.FAIL.getType(), (int) take(states));
        device.stop();
    }

    @Test
    public void tcpClientWritesOnConnectAndReceives() throws Exception {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        try (ServerSocket server = new ServerSocket(0)) {
            // The anonymous subclass records each callback; on connect it writes a 7-byte request
            // so the peer can check what was sent.
            ImpTcpClient client = new ImpTcpClient("NTRIP", new ConnectionParam(Generator.encodeAddress("127.0.0.1", server.getLocalPort()))) {
                @Override
                public void dataSourceConnect(Wrapper object) {
                    events.add("connect");
                    write(new ByteWrapper("GET /\r\n".getBytes(StandardCharsets.US_ASCII)));
                }

                @Override
                public void dataSourceFail(Wrapper object) {
                    events.add("fail");
                }

                @Override
                public void dataSourceDisconnect(Wrapper object) {
                    events.add("disconnect");
                }

                @Override
                public void dataSourceRecv(Wrapper object) {
                    events.add("recv " + object);
                }
            };
            client.Start();
            try (Socket peer = server.accept()) {
                assertEquals("connect", take(events));
                byte[] request = new byte[7];
                InputStream in = peer.getInputStream();
                // read may return fewer bytes than asked, so it loops until all 7 are in.
                for (int n = 0; n < 7; ) {
                    n += in.read(request, n, 7 - n);
                }
                assertArrayEquals("GET /\r\n".getBytes(StandardCharsets.US_ASCII), request);
                peer.getOutputStream().write(new byte[]{0x01, 0x03, (byte) 0xFF});
                // The received wrapper prints as space-separated upper-case hex, so bytes 1, 3 and
                // 255 read "01 03 FF".
                assertEquals("recv 01 03 FF", take(events));
                // Stopping the client reports disconnect.
                client.Stop();
                assertEquals("disconnect", take(events));
            }
            // The port is kept and the server closed, so the next connection is refused.
            int port = server.getLocalPort();
            server.close();
            // This client overrides only dataSourceFail, which is the one event expected from it.
            ImpTcpClient refused = new ImpTcpClient("NTRIP", new ConnectionParam(Generator.encodeAddress("127.0.0.1", port))) {
                @Override
                public void dataSourceFail(Wrapper object) {
                    events.add("fail");
                }
            };
            refused.Start();
            assertEquals("fail", take(events));
        }
    }

    @Test
    public void tcpServerDeviceServesOneClientAfterAnother() throws Exception {
        int port;
        // Opening and closing a ServerSocket on port 0 finds a free port for the device to bind.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        SensorDevice device = new SensorDevice("ENCODER");
        device.bindDeviceObserver("t", new SensorDeviceObserver() {
            @Override
            public void deviceStateNotify(SensorDeviceState state) {
                states.add(state.getType());
            }
        });
        // TCPSERVER binds on all interfaces at that port and reports OPEN.
        device.start(DeviceTransEnum.TCPSERVER, Generator.encodeAddress("0.0.0.0", port));
        assertEquals(DeviceStateEnum.OPEN.getType(), (int) take(states));
        // Two clients in turn: each gives CONNECT, gets the device's write, sends one byte for
        // RECV and gives DISCONNECT on close, so the server has to accept a new client after the
        // previous one leaves.
        for (int i = 0; i < 2; i++) {
            try (Socket peer = new Socket("127.0.0.1", port)) {
                assertEquals(DeviceStateEnum.CONNECT.getType(), (int) take(states));
                // The write is asynchronous; the blocking reads below wait until both bytes
                // arrive.
                device.asynWrite(new ByteWrapper(new byte[]{0x01, 0x03}));
                assertEquals(0x01, peer.getInputStream().read());
                assertEquals(0x03, peer.getInputStream().read());
                peer.getOutputStream().write(0x07);
                assertEquals(DeviceStateEnum.RECV.getType(), (int) take(states));
            }
            assertEquals(DeviceStateEnum.DISCONNECT.getType(), (int) take(states));
        }
        // Stopping the server device reports CLOSE.
        device.stop();
        assertEquals(DeviceStateEnum.CLOSE.getType(), (int) take(states));
    }
}
