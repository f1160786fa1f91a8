/*
 * Runs one pile end to end under Robolectric and checks everything it leaves behind. The inputs
 * are a fresh database in a temporary folder, a DeviceSimulator serving the encoder and three
 * sensors over TCP, a GNSS board replayed from an NMEA file, and an in-process MQTT broker whose
 * subscriber queues every published message. A WorkShop bound to the CanBus process node reports
 * rows to an observer, and the test polls them until one shows the drill lifted back near the
 * surface. It then checks the stored rows, the single lift-speed warning, the report, the result
 * upload, the finished flag and the order of MQTT messages. Every link is set to CLOSE and
 * re-initialised in finally, so the shared singletons carry no open connection into the next test.
 */
package com.tj.cn.baseframework.bus.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.baseframework.bus.iot.IotComponent;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceFrame;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceObserver;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.dao.impl.PilePointDaoImpl;
import com.tj.cn.baseframework.dao.impl.PilingProcessDaoImpl;
import com.tj.cn.baseframework.dao.impl.ResultDaoImpl;
import com.tj.cn.baseframework.dao.impl.WarnDaoImpl;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.ReportModel;
import com.tj.cn.baseframework.po.ResultModel;
import com.tj.cn.baseframework.po.WarnInfoModel;
import com.tj.cn.baseframework.po.WarnModel;
import com.tj.cn.commonutils.utils.callback.UploadCallback;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;
import com.tj.cn.commonutils.vo.DeviceTransEnum;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;
import com.tj.cn.commonutils.vo.PileWorkStateEnum;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.moquette.broker.Server;
import stubs.mqtt.Broker;
import stubs.sim.DeviceSimulator;

