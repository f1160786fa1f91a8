/*
 * Boots the launcher activity under Robolectric against local device simulators, a platform HTTP
 * server and an MQTT broker, then draws its window into PNG files. The run method starts those
 * servers first, writes every transport setting into ConfigUtil, and only then calls the SsmNode
 * init methods, so each server is built after its transport is chosen. The zone and its piles are
 * inserted and the working zone saved before the activity is built, so the main screen has data to
 * load. Time passes through the run helper, which sleeps and idles the main looper in step, and
 * shot renders the decor view.
 */
package com.fenrania.cfg_lot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenrania.cfg_lot.ui.activity.MainActivity;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.mqtt.Broker;
import stubs.platform.PlatformServer;
import stubs.sim.DeviceSimulator;

/**
 * The start: the launcher under Robolectric through the real BaseApp, with the stand-ins in this process on the
 * ports the settings give them (sensors 10001-10005, platform 8080, MQTT 1883) and the GNSS board replaying
 * stubs/data/board.nmea. A working zone with 12 piles around the board's position is stored first.
 * Runs 10 s, picks pile 2-2 and writes target/main-screen.png (1280x800); then starts piling and after 20 s writes
 * target/main-screen-working.png.
 * {@code mvn -B -q -o test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        DeviceSimulator sim = new DeviceSimulator();
        // Ports follow the order of DeviceSimulator.DEVICES: the first device listens on 10001,
        // the second on 10002, and so on.
        for (int i = 0; i < DeviceSimulator.DEVICES.length; i++) {
            sim.start(DeviceSimulator.DEVICES[i], 10001 + i);
        }
        PlatformServer platform = PlatformServer.start(8080, "stubs/data/platform.json");
        io.moquette.broker.Server broker = Broker.start(1883);

        ConfigUtil config = ConfigUtil.getInstance();
        // The absolute path keeps the replay file reachable whatever directory the reader resolves
        // paths against.
        config.setGnssSerial(new File("stubs/data/board.nmea").getAbsolutePath(), 500, 0);
        config.setGnssTrans(DeviceTransEnum.File);
        config.setEncoderTrans(DeviceTransEnum.TCP);
        // Only these four sensor keys go through setSensorTrans; the encoder and the board have
        // their own setters above.
        for (String s : new String[]{"Inclination", "Electric", "Hall", "DragPump"}) {
            config.setSensorTrans(s, DeviceTransEnum.TCP);
        }
        config.setUploadTrans(DeviceTransEnum.HTTP);
        config.setIotProductId("cfg");
        config.setIotDeviceName("rig515");
        config.setIotDevicePsk("psk515");
        config.setIotTrans(DeviceTransEnum.MQTT);
        // Every init call comes after all the setters, so no server is built before its transport
        // is set.
        SsmNode ssm = CanBus.Instance().getSsm();
        ssm.initBoardServer();
        ssm.initEncoderServer();
        ssm.initInclinationServer();
        ssm.initElectricServer();
        ssm.initHallServer();
        ssm.initDragPumpServer();
        ssm.initUploadServer();
        ssm.initIotServer();

        // 工作桩区：3 排 4 列，间距 1.8 m，在板卡回放位置附近
        PilingZoneModel zone = new PilingZoneModel();
        zone.setSiteIntervalId("5001");
        zone.setPilingZoneName("1#桩区");
        // The zone row and every pile share site interval "5001" and zone name "1#桩区", the same
        // values SysOperator saves below.
        DbComponent.getDatabase().insert("PilingZoneModel", null, zone.getContentValues());
        for (int row = 1; row <= 3; row++) {
            for (int seq = 1; seq <= 4; seq++) {
                PilePointModel pile = new PilePointModel();
                pile.setUUID("P" + row + "-" + seq);
                pile.setPileName(row + "-" + seq);
                pile.setRow(row);
                pile.setSequence(seq);
                pile.setSiteIntervalId("5001");
                pile.setPilingZoneName("1#桩区");
                // Row steps design X and sequence steps design Y by 1.8 m each; for example pile
                // 2-3 sits at X 3375579.1, Y 528800.6.
                pile.setDesignX(3375577.3 + 1.8 * (row - 1));
                pile.setDesignY(528797.0 + 1.8 * (seq - 1));
                pile.setDesignH(11.5f);
                pile.setDesignLength(12);
                pile.setPileDiameter(500);
                DbComponent.getDatabase().insert("PilePointModel", null, pile.getContentValues());
            }
        }
        SysOperator.setSiteIntervalId("5001");
        SysOperator.setSectName("1#桩区");
        SysOperator.saveConfig();

        // An explicit MAIN/LAUNCHER intent naming MainActivity, the intent a home screen would
        // send.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.fenrania.cfg_lot", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        run(10);
        // 选 2-2 桩（地图点选同一回调），截引导页；再开始打桩，截数据页
        activity.selected(CanBus.Instance().getTrack().getComponent().getDataSource().getPilesInZone().get(5));
        run(10);
        shot(activity, "target/main-screen.png");
        // The start button on the guide page begins piling; the 20 s that follow fill the data
        // page before the second shot.
        activity.findViewById(R.id.btn_startpiling_guide).performClick();
        run(20);
        shot(activity, "target/main-screen-working.png");
        sim.stop();
        platform.stop();
        broker.stopServer();
    }

    /** 主线程按真实时间走 seconds 秒 */
    private static void run(int seconds) throws InterruptedException {
        // Each 100 ms step sleeps in real time so background threads progress, then advances the
        // paused main looper by the same 100 ms so delayed messages fire; 10 s gives 100 steps.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void shot(MainActivity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out explicitly at 1280x800, so the drawn bitmap matches the view's
        // size whatever layout pass ran before.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bmp = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
