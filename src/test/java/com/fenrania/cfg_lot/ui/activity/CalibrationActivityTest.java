/*
 * Drives the calibration screen's pages under Robolectric, with sensors fed by DeviceSimulator
 * over local TCP and the board fed from a replayed NMEA file. connect writes a sensor's transport
 * into ConfigUtil, rebuilds its SsmNode server and records the name; tearDown later sets each
 * recorded sensor back to CLOSE, rebuilds it and stops the simulator. page builds the activity
 * once, clicks a menu row and returns the one visible fragment's view, and await pumps the main
 * looper until live readings reach that view. Each test types into fields, clicks compute or save,
 * and checks the toast, the shown text and the values stored in ConfigUtil.
 */
package com.fenrania.cfg_lot.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.ui.adapter.FragmentCalibrationItemAdapter;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.process.ProcessNode;
import com.tj.cn.baseframework.bus.process.ProcessTrackObserver;
import com.tj.cn.baseframework.bus.process.WorkShop;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.WarnInfoModel;
import com.tj.cn.baseframework.po.WarnModel;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.angmarch.views.NiceSpinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.sim.DeviceSimulator;

/**
 * The calibration screen with its pages; sensors are the device simulator's, reached through SsmNode.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {

    /**
     * JUnit 4 creates a new test instance per test method, so each test gets its own simulator and
     * its own list of connected names.
     */
    private final DeviceSimulator sim = new DeviceSimulator();
    /**
     * Filled by connect in call order, so tearDown closes exactly the sensors this test opened and
     * no others.
     */
    private final List<String> connected = new ArrayList<>();
    private ConfigUtil config;
    private SsmNode ssm;
    private CalibrationActivity activity;

    /** BaseApp (the manifest's application) has opened a fresh database and the bus, sensors closed. */
    @Before
    public void setUp() {
        config = ConfigUtil.getInstance();
        ssm = CanBus.Instance().getSsm();
        // Set in setUp so it is already in place before any connect starts a simulator device.
        sim.periodMs = 100;
    }

    @After
    public void tearDown() {
        // Setting CLOSE and then rebuilding the server leaves the shared singletons closed for the
        // next test, as setUp's note expects.
        for (String sensor : connected) {
            if (sensor.equals("Encoder")) {
                config.setEncoderTrans(DeviceTransEnum.CLOSE);
            } else if (sensor.equals("Board")) {
                config.setGnssTrans(DeviceTransEnum.CLOSE);
            } else {
                config.setSensorTrans(sensor, DeviceTransEnum.CLOSE);
            }
            init(sensor);
        }
        sim.stop();
    }

    /** The sensor's transport set to TCP on the simulator's port for it (the board: the replayed RTK fixes), and its server built. */
    private void connect(String sensor) throws Exception {
        if (sensor.equals("Board")) {
            config.setGnssSerial(new File("stubs/data/board.nmea").getAbsolutePath(), 50, 0);
            config.setGnssTrans(DeviceTransEnum.File);
        } else if (sensor.equals("Encoder")) {
            // sim.start is given port 0 and its return value becomes the configured port, so the
            // TCP client targets whichever port the simulator reports.
            config.setEncoderSerial("127.0.0.1", sim.start("ENCODER", 0), 0);
            config.setEncoderTrans(DeviceTransEnum.TCP);
        } else {
            // The simulator's device name is the sensor key upper-cased; for example "DragPump"
            // becomes "DRAGPUMP".
            config.setSensorSerial(sensor, "127.0.0.1", sim.start(sensor.toUpperCase(), 0), 0);
            config.setSensorTrans(sensor, DeviceTransEnum.TCP);
        }
        init(sensor);
        connected.add(sensor);
    }

    /**
     * Any name not listed, including "DragPump", falls through to initDragPumpServer, so a
     * misspelt name would rebuild the pump server instead.
     */
    private void init(String sensor) {
        switch (sensor) {
            case "Encoder": ssm.initEncoderServer(); break;
            case "Inclination": ssm.initInclinationServer(); break;
            case "Electric": ssm.initElectricServer(); break;
            case "Hall": ssm.initHallServer(); break;
            case "Board": ssm.initBoardServer(); break;
            default: ssm.initDragPumpServer(); break;
        }
    }

    /** Opens the screen and picks a menu item; returns the page's view. */
    private View page(int position) {
        // Built on first use only; later calls switch pages within the same screen, and a test
        // that has already assigned activity keeps its own instance.
        if (activity == null) {
            activity = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        }
        ListView menu = (ListView) activity.findViewById(R.id.lv_calibration);
        // The row view comes from the adapter, as it would for a real tap, and the position
        // doubles as the item id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // Switching pages hides the other pages rather than removing them (the menu test counts
        // two fragments after two picks), so the first fragment that is not hidden is the current
        // page.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void type(View page, int id, String value) {
        ((EditText) page.findViewById(id)).setText(value);
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
    }

    /**
     * Expected toasts are formatted from the same string resources, so the comparisons hold
     * whatever language the resources are in.
     */
    private String toast(int id, Object... args) {
        return activity.getString(id, args);
    }

    /** The 5-second wait, shown as 5 or 4 s left. */
    private void assertRefusedToWait() {
        String shown = ShadowToast.getTextOfLatestToast();
        assertTrue(shown, shown.equals(toast(R.string.calibration_wait_seconds, 5))
                || shown.equals(toast(R.string.calibration_wait_seconds, 4)));
    }

    /** Runs the main looper (the pages' handlers) until the condition holds. */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 8 s of wall-clock time; idle runs every message due on the main looper,
        // the condition is checked after each pass, and the 20 ms sleep lets simulator and socket
        // threads deliver more data.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is how the endless loop ends on timeout.
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void menuListsSevenPagesInIconOrderAndSwitchesThem() {
        // Picking page 0 first also builds the activity, so the menu lookup after it has an
        // activity to search.
        View inclination = page(0);
        ListView menu = (ListView) activity.findViewById(R.id.lv_calibration);
        assertEquals(7, menu.getAdapter().getCount());
        String[] labels = {"倾角标定", "电流标定", "编码器标定", "拖泵标定", "车辆参数标定", "钻速设置", "霍尔标定"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], menu.getAdapter().getItem(i));
        }
        View car = page(4);
        assertTrue(car.findViewById(R.id.rl_switch_car_auto) != null);
        // getDefselect is static on the adapter and reports the most recently picked position: 4
        // here, 0 after switching back.
        assertEquals(4, FragmentCalibrationItemAdapter.getDefselect());
        // Pages 0 and 4 have each been visited once, so two fragments exist, and the first page
        // comes back as the same view object.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertTrue("page kept, shown again", page(0) == inclination);
        assertEquals(0, FragmentCalibrationItemAdapter.getDefselect());
    }

    @Test
    public void inclinationZeroesOncePerFiveSeconds() throws Exception {
        connect("Inclination");
        final View page = page(0);
        // The calibration field still shows 0.0 while the live X angle is already 0.35, so no
        // zeroing has happened yet.
        await("live angles", () -> text(page, R.id.et_currentX_inclinationFragment).equals("0.35"));
        assertEquals("0.0", text(page, R.id.et_calibrationX_inclinationFragment));

        // Saving takes the current angles as the new zero: X 0.35 and Y -0.2 go into config and
        // into the calibration fields.
        click(page, R.id.btn_save_inclinationFragment);
        assertEquals(toast(R.string.inclination_zero_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0.35f, config.getAngleX(), 0.001f);
        assertEquals(-0.2f, config.getAngleY(), 0.001f);
        assertEquals("0.35", text(page, R.id.et_calibrationX_inclinationFragment));
        assertEquals("-0.2", text(page, R.id.et_calibrationY_inclinationFragment));

        // Config is reset to 0 directly: an accepted second save would write 0.35 again, so X
        // staying at 0 shows the save was refused.
        config.setAngleX(0);
        click(page, R.id.btn_save_inclinationFragment);
        assertRefusedToWait();
        assertEquals("refused", 0f, config.getAngleX(), 0f);
    }

    @Test
    public void inclinationPageStopsListeningWhenClosed() throws Exception {
        connect("Inclination");
        // The controller is kept so the screen can be paused, stopped and destroyed; activity is
        // assigned first so page reuses this instance instead of building another.
        ActivityController<CalibrationActivity> screen = Robolectric.buildActivity(CalibrationActivity.class).setup();
        activity = screen.get();
        final View page = page(0);
        await("live angles", () -> text(page, R.id.et_currentX_inclinationFragment).equals("0.35"));
        // After destroy the field is cleared and half a second passes; any reading still delivered
        // would refill it, so an empty field shows the page stopped updating.
        screen.pause().stop().destroy();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        type(page, R.id.et_currentX_inclinationFragment, "");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("closed page not updated", "", text(page, R.id.et_currentX_inclinationFragment));
    }

    @Test
    public void electricCoefficientComputedAndSaved() throws Exception {
        sim.idleMs = 60000;
        connect("Electric");
        final View page = page(1);
        await("idle current", () -> text(page, R.id.et_currentValue_electric).equals("5.00"));

        // With an empty target, compute shows one refusal toast; save, with no coefficient
        // computed yet, shows a different one.
        type(page, R.id.et_targetValue_electric, "");
        click(page, R.id.btn_caculate_electric);
        assertEquals(toast(R.string.electric_target_empty), ShadowToast.getTextOfLatestToast());
        click(page, R.id.btn_save_electric);
        assertEquals(toast(R.string.electric_pile_current_empty), ShadowToast.getTextOfLatestToast());

        // 目标 2.5 A，实测 5 A，原系数 1
        type(page, R.id.et_targetValue_electric, "2.5");
        // The shown 0.500 agrees with 2.5 / 5 × 1; compute alone leaves the stored scale at "1"
        // until save is pressed.
        click(page, R.id.btn_caculate_electric);
        assertEquals("0.500", text(page, R.id.et_thredholds_electric));
        assertEquals("computed only", "1", config.getElectricThreshold("DEFAULT_SCALE"));
        click(page, R.id.btn_save_electric);
        assertEquals(toast(R.string.electric_calibration_success), ShadowToast.getTextOfLatestToast());
        assertEquals("0.500", config.getElectricThreshold("DEFAULT_SCALE"));
        assertEquals("2.5", config.getElectricWork());
        // With the saved scale of 0.500, the idle 5.00 A reading becomes 5.00 × 0.500 = 2.50.
        await("current scaled by the server", () -> text(page, R.id.et_currentValue_electric).equals("2.50"));
    }

    @Test
    public void pumpFlowComputedAndSaved() throws Exception {
        connect("DragPump");
        final View page = page(3);
        // Work time shows 0.00 once a reading has arrived, and computing with a zero work time is
        // refused.
        await("pump reading", () -> text(page, R.id.et_worktime_flow).equals("0.00"));
        click(page, R.id.btn_grouting_flow);
        assertEquals(toast(R.string.flow_work_time_zero), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_worktime_flow, "4");
        type(page, R.id.et_perfusion_flow, "12");
        // 12 over a work time of 4 gives 3.00 per unit, shown with two decimals.
        click(page, R.id.btn_grouting_flow);
        assertEquals("3.00", text(page, R.id.et_singleperfusion_flow));
        type(page, R.id.et_workValue_flow, "8");
        click(page, R.id.btn_save_flow);
        assertEquals(toast(R.string.toast_save_successful), ShadowToast.getTextOfLatestToast());
        // Both values are stored as text: "8" exactly as typed and "3.00" as shown on the page.
        assertEquals("8", config.getDragPumpFlowElectric());
        assertEquals("3.00", config.getDragPumpFlowPerfusion());
    }

    @Test
    public void vehicleGeometrySavedOnlyWhenComplete() {
        View page = page(4);
        View params = page.findViewById(R.id.ll_params_car_auto);
        // The parameter block stays hidden until the auto switch is turned on.
        assertEquals(View.GONE, params.getVisibility());
        click(page, R.id.rl_switch_car_auto);
        assertEquals(View.VISIBLE, params.getVisibility());

        type(page, R.id.et_carhorizontal, "1.2");
        type(page, R.id.et_offsetfragment, "0.3");
        type(page, R.id.et_location, "2");
        type(page, R.id.et_distance, "");
        click(page, R.id.btn_save_carmeterFragment);
        assertEquals(toast(R.string.toast_fill_complete), ShadowToast.getTextOfLatestToast());
        // "0" is the value before any save, and the refused save with one empty field left it
        // unchanged.
        assertEquals("0", config.getCarhorizontal());

        type(page, R.id.et_distance, "15");
        click(page, R.id.btn_save_carmeterFragment);
        assertEquals(toast(R.string.carparameter_save_complete), ShadowToast.getTextOfLatestToast());
        assertEquals("1.2", config.getCarhorizontal());
        assertEquals("0.3", config.getoffsetdata());
        assertEquals("2", config.getLocation());
        assertEquals("15", config.getDistance());
        assertEquals("true", config.getAutoCar());

        // The switch is turned off again; the save button must stay visible with the parameters
        // hidden, and saving then stores AutoCar "false".
        click(page, R.id.rl_switch_car_auto);
        assertTrue(page.findViewById(R.id.btn_save_carmeterFragment).isShown());
        click(page, R.id.btn_save_carmeterFragment);
        assertEquals("false", config.getAutoCar());
    }

    @Test
    public void drillSpeedWarningSaved() {
        View page = page(5);
        // The warning block is hidden at first; after switching on, saving with an empty warning
        // value is refused.
        assertEquals(View.GONE, page.findViewById(R.id.layout_drillSpeedFragment).getVisibility());
        click(page, R.id.rl_switch_drillSpeedFragment);
        type(page, R.id.et_warn_drillSpeedFragment, "");
        click(page, R.id.btn_save_drillSpeedFragment);
        assertEquals(toast(R.string.toast_fill_complete), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_warn_drillSpeedFragment, "3.5");
        type(page, R.id.et_filter_drillSpeedFragment, "4");
        click(page, R.id.btn_save_drillSpeedFragment);
        assertEquals(toast(R.string.toast_save_successful), ShadowToast.getTextOfLatestToast());
        // The switch is stored as a boolean, the warning as float 3.5 and the filter as int 4.
        assertTrue(config.getDrillSpeed());
        assertEquals(3.5f, config.getWarnDrillSpeed(), 0f);
        assertEquals(4, config.getFilterSpeed());

        // Switching off and saving right after the previous save falls within the five-second
        // wait, so the stored switch stays true.
        click(page, R.id.rl_switch_drillSpeedFragment);
        click(page, R.id.btn_save_drillSpeedFragment);
        assertRefusedToWait();
        assertTrue("refused", config.getDrillSpeed());
    }

    @Test
    public void hallBlocksAndDirectionSaved() throws Exception {
        // 20 r/min forward while drilling, 12 pulses a turn
        sim.idleMs = 200;
        sim.depth = 20;
        sim.downSpeed = 30;
        sim.hallBlock = 12;
        connect("Hall");
        final View page = page(6);
        type(page, R.id.et_block_hall, "");
        click(page, R.id.btn_save_hallFragment);
        assertEquals(toast(R.string.hall_block_empty), ShadowToast.getTextOfLatestToast());

        // 99999999999 is above the int maximum of 2147483647, and the page refuses it with the
        // invalid-value toast.
        type(page, R.id.et_block_hall, "99999999999");
        click(page, R.id.btn_save_hallFragment);
        assertEquals(toast(R.string.dialog_pile_detail_invalid), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_block_hall, "12");
        ((NiceSpinner) page.findViewById(R.id.ns_cw_hall)).setSelectedIndex(1);
        // Spinner index 1 is stored as HallCw 1, next to the 12 blocks.
        click(page, R.id.btn_save_hallFragment);
        assertEquals(toast(R.string.hall_calibration_success), ShadowToast.getTextOfLatestToast());
        assertEquals(12, config.getHallBlock());
        assertEquals(1, config.getHallCw());
        // 正转信号在反向设置下显示为反转；转速按新块数计算
        await("drilling", () -> text(page, R.id.et_direction_hall).equals("反转")
                && Math.abs(Integer.parseInt(text(page, R.id.et_speed_hall)) - 20) <= 4);
    }

    @Test
    public void encoderClearanceAndRunOfSteelSaved() throws Exception {
        // 1 s 下到 5 m，之后绳长几乎不变
        sim.idleMs = 100;
        sim.depth = 5;
        sim.downSpeed = 300;
        sim.upSpeed = 0.001f;
        connect("Encoder");
        connect("Board");
        final View page = page(2);
        // Clearance shows "0.0" before any save.
        assertEquals("0.0", text(page, R.id.et_clearance_encoder));
        // The empty-string check comes first so parseFloat is never called on an empty field; 0.3
        // m proves the cable has started paying out.
        await("cable paid out", () -> !text(page, R.id.et_length_encoder).isEmpty()
                && Float.parseFloat(text(page, R.id.et_length_encoder)) > 0.3f);

        type(page, R.id.et_clearance_encoder, "");
        click(page, R.id.btn_save_encoder);
        assertEquals(toast(R.string.toast_fill_complete), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_clearance_encoder, "1.5");
        type(page, R.id.et_runofsteel_encoder, "0.8");
        click(page, R.id.btn_save_encoder);
        assertEquals(toast(R.string.toast_save_successful), ShadowToast.getTextOfLatestToast());
        // Both values are stored as floats exactly as typed.
        assertEquals(1.5f, config.getEetterrain_clearance(), 0f);
        assertEquals(0.8f, config.getRunOfSteel(), 0f);
        // 流水线(板卡 RTK 固定解的高程)算出的深度 = 绳长 - 离地高度 + 钢丝绳行程
        float depth = runDepth();
        // For a 5 m cable this is 5 − 1.5 + 0.8 = 4.3 m; sim.length() is read after the run, and
        // the near-zero lift speed keeps it from changing much meanwhile.
        assertEquals(sim.length() - 1.5f + 0.8f, depth, 0.01f);

        type(page, R.id.et_clearance_encoder, "2");
        type(page, R.id.et_runofsteel_encoder, "0.3");
        click(page, R.id.btn_save_encoder);
        // The second pair of values applies to the next run: for a 5 m cable, 5 − 2 + 0.3 = 3.3 m.
        depth = runDepth();
        assertEquals("next run", sim.length() - 2f + 0.3f, depth, 0.01f);
    }

    /** One run of the process line through the bus; the current depth of its first row. */
    private float runDepth() throws Exception {
        // A pile with only a UUID is enough here; WorkShop gets zero limits, false and an empty
        // warning list.
        PilePointModel pile = new PilePointModel();
        pile.setUUID("P-1");
        WorkShop shop = new WorkShop(pile, 0, 0, 0, 0, 0, 0, false, 0, 0, new ArrayList<WarnModel>());
        // displayTrack may be called from the process line's own thread, so rows pass through a
        // thread-safe queue; only displayTrack records anything.
        final BlockingQueue<PilingProcessModel> rows = new LinkedBlockingQueue<>();
        shop.addObserver("test", new ProcessTrackObserver() {
            @Override
            public void processTrack(PilingProcessModel model) {
            }

            @Override
            public void displayTrack(PilingProcessModel model) {
                rows.add(model);
            }

            @Override
            public void warnyTrack(WarnInfoModel model) {
            }
        });
        ProcessNode process = CanBus.Instance().getProcess();
        // unBindDataSource sits in finally so the shop is detached even when the poll times out,
        // leaving the process line unbound for the next run.
        process.bindDataSource(shop, null);
        try {
            PilingProcessModel row = rows.poll(10, TimeUnit.SECONDS);
            assertNotNull("no process row", row);
            return row.getOffsetZ();
        } finally {
            process.unBindDataSource(null);
        }
    }
}
