/*
 * Runs each sensor server against a local device simulator over the real TCP client transport, or
 * a file transport for the board, and checks what the server reports to a bound observer. Each
 * test tunes the simulator's fields, opens one device and server through open(), binds a test
 * observer that keeps the latest notification, and polls with await() until the expected value
 * shows up. Config changes go through the ConfigUtil singleton, loaded from a database in the
 * test's temporary folder. close() stops whatever server and device the test opened and always
 * stops the simulator.
 */
package com.tj.cn.baseframework.bus.sensor.expand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tj.cn.baseframework.bus.base.Generator;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceFrame;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;
import com.tj.cn.baseframework.bus.sensor.base.SS.SensorServer;
import com.tj.cn.baseframework.bus.sensor.base.SSM.ServerNodeObserver;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardFix;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardObserver;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardServer;
import com.tj.cn.baseframework.bus.sensor.expand.dragpump.DragPumpObserver;
import com.tj.cn.baseframework.bus.sensor.expand.dragpump.DragPumpServer;
import com.tj.cn.baseframework.bus.sensor.expand.electric.ElectricObserver;
import com.tj.cn.baseframework.bus.sensor.expand.electric.ElectricServer;
import com.tj.cn.baseframework.bus.sensor.expand.encoder.EncoderObserver;
import com.tj.cn.baseframework.bus.sensor.expand.encoder.EncoderServer;
import com.tj.cn.baseframework.bus.sensor.expand.hall.HallObserver;
import com.tj.cn.baseframework.bus.sensor.expand.hall.HallServer;
import com.tj.cn.baseframework.bus.sensor.expand.inclination.InclinationObserver;
import com.tj.cn.baseframework.bus.sensor.expand.inclination.InclinationServer;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.sim.DeviceSimulator;