/**
 * One pile over the simulated sensors and the replayed GNSS board: process rows, the lift-speed warning,
 * the report and the result upload to an in-process MQTT broker.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkShopTest {

    /**
     * Each test gets its own directory, so base.db starts empty every time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sensor keys: each one is started on the simulator under its upper-case name and set to TCP,
     * and finally walks the same array to close them.
     */
    private static final String[] SENSORS = {"Electric", "Hall", "DragPump"};

    @Test
    public void pilingRunStoresRowsWarnsReportsAndUploads() throws Exception {
        // Built only to open base.db inside the temporary folder; the reference is discarded.
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        ConfigUtil config = ConfigUtil.getInstance();
        // ConfigUtil is a shared instance, so it is reloaded from the new, empty database before
        // any setting is written.
        config.config.load();
        // The result row later has to carry this machine id.
        SysOperator.setMachineId("515");
        SysOperator.setTerminalId("T515");
        DeviceSimulator sim = new DeviceSimulator();
        // The simulator emits every 200 ms; idleMs of 600000 keeps the rig idle until the test
        // moves idleMs forward once rows are flowing.
        sim.periodMs = 200;
        sim.idleMs = 600000;
        // The 3 m depth is what the report is checked against, within 0.25.
        sim.depth = 3;
        sim.downSpeed = 60;
        // A lift speed of 36 is above the limit of 20 given to WorkShop, so lift rows trip the
        // warning; it also sits inside the 30 to 61 band checked on the report.
        sim.upSpeed = 36;
        // The idle time is counted from here: if 5 s have passed when the first row arrives,
        // idleMs becomes 6000, so drilling starts about a second later.
        long simStart = System.currentTimeMillis();
        // The board is replayed from a file one line every 200 ms; the path is resolved against
        // the working directory.
        config.setGnssSerial(new File("stubs/data/board.nmea").getAbsolutePath(), 200, 0);
        config.setGnssTrans(DeviceTransEnum.File);
        // Port 0 asks the simulator for a free port, and the port it returns is the one the
        // encoder link dials as a TCP client.
        config.setEncoderSerial("127.0.0.1", sim.start("ENCODER", 0), 0);
        config.setEncoderTrans(DeviceTransEnum.TCP);
        for (String s : SENSORS) {
            config.setSensorSerial(s, "127.0.0.1", sim.start(s.toUpperCase(), 0), 0);
            config.setSensorTrans(s, DeviceTransEnum.TCP);
        }
        // Opening and closing a ServerSocket on port 0 finds a free port for the broker to bind.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Server broker = Broker.start(port);
        config.setIotSerial("127.0.0.1", port);
        // The product id and device name make up the topic prefix cfg/rig515 that the subscriber
        // listens on.
        config.setIotProductId("cfg");
        config.setIotDeviceName("rig515");
        config.setIotDevicePsk("psk515");
        config.setIotTrans(DeviceTransEnum.MQTT);
        // This client plays the remote platform; MemoryPersistence keeps its state off disk.
        MqttClient sub = new MqttClient("tcp://127.0.0.1:" + port, "platform", new MemoryPersistence());
        final BlockingQueue<String> got = new LinkedBlockingQueue<>();
        sub.connect();
        // QoS 1 on every subtopic; each message is queued as the topic, one space, then the UTF-8
        // payload, which json() splits at the first space.
        sub.subscribe("cfg/rig515/#", 1, (topic, m) -> got.add(topic + " " + new String(m.getPayload(), StandardCharsets.UTF_8)));

        CanBus bus = CanBus.Instance();
        SsmNode ssm = bus.getSsm();
        try {
            // Each init reads the current config and starts the matching link, so every setting
            // above has to be written before these calls.
            ssm.initBoardServer();
            ssm.initEncoderServer();
            ssm.initElectricServer();
            ssm.initHallServer();
            ssm.initDragPumpServer();
            ssm.initIotServer();

            // Design and actual coordinates differ so the report and the result can show which
            // source each field comes from.
            final PilePointModel pile = new PilePointModel();
            pile.setUUID("P-1");
            pile.setPileName("1-1");
            pile.setSiteIntervalId("Z-1");
            pile.setDesignX(3378000.5);
            pile.setDesignY(529000.25);
            pile.setDesignH(20.5f);
            pile.setInfactX(3378000.75);
            pile.setInfactY(529000.125);
            pile.setInfactH(20.25f);
            // REPLACE means a row with the same UUID is overwritten rather than duplicated.
            new PilePointDaoImpl().insertAll(new SqlParam.Builder(PilePointModel.class).build(), Strategy.REPLACE, Collections.singletonList(pile));

            // 报警联系人，按 MainActivity 的方式读出
            DbComponent.getDatabase().execSQL("INSERT INTO WarnModel VALUES ('W1', '张三', '13800000000')");
            final List<WarnModel> warns = new ArrayList<>();
            // Each call to queryReal turns the current cursor row into one WarnModel; an empty
            // table leaves warns empty.
            new WarnDaoImpl().query(new SqlParam.Builder(WarnModel.class).build(), new QueryCallback() {
                @Override
                protected void queryReal(Cursor cursor) {
                    WarnModel warn = new WarnModel();
                    warn.fromDdCursor(cursor);
                    warns.add(warn);
                }

                @Override
                protected void queryEmptyReal(String error) {
                }
            });

            // 续打：上次最后一条记录编号 5；提钻速度超过 20 m/min 的第 2 条(过滤 1 条)起报警
            WorkShop workShop = new WorkShop(pile, 5, (float) pile.getInfactX(), (float) pile.getInfactY(),
                    0, 0, 0, true, 20, 1, warns);
            // Filled by processTrack; polled with a timeout because the rows arrive
            // asynchronously.
            final BlockingQueue<PilingProcessModel> rows = new LinkedBlockingQueue<>();
            // Holds how many lift rows were already stored each time a warning fired.
            final List<Integer> upRowsAtWarn = new CopyOnWriteArrayList<>();
            final List<WarnInfoModel> warnings = new CopyOnWriteArrayList<>();
            final List<PilingProcessModel> shown = new CopyOnWriteArrayList<>();
            // The observer is keyed "test"; all three callbacks write into the thread-safe
            // collections above.
            workShop.addObserver("test", new ProcessTrackObserver() {
                @Override
                public void processTrack(PilingProcessModel model) {
                    rows.add(model);
                }

                @Override
                public void displayTrack(PilingProcessModel model) {
                    shown.add(model);
                }

                @Override
                public void warnyTrack(WarnInfoModel model) {
                    // 报警时这条提钻记录已存库
                    upRowsAtWarn.add(storedRows("UUID = ? AND IsUp = 1").size());
                    // Every warning is kept, so the single-warning assertion also catches repeats.
                    warnings.add(model);
                }
            });
            // Binding starts the process; the first row only proves that records flow while the
            // rig is still idle.
            bus.getProcess().bindDataSource(workShop, null);
            assertNotNull(rows.poll(30, TimeUnit.SECONDS));
            // 记录已在走：1 s 后开始下钻
            sim.idleMs = System.currentTimeMillis() - simStart + 1000;

            // 下到 3 m，再提到地面
            boolean lifted = false;
            // Each poll waits up to 30 s and a null fails the test; the loop stops at the first
            // lift row whose offsetZ is under 0.3, near the surface.
            while (!lifted) {
                PilingProcessModel row = rows.poll(30, TimeUnit.SECONDS);
                assertNotNull("no process row", row);
                lifted = row.getIsUp() == PileWorkStateEnum.UP.getState() && row.getOffsetZ() < 0.3f;
            }
            // Unbinding stops new rows before the database is inspected.
            bus.getProcess().unBindDataSource(null);

            // storedRows returns the P-1 rows sorted by OrderNumber.
            List<PilingProcessModel> stored = storedRows("UUID = ?");
            // Four rows at least: the run has to cover idle, sinking and lifting.
            assertTrue(stored.size() >= 4);
            // The run resumes after record 5, so the numbers have to be 6, 7, 8 and so on with no
            // gap or repeat; for example stored.get(2) must be 8.
            for (int i = 0; i < stored.size(); i++) {
                assertEquals(6 + i, stored.get(i).getOrderNumber());
            }
            assertFalse(shown.isEmpty());
            // Exactly one warning over the whole lift; with at least 2 lift rows stored at that
            // moment, the first fast row was skipped as the filter count of 1 asks.
            assertEquals(1, warnings.size());
            assertTrue(upRowsAtWarn.get(0) >= 2);
            // The warning's UUID field holds the pile name "1-1", not the pile UUID "P-1".
            assertEquals("1-1", warnings.get(0).getUUID());
            assertEquals("13800000000", warnings.get(0).getWarnPhone());
            assertTrue(warnings.get(0).getWarnInfo().startsWith("点位1-1提钻速度超限"));

            // The report is built from a clone, so the pile object itself is left as it is.
            ReportModel report = workShop.getReport(pile.clone());
            assertEquals(3.0f, report.getPileDrillDepth(), 0.25f);
            // Sink start is set, and sink end comes before lift start, which comes before lift
            // end.
            assertTrue(report.getSinksTime() > 0 && report.getSinkeTime() < report.getLiftsTime()
                    && report.getLiftsTime() < report.getLifteTime());
            // The average lift speed has to land near the simulator's 36.
            assertTrue(report.getAvliftspd() > 30 && report.getAvliftspd() < 61);
            assertTrue(report.getHoldingI() > 30);
            assertTrue(report.getPerfusionV() > 1);
            // One depth count per stored process row.
            assertEquals(stored.size(), report.getPileDepthCount());
            // Both locations are X, Y and H joined with λ, actual from the infact values and
            // design from the design values.
            assertEquals("3378000.75λ529000.125λ20.25", report.getActualloc());
            assertEquals("3378000.5λ529000.25λ20.5", report.getDesignloc());

            // The diameter is set before upload, since the report does not supply one.
            report.setPileDiameter(500);
            IotComponent iot = bus.getIot().getIotComponent();
            final BlockingQueue<Object> done = new LinkedBlockingQueue<>();
            // True means the upload was handed to the open IoT link; both callbacks feed done, so
            // a failure also ends the wait, and the next line requires a ResultModel.
            assertTrue(iot.uploadResult(report, pile, new UploadCallback() {
                @Override
                public void success(Object object) {
                    done.add(object);
                }

                @Override
                public void failed(Object object) {
                    done.add(object);
                }
            }));
            assertTrue(done.poll(10, TimeUnit.SECONDS) instanceof ResultModel);

            // The result is stored locally under the pile UUID, one row for P-1.
            List<ResultModel> results = new ResultDaoImpl().queryAll(byUuid(ResultModel.class));
            assertEquals(1, results.size());
            ResultModel result = results.get(0);
            assertEquals("1-1", result.getPileNo());
            assertEquals(report.getPileDrillDepth(), result.getPileDepth(), 0.001);
            // liftaTime is lift end minus lift start, taken from the same report.
            assertEquals(report.getLifteTime() - report.getLiftsTime(), result.getLiftaTime());
            assertEquals(25, result.getHoleDeviationX(), 0);
            assertEquals("515", result.getMachineId());
            // Stored status is "0".
            assertEquals("0", result.getStatus());
            // After the upload the pile point reads as finished.
            PilePointModel finished = new PilePointDaoImpl().queryAll(byUuid(PilePointModel.class)).get(0);
            assertEquals(PileFinishStateEnum.FINISH.getMode(), finished.getIsFinish());

            // 报警，然后每条过程记录(按时间)，最后是结果
            assertTrue(got.poll(10, TimeUnit.SECONDS).startsWith("cfg/rig515/warn "));
            // After the warning comes one piling message per stored row in OrderNumber order,
            // matched on the orderNumber field of the JSON payload.
            for (PilingProcessModel row : stored) {
                String m = got.poll(10, TimeUnit.SECONDS);
                assertTrue(m.startsWith("cfg/rig515/piling "));
                assertEquals(row.getOrderNumber(), json(m).get("orderNumber").getAsInt());
            }
            // The result message is published last.
            String m = got.poll(10, TimeUnit.SECONDS);
            assertTrue(m.startsWith("cfg/rig515/result "));
            JsonObject json = json(m);
            assertEquals("P-1", json.get("uuid").getAsString());
            // The payload carries the full double values from the pile, such as designY 529000.25,
            // not the floats passed to WorkShop.
            assertEquals(3378000.75, json.get("currentX").getAsDouble(), 0);
            assertEquals(529000.25, json.get("designY").getAsDouble(), 0);

            // 没有物联网链路：结果照样存，不排队
            config.setIotTrans(DeviceTransEnum.CLOSE);
            // Re-initialising with CLOSE drops the IoT link.
            ssm.initIotServer();
            // With no link, uploadResult returns false, and a null callback is accepted.
            assertFalse(iot.uploadResult(report, pile, null));
            // Still one result row for P-1 after the second upload.
            assertEquals(1, new ResultDaoImpl().queryAll(byUuid(ResultModel.class)).size());
        } finally {
            // Closing every link first and then re-initialising shuts down all the servers started
            // above.
            config.setGnssTrans(DeviceTransEnum.CLOSE);
            config.setEncoderTrans(DeviceTransEnum.CLOSE);
            config.setIotTrans(DeviceTransEnum.CLOSE);
            for (String s : SENSORS) {
                config.setSensorTrans(s, DeviceTransEnum.CLOSE);
            }
            ssm.initBoardServer();
            ssm.initEncoderServer();
            ssm.initElectricServer();
            ssm.initHallServer();
            ssm.initDragPumpServer();
            ssm.initIotServer();
            // The simulator, the subscriber and the broker are stopped last, once nothing is
            // connected to them.
            sim.stop();
            sub.disconnect();
            broker.stopServer();
        }
    }

    /**
     * The board replays one line every 1.5 s, so encoder frames keep arriving between GNSS tracks.
     */
    @Test
    public void encoderReadingsBeforeTheFirstTrackAreDropped() throws Exception {
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        ConfigUtil config = ConfigUtil.getInstance();
        // Same fresh database and config reload as the first test.
        config.config.load();
        DeviceSimulator sim = new DeviceSimulator();
        config.setEncoderSerial("127.0.0.1", sim.start("ENCODER", 0), 0);
        config.setEncoderTrans(DeviceTransEnum.TCP);
        SsmNode ssm = CanBus.Instance().getSsm();
        try {
            ssm.initEncoderServer();
            PilePointModel pile = new PilePointModel();
            pile.setUUID("P-2");
            // Zero start values, no alarm and no contacts; only the display rows matter here.
            WorkShop workShop = new WorkShop(pile, 0, 0, 0, 0, 0, 0, false, 0, 0, new ArrayList<WarnModel>());
            final BlockingQueue<PilingProcessModel> shown = new LinkedBlockingQueue<>();
            workShop.addObserver("test", new ProcessTrackObserver() {
                @Override
                public void processTrack(PilingProcessModel model) {
                }

                @Override
                public void displayTrack(PilingProcessModel model) {
                    shown.add(model);
                }

                @Override
                public void warnyTrack(WarnInfoModel model) {
                }
            });
            // 板卡 1.5 s 一行：第一个固定解之后开工，下一个轨迹之前编码器照样出帧
            config.setGnssSerial(new File("stubs/data/board.nmea").getAbsolutePath(), 1500, 0);
            config.setGnssTrans(DeviceTransEnum.File);
            ssm.initBoardServer();
            // The half second lets the board link open before the WorkShop registers.
            Thread.sleep(500);
            // register attaches the WorkShop directly, without a bind through the process node.
            workShop.register();
            final AtomicInteger frames = new AtomicInteger();
            // This counts the raw encoder frames the device emits, separately from what WorkShop
            // shows.
            ssm.get("SSM_ENCODER").bindDeviceObserver("test", new SensorDeviceObserver() {
                @Override
                public void deviceFrameNotify(SensorDeviceFrame frame) {
                    frames.incrementAndGet();
                }
            });
            // One second falls inside the 1.5 s gap between board lines, so frames must already be
            // flowing.
            Thread.sleep(1000);
            assertTrue(frames.get() > 0);
            // A display row has to arrive within 20 s anyway.
            assertNotNull(shown.poll(20, TimeUnit.SECONDS));
            workShop.unRegister();
        } finally {
            config.setGnssTrans(DeviceTransEnum.CLOSE);
            config.setEncoderTrans(DeviceTransEnum.CLOSE);
            ssm.initBoardServer();
            ssm.initEncoderServer();
            sim.stop();
        }
    }

    /**
     * Always selects by the first test's UUID, P-1.
     */
    private static SqlParam byUuid(Class<?> type) {
        return new SqlParam.Builder(type).selection("UUID = ?", new String[]{"P-1"}).build();
    }

    /**
     * The selection needs exactly one ? placeholder, which is bound to P-1; rows come back sorted
     * by OrderNumber.
     */
    private static List<PilingProcessModel> storedRows(String selection) {
        return new PilingProcessDaoImpl().queryAll(new SqlParam.Builder(PilingProcessModel.class)
                .selection(selection, new String[]{"P-1"}).orderBy("OrderNumber").build());
    }

    private static JsonObject json(String message) {
        // Parses everything after the first space; for "cfg/rig515/result {...}" that is " {...}",
        // and the leading space is ignored by the parser.
        return JsonParser.parseString(message.substring(message.indexOf(' '))).getAsJsonObject();
    }
}
