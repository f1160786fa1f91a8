/*
 * Runs the encoder and inclination device pages against a local DeviceSimulator or a silent
 * socket. TCP settings are saved through the UI, and the test watches the shared SsmNode bring the
 * device up. It checks validation toasts, the persisted ConfigUtil values and the drawable of the
 * connection dot, which follows the device state. setUp resets the database and config under a
 * temporary folder. tearDown closes both transports, rebuilds both servers and stops the
 * simulator, so no connection leaks into the next test.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.dialog.RightSlideDialogDataFragment;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.inclination.InclinationServer;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.vo.DeviceActiveEnum;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.angmarch.views.NiceSpinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.net.ServerSocket;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.sim.DeviceSimulator;

/**
 * The encoder page and a sensor page hosted in an activity, saving a TCP connection to the device simulator.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorDevicePagesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DeviceSimulator sim = new DeviceSimulator();
    /**
     * ssm is the process-wide node from CanBus, so devices started by one test stay alive unless
     * tearDown closes them.
     */
    private final SsmNode ssm = CanBus.Instance().getSsm();
    private ConfigUtil config;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private View page;

    @Before
    public void setUp() {
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        config = ConfigUtil.getInstance();
        config.config.load();
        ToastUtil.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        BaseApp.activity = activity;
        sim.periodMs = 100;
    }

    @After
    public void tearDown() {
        config.setEncoderTrans(DeviceTransEnum.CLOSE);
        config.setSensorTrans("Inclination", DeviceTransEnum.CLOSE);
        // The servers are rebuilt after the transports are set to CLOSE, so the closed setting
        // takes effect before the next test.
        ssm.initEncoderServer();
        ssm.initInclinationServer();
        sim.stop();
    }

    private void host(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        page = fragment.getView();
    }

    private void fill(int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private void click(int id) {
        page.findViewById(id).performClick();
    }

    /** Waits until the device reports data, running the UI messages meanwhile. */
    private void awaitRecv(String deviceKey) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s. Idling on each round lets posted state
        // updates reach the page, and one more idle after RECV applies the last of them.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SensorDevice device = ssm.reqDevice(deviceKey);
            if (device != null && device.getState() != null && device.getState().getType() == DeviceStateEnum.RECV.getType()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(deviceKey + " never received data");
    }

    private int dot(int id) {
        // Returns the drawable resource id the state dot's background was created from, such as
        // the green or red point.
        return shadowOf(page.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void encoderPageSavesTcpAndConnects() throws Exception {
        // Port 0 lets the simulator pick a free port, which it returns.
        int port = sim.start("ENCODER", 0);
        host(new EncoderDeviceFragment());
        ((NiceSpinner) page.findViewById(R.id.encoder_device_connect_type)).setSelectedIndex(DeviceTransEnum.TCP.getType());
        assertEquals(View.VISIBLE, page.findViewById(R.id.encoder_device_tcp_port).getVisibility());
        fill(R.id.encoder_device_tcp_address, "127.0.0.1");
        fill(R.id.encoder_device_tcp_port, "");
        fill(R.id.encoder_device_address, "1");
        click(R.id.btn_save_encoder_device);
        assertEquals("请输入波特率/端口", ShadowToast.getTextOfLatestToast());
        assertEquals(DeviceTransEnum.CLOSE, config.getEncoderTrans());
        assertNull(ssm.reqDevice("ENCODER"));

        fill(R.id.encoder_device_tcp_port, String.valueOf(port));
        click(R.id.btn_save_encoder_device);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(DeviceTransEnum.TCP, config.getEncoderTrans());
        // For TCP, the address is stored as the serial device and the port in the baud rate slot.
        assertEquals("127.0.0.1", config.getEncoderSerial().getDevice());
        assertEquals(port, config.getEncoderSerial().getBaudrate());
        awaitRecv("ENCODER");
        assertEquals(R.drawable.device_connect_state_green_point_bg, dot(R.id.encoder_device_connect_state));
    }

    @Test
    public void encoderDotFollowsStateAfterReturnAndNotAfterRemoval() throws Exception {
        // 设备连到一个不发数据的端口，状态只在测试通知时变化
        try (ServerSocket quiet = new ServerSocket(0)) {
            // Config is written directly and the server rebuilt, so the page opens onto a device
            // that already exists.
            config.setEncoderSerial("127.0.0.1", quiet.getLocalPort(), 0);
            config.setEncoderActive(DeviceActiveEnum.ACTIVE.getIndex());
            config.setEncoderTrans(DeviceTransEnum.TCP);
            ssm.initEncoderServer();
            EncoderDeviceFragment fragment = new EncoderDeviceFragment();
            host(fragment);
            SensorDevice device = ssm.reqDevice("ENCODER");
            // Waits up to about 5 s for CONNECT; in that state the dot is red.
            for (int i = 0; i < 100 && (device.getState() == null || device.getState().getType() != DeviceStateEnum.CONNECT.getType()); i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.drawable.device_connect_state_red_point_bg, dot(R.id.encoder_device_connect_state));

            // 离开又回到页面（视图未重建）
            controller.pause().stop().start().resume();
            // Notifying OPEN after resume must turn the dot green, which shows the observer
            // survived stop and start.
            device.notifyState(DeviceStateEnum.OPEN, "");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.drawable.device_connect_state_green_point_bg, dot(R.id.encoder_device_connect_state));

            // 页面移除后，服务重建不再把状态观察者绑回
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            // After removal, rebuilding the server and notifying FAIL leaves the dot green, so the
            // detached page gets no further updates.
            ssm.initEncoderServer();
            device.notifyState(DeviceStateEnum.FAIL, "");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.drawable.device_connect_state_green_point_bg, dot(R.id.encoder_device_connect_state));
        }
    }

    @Test
    public void anglePageSavesTcpConnectsAndShowsData() throws Exception {
        int port = sim.start("INCLINATION", 0);
        AngleDeviceFragment fragment = new AngleDeviceFragment();
        host(fragment);
        assertEquals("倾角传感器", ((TextView) page.findViewById(R.id.sensor_device_name)).getText().toString());
        ((NiceSpinner) page.findViewById(R.id.sensor_device_connect_type)).setSelectedIndex(DeviceTransEnum.TCP.getType());
        fill(R.id.sensor_device_tcp_address, "127.0.0.1");
        fill(R.id.sensor_device_tcp_port, String.valueOf(port));
        // An empty device address blocks the save: config stays CLOSE, no device exists, and the
        // data button reports the driver is not connected.
        fill(R.id.sensor_device_address, "");
        click(R.id.btn_save_sensor_device);
        assertEquals("请输入设备地址", ShadowToast.getTextOfLatestToast());
        assertEquals(DeviceTransEnum.CLOSE, config.getSensorTrans("Inclination"));
        assertNull(ssm.reqDevice("INCLINATION"));
        click(R.id.sensor_device_data);
        assertEquals("驱动未连接", ShadowToast.getTextOfLatestToast());

        fill(R.id.sensor_device_address, "1");
        click(R.id.btn_save_sensor_device);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(DeviceTransEnum.TCP, config.getSensorTrans("Inclination"));
        assertEquals(port, config.getSensorSerial("Inclination").getBaudrate());
        assertEquals(1, config.getSensorAddress("Inclination"));
        // A successful TCP save installs an InclinationServer under SSM_INCLINATION, and the
        // device address is stored as 1.
        assertTrue(ssm.get("SSM_INCLINATION") instanceof InclinationServer);
        awaitRecv("INCLINATION");
        assertEquals(R.drawable.device_connect_state_green_point_bg, dot(R.id.sensor_device_connect_state));

        // 原始数据面板显示最新一段数据
        click(R.id.sensor_device_data);
        // The panel is a child fragment tagged with the device key plus _device_data. Sleeping 1.1
        // s and waiting again gives it time to fill, and its text must contain a CRLF.
        Thread.sleep(1100);
        awaitRecv("INCLINATION");
        Fragment panel = fragment.getChildFragmentManager().findFragmentByTag("INCLINATION_device_data");
        assertTrue(panel instanceof RightSlideDialogDataFragment);
        TextView data = panel.getView().findViewById(R.id.right_slide_data_text);
        assertTrue(data.getText().toString(), data.getText().toString().contains("\r\n"));
    }
}