/**
 * Each server on its device through the real TCP client (or file) transport, fed by the device simulator.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorServersTest {

    /**
     * JUnit deletes this folder after each test, so each test's database file starts fresh.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Its public fields, such as idleMs, depth and the speeds, shape the data each simulated
     * device sends, so tests set them before opening a device.
     */
    private final DeviceSimulator sim = new DeviceSimulator();
    private ConfigUtil config;
    /**
     * Set by open(), or directly by the board test, so close() can stop them; they stay null when
     * a test builds its servers through SsmNode.
     */
    private SensorDevice device;
    private SensorServer server;

    @Before
    public void openDatabase() {
        // The database is created in the temporary folder before the config singleton loads from
        // it.
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        config = ConfigUtil.getInstance();
        config.config.load();
        // Simulated devices send a reading every 100 ms unless a test changes this, which is why
        // several tests sleep a few hundred milliseconds to let a few readings pass.
        sim.periodMs = 100;
    }

    @After
    public void close() {
        // Only tests that opened a server set these fields; the SsmNode test leaves them null and
        // shuts its servers down in its own finally block.
        if (server != null) {
            server.stop();
            device.stop();
        }
        sim.stop();
    }

    /** Opens the device on the simulator's port for it and starts the server, the order SsmNode uses. */
    private <T extends SensorServer> T open(String deviceKey, Class<T> type) throws Exception {
        // Port 0 lets the simulator pick a free port, which it returns.
        int port = sim.start(deviceKey, 0);
        device = new SensorDevice(deviceKey);
        // Servers are built reflectively through their (String, SensorDevice) constructor and
        // named "SSM_" plus the device key, the same name SsmNode registers them under in the
        // first test.
        server = type.getConstructor(String.class, SensorDevice.class).newInstance("SSM_" + deviceKey, device);
        device.start(DeviceTransEnum.TCP, Generator.encodeAddress("127.0.0.1", port));
        server.start();
        return type.cast(server);
    }

    /**
     * Polls the condition every 20 ms and fails the test after 8 seconds; an exception thrown by
     * the condition propagates.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void ssmNodeBuildsEachServerAndRelaysItsFrames() throws Exception {
        SsmNode ssm = new SsmNode();
        // A concurrent set, because frames arrive on transport threads; it holds device keys, so
        // five entries mean each of the five devices delivered at least one frame through SsmNode.
        final Set<String> framed = ConcurrentHashMap.newKeySet();
        ssm.bindSubject("test", new ServerNodeObserver() {
            @Override
            public void notifyDeviceState(SensorDeviceState state) {
            }

            @Override
            public void notifyDeviceFrame(SensorDeviceFrame frame) {
                framed.add(frame.getDeviceKey());
            }
        });
        String[] sensors = {"Inclination", "Electric", "Hall", "DragPump"};
        for (String sensor : sensors) {
            // Each sensor gets its own simulator port, keyed by the upper-case name that also
            // forms the server name, e.g. "DragPump" becomes device "DRAGPUMP" and server
            // "SSM_DRAGPUMP".
            config.setSensorSerial(sensor, "127.0.0.1", sim.start(sensor.toUpperCase(), 0), 0);
            config.setSensorTrans(sensor, DeviceTransEnum.TCP);
        }
        config.setEncoderSerial("127.0.0.1", sim.start("ENCODER", 0), 0);
        config.setEncoderTrans(DeviceTransEnum.TCP);
        ssm.initEncoderServer();
        ssm.initInclinationServer();
        ssm.initElectricServer();
        ssm.initHallServer();
        ssm.initDragPumpServer();
        try {
            assertTrue(ssm.get("SSM_ENCODER") instanceof EncoderServer);
            assertTrue(ssm.get("SSM_INCLINATION") instanceof InclinationServer);
            assertTrue(ssm.get("SSM_ELECTRIC") instanceof ElectricServer);
            assertTrue(ssm.get("SSM_HALL") instanceof HallServer);
            assertTrue(ssm.get("SSM_DRAGPUMP") instanceof DragPumpServer);
            await("a frame from each device", () -> framed.size() == 5);
        } finally {
            // Setting each transport to CLOSE and re-running the init methods shuts the servers
            // down even when an assertion above failed.
            config.setEncoderTrans(DeviceTransEnum.CLOSE);
            ssm.initEncoderServer();
            for (String sensor : sensors) {
                config.setSensorTrans(sensor, DeviceTransEnum.CLOSE);
            }
            ssm.initInclinationServer();
            ssm.initElectricServer();
            ssm.initHallServer();
            ssm.initDragPumpServer();
        }
    }

    @Test
    public void electricAppliesCoefficient() throws Exception {
        // A 60 s idle phase keeps the simulator idle for the whole test, so the raw current stays
        // constant.
        sim.idleMs = 60000;
        ElectricServer electric = open("ELECTRIC", ElectricServer.class);
        final AtomicReference<Float> value = new AtomicReference<>();
        electric.bindSubject("test", new ElectricObserver() {
            @Override
            public void notifyElectric(float e) {
                value.set(e);
            }
        });
        await("idle current", () -> value.get() != null);
        // With the coefficient loaded at start the idle current reads 5.0.
        assertEquals(5.0f, value.get(), 0.001f);

        // Writing the threshold alone changes nothing; the test waits three reading periods to
        // show the server keeps the old coefficient until updateThreshold() is called, after which
        // it reports 5.0 × 1.5 = 7.5.
        config.setElectricThreshold("1.5");
        Thread.sleep(300);
        assertEquals("read only by updateThreshold", 5.0f, value.get(), 0.001f);
        electric.updateThreshold();
        await("scaled current", () -> Math.abs(value.get() - 7.5f) < 0.001f);
    }

    @Test
    public void pumpCountsOnlyWhileWorkingAndOpen() throws Exception {
        // idle 1 s and down 1 s with the pump below the work current, then 10 s of lifting above it
        sim.idleMs = 1000;
        sim.depth = 0.5f;
        sim.downSpeed = 30;
        sim.upSpeed = 3;
        config.setDragPumpFlow("10", "2");
        DragPumpServer pump = open("DRAGPUMP", DragPumpServer.class);
        final AtomicReference<float[]> data = new AtomicReference<>();
        pump.bindSubject("test", new DragPumpObserver() {
            @Override
            public void notifyDragPumpData(float volume, float time, float current) {
                data.set(new float[]{volume, time, current});
            }
        });
        // While going down the reported current is 2 and no working time has been counted yet.
        await("down", () -> "DOWN".equals(sim.phase()) && data.get() != null && data.get()[2] == 2f);
        assertEquals(0f, data.get()[1], 0f);
        // Time is in milliseconds; once more than one second of lifting is counted, the current is
        // 18 and the volume is the time in seconds times 2, e.g. 1500 ms gives 3.0.
        await("lifting volume", () -> data.get()[1] > 1000);
        assertEquals(18f, data.get()[2], 0.001f);
        assertEquals(data.get()[1] / 1000 * 2, data.get()[0], 0.001f);

        // Closing stops the volume count: after 200 ms for any reading already in flight, the
        // volume must stay the same for the next 500 ms.
        pump.setClose(true);
        Thread.sleep(200);
        float held = data.get()[0];
        Thread.sleep(500);
        assertEquals(held, data.get()[0], 0f);
        pump.setClose(false);
        // Reopening resumes counting; 0.4 more volume is 0.2 s at the rate of 2 per second checked
        // above.
        await("counting again", () -> data.get()[0] > held + 0.4f);

        // refershTime() resets the counted time, so it drops back below 500 ms.
        pump.refershTime();
        await("reset", () -> data.get()[1] < 500);
    }

    @Test
    public void inclinationZeroesThroughConfig() throws Exception {
        InclinationServer angle = open("INCLINATION", InclinationServer.class);
        final AtomicReference<float[]> data = new AtomicReference<>();
        angle.bindSubject("test", new InclinationObserver() {
            @Override
            public void notifyAngle(float x, float y, float z, float vertical) {
                data.set(new float[]{x, y, z, vertical});
            }
        });
        await("angles", () -> data.get() != null);
        // The vertical angle 0.403 matches sqrt(0.35² + 0.20²) = sqrt(0.1625) ≈ 0.4031 from the x
        // and y readings.
        assertEquals(0.35f, data.get()[0], 0.001f);
        assertEquals(-0.20f, data.get()[1], 0.001f);
        assertEquals(0.403f, data.get()[3], 0.001f);

        // clearZero() stores the current x and y in the config as the new zero, so later readings
        // subtract them and x, y and vertical all read 0.
        angle.clearZero();
        assertEquals(0.35f, config.getAngleX(), 0.001f);
        assertEquals(-0.20f, config.getAngleY(), 0.001f);
        // Clearing the holder makes the next await wait for a reading taken after zeroing.
        data.set(null);
        await("zeroed angles", () -> data.get() != null);
        assertEquals(0f, data.get()[0], 0.001f);
        assertEquals(0f, data.get()[1], 0.001f);
        assertEquals(0f, data.get()[3], 0.001f);
    }

    @Test
    public void hallSpeedAndDirection() throws Exception {
        // 4 s down at 20 r/min forward, then lifting at 10 r/min in reverse, 12 pulses a turn
        sim.idleMs = 200;
        sim.depth = 2;
        sim.downSpeed = 30;
        sim.upSpeed = 6;
        sim.hallBlock = 12;
        HallServer hall = open("HALL", HallServer.class);
        // The config's pulse count must match the simulator's 12, and hallThreshold() makes the
        // already started server read it again.
        config.setHallBlock(12);
        hall.hallThreshold();
        final AtomicReference<int[]> data = new AtomicReference<>();
        hall.bindSubject("test", new HallObserver() {
            @Override
            public void hallValue(int speed, int direction) {
                data.set(new int[]{speed, direction});
            }
        });
        await("first reply", () -> data.get() != null);
        // Direction is 0 on the first reply, 1 while drilling down and 2 while lifting; speeds are
        // checked with tolerances of 4 and 3 r/min.
        assertEquals(0, data.get()[1]);
        await("drilling", () -> data.get()[1] == 1);
        assertTrue(Math.abs(data.get()[0] - 20) <= 4);
        await("lifting", () -> "UP".equals(sim.phase()));
        // The sleep gives the reported speed time to settle to the lifting rate after the phase
        // change before it is checked.
        Thread.sleep(4500);
        assertEquals(2, data.get()[1]);
        assertTrue(Math.abs(data.get()[0] - 10) <= 3);
    }

    @Test
    public void encoderPolledHeightFollowsLength() throws Exception {
        // The encoder is listed as passive, so it answers only when polled, and at address 7; the
        // server must poll with the same address, set in the config below.
        sim.encoderAddress = 7;
        sim.passive.add("ENCODER");
        sim.idleMs = 300;
        sim.depth = 1;
        sim.downSpeed = 20;
        config.setEncoderAddress("7");
        config.setEncoderActive(1);
        EncoderServer encoder = open("ENCODER", EncoderServer.class);
        final List<double[]> values = new CopyOnWriteArrayList<>();
        encoder.bindSubject("test", new EncoderObserver() {
            // The latest length is kept in the observer and stored with each height, so each entry
            // is height, quality, length.
            private float length;

            @Override
            public void NotifyHight(double hight, int quality) {
                values.add(new double[]{hight, quality, length});
            }

            @Override
            public void notifyLength(float length) {
                this.length = length;
            }
        });
        await("a reply", () -> !values.isEmpty());
        // Before any GNSS height is set the quality is 0.
        assertEquals(0, values.get(0)[1], 0);
        // After setGnss(30.0, 4) the reported height is the GNSS height minus the drilled length,
        // so height plus length stays 30.0; the await below waits until more than 0.5 m is
        // drilled.
        encoder.setGnss(30.0, 4);
        await("drilled 0.5 m", () -> values.get(values.size() - 1)[1] == 4 && values.get(values.size() - 1)[0] < 29.5);
        double[] last = values.get(values.size() - 1);
        assertEquals(30.0, last[0] + last[2], 0.0001);
        // The length also matches the simulator's own length within 0.1.
        assertEquals(sim.length(), last[2], 0.1);
    }

    @Test
    public void boardParsesNmeaFile() throws Exception {
        // Builds a file from the first line of the stub NMEA data: that GGA, a heading sentence, a
        // copy of the GGA changed without updating its checksum, and a GGA without a fix.
        String gga = Files.readAllLines(Paths.get("stubs/data/board.nmea")).get(0);
        File file = tmp.newFile("board.nmea");
        Files.write(file.toPath(), (gga + "\r\n$GPHDT,45.000,T*04\r\n"
                + gga.replace("3030.0", "3031.0") + "\r\n"
                + "$GPGGA,020100.00,,,,,0,00,99.9,,M,,M,,*5C\r\n").getBytes(StandardCharsets.ISO_8859_1));
        device = new SensorDevice("BOARD");
        BoardServer board = new BoardServer("SSM_BOARD", device);
        // Assigned so close() stops the board server and its device.
        server = board;
        final List<BoardFix> fixes = new CopyOnWriteArrayList<>();
        board.bindSubject("test", new BoardObserver() {
            @Override
            public void notifyFix(BoardFix fix) {
                fixes.add(fix);
            }
        });
        device.start(DeviceTransEnum.File, Generator.encodeAddress(file.getPath(), 5));
        await("two fixes", () -> fixes.size() >= 2);
        BoardFix first = fixes.get(0);
        // 30.5 comes from the GGA's 3030.0 in degree-minute form: 30 + 30/60.
        assertEquals(30.5, first.latitude, 1e-9);
        assertEquals(114.3, first.longitude, 1e-9);
        assertEquals(23.415, first.altitude, 1e-9);
        assertEquals(-12.345, first.undulation, 1e-9);
        assertEquals(4, first.quality);
        // The first GGA comes before any heading sentence, so its heading is NaN; the heading of
        // 45 shows up on the next reported fix, the no-fix GGA, whose latitude is NaN and quality
        // 0.
        assertTrue(Double.isNaN(first.heading));
        BoardFix noFix = fixes.get(1);
        assertEquals("bad checksum skipped, no fix reported", 0, noFix.quality);
        assertTrue(Double.isNaN(noFix.latitude));
        assertEquals(45.0, noFix.heading, 0);
    }
}
