/*
 * Robolectric tests drive the pile-zone manager screen against seeded database rows. setUp inserts
 * zones A and B, adds two piles to A, makes B the working zone and opens the activity. Each test
 * clicks list rows and buttons, confirms tip dialogs found by fragment tag, then checks toasts,
 * adapter contents and the PilingZoneModel and PilePointModel tables. AsyncTasks run inline
 * through the overridden executor, and main-looper work runs only when idle() is called, so every
 * helper that triggers UI work ends with idle(). Two tests replay a recorded NMEA file through the
 * GNSS board server so the add-pile dialog opens with a smoothed position.
 */
package com.fenrania.cfg_lot.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.baseframework.bus.mould.CoordTransform;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PileZoneManagerActivityTest {

    /**
     * The helpers read this field and zones, so a test that reopens the page must reassign both
     * before it uses select, longPress or click.
     */
    private PileZoneManagerActivity activity;
    private ListView zones;

    @Before
    public void setUp() {
        // Runnable::run makes paused AsyncTasks execute on the calling thread, so their background
        // part is done before the next idle() delivers results; one test swaps in a real worker
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        zone("A", "一区", 600);
        zone("B", "二区", 800);
        pile("A", "1-1", 1, 1);
        pile("A", "1-2", 1, 2);
        // The working id is set before the activity is created, so the first list load should
        // already put B at the top.
        SysOperator.setSiteIntervalId("B");
        activity = Robolectric.setupActivity(PileZoneManagerActivity.class);
        // setupActivity stops at resume, and this flush lets the posted list load reach the
        // adapter before the list is read.
        idle();
        zones = activity.findViewById(R.id.lv_pilingZone_pileArea);
    }

    @Test
    public void workingZoneFirstInRedAndMadeWorking() {
        // 点库 A B，工作区 B 移到最前并为红色
        assertEquals("B", zoneAt(0).getSiteIntervalId());
        // The working-zone row is the only one coloured red, and the rest keep another colour.
        assertEquals(Color.RED, rowText(0).getCurrentTextColor());
        assertEquals("点库", zoneAt(1).getPilingZoneName());
        assertNotEquals(Color.RED, rowText(1).getCurrentTextColor());

        // With B first, row 1 is the entry named 点库 and row 2 is zone A, so these two selections
        // try the refused case and then the accepted one.
        select(1);
        click(R.id.btn_work_pilingzone);
        confirmTip("setPileRegion");
        assertEquals("点库不能设为工作区", ShadowToast.getTextOfLatestToast());
        assertEquals("B", SysOperator.getSiteIntervalId());

        select(2);
        click(R.id.btn_work_pilingzone);
        confirmTip("setPileRegion");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("A", SysOperator.getSiteIntervalId());
        // 高亮行随工作区移到最前，长按它不能删掉工作区
        longPress(0);
        assertEquals("当前工作区不能删除", ShadowToast.getTextOfLatestToast());
        // The refused long press must leave zone A's row in the table.
        assertEquals(1, count("PilingZoneModel", "SiteIntervalId = 'A'"));
        // Clearing the in-memory id and then calling load shows that A was persisted, not only
        // held in SysOperator's static state.
        SysOperator.setSiteIntervalId("");
        SysOperator.load();
        assertEquals("A", SysOperator.getSiteIntervalId());
        assertEquals("A", zoneAt(0).getSiteIntervalId());
        assertEquals(Color.RED, rowText(0).getCurrentTextColor());
    }

    @Test
    public void newZoneFormRefusesEmptyFieldAndReloadsList() {
        // The row count is taken before the form runs, because the list must grow by exactly one
        // after the result comes back.
        int before = zones.getAdapter().getCount();
        click(R.id.btn_buildPilingZone_pileArea);
        // Robolectric only records the started activity, so the form is built from the recorded
        // intent and the result is later fed back by hand.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        NewProjectActivity form = Robolectric.buildActivity(NewProjectActivity.class, intent).setup().get();
        text(form, R.id.et_name_newProject, "三区");
        form.findViewById(R.id.btn_save_newProject).performClick();
        // Only the name is filled at this point, so the save must be refused and the form must
        // stay open.
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        text(form, R.id.et_startMile_newProject, "DK1+000");
        text(form, R.id.et_endMile_newProject, "DK1+500");
        text(form, R.id.et_diameter_newProject, "500");
        text(form, R.id.et_designNum_newProject, "120");
        text(form, R.id.et_minLength_newProject, "8");
        text(form, R.id.et_maxLength_newProject, "12.5");
        form.findViewById(R.id.tv_spacing_newProject).performClick();
        // The spacing tap opens DialogZoneInterval, and idling commits that fragment transaction
        // so getView is not null.
        idle();
        View interval = fragment(form, "DialogZoneInterval").getView();
        ((EditText) interval.findViewById(R.id.et_horizontial_zoneInterval_dialog)).setText("1.5");
        ((EditText) interval.findViewById(R.id.et_vertical_zoneInterval_dialog)).setText("2");
        interval.findViewById(R.id.btn_confrim_zoneInterval_dialog).performClick();
        form.findViewById(R.id.btn_save_newProject).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Spacings are read from the raw HSpacing and VSpacing columns, while the other fields go
        // through the model.
        try (Cursor c = DbComponent.getDatabase().rawQuery("SELECT * FROM PilingZoneModel WHERE PilingZoneName = ?", new String[]{"三区"})) {
            assertTrue(c.moveToFirst());
            PilingZoneModel zone = new PilingZoneModel();
            zone.fromDdCursor(c);
            assertEquals(0, zone.getType());
            assertEquals(500, zone.getPileDiameter());
            assertEquals(120, zone.getDesignNum());
            assertEquals("DK1+500", zone.getEndMile());
            assertEquals(1.5f, c.getFloat(c.getColumnIndex("HSpacing")), 0);
            assertEquals(2f, c.getFloat(c.getColumnIndex("VSpacing")), 0);
        }

        // Delivering RESULT_OK to the manager should make it reload the zone list, which is
        // checked after idle.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(before + 1, zones.getAdapter().getCount());
    }

    @Test
    public void addEditAndDeletePile() {
        // 板卡回放文件（RTK 固定解）经支架到本页（支架组件在页面创建前已有），平滑约 10 s 后填入对话框
        View add = addPileWhileReplaying(new File("stubs/data/board.nmea"), 50);
        ListView piles = activity.findViewById(R.id.lv_pile_pileArea);
        // Zone A is selected and holds the two seeded piles 1-1 and 1-2, so the pager reports one
        // page.
        assertEquals(2, piles.getAdapter().getCount());
        assertEquals("共2根桩，第1页，共1页", ((TextView) activity.findViewById(R.id.tv_pile_page)).getText().toString());
        // This is the grid position of the replay's latitude, longitude and height, and the delta
        // of 10 allows for smoothing.
        double[] start = new CoordTransform().toGrid(30.5, 114.3, 23.4);
        double x = Double.parseDouble(((EditText) add.findViewById(R.id.et_designX_inputDialog)).getText().toString());
        double y = Double.parseDouble(((EditText) add.findViewById(R.id.et_designY_inputDialog)).getText().toString());
        assertEquals(start[0], x, 10);
        assertEquals(start[1], y, 10);
        // Pressing add while the row field is empty is refused before anything is written.
        add.findViewById(R.id.btn_addPile_inputDialog).performClick();
        assertEquals("请输入排号", ShadowToast.getTextOfLatestToast());
        text(add, R.id.et_row_inputDialog, "2");
        text(add, R.id.et_sequence_inputDialog, "1");
        text(add, R.id.et_pileName_inputDialog, "2-1");
        text(add, R.id.et_mailage_value_inputDialog, "1200");
        add.findViewById(R.id.btn_addPile_inputDialog).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        PilePointModel added = pileNamed("2-1");
        // The new pile takes zone A's id and its 600 diameter from the selected zone, not from the
        // dialog.
        assertEquals("A", added.getSiteIntervalId());
        assertEquals(600, added.getPileDiameter());
        assertEquals(y, added.getDesignY(), 1e-9);
        assertEquals(3, piles.getAdapter().getCount());

        // 修改第一根桩的设计 X
        piles.getAdapter().getView(0, null, piles).performClick();
        idle();
        View detail = fragment(activity, "dialogPileDetail").getView();
        text(detail, R.id.et_designx_dialog_import_detailed, "99.5");
        // A non-numeric Y rejects the whole edit, so the valid X of 99.5 is not saved either.
        text(detail, R.id.et_designy_dialog_import_detailed, "abc");
        detail.findViewById(R.id.btn_confirm_dialog_import_detailed).performClick();
        idle();
        assertEquals("数据格式错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pileNamed("1-1").getDesignX(), 1e-9);
        text(detail, R.id.et_designy_dialog_import_detailed, "0");
        detail.findViewById(R.id.btn_confirm_dialog_import_detailed).performClick();
        idle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(99.5, pileNamed("1-1").getDesignX(), 1e-9);

        // 长按删除
        piles.getAdapter().getView(0, null, piles).performLongClick();
        idle();
        // Deletion waits for the tip dialog tagged removePilePoint to be confirmed.
        confirmTip("removePilePoint");
        assertEquals(0, count("PilePointModel", "PileName = '1-1'"));
        assertEquals(2, piles.getAdapter().getCount());
    }

    @Test
    public void deleteZoneWithPilesButNotWorkingZone() {
        // Row 0 is B, the working zone, so the long press is refused and B's row stays.
        longPress(0);
        assertEquals("当前工作区不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("PilingZoneModel", "SiteIntervalId = 'B'"));

        // Row 2 is zone A. Confirming its deletion removes the zone row and both of its piles,
        // which leaves two zone rows.
        select(2);
        longPress(2);
        confirmTip("removePilePoint");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("PilingZoneModel", "SiteIntervalId = 'A'"));
        assertEquals(0, count("PilePointModel", "SiteIntervalId = 'A'"));
        assertEquals(2, zones.getAdapter().getCount());
    }

    @Test
    public void smoothingWaitsPastNonFixedPositions() throws Exception {
        // 回放文件的前 10 个历元改成单点解(GGA 质量 1)，每行 250 ms
        List<String> lines = Files.readAllLines(new File("stubs/data/board.nmea").toPath());
        // Only the first 20 lines are scanned, and only lines containing ",E,4," (GGA with quality
        // 4) are rewritten to quality 1.
        for (int i = 0; i < 20; i++) {
            String l = lines.get(i);
            // The NMEA checksum after '*' is the XOR of the sentence characters, so swapping '4'
            // (0x34) for '1' (0x31) changes it by 0x34 ^ 0x31 = 5. A checksum of 4A, for example,
            // becomes 4F.
            int star = l.lastIndexOf('*');
            if (l.contains(",E,4,")) {
                lines.set(i, l.substring(0, star).replace(",E,4,", ",E,1,")
                        + String.format("*%02X", Integer.parseInt(l.substring(star + 1), 16) ^ 5));
            }
        }
        // The edited copy goes to a temp file so the shared replay file is left unchanged for
        // other tests.
        File nmea = File.createTempFile("board", ".nmea");
        Files.write(nmea.toPath(), lines, StandardCharsets.ISO_8859_1);
        // 单点解时开始平滑：等到固定解再取样
        View add = addPileWhileReplaying(nmea, 250);
        double x = Double.parseDouble(((EditText) add.findViewById(R.id.et_designX_inputDialog)).getText().toString());
        // The field must still hold the fixed-solution position, so the single-point epochs were
        // not averaged in.
        assertEquals(new CoordTransform().toGrid(30.5, 114.3, 23.4)[0], x, 10);
    }

    @Test
    public void pageLoadedInTheBackgroundReachesTheListOnTheUiThread() throws Exception {
        // A is selected first so the pile list has rows, and the explicit measure and layout give
        // the ListView a size to lay out.
        select(2);
        ListView piles = activity.findViewById(R.id.lv_pile_pileArea);
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        piles.measure(spec, spec);
        piles.layout(0, 0, 400, 400);
        // From here AsyncTasks run on a real single thread, so selecting B starts its pile load
        // off the main thread.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        select(0);
        // An empty task queued behind the load returns only after the load's background part has
        // finished, because a single-thread executor runs tasks in order.
        worker.submit(() -> { }).get();
        // 结果还没回到界面线程时列表重新布局
        piles.layout(0, 0, 400, 401);
        idle();
        // B has no piles, so the list is empty once the posted result has run on the main thread.
        assertEquals(0, piles.getAdapter().getCount());
        worker.shutdown();
    }

    @Test
    public void shownPileDetailComesBackWithTheRecreatedActivity() {
        // A separate controller is built because recreate needs one, and the activity made by
        // setUp is not used.
        ActivityController<PileZoneManagerActivity> controller = Robolectric.buildActivity(PileZoneManagerActivity.class).setup();
        activity = controller.get();
        idle();
        zones = activity.findViewById(R.id.lv_pilingZone_pileArea);
        select(2);
        ListView piles = activity.findViewById(R.id.lv_pile_pileArea);
        piles.getAdapter().getView(0, null, piles).performClick();
        idle();
        // The fragment manager should restore the shown dialog in the new instance, which is
        // looked up by the same tag.
        controller.recreate();
        idle();
        assertNotNull(fragment(controller.get(), "dialogPileDetail"));
    }

    @Test
    public void deletingTheLastZoneLeavesNoneSelected() {
        // With no working zone, no row is protected from deletion.
        SysOperator.setSiteIntervalId("");
        activity = Robolectric.setupActivity(PileZoneManagerActivity.class);
        idle();
        zones = activity.findViewById(R.id.lv_pilingZone_pileArea);
        // The list starts with three rows, and each pass selects and deletes whatever row is now
        // first.
        for (int i = 0; i < 3; i++) {
            select(0);
            longPress(0);
            confirmTip("removePilePoint");
        }
        assertEquals(0, zones.getAdapter().getCount());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_pile_pileArea)).getAdapter().getCount());
        // Once every zone is gone, no zone is selected and the add-pile button is refused.
        click(R.id.bnt_addPile_pileArea);
        assertEquals("请先选择桩区", ShadowToast.getTextOfLatestToast());
    }

    /** 板卡回放 nmea（每行 interval ms）时新开本页，选中区 A，点"添加桩"，返回平滑后打开的对话框 */
    private View addPileWhileReplaying(File nmea, int interval) {
        ConfigUtil config = ConfigUtil.getInstance();
        // File transport makes the board server read the given path, one line every interval
        // milliseconds.
        config.setGnssTrans(DeviceTransEnum.File);
        config.setGnssSerial(nmea.getAbsolutePath(), interval, 0);
        SsmNode ssm = CanBus.Instance().getSsm();
        // The server is restarted so it picks up the new transport before the activity is created.
        ssm.initBoardServer();
        try {
            activity = Robolectric.setupActivity(PileZoneManagerActivity.class);
            idle();
            zones = activity.findViewById(R.id.lv_pilingZone_pileArea);
            // Row 2 is zone A, given B as the working zone from setUp.
            select(2);
            click(R.id.bnt_addPile_pileArea);
            return fragment(activity, "AddPilePoint").getView();
        } finally {
            config.setGnssTrans(DeviceTransEnum.CLOSE);
            ssm.initBoardServer();
        }
    }

    /**
     * Only id, name and diameter are set, and the row goes through the model's content values.
     */
    private static void zone(String id, String name, int diameter) {
        PilingZoneModel zone = new PilingZoneModel();
        zone.setSiteIntervalId(id);
        zone.setPilingZoneName(name);
        zone.setPileDiameter(diameter);
        DbComponent.getDatabase().insert("PilingZoneModel", null, zone.getContentValues());
    }

    /**
     * The UUID is built from the name, so pile "1-1" gets "1-1-uuid", and every seeded pile has
     * diameter 600.
     */
    private static void pile(String zone, String name, int row, int sequence) {
        PilePointModel pile = new PilePointModel();
        pile.setUUID(name + "-uuid");
        pile.setSiteIntervalId(zone);
        pile.setPileName(name);
        pile.setRow(row);
        pile.setSequence(sequence);
        pile.setPileDiameter(600);
        DbComponent.getDatabase().insert("PilePointModel", null, pile.getContentValues());
    }

    /**
     * The lookup fails the test when no pile has that name, and it reads the first match into a
     * new model.
     */
    private static PilePointModel pileNamed(String name) {
        try (Cursor c = DbComponent.getDatabase().rawQuery("SELECT * FROM PilePointModel WHERE PileName = ?", new String[]{name})) {
            assertTrue(c.moveToFirst());
            PilePointModel pile = new PilePointModel();
            pile.fromDdCursor(c);
            return pile;
        }
    }

    /**
     * where is a raw SQL fragment, so string values must be quoted inside it.
     */
    private static long count(String table, String where) {
        return DatabaseUtils.queryNumEntries(DbComponent.getDatabase(), table, where);
    }

    private PilingZoneModel zoneAt(int i) {
        return (PilingZoneModel) zones.getAdapter().getItem(i);
    }

    /**
     * Passing a null convertView builds a new row, so its colour reflects the adapter's current
     * data.
     */
    private TextView rowText(int i) {
        return zones.getAdapter().getView(i, null, zones).findViewById(R.id.tv_setting_item_name);
    }

    /**
     * No row view is passed, and the position doubles as the id.
     */
    private void select(int i) {
        zones.performItemClick(null, i, i);
        idle();
    }

    /**
     * The listener is called directly, so no laid-out child view is needed.
     */
    private void longPress(int i) {
        zones.getOnItemLongClickListener().onItemLongClick(zones, null, i, i);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The first idle commits the dialog transaction so the tag lookup finds it, and the second
     * runs the work the confirm posts.
     */
    private void confirmTip(String tag) {
        idle();
        fragment(activity, tag).getView().findViewById(R.id.btn_confirm_tipDialog).performClick();
        idle();
    }

    /**
     * The fragment is cast to DialogFragment, and a missing tag gives null, so the caller's
     * getView throws.
     */
    private static DialogFragment fragment(FragmentActivity a, String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void text(View v, int id, String s) {
        ((EditText) v.findViewById(id)).setText(s);
    }

    /**
     * Runs every task currently due on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
