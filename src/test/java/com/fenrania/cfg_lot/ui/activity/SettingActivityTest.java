/*
 * Runs the settings activity under Robolectric and drives its menu list and the device page's
 * tabs. Each test fills fields and spinners, presses save or fetch buttons, then checks toasts,
 * the values held by ConfigUtil, and device states reported by the bus's SsmNode. Local servers
 * are started on free ports: NTRIP caster, HTTP platform, MQTT broker, device simulator and plain
 * sockets. Devices connect on other threads, so await() polls the condition and drains the main
 * looper between checks. ConfigUtil and the SsmNode are shared by every test, so tearDown closes
 * each link and re-initialises its server before stopping whatever local servers a test started.
 */
package com.fenrania.cfg_lot.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.entry.FileItem;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.DeviceSettingFragment;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.AppEnvironment;
import com.tj.cn.commonutils.vo.DeviceActiveEnum;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.angmarch.views.NiceSpinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.moquette.broker.Server;
import stubs.caster.NtripCaster;
import stubs.mqtt.Broker;
import stubs.platform.PlatformServer;
import stubs.sim.DeviceSimulator;

/**
 * The settings screen as the user drives it: each device page saves its link and the device comes up on its
 * stand-in; the terminal talks to the simulated encoder; a local file is shared and fetched back by code.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The same bus node and config singleton are used by the activity under test, so changes made
     * here are the ones the pages see.
     */
    private final SsmNode ssm = CanBus.Instance().getSsm();
    private final ConfigUtil config = ConfigUtil.getInstance();
    private SettingActivity activity;
    private NtripCaster caster;
    private PlatformServer platform;
    private Server broker;
    private DeviceSimulator sim;

    @Before
    public void setUp() {
        // BaseApp (the manifest's application) has opened the database and the bus
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Each link is set to CLOSE and then re-initialised, so devices opened by a test drop
        // their connections before the local servers below are stopped. The SDK mount is cleared
        // as well, because some tests save or preset one.
        config.setGnssTrans(DeviceTransEnum.CLOSE);
        config.setDiffTrans(DeviceTransEnum.CLOSE);
        config.setSixentsTrans(DeviceTransEnum.CLOSE);
        config.setCanTrans(DeviceTransEnum.CLOSE);
        config.setUploadTrans(DeviceTransEnum.CLOSE);
        config.setIotTrans(DeviceTransEnum.CLOSE);
        config.setSixentsMount("");
        config.setEncoderTrans(DeviceTransEnum.CLOSE);
        ssm.initBoardServer();
        ssm.initCrosServer();
        ssm.initSdkCorsServer();
        ssm.initCanInitServer();
        ssm.initUploadServer();
        ssm.initIotServer();
        ssm.initEncoderServer();
        // Each test starts only the servers it needs, so a null field means nothing to stop.
        if (caster != null) caster.stop();
        if (platform != null) platform.stop();
        if (broker != null) broker.stopServer();
        if (sim != null) sim.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s, running the UI messages meanwhile. */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        // The loop idles before each check, so UI callbacks posted from connection threads run
        // first. After 10 s the assertion fails with the given label.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.call()) return;
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private boolean state(String deviceKey, DeviceStateEnum type) {
        SensorDevice device = ssm.reqDevice(deviceKey);
        // A missing device or a missing state counts as false. The comparison uses the numeric
        // type, not the enum object.
        return device != null && device.getState() != null && device.getState().getType() == type.getType();
    }

    private View menu(int position) {
        ((ListView) activity.findViewById(R.id.lv_setting)).performItemClick(null, position, position);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_setting_content).getView();
    }

    /** Shows tab i of the device page and returns that tab's view. */
    private View deviceTab(int i) {
        menu(0);
        Fragment device = activity.getSupportFragmentManager().findFragmentById(R.id.fl_setting_content);
        // The asserted DeviceSettingFragment shows that menu row 0 opened the device page before
        // its pager is used.
        assertTrue(device instanceof DeviceSettingFragment);
        ((ViewPager) device.getView().findViewById(R.id.sensor_item_vp)).setCurrentItem(i, false);
        idle();
        // This tag has the form FragmentPagerAdapter gives its child fragments: pager id and
        // position.
        return device.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.sensor_item_vp + ":" + i).getView();
    }

    private static void fill(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static void select(View page, int id, int index) {
        ((NiceSpinner) page.findViewById(id)).setSelectedIndex(index);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int freePort() throws Exception {
        // The port is only reserved and then released, so a server started later can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void boardNtripAndCanPagesSaveAndConnect() throws Exception {
        ListView list = activity.findViewById(R.id.lv_setting);
        // The menu has exactly six entries, with these labels in order. The coordinate page has
        // seven tabs and the sensor page has five.
        assertEquals(6, list.getAdapter().getCount());
        String[] labels = {"设备设置", "作业模式", "坐标设置", "传感器设置", "超级终端", "设备转换"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], list.getAdapter().getItem(i));
        }
        assertEquals(7, ((ViewPager) menu(2).findViewById(R.id.coordinate_item_vp)).getAdapter().getCount());
        assertEquals(5, ((ViewPager) menu(3).findViewById(R.id.sensor_item_vp)).getAdapter().getCount());

        // 板卡：文件方式，文件由选择器返回；天线高为空时拒绝保存
        View board = deviceTab(0);
        select(board, R.id.board_device_type, DeviceTransEnum.File.getType());
        board.findViewById(R.id.btn_open_file).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File nmea = new File("stubs/data/board.nmea").getAbsoluteFile();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(nmea)));
        assertEquals(nmea.getPath(), text(board, R.id.board_device_file_address));
        fill(board, R.id.board_device_interval, "100");
        // With the antenna height empty, the save is refused with a toast and the GNSS link stays
        // CLOSE.
        fill(board, R.id.board_gnss_antenna, "");
        board.findViewById(R.id.btn_save_board_device).performClick();
        assertEquals("请填写天线高", ShadowToast.getTextOfLatestToast());
        assertEquals(DeviceTransEnum.CLOSE, config.getGnssTrans());
        fill(board, R.id.board_gnss_antenna, "1.8");
        board.findViewById(R.id.btn_save_board_device).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(DeviceTransEnum.File, config.getGnssTrans());
        assertEquals(1.8f, config.getAntemmaHeight(), 0);
        // Once saved, the board replays the file every 100 ms and reports RECV.
        await("BOARD RECV", () -> state("BOARD", DeviceStateEnum.RECV));

        // 差分：从播发器取挂载点，保存后收到差分数据
        caster = new NtripCaster(new File("stubs/data/caster.properties"));
        int port = caster.start(0);
        // User and password are filled only after the mount-point tap, and the fetch is still
        // expected to report success.
        View diff = fetch(1, String.valueOf(port));
        fill(diff, R.id.diff_device_user, "cfg");
        fill(diff, R.id.diff_device_pwd, "cfg123");
        await("mount points", () -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(caster.mounts.get(0), text(diff, R.id.sdk_device_mount_point));
        // The NTRIP tab's mount spinner shares the SDK tab's id. Choosing by the caster's list
        // index assumes the spinner keeps the source table order.
        select(diff, R.id.sdk_device_mount_point, caster.mounts.indexOf("RTCM32_GNSS"));
        diff.findViewById(R.id.btn_save_diff_device).performClick();
        assertEquals("RTCM32_GNSS", config.getDiffParam().getMountpoint());
        await("NTRIP RECV", () -> state("NTRIP", DeviceStateEnum.RECV));

        // CAN 口
        View can = deviceTab(3);
        select(can, R.id.can_device_connect_type, DeviceTransEnum.CAN.getType());
        // Serial index 1 is stored as "can1", and baud index 0 as 250000. The bus then reports
        // CAN0_INIT as OPEN.
        select(can, R.id.can_device_serial, 1);
        select(can, R.id.can_device_baudreate, 0);
        can.findViewById(R.id.btn_save_can_device).performClick();
        assertEquals("can1", config.getCanSerial().getDevice());
        assertEquals(250000, config.getCanSerial().getBaudrate());
        await("CAN OPEN", () -> state("CAN0_INIT", DeviceStateEnum.OPEN));
    }

    @Test
    public void boardFileFromDocumentPickerIsReplayed() throws Exception {
        View board = deviceTab(0);
        select(board, R.id.board_device_type, DeviceTransEnum.File.getType());
        board.findViewById(R.id.btn_open_file).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        byte[] nmea = Files.readAllBytes(new File("stubs/data/board.nmea").toPath());
        Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aboard.nmea");
        // The content URI has no file behind it. Only the registered stream gives its bytes, and
        // the page is expected to copy them to a local file, whose path appears in the field.
        shadowOf(activity.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(nmea));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(doc));
        // Equal bytes show the whole document was copied, not just a prefix.
        assertArrayEquals(nmea, Files.readAllBytes(new File(text(board, R.id.board_device_file_address)).toPath()));
        fill(board, R.id.board_device_interval, "100");
        fill(board, R.id.board_gnss_antenna, "1.8");
        board.findViewById(R.id.btn_save_board_device).performClick();
        await("BOARD RECV", () -> state("BOARD", DeviceStateEnum.RECV));
    }

    @Test
    public void sdkPageFetchesMountsAndCorrectionsReachBoard() throws Exception {
        // 板卡连到测试的 TCP 服务上，测试读板卡收到的字节
        try (ServerSocket boardServer = new ServerSocket(0)) {
            // The board connects as a TCP client to this test's socket. accept() blocks until it
            // does, and the 10 s read timeout makes readFully fail rather than hang.
            config.setGnssSerial("127.0.0.1", boardServer.getLocalPort(), 0);
            config.setGnssTrans(DeviceTransEnum.TCP);
            ssm.initBoardServer();
            Socket board = boardServer.accept();
            board.setSoTimeout(10000);

            caster = new NtripCaster(new File("stubs/data/caster.properties"));
            int port = caster.start(0);
            View sdk = deviceTab(6);
            select(sdk, R.id.sdk_device_connect_type, DeviceTransEnum.SDK.getType());
            fill(sdk, R.id.sdk_device_address, "127.0.0.1");
            fill(sdk, R.id.sdk_device_port, String.valueOf(port));
            fill(sdk, R.id.sdk_device_ak, "sdk_ak");
            fill(sdk, R.id.sdk_device_as, "sdk_as");
            fill(sdk, R.id.sdk_device_mode, "1005");
            fill(sdk, R.id.sdk_device_sn, "SN0001");
            // Saving the SDK tab before any mount point is fetched is refused with a toast.
            sdk.findViewById(R.id.btn_save_sdk_device).performClick();
            assertEquals("请选择挂载点", ShadowToast.getTextOfLatestToast());
            sdk.findViewById(R.id.btn_get_mount_point).performClick();
            await("mount points", () -> "获取成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(caster.mounts.get(0), text(sdk, R.id.sdk_device_mount_point));
            select(sdk, R.id.sdk_device_mount_point, caster.mounts.indexOf("RTCM33_GRCE"));
            sdk.findViewById(R.id.btn_save_sdk_device).performClick();
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            assertEquals("RTCM33_GRCE", config.getSixentsMount());

            // After the save, the board must receive exactly the caster's correction bytes.
            // readFully waits for all expected.length of them.
            byte[] expected = caster.getCorrections();
            byte[] got = new byte[expected.length];
            new DataInputStream(board.getInputStream()).readFully(got);
            assertArrayEquals(expected, got);
        }
    }

    /** Points the NTRIP tab (1) or the SDK tab (6) at 127.0.0.1:port and taps its mount-point button. */
    private View fetch(int tab, String port) {
        View page = deviceTab(tab);
        // Tab 6 uses the SDK field ids and the SDK type, and every other tab uses the NTRIP ids
        // with TCP. The port is a string, so a value beyond int range can be entered.
        boolean sdk = tab == 6;
        select(page, sdk ? R.id.sdk_device_connect_type : R.id.diff_device_connect_type,
                (sdk ? DeviceTransEnum.SDK : DeviceTransEnum.TCP).getType());
        fill(page, sdk ? R.id.sdk_device_address : R.id.diff_device_ip_address, "127.0.0.1");
        fill(page, sdk ? R.id.sdk_device_port : R.id.diff_device_ip_port, port);
        page.findViewById(R.id.btn_get_mount_point).performClick();
        return page;
    }

    /** Reads the request the page sent, up to the end of the stream: times out if the page keeps it open. */
    private static void assertClosed(Socket s) throws Exception {
        // Reads until end of stream, which means the page closed its side. If the connection is
        // still open after 5 s, the read times out and the test fails.
        s.setSoTimeout(5000);
        InputStream in = s.getInputStream();
        while (in.read() >= 0) {
        }
        s.close();
    }

    @Test
    public void mountPointsFromASourceTableSplitOverReads() throws Exception {
        // 60 个挂载点的源列表长于一次读到的 4096 字节
        StringBuilder mounts = new StringBuilder("M0");
        for (int i = 1; i < 60; i++) mounts.append(",M").append(i);
        // The generated table lists M0 to M59, with 60 mount points.
        File conf = new File("target/caster-large.properties");
        Files.write(conf.toPath(), ("mounts=" + mounts + "\ncorrections=../stubs/data/corrections.bin\n").getBytes(StandardCharsets.US_ASCII));
        caster = new NtripCaster(conf);
        String port = String.valueOf(caster.start(0));
        for (int tab : new int[]{1, 6}) {
            View page = fetch(tab, port);
            // Index 59 is selected again on every poll. Only once the whole table is parsed does
            // that index exist and show M59.
            await("last mount point", () -> {
                select(page, R.id.sdk_device_mount_point, 59);
                return "M59".equals(text(page, R.id.sdk_device_mount_point));
            });
        }
    }

    @Test
    public void mountPointFetchStoppedOnSecondTapAndWhenThePageGoes() throws Exception {
        // 不应答的服务：取挂载点的连接一直开着，直到页面停掉它
        try (ServerSocket silent = new ServerSocket(0)) {
            for (int tab : new int[]{1, 6}) {
                View page = fetch(tab, String.valueOf(silent.getLocalPort()));
                // The first tap's connection is accepted. A second tap must close it and open a
                // new one, and switching to menu 2 must close that one too.
                Socket first = silent.accept();
                page.findViewById(R.id.btn_get_mount_point).performClick();
                assertClosed(first);
                Socket second = silent.accept();
                menu(2);
                assertClosed(second);
            }
        }
        // 接收队列已满，连接挂在 connect 上时离开差分页：连接失败不再使程序崩溃
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        InetAddress local = InetAddress.getLoopbackAddress();
        // With a backlog of 1, the two extra client sockets fill the accept queue, so the page's
        // connect does not complete before the page is left.
        try (ServerSocket full = new ServerSocket(0, 1, local);
             Socket a = new Socket(local, full.getLocalPort()); Socket b = new Socket(local, full.getLocalPort())) {
            fetch(1, String.valueOf(full.getLocalPort()));
            menu(2);
            // The wait ends on either outcome. The assertNull then requires the failure toast, not
            // an uncaught exception on the fetch thread.
            await("fetch failed", () -> crash[0] != null || "获取失败".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(crash[0]);
        } finally {
            // The catch-all handler is removed so later tests see uncaught exceptions normally.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void numbersBeyondAnIntAreRefusedWithAMessage() {
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it cannot be parsed as an
        // int.
        String big = "99999999999", refused = "请输入有效的数字";
        View diff = fetch(1, big);
        // The refusal comes straight from the tap, with no idle in between.
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        fill(diff, R.id.diff_device_user, "cfg");
        fill(diff, R.id.diff_device_pwd, "cfg123");
        // Clearing the toasts first means the next assertion can only pass on a toast raised by
        // this save.
        ShadowToast.reset();
        diff.findViewById(R.id.btn_save_diff_device).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());

        // A saved mount point gets the SDK save past its mount check, so it reaches number
        // parsing.
        config.setSixentsMount("RTCM32_GNSS");
        View sdk = fetch(6, big);
        fill(sdk, R.id.sdk_device_ak, "ak_unsaved");
        fill(sdk, R.id.sdk_device_as, "sdk_as");
        fill(sdk, R.id.sdk_device_sn, "SN0001");
        ShadowToast.reset();
        sdk.findViewById(R.id.btn_save_sdk_device).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        fill(sdk, R.id.sdk_device_port, "2101");
        // With the port now valid, the oversized mode field alone must block the save. The
        // unchanged access key shows nothing was stored.
        fill(sdk, R.id.sdk_device_mode, big);
        ShadowToast.reset();
        sdk.findViewById(R.id.btn_save_sdk_device).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertNotEquals("ak_unsaved", config.getSixentsAk());

        View iot = deviceTab(5);
        select(iot, R.id.iot_device_connect_type, DeviceTransEnum.MQTT.getType());
        fill(iot, R.id.iot_device_ip_port, big);
        fill(iot, R.id.iot_device_product, "cfg");
        fill(iot, R.id.iot_device_equipment, "rig18");
        fill(iot, R.id.iot_device_key, "psk18");
        ShadowToast.reset();
        iot.findViewById(R.id.btn_save_iot_device).performClick();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadAndIotLinksThenFileSharedAndFetchedByCode() throws Exception {
        platform = PlatformServer.start(0, "stubs/data/platform.json");
        View upload = deviceTab(4);
        select(upload, R.id.upload_device_connect_type, DeviceTransEnum.HTTP.getType());
        fill(upload, R.id.upload_device_address, "127.0.0.1");
        fill(upload, R.id.upload_device_port, String.valueOf(platform.getPort()));
        upload.findViewById(R.id.btn_save_upload_device).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The upload link keeps its port in the serial config's baudrate field.
        assertEquals(platform.getPort(), config.getUploadSerial().getBaudrate());

        int mqtt = freePort();
        broker = Broker.start(mqtt);
        View iot = deviceTab(5);
        select(iot, R.id.iot_device_connect_type, DeviceTransEnum.MQTT.getType());
        fill(iot, R.id.iot_device_address, "127.0.0.1");
        fill(iot, R.id.iot_device_ip_port, String.valueOf(mqtt));
        fill(iot, R.id.iot_device_product, "cfg");
        fill(iot, R.id.iot_device_equipment, "rig18");
        fill(iot, R.id.iot_device_key, "psk18");
        iot.findViewById(R.id.btn_save_iot_device).performClick();
        assertEquals("rig18", config.getIotDeviceName());
        // SSM_IOT reaching CONNECT shows the saved MQTT settings reached the local broker.
        await("IOT CONNECT", () -> state("SSM_IOT", DeviceStateEnum.CONNECT));

        // 本地文件（LOG 目录不列出）上传得分享码，再按分享码取回列表
        File dir = new File(AppEnvironment.getDefaultPath());
        new File(dir, "LOG").mkdirs();
        Files.write(new File(dir, "LOG/app.log").toPath(), "log".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "piles.csv").toPath(), "1-1,10,20".getBytes(StandardCharsets.UTF_8));
        View share = menu(5);
        RecyclerView local = share.findViewById(R.id.recyclerLocalFiles);
        // The LOG folder and its file are not listed, so the single item is piles.csv. This
        // assumes the default path holds no other files.
        assertEquals(1, local.getAdapter().getItemCount());
        share.findViewById(R.id.btnUpload).performClick();
        // The upload fills a six-character share code on the left. The local row is then marked as
        // uploaded.
        await("share code", () -> text(share, R.id.etInputLeft).length() == 6);
        TextView status = local.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_file_local_status);
        assertEquals("已上传", status.getText().toString());

        // The share code is copied into the right field to fetch the remote list.
        fill(share, R.id.etInputRight, text(share, R.id.etInputLeft));
        share.findViewById(R.id.btnLoad).performClick();
        RecyclerView remote = share.findViewById(R.id.recyclerRemoteFiles);
        await("remote files", () -> remote.getAdapter().getItemCount() == 1);
        // An extra idle binds the new row, so its view holder exists.
        idle();
        TextView name = remote.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_file_remote_name);
        assertEquals("piles.csv", name.getText().toString());
    }

    @Test
    public void sharePageWithoutLinkListsFilesOnceAndLeavingDuringUploadDoesNotCrash() throws Exception {
        File dir = new File(AppEnvironment.getDefaultPath());
        dir.mkdirs();
        Files.write(new File(dir, "piles.csv").toPath(), "1-1,10,20".getBytes(StandardCharsets.UTF_8));
        View share = menu(5);
        // The count taken before the link exists is compared after the page is reopened with a
        // link, and the list must not grow.
        int files = ((RecyclerView) share.findViewById(R.id.recyclerLocalFiles)).getAdapter().getItemCount();
        // 上传链路未设置
        share.findViewById(R.id.btnUpload).performClick();
        share.findViewById(R.id.btnLoad).performClick();
        // Without an upload link, the load is refused with this toast.
        assertEquals("驱动未连接", ShadowToast.getTextOfLatestToast());

        platform = PlatformServer.start(0, "stubs/data/platform.json");
        config.setUploadSerial("127.0.0.1", platform.getPort());
        config.setUploadTrans(DeviceTransEnum.HTTP);
        ssm.initUploadServer();
        menu(0);
        share = menu(5);
        assertEquals(files, ((RecyclerView) share.findViewById(R.id.recyclerLocalFiles)).getAdapter().getItemCount());

        // 上传中离开页面，回调不得让上传线程崩溃
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The current handler is saved and restored in finally, so only crashes from this block
        // are collected.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            share.findViewById(R.id.btnUpload).performClick();
            menu(0);
            // Up to 100 rounds of 20 ms keep idling while the upload finishes after the page is
            // gone. The loop stops early on the first crash.
            for (int i = 0; i < 100 && crashes.isEmpty(); i++) {
                idle();
                Thread.sleep(20);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing the list's text puts any crash into the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void terminalRefusesHexWithoutPairsAndEmptiesCommandList() throws Exception {
        config.setGnssSerial(new File("stubs/data/board.nmea").getAbsolutePath(), 100, 0);
        config.setGnssTrans(DeviceTransEnum.File);
        ssm.initBoardServer();
        // The encoder connects to a socket that never replies, so only the send echo is checked
        // here.
        try (ServerSocket quiet = new ServerSocket(0)) {
            config.setEncoderSerial("127.0.0.1", quiet.getLocalPort(), 0);
            config.setEncoderActive(DeviceActiveEnum.ACTIVE.getIndex());
            config.setEncoderTrans(DeviceTransEnum.TCP);
            ssm.initEncoderServer();
            View terminal = menu(4);
            NiceSpinner devices = terminal.findViewById(R.id.ns_devices_terminal);
            await("devices", () -> devices.getText().length() > 0);
            // The spinner order is not fixed, so the encoder index is found from the shown text.
            // This assumes exactly two devices.
            int encoder = "编码器".equals(devices.getText().toString()) ? 0 : 1;
            // 从有命令的编码器换到没有命令的板卡，隐藏的列表在触摸模式变化时仍要重排
            select(terminal, R.id.ns_devices_terminal, encoder);
            ListView cmds = terminal.findViewById(R.id.lv_cmd_terminal);
            // The command list is laid out while the encoder's commands fill it, so that switching
            // to the board leaves stale rows to clear.
            cmds.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            cmds.layout(0, 0, 400, 400);
            select(terminal, R.id.ns_devices_terminal, 1 - encoder);
            cmds.onTouchModeChanged(true);
            assertEquals(0, cmds.getChildCount());

            select(terminal, R.id.ns_devices_terminal, encoder);
            terminal.findViewById(R.id.btn_open_terminal).performClick();
            terminal.findViewById(R.id.rb_hex_terminal).performClick();
            // "GG" is not hex, so it is refused with a toast. "0103" is accepted and echoed in
            // spaced pairs, ending with CRLF.
            fill(terminal, R.id.et_cmd_terminal, "GG");
            terminal.findViewById(R.id.btn_send_terminal).performClick();
            idle();
            assertEquals("十六进制指令有误", ShadowToast.getTextOfLatestToast());
            fill(terminal, R.id.et_cmd_terminal, "0103");
            terminal.findViewById(R.id.btn_send_terminal).performClick();
            idle();
            assertTrue(text(terminal, R.id.tv_content_terminal).endsWith("\n01 03\r\n"));
        }
    }

    @Test
    public void terminalSendsHexWithCrcToEncoderAndShowsReply() throws Exception {
        // 编码器只应答查询，终端收到的即是本命令的应答
        sim = new DeviceSimulator();
        sim.passive.add("ENCODER");
        // Port 0 makes the simulator choose a free port, which start() returns.
        int port = sim.start("ENCODER", 0);
        config.setEncoderSerial("127.0.0.1", port, 0);
        config.setEncoderAddress("1");
        config.setEncoderActive(DeviceActiveEnum.ACTIVE.getIndex());
        config.setEncoderTrans(DeviceTransEnum.TCP);
        ssm.initEncoderServer();

        View terminal = menu(4);
        NiceSpinner devices = terminal.findViewById(R.id.ns_devices_terminal);
        await("devices", () -> devices.getText().length() > 0);
        int index = -1;
        // The loop condition stops at the first index showing the encoder, trying at most 20
        // indexes.
        for (int i = 0; index < 0 && i < 20; i++) {
            select(terminal, R.id.ns_devices_terminal, i);
            if ("编码器".equals(devices.getText().toString())) index = i;
        }
        // The encoder offers three commands in the list.
        assertEquals(3, ((ListView) terminal.findViewById(R.id.lv_cmd_terminal)).getAdapter().getCount());

        terminal.findViewById(R.id.btn_open_terminal).performClick();
        // Opening the terminal shows the open-switch icon.
        assertEquals(View.VISIBLE, terminal.findViewById(R.id.iv_switch_open_sensor).getVisibility());
        terminal.findViewById(R.id.rb_hex_terminal).performClick();
        // With hex and CRC selected, the sent line shows two CRC bytes after the command. Hex
        // receive shows the reply as spaced hex pairs.
        terminal.findViewById(R.id.rb_crc_terminal).performClick();
        terminal.findViewById(R.id.rb_recvhex_terminal).performClick();
        fill(terminal, R.id.et_cmd_terminal, "01 03 00 00 00 02");
        terminal.findViewById(R.id.btn_send_terminal).performClick();
        idle();
        assertTrue(text(terminal, R.id.tv_content_terminal).contains("01 03 00 00 00 02 C4 0B"));
        await("reply", () -> text(terminal, R.id.tv_content_terminal).contains("01 03 04 00 00 00 00 FA 33"));
    }

    @Test
    public void workModeSwitchesSavedAndReadBackAfterReload() throws Exception {
        // The three flags are preset so the page starts with auto piling off and auto download on.
        // Each click below flips one flag.
        config.setAutoStrategy(false);
        config.setAutoDownload("true");
        config.setAutoCamera(false);
        View mode = menu(1);
        assertEquals(View.VISIBLE, mode.findViewById(R.id.iv_switch_close_gnss_autopiling).getVisibility());
        assertEquals(View.VISIBLE, mode.findViewById(R.id.iv_switch_open_gnss_autodownload).getVisibility());
        mode.findViewById(R.id.rl_switch_gnss_autopiling).performClick();
        mode.findViewById(R.id.rl_switch_gnss_autodownload).performClick();
        mode.findViewById(R.id.rl_switch_gnss_camera).performClick();
        mode.findViewById(R.id.btn_save_gnss).performClick();
        idle();
        // The save shows a confirmation dialog under the DialogTip tag.
        DialogFragment tip = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogTip");

        // 确认后保存并退出程序，测试拦下退出
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exit status is put into the message, so the test can check that exit(0) was
                // requested.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tip.getDialog().findViewById(R.id.btn_confirm_tipDialog).performClick();
            // Reaching this line means confirming did not call System.exit.
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The security manager is removed in finally even when the assertion fails.
            System.setSecurityManager(null);
        }
        // The activity is finishing, which shows it was finished before the exit call.
        assertTrue(activity.isFinishing());

        // Reloading from storage shows the three flipped flags were written out, not just held in
        // memory.
        config.config.load();
        assertTrue(config.getAutoStrategy());
        assertEquals("false", config.getAutoDownload());
        assertTrue(config.getAutoCamera());
    }
}
