/*
 * Tests the correction links managed by the SsmNode of the CanBus singleton: an NTRIP client
 * against a stub caster, the relay of its corrections to a GNSS board and of the board's GGA back
 * to the caster, a radio serial port feeding the board, and a CAN port. The board is played by a
 * test ServerSocket that the board device connects to, so the test reads exactly the bytes the
 * board would receive. Because the node is shared, tearDown sets every transport to CLOSE and
 * re-runs each init so no device outlives its test.
 */
package com.tj.cn.baseframework.bus.sensor.expand.cros;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.base.Generator;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceObserver;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceStream;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.datasource.ImpTcpClient;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.caster.NtripCaster;
import stubs.can.CanSocket;

@RunWith(RobolectricTestRunner.class)
public class CorrectionLinksTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigUtil config;
    private SsmNode ssm;
    private NtripCaster caster;
    private int port;
    private ServerSocket boardServer;

    @Before
    public void setUp() throws Exception {
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        config = ConfigUtil.getInstance();
        config.config.load();
        // This is the shared node of the singleton, not a new one, so devices carry over between
        // tests unless tearDown closes them.
        ssm = CanBus.Instance().getSsm();
        caster = new NtripCaster(new File("stubs/data/caster.properties"));
        // Port 0 picks a free port, which is returned for the NTRIP config.
        port = caster.start(0);
    }

    @After
    public void tearDown() throws Exception {
        config.setDiffTrans(DeviceTransEnum.CLOSE);
        config.setRadioTrans(DeviceTransEnum.CLOSE);
        config.setCanTrans(DeviceTransEnum.CLOSE);
        config.setGnssTrans(DeviceTransEnum.CLOSE);
        ssm.initCrosServer();
        ssm.initRadioServer();
        ssm.initCanInitServer();
        ssm.initBoardServer();
        caster.stop();
        if (boardServer != null) {
            boardServer.close();
        }
    }

    private static void await(String what, Callable<Boolean> done) throws Exception {
        // Polls every 20 ms and fails with the given text after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private boolean state(String deviceKey, DeviceStateEnum type) {
        SensorDevice device = ssm.reqDevice(deviceKey);
        // False when the device does not exist yet or has reported no state.
        return device != null && device.getState() != null && device.getState().getType() == type.getType();
    }

    /**
     * 板卡设备连到测试的 TCP 服务上，测试读板卡收到的字节
     */
    private Socket openBoard() throws Exception {
        boardServer = new ServerSocket(0);
        config.setGnssSerial("127.0.0.1", boardServer.getLocalPort(), 0);
        config.setGnssTrans(DeviceTransEnum.TCP);
        ssm.initBoardServer();
        // Blocks until the board device connects as a TCP client; the read timeout then makes a
        // missing byte fail after 10 s instead of hanging.
        Socket board = boardServer.accept();
        board.setSoTimeout(10000);
        return board;
    }

    private static byte[] read(InputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        // Loops because a socket read may return fewer bytes than asked for; end of stream returns
        // -1 and fails with "eof".
        for (int i = 0; i < n; ) {
            int r = in.read(b, i, n - i);
            assertTrue("eof", r > 0);
            i += r;
        }
        return b;
    }

    private void useNtrip(String pwd) {
        NtripParam param = new NtripParam();
        param.setUserId("cfg");
        param.setPwd(pwd);
        param.setMountpoint("RTCM32_GNSS");
        config.setDiffNtrip(param);
        config.setDiffSerial("127.0.0.1", port);
        config.setDiffTrans(DeviceTransEnum.TCP);
        // Re-running initCrosServer after the config change creates the NTRIP device from the new
        // settings.
        ssm.initCrosServer();
    }

    @Test
    public void sourceTableGivesMountsAndWrongPasswordFails() throws Exception {
        final BlockingQueue<List<String>> tables = new LinkedBlockingQueue<>();
        ImpTcpClient client = new ImpTcpClient("NTRIP", new ConnectionParam(Generator.encodeAddress("127.0.0.1", port))) {
            @Override
            public void dataSourceConnect(Wrapper object) {
                // Sends the client request as soon as the connection opens; the stub caster
                // answers with its source table.
                write(new ByteWrapper(Socket4Cors.Request2NtripServer().getBytes()));
            }

            @Override
            public void dataSourceRecv(Wrapper object) {
                // DiffDeviceFragment 的解析
                String msg = new String(((ByteWrapper) object).getBytes());
                if (msg.startsWith("SOURCETABLE 200 OK")) {
                    List<String> list = new ArrayList<>();
                    for (String value : msg.split("\r\n")) {
                        // Each STR line is semicolon-separated and its second field is the mount
                        // point name, so the list should equal the caster's mounts in order.
                        if (value.startsWith("STR")) {
                            String[] arr = value.trim().split(";");
                            if (arr.length >= 2) {
                                list.add(arr[1]);
                            }
                        }
                    }
                    tables.add(list);
                }
            }
        };
        client.Start();
        // Waits up to 10 s for the parsed table; a timeout gives null and fails the comparison.
        assertEquals(caster.mounts, tables.poll(10, TimeUnit.SECONDS));
        client.Stop();

        useNtrip("wrong");
        await("FAIL", () -> state("NTRIP", DeviceStateEnum.FAIL));
        // The state message carries the caster's HTTP status line.
        assertEquals("HTTP/1.0 401 Unauthorized", ssm.reqDevice("NTRIP").getState().getMsg());
        // 不再重连
        Thread.sleep(3500);
        assertTrue(state("NTRIP", DeviceStateEnum.FAIL));
    }

    @Test
    public void ntripCorrectionsReachBoardAndBoardGgaReachesCaster() throws Exception {
        Socket board = openBoard();
        useNtrip("cfg123");
        // Corrections from the caster arrive at the board byte for byte.
        assertArrayEquals(caster.getCorrections(), read(board.getInputStream(), caster.getCorrections().length));
        final String gga = "$GPGGA,020000.00,3030.00000000,N,11418.00000000,E,4,18,0.7,23.415,M,-12.345,M,1.0,0001*5B";
        // The board sends a heading sentence and then the GGA; only the GGA must reach the caster.
        board.getOutputStream().write(("$GPHDT,45.000,T*04\r\n" + gga + "\r\n").getBytes());
        await("GGA", () -> gga.equals(caster.lastGga));

        config.setDiffTrans(DeviceTransEnum.CLOSE);
        ssm.initCrosServer();
        // Closing the diff transport removes both the NTRIP device and its server from the node.
        assertNull(ssm.reqDevice("NTRIP"));
        assertNull(ssm.get("SSM_NTRIP"));
    }

    @Test
    public void radioBytesFromSerialReachBoard() throws Exception {
        Socket board = openBoard();
        // 伪终端：script 的标准输入写到主端，tty 打出从端路径
        Process pty = new ProcessBuilder("script", "-q", "-c", "tty; exec sleep 30", "/dev/null").start();
        try {
            // The first line printed by tty is the slave path that the radio device opens.
            String path = new BufferedReader(new InputStreamReader(pty.getInputStream())).readLine().trim();
            config.setRadioSerial(path, 115200, 0);
            config.setRadioTrans(DeviceTransEnum.SerialPort);
            ssm.initRadioServer();
            // Waiting for OPEN makes sure the port is open before any bytes are written.
            await("OPEN", () -> state("RADIO", DeviceStateEnum.OPEN));
            byte[] rtcm = {(byte) 0xD3, 0x00, 0x04, 0x4C, (byte) 0xE0, 0x00, 0x0A, 0x0D, 0x11, 0x13};
            pty.getOutputStream().write(rtcm);
            pty.getOutputStream().flush();
            // Bytes written to the master side come out on the slave, where the radio device reads
            // them and the board receives them unchanged.
            assertArrayEquals(rtcm, read(board.getInputStream(), rtcm.length));
        } finally {
            pty.destroy();
        }
    }

    @Test
    public void canPortBroughtUpAndFramesBothWays() throws Exception {
        final CanSocket peer = CanSocket.open("can1");
        config.setCanSerial("can1", 250000);
        config.setCanTrans(DeviceTransEnum.CAN);
        ssm.initCanInitServer();
        await("OPEN", () -> state("CAN0_INIT", DeviceStateEnum.OPEN));
        boolean up = false;
        // The CAN bring-up is logged under the "VanCmd" tag; any log line ending with the ip link
        // command for the configured port and bitrate counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VanCmd")) {
            up |= item.msg.endsWith("ip link set can1 up type can bitrate 250000");
        }
        assertTrue(up);

        SensorDevice can = ssm.reqDevice("CAN0_INIT");
        final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        can.bindDeviceObserver("test", new SensorDeviceObserver() {
            @Override
            public void deviceStreamNotify(SensorDeviceStream stream) {
                frames.add(((ByteWrapper) stream.getWrapper()).getBytes());
            }
        });
        byte[] out = {0x00, 0x00, 0x06, 0x01, 0x40, 0x00, 0x20, 0x00};
        can.asynWrite(new ByteWrapper(out));
        // The peer's blocking receive runs on another thread so a missing frame fails after 5 s
        // instead of hanging.
        assertArrayEquals(out, Executors.newSingleThreadExecutor().submit(peer::receive).get(5, TimeUnit.SECONDS));
        byte[] in = {0x00, 0x00, 0x05, (byte) 0x81, 0x01, 0x02};
        peer.send(in);
        // A frame sent from the peer reaches the device observer unchanged.
        assertArrayEquals(in, frames.poll(5, TimeUnit.SECONDS));
        peer.close();
    }
}
