/*
 * Exercises the main screen under Robolectric on zone Z1, seeded with three piles before each
 * test. Tests open the activity, wait for the strategy's data source to list the zone's piles,
 * then drive dialogs found by fragment tag and read text fields, running the main looper straight
 * after each click. The piling run wires ConfigUtil to a DeviceSimulator and the NMEA file,
 * rebuilds the SsmNode servers, drills and lifts, checks the stored result and the pile's finish
 * state, then watches the encoder go silent; its finally block closes every transport and rebuilds
 * the servers. run advances the looper clock in step with real sleeps, and await repeats it for up
 * to 20 s.
 */
package com.fenrania.cfg_lot.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.dao.impl.PilePointDaoImpl;
import com.tj.cn.baseframework.dao.impl.ResultDaoImpl;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.baseframework.po.ResultModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.vo.DeviceTransEnum;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.sim.DeviceSimulator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One list drives both the TCP setup and the CLOSE loop in finally, so both cover the same
     * sensors.
     */
    private static final String[] SENSORS = {"Electric", "Hall", "DragPump"};

    private MainActivity activity;

    /** 工作桩区 Z1：1-1 已完成，1-2、2-1 未打 */
    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so loads the activity starts complete
        // during the same looper pass.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PilingZoneModel zone = new PilingZoneModel();
        zone.setSiteIntervalId("Z1");
        zone.setPilingZoneName("一区");
        DbComponent.getDatabase().insert("PilingZoneModel", null, zone.getContentValues());
        // Only 1-1 is finished; pile gives row 2 a design length of 10 and the others 12.
        pile("1-1", 1, 1, PileFinishStateEnum.FINISH.getMode());
        pile("1-2", 1, 2, PileFinishStateEnum.UNFINISH.getMode());
        pile("2-1", 2, 1, PileFinishStateEnum.UNFINISH.getMode());
        SysOperator.setSiteIntervalId("Z1");
    }

    private void open() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertSame(activity, BaseApp.activity);
        // Loading is asynchronous; all three Z1 piles must be listed before any test step.
        await("piles loaded", () -> CanBus.Instance().getStrategy().getDataSource().getPilesInZone().size() == 3);
    }

    @Test
    public void pileListStartRefusalsAndAdminGate() {
        open();
        // Start with no pile selected is refused with a toast.
        click(R.id.btn_startpiling_guide);
        assertEquals("请先选择桩点", ShadowToast.getTextOfLatestToast());

        // 列表：桩号查询、排号查询；已完成的桩先要确认重打
        click(R.id.btn_pile_list);
        DialogFragment list = dialog("DialogPileList");
        ListView lv = list.getView().findViewById(R.id.lv_pilelist);
        assertEquals(3, lv.getAdapter().getCount());
        ((EditText) list.getView().findViewById(R.id.et_pilelist_name)).setText("-2");
        // Name search "-2" leaves only 1-2 of the three; row search "1" leaves 1-1 and 1-2.
        list.getView().findViewById(R.id.btn_pilelist_query_name).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        ((EditText) list.getView().findViewById(R.id.et_pilelist_row)).setText("1");
        list.getView().findViewById(R.id.btn_pilelist_query_row).performClick();
        assertEquals(2, lv.getAdapter().getCount());
        // Row 0 of the row-filtered list is the finished 1-1, so the list closes and a re-pile
        // confirmation appears; confirming makes it the work pile.
        lv.performItemClick(null, 0, 0);
        idle();
        assertFalse(list.isAdded());
        DialogFragment tip = dialog("DialogTip");
        assertEquals("该桩已施工，是否重新打桩？", text(tip.getView(), R.id.tv_message_tipDialog));
        tip.getView().findViewById(R.id.btn_confirm_tipDialog).performClick();
        idle();
        assertEquals("1-1", text(activity, R.id.tv_work_pile));

        // The reopened list's third row is 2-1, whose design length of 10 shows as "10m".
        click(R.id.btn_pile_list);
        list = dialog("DialogPileList");
        ((ListView) list.getView().findViewById(R.id.lv_pilelist)).performItemClick(null, 2, 2);
        idle();
        assertEquals("2-1", text(activity, R.id.tv_work_pile));
        assertEquals("10m", text(activity, R.id.data_original_design_depth));

        // 没有工作桩区时不开工
        SysOperator.setSiteIntervalId("");
        // With an empty site interval, start is refused and the button label stays "开始".
        click(R.id.btn_startpiling_guide);
        assertEquals("未设置桩区", ShadowToast.getTextOfLatestToast());
        assertEquals("开始", text(activity, R.id.tv_startpiling_guide));

        // 管理员验证：错误密码拒绝，正确密码进入配置页
        BaseApp.isAdministrator = false;
        // isAdministrator is static, so it is cleared before the check to force the password
        // dialog and cleared again at the end so it cannot leak into later tests.
        click(R.id.btn_setting);
        DialogFragment admin = dialog("DialogAdministrator");
        EditText password = admin.getView().findViewById(R.id.et_admin_password);
        password.setText("000000");
        admin.getView().findViewById(R.id.btn_admin_confirm).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        password.setText(ConfigUtil.getInstance().getAdminPassword());
        admin.getView().findViewById(R.id.btn_admin_confirm).performClick();
        idle();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        BaseApp.isAdministrator = false;
    }

    @Test
    public void nameSearchPassesOverAPileWithoutName() {
        // The extra pile has no name (its UUID becomes "Unull"); the name search must pass over it
        // and still find only 1-2.
        pile(null, 3, 1, PileFinishStateEnum.UNFINISH.getMode());
        // Built without the launcher intent; the wait is for four piles this time.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("piles loaded", () -> CanBus.Instance().getStrategy().getDataSource().getPilesInZone().size() == 4);
        click(R.id.btn_pile_list);
        DialogFragment list = dialog("DialogPileList");
        ((EditText) list.getView().findViewById(R.id.et_pilelist_name)).setText("-2");
        list.getView().findViewById(R.id.btn_pilelist_query_name).performClick();
        assertEquals(1, ((ListView) list.getView().findViewById(R.id.lv_pilelist)).getAdapter().getCount());
        list.dismiss();
        idle();
    }

    @Test
    public void pilingRunShowsLiveDataStoresResultAndFlagsSilentSensor() throws Exception {
        DeviceSimulator sim = new DeviceSimulator();
        sim.periodMs = 200;
        sim.idleMs = 600000;
        sim.depth = 2;
        sim.downSpeed = 60;
        sim.upSpeed = 60;
        // simStart lets idleMs be reset later to the elapsed time plus 1000 ms, a point one second
        // after that assignment.
        long simStart = System.currentTimeMillis();
        ConfigUtil config = ConfigUtil.getInstance();
        config.setGnssSerial(new File("stubs/data/board.nmea").getAbsolutePath(), 200, 0);
        config.setGnssTrans(DeviceTransEnum.File);
        config.setEncoderSerial("127.0.0.1", sim.start("ENCODER", 0), 0);
        config.setEncoderTrans(DeviceTransEnum.TCP);
        for (String s : SENSORS) {
            config.setSensorSerial(s, "127.0.0.1", sim.start(s.toUpperCase(), 0), 0);
            config.setSensorTrans(s, DeviceTransEnum.TCP);
        }
        SsmNode ssm = CanBus.Instance().getSsm();
        try {
            initServers(ssm);
            open();
            // Whichever pile sits at index 1, its UUID is what the result and finish-state queries
            // below use.
            PilePointModel pile = CanBus.Instance().getStrategy().getDataSource().getPilesInZone().get(1);
            activity.selected(pile);
            idle();
            // Starting with a pile selected shows "开始记录" and switches the label to "停止".
            click(R.id.btn_startpiling_guide);
            idle();
            assertEquals("开始记录", ShadowToast.getTextOfLatestToast());
            assertEquals("停止", text(activity, R.id.tv_startpiling_guide));

            // 下钻 2 m 再提到地面
            sim.idleMs = System.currentTimeMillis() - simStart + 1000;
            // 1.5 m of the simulated 2 m is accepted as drilled, and the current must read above 0
            // while drilling.
            await("drilled", () -> Float.parseFloat(text(activity, R.id.data_depth_of_pore_font)) >= 1.5f);
            assertTrue(Float.parseFloat(text(activity, R.id.tv_real_current_value)) > 0);
            // Once the simulator reports IDLE, 1.5 s more of looper time lets the chart collect at
            // least three entries.
            await("lifted", () -> "IDLE".equals(sim.phase()));
            run(1500);
            LineChart chart = activity.findViewById(R.id.data_depth_speed_line_chart);
            assertTrue(((LineDataSet) chart.getData().getDataSetByIndex(0)).entries.size() >= 3);

            // The second click stops the run: the result is queued, the work pile cleared, one
            // ResultModel stored with a depth within 0.3 of 2, and the pile marked finished.
            click(R.id.btn_startpiling_guide);
            idle();
            assertEquals("已加入上传队列", ShadowToast.getTextOfLatestToast());
            assertEquals("", text(activity, R.id.tv_work_pile));
            SqlParam byUuid = new SqlParam.Builder(ResultModel.class).selection("UUID = ?", new String[]{pile.getUUID()}).build();
            List<ResultModel> results = new ResultDaoImpl().queryAll(byUuid);
            assertEquals(1, results.size());
            assertEquals(2.0, results.get(0).getPileDepth(), 0.3);
            SqlParam pileByUuid = new SqlParam.Builder(PilePointModel.class).selection("UUID = ?", new String[]{pile.getUUID()}).build();
            assertEquals(PileFinishStateEnum.FINISH.getMode(), new PilePointDaoImpl().queryAll(pileByUuid).get(0).getIsFinish());

            // 编码器断开：5 s 后对话框里为异常，图标为错误
            activity.findViewById(R.id.ivSensorStatus).performClick();
            idle();
            DialogFragment status = dialog("DialogSensorStatus");
            assertEquals("正常", sensorStatus(status, "编码器"));
            // Stopping the simulator silences every TCP sensor, but only the encoder row is
            // checked, first in the dialog and then on the icon.
            sim.stop();
            await("encoder silent", () -> "异常".equals(sensorStatus(status, "编码器")));
            ImageView icon = activity.findViewById(R.id.ivSensorStatus);
            await("error icon", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_sensor_status_error);
            status.dismiss();
            idle();
        } finally {
            // Runs even when an assertion fails, so the shared config and servers are left closed
            // for later tests.
            config.setGnssTrans(DeviceTransEnum.CLOSE);
            config.setEncoderTrans(DeviceTransEnum.CLOSE);
            for (String s : SENSORS) {
                config.setSensorTrans(s, DeviceTransEnum.CLOSE);
            }
            initServers(ssm);
            sim.stop();
        }
    }

    private static void initServers(SsmNode ssm) {
        ssm.initBoardServer();
        ssm.initEncoderServer();
        ssm.initElectricServer();
        ssm.initHallServer();
        ssm.initDragPumpServer();
    }

    /**
     * Only rows the RecyclerView has laid out as children are searched; a name not found gives
     * null, which the await treats as not yet.
     */
    private String sensorStatus(DialogFragment dialog, String name) {
        RecyclerView rv = dialog.getView().findViewById(R.id.rvSensors);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(text(row, R.id.tvSensorName))) {
                return text(row, R.id.tvStatusText);
            }
        }
        return null;
    }

    /**
     * UUID is "U" plus the name; design X and Y are offset by row and sequence; row 2 gets design
     * length 10, other rows 12.
     */
    private static void pile(String name, int row, int seq, int finish) {
        PilePointModel p = new PilePointModel();
        p.setUUID("U" + name);
        p.setPileName(name);
        p.setRow(row);
        p.setSequence(seq);
        p.setSiteIntervalId("Z1");
        p.setPilingZoneName("一区");
        p.setDesignX(3375577.3 + row);
        p.setDesignY(528797.0 + seq);
        p.setDesignLength(row == 2 ? 10 : 12);
        p.setPileDiameter(500);
        p.setIsFinish(finish);
        DbComponent.getDatabase().insert("PilePointModel", null, p.getContentValues());
    }

    /**
     * A missing dialog fails with its tag as the message instead of a NullPointerException later.
     */
    private DialogFragment dialog(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 主线程按真实时间走 */
    private static void run(long ms) throws InterruptedException {
        // Rounds up to whole 100 ms steps: run(150) takes two steps, run(1500) takes 15.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void await(String what, BooleanSupplier done) {
        // The limit is 20 s of wall-clock time; each failed check is followed by 100 ms of real
        // and looper time, and an interrupt becomes an AssertionError because this method declares
        // no checked exceptions.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            try {
                run(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
