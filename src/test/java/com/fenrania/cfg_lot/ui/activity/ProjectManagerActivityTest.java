/*
 * Tests for the project manager screen run against a PlatformServer started on a free port and fed
 * an edited copy of the platform JSON. setUp points the HTTP upload config at that server,
 * restarts the upload component, clears SysOperator's static session and opens the activity, and
 * tearDown stops the server and closes the upload transport. Tests switch pages through the left
 * menu list and act on whichever page fragment is visible. Network callbacks and AsyncTasks finish
 * on other threads, so results are awaited with waitUntil, which idles the main looper between
 * checks for up to 15 seconds.
 */
package com.fenrania.cfg_lot.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.ui.dialog.DialogPileDetail;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import stubs.platform.PlatformServer;

/**
 * 项目管理：登录、下载工点和桩区并设为作业桩区、下载和导入设计桩、同步终端参数，对平台替身
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectManagerActivityTest {

    /**
     * Holds the edited JSON and the test workbooks, and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PlatformServer platform;
    private ProjectManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        // 2#桩区的纵向间距改为 2.2，与横向 1.8 区分；终端号改为 77
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/platform.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Later assertions expect HSpacing 1.8 and VSpacing 2.2 in the stored zone row.
        data.getAsJsonArray("pileareas").get(1).getAsJsonObject().addProperty("verticalSpacing", 2.2);
        // The terminal id 77 comes back through SysOperator and names the config-77.json file the
        // server stores.
        data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("session").addProperty("TerminalId", "77");
        File dataFile = tmp.newFile("platform.json");
        Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take a free port, which is read back with getPort.
        platform = PlatformServer.start(0, dataFile.getPath());
        ConfigUtil.getInstance().setUploadSerial("127.0.0.1", platform.getPort());
        ConfigUtil.getInstance().setUploadTrans(DeviceTransEnum.HTTP);
        // The upload component is restarted so it uses the new address and transport.
        CanBus.Instance().getSsm().initUploadServer();
        // SysOperator 是静态的，上一个测试的登录和桩区不带过来
        SysOperator.setRandomCode("");
        SysOperator.setUserName("");
        SysOperator.setSiteId("");
        SysOperator.setSiteIntervalId("");
        // The activity is opened only after the static session has been cleared.
        activity = Robolectric.setupActivity(ProjectManagerActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        platform.stop();
        ConfigUtil.getInstance().setUploadTrans(DeviceTransEnum.CLOSE);
        CanBus.Instance().getSsm().initUploadServer();
    }

    @Test
    public void loginSavesSessionAndOpensThePages() throws Exception {
        // Each empty field is refused in turn: first the user name, then the password.
        click(R.id.btn_login);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(R.id.et_username_login, "admin");
        click(R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // Menu entry 1 is the project info page, where downloads are refused until login.
        menu(1);
        click(R.id.btn_access_network);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        menu(0);
        type(R.id.et_password_login, "12345");
        click(R.id.btn_login);
        // A wrong password is checked by the server off the main thread, so the toast is awaited,
        // and no session code may be stored.
        waitToast("用户名或密码错误");
        assertEquals("", SysOperator.getRandomCode());

        login();
        assertEquals("101", SysOperator.getBidId());
        assertEquals("11", SysOperator.getAreaId());
        assertEquals("1", SysOperator.getCategory());
        assertEquals("77", SysOperator.getTerminalId());
        // The session is also saved to SysModel, with the machine id taken from the server data.
        try (Cursor c = db().rawQuery("SELECT RandomCode, UserName, MachineId FROM SysModel", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(SysOperator.getRandomCode(), c.getString(0));
            assertEquals("admin", c.getString(1));
            assertEquals("515", c.getString(2));
        }

        // 登录前打开过的项目信息页按新会话重建，下载工点不再要求登录
        menu(1);
        click(R.id.btn_access_network);
        waitUntil(() -> page().findViewById(R.id.area_list).getVisibility() == View.VISIBLE);
        assertEquals("当前作业标段", tab(0).getText().toString());
    }

    @Test
    public void workingZoneAndItsPiles() throws Exception {
        login();
        menu(1);
        click(R.id.btn_access_network);
        ViewGroup grid = page().findViewById(R.id.customLayout);
        // The platform data yields two zone cells, and index 1 is 2#桩区, whose id is 5002.
        waitUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        click(R.id.btn_save_cfg);
        waitToast("保存成功");
        assertEquals("1001", SysOperator.getSiteId());
        assertEquals("5002", SysOperator.getSiteIntervalId());
        assertEquals("2#桩区", SysOperator.getSectName());
        // The spacings, diameter and design count come from the downloaded zone, including the
        // vertical spacing edited in setUp.
        try (Cursor c = db().rawQuery("SELECT HSpacing, VSpacing, PileDiameter, DesignNum FROM PilingZoneModel WHERE SiteIntervalId = ?",
                new String[]{"5002"})) {
            assertTrue(c.moveToFirst());
            assertEquals(1.8f, c.getFloat(0), 1e-6);
            assertEquals(2.2f, c.getFloat(1), 1e-6);
            assertEquals(500, c.getInt(2));
            assertEquals(4, c.getInt(3));
        }

        // 桩点页打开即按作业桩区下载
        menu(2);
        // The pile page downloads for the working zone as it opens, so the count field reaching 4
        // marks the end of the download.
        waitUntil(() -> "4".equals(text(R.id.pile_point_num)));
        click(R.id.btn_savedata_fileimport);
        waitToast("导入成功");
        assertEquals(4, count("SELECT COUNT(*) FROM PilePointModel WHERE SiteIntervalId = '5002' AND PileDiameter = 500"));

        // 已开始施工的桩，重新下载保存后保留施工状态
        db().execSQL("UPDATE PilePointModel SET IsFirst = 1, InfactX = 1.5 WHERE PileName = '1-1'");
        ListView piles = page().findViewById(R.id.lv_piles_fileimport);
        // The row object is kept so an identity check can show whether the list data was replaced.
        Object before = piles.getAdapter().getItem(0);
        // 下载的桩在界面线程换入列表：主线程空闲前列表不变
        page().findViewById(R.id.btn_download_fileimport).performClick();
        // Sleeping without idling lets the download finish in the background while nothing posted
        // to the main thread runs.
        Thread.sleep(1500);
        assertTrue(piles.getAdapter().getItem(0) == before);
        waitUntil(() -> piles.getAdapter().getItem(0) != before);
        click(R.id.btn_savedata_fileimport);
        waitToast("导入成功");
        // Re-saving the same download must not duplicate rows, so the total stays 4.
        assertEquals(4, count("SELECT COUNT(*) FROM PilePointModel"));
        assertEquals(1, count("SELECT COUNT(*) FROM PilePointModel WHERE PileName = '1-1' AND IsFirst = 1 AND InfactX = 1.5"));

        // 点一行，右侧滑出该桩详情
        PilePointModel first = (PilePointModel) piles.getAdapter().getItem(0);
        piles.getAdapter().getView(0, null, piles).performClick();
        idle();
        // This page uses the tag DialogPileDetail, which differs in case from the zone manager's
        // tag.
        DialogPileDetail detail = (DialogPileDetail) activity.getSupportFragmentManager().findFragmentByTag("DialogPileDetail");
        EditText pileNo = detail.getView().findViewById(R.id.et_pileNo_dialog_import_detailed);
        assertEquals(first.getPileName(), pileNo.getText().toString());
        detail.getView().findViewById(R.id.btn_cancel_dialog_import_detailed).performClick();
        idle();
        // Either state is accepted, because the cancel may leave the removal still in progress.
        assertTrue(detail.isRemoving() || !detail.isAdded());
    }

    @Test
    public void importXlsIntoTheWorkingZone() throws Exception {
        PilingZoneModel zone = new PilingZoneModel();
        // A local zone with three designed piles is made the working zone, with a session code set
        // so that no login is needed.
        zone.setSiteIntervalId("L1");
        zone.setPilingZoneName("本地桩区");
        zone.setDesignNum(3);
        db().insert("PilingZoneModel", null, zone.getContentValues());
        SysOperator.setRandomCode("session");
        SysOperator.setSiteIntervalId("L1");
        menu(2);
        waitToast("未查询到桩点");

        File xls = tmp.newFile("piles.xls");
        WritableWorkbook wb = Workbook.createWorkbook(xls);
        WritableSheet sheet = wb.createSheet("piles", 0);
        // Row 0 is the header, and the three data rows give A-3 an X of 3375579.1 and a length of
        // 12.5.
        String[][] rows = {
                {"排", "序", "桩号", "里程", "X", "Y", "H", "桩顶", "孔顶", "超灌", "保护层", "桩长"},
                {"1", "1", "A-1", "12340", "3375577.3", "528797.0", "11.5", "11.5", "11.6", "0.5", "0.1", "12"},
                {"1", "2", "A-2", "12340", "3375577.3", "528798.8", "11.5", "11.5", "11.6", "0.5", "0.1", "12"},
                {"2", "1", "A-3", "12341.8", "3375579.1", "528797.0", "11.5", "11.5", "11.6", "0.5", "0.1", "12.5"}};
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                sheet.addCell(new Label(c, r, rows[r][c]));
            }
        }
        // The workbook is written and closed so the file holds the full sheet before it is picked.
        wb.write();
        wb.close();

        pick(xls);
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(R.id.pile_point_num));
        assertEquals(xls.getPath(), text(R.id.tv_filepath_fileimport));
        ListView piles = page().findViewById(R.id.lv_piles_fileimport);
        PilePointModel third = (PilePointModel) piles.getAdapter().getItem(2);
        assertEquals("A-3", third.getPileName());
        assertEquals(3375579.1, third.getDesignX(), 1e-6);
        assertEquals(12.5f, third.getDesignLength(), 1e-6);

        // An empty .xlsx is refused, and the three piles already shown stay.
        pick(tmp.newFile("piles.xlsx"));
        assertEquals("不支持xlsx，请另存为xls", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(R.id.pile_point_num));

        // 选择器返回 content://，路径里没有文件名
        Uri content = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        shadowOf(activity.getContentResolver()).registerInputStream(content, new FileInputStream(xls));
        // The cursor supplies DISPLAY_NAME, so the page can show piles.xls instead of the opaque
        // URI.
        RoboCursor name = new RoboCursor();
        name.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME));
        name.setResults(new Object[][]{{"piles.xls"}});
        shadowOf(activity.getContentResolver()).setCursor(content, name);
        pick(content);
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("piles.xls", text(R.id.tv_filepath_fileimport));
        assertEquals("3", text(R.id.pile_point_num));

        // 不是工作簿：告知用户，列表随之清空
        File bad = tmp.newFile("bad.xls");
        Files.write(bad.toPath(), "not a workbook".getBytes(StandardCharsets.UTF_8));
        pick(Uri.fromFile(bad));
        assertEquals("无法打开Excel文件", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(R.id.pile_point_num));
    }

    @Test
    public void pilePageWithoutUploadServiceOrLocalZone() throws Exception {
        // With the upload transport closed, the pile page cannot download and must close its
        // progress dialog.
        ConfigUtil.getInstance().setUploadTrans(DeviceTransEnum.CLOSE);
        CanBus.Instance().getSsm().initUploadServer();
        PilingZoneModel zone = new PilingZoneModel();
        zone.setSiteIntervalId("L1");
        db().insert("PilingZoneModel", null, zone.getContentValues());
        SysOperator.setRandomCode("session");
        SysOperator.setSiteIntervalId("L1");
        menu(2);
        waitToast("上传服务未开启");
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue("download dialog left open", hud == null || !hud.isShowing());

        // 作业桩区换成本地没有记录的 L2：L1 不再是当前桩区，保存被拒
        SysOperator.setSiteIntervalId("L2");
        // Leaving the page and coming back makes it read the working zone again, and the reset
        // keeps the old toast from satisfying the wait.
        menu(3);
        ShadowToast.reset();
        menu(2);
        waitToast("请先下载桩区");
        click(R.id.btn_openfile_fileimport);
        assertEquals("请先下载桩区", ShadowToast.getTextOfLatestToast());
        // Opening a file is refused before any chooser is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(R.id.btn_savedata_fileimport);
        assertEquals("请先下载桩区", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void terminalParametersListedAndSynced() throws Exception {
        login();
        menu(3);
        // The row count in ConfigModel is the number of entries both the list and the synced
        // payload must have.
        int rows = count("SELECT COUNT(*) FROM ConfigModel");
        assertTrue(rows > 0);
        ListView list = page().findViewById(R.id.lv_config_fragment);
        // 后台只查询；列表在界面线程换，之前不变
        Thread.sleep(2000);
        // The count is still 0 because the list is only filled after the main looper runs.
        assertEquals(0, list.getAdapter().getCount());
        waitUntil(() -> list.getAdapter().getCount() == rows);

        click(R.id.btn_query_config_updata);
        waitToast("同步成功");
        // The server's private store directory is reached by reflection, since the request is
        // saved there as config-<terminal id>.json.
        Field store = PlatformServer.class.getDeclaredField("store");
        store.setAccessible(true);
        File received = new File((File) store.get(platform), "config-77.json");
        JsonObject req = JsonParser.parseString(new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("1", req.get("projectId").getAsString());
        // The config field is a JSON string inside the JSON request, so it is parsed a second
        // time.
        JsonArray config = JsonParser.parseString(req.get("config").getAsString()).getAsJsonArray();
        assertEquals(rows, config.size());
        // setUploadSerial put the server port into the baud-rate entry, so the payload must carry
        // that port as its value.
        assertTrue(config.toString().contains("\"Name\":\"UploadSerial.Baudrate\",\"Value\":\"" + platform.getPort() + "\""));
    }

    // ---------- 操作 ----------

    private void login() throws Exception {
        // The valid password is 123456, and the idle after the toast flushes any work the login
        // posted after it.
        menu(0);
        type(R.id.et_username_login, "admin");
        type(R.id.et_password_login, "123456");
        click(R.id.btn_login);
        waitToast("登录成功");
        idle();
        assertEquals("admin", SysOperator.getUserName());
    }

    /** 文件选择器返回 file */
    private void pick(File file) {
        pick(Uri.fromFile(file));
    }

    /**
     * The open button must start an ACTION_GET_CONTENT request, which is answered at once with the
     * given URI.
     */
    private void pick(Uri uri) {
        click(R.id.btn_openfile_fileimport);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private void menu(int position) {
        ListView menu = activity.findViewById(R.id.lv_project_manager);
        menu.performItemClick(null, position, position);
        idle();
    }

    /** 当前显示的页面 */
    private View page() {
        // The detail dialog also counts as a visible fragment, so it is skipped to return the page
        // beneath it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && !(f instanceof DialogPileDetail)) {
                return f.getView();
            }
        }
        // Fails the test when no visible page fragment with a view is found.
        throw new AssertionError("no page shown");
    }

    private void click(int id) {
        // The toast is reset first so an older toast cannot satisfy a later check.
        ShadowToast.reset();
        page().findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) page().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private TextView tab(int position) {
        // The first child of area_list is the tab strip, and its children are the tab labels.
        ViewGroup strip = (ViewGroup) ((ViewGroup) page().findViewById(R.id.area_list)).getChildAt(0);
        return (TextView) strip.getChildAt(position);
    }

    private static SQLiteDatabase db() {
        return DbComponent.getDatabase();
    }

    /**
     * Returns the first column of the first row, so it expects a single-value COUNT query.
     */
    private static int count(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 网络回调和 AsyncTask 在后台线程，结果经主线程送回 */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 15 seconds from the call, after which the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass idles first so results posted by background threads reach the UI before
            // the condition is checked.
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short sleep gives background threads time to progress between checks.
            Thread.sleep(20);
        }
    }
}
