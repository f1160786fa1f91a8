/*
 * Runs the result query screen under Robolectric against result rows written straight into the
 * database, and checks the grid, the page label and the toasts. setUp writes one zone and
 * twenty-five results, and open() starts the activity and drains the main looper. Each test then
 * uses the page buttons, the query drawer or the row dialog. The last test also checks what
 * reaches a local MQTT broker and a local label printer. AsyncTask bodies run inline by default,
 * so a click followed by idle() already sees the loaded page. The helpers read the activity and
 * grid fields, so open() has to run before them.
 */
package com.fenrania.cfg_lot.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.baseframework.po.ResultModel;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.moquette.broker.Server;
import stubs.mqtt.Broker;
import stubs.printer.LabelPrinter;

@RunWith(RobolectricTestRunner.class)
public class ResultQueryActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ResultQueryActivity activity;
    private GridView grid;

    /** P0..P24：第 i 根 2024-05-(1+i) 10 点开始，1 小时后结束；偶数已成桩(Status 0) */
    @Before
    public void setUp() {
        // AsyncTask bodies run on the calling thread, so the click itself finishes a page load and
        // the following idle() delivers the result. Without this the grid could still be empty
        // when the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The zone and every result carry site interval id Z1, the same id that is then set as
        // current on SysOperator.
        PilingZoneModel zone = new PilingZoneModel();
        zone.setSiteIntervalId("Z1");
        zone.setPilingZoneName("一区");
        DbComponent.getDatabase().insert("PilingZoneModel", null, zone.getContentValues());
        SysOperator.setSiteIntervalId("Z1");
        // Even i gives status "0", so 13 of the 25 rows (P0, P2 … P24) count as piled. Start times
        // rise with i, so P24 is the newest row.
        for (int i = 0; i < 25; i++) {
            ResultModel r = new ResultModel();
            r.setUUID("u" + i);
            r.setPileNo("P" + i);
            r.setSiteIntervalId("Z1");
            r.setSinksTime(at(2024, 5, 1 + i, 10));
            r.setSinkeTime(at(2024, 5, 1 + i, 11));
            // One hour in milliseconds. The reupload test expects 3600 in the published result.
            r.setSinkaTime(3_600_000);
            r.setStatus(i % 2 == 0 ? "0" : "1");
            r.setMachineId("515");
            r.setActualloc("3000.1λ500.2λ12.3");
            r.setDesignloc("3000λ500λ12");
            r.setPileDepth(12.5);
            r.setPileDiameter(600);
            DbComponent.getDatabase().insert("ResultModel", null, r.getContentValues());
        }
    }

    private void open() {
        // setupActivity runs create, start and resume. idle() then runs whatever the activity
        // posted, so the first page is in the grid before the grid is looked up.
        activity = Robolectric.setupActivity(ResultQueryActivity.class);
        idle();
        grid = activity.findViewById(R.id.lv_result_resultQuery);
    }

    @Test
    public void pagesAndFilters() {
        open();
        // The first page holds 20 of the 25 rows with the newest first, and 25 rows at 20 per page
        // gives 2 pages.
        assertEquals(20, grid.getAdapter().getCount());
        assertEquals("P24", item(0).getPileNo());
        assertEquals("共25条，第1页，共2页", page());
        // Page 2 holds rows 21 to 25 of the newest-first order, which are P4 down to P0.
        click(R.id.btn_nextpage_resultQuery);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("P4", item(0).getPileNo());
        click(R.id.btn_nextpage_resultQuery);
        assertEquals("已到最后一页", ShadowToast.getTextOfLatestToast());
        // The first press goes back to page 1. The second press, already on page 1, is refused
        // with a toast and the label stays on page 1.
        click(R.id.btn_lastpage_resultQuery);
        click(R.id.btn_lastpage_resultQuery);
        assertEquals("页码无效", ShadowToast.getTextOfLatestToast());
        assertEquals("共25条，第1页，共2页", page());
        // Row 0 is P24 with status "0", and the adapter shows that status as the piled label.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("状态：  已成桩", ((TextView) row.findViewById(R.id.drop_resultReport_item_state)).getText().toString());

        // 桩号含 P1 且已成桩：P10 P12 P14 P16 P18
        View query = openQuery();
        ((EditText) query.findViewById(R.id.et_name_query)).setText("P1");
        // The piled radio keeps only status "0". Without it the "P1" name filter would match
        // eleven rows: P1 and P10 to P19.
        query.findViewById(R.id.rb_piled_query).performClick();
        query.findViewById(R.id.btn_confirm_query).performClick();
        idle();
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("共5条，第1页，共1页", page());

        // 5 月 3 日至 5 日，全部状态：P2 P3 P4
        query = openQuery();
        // P4 starts at 10:00 on the chosen end day and is still expected, so the end bound covers
        // the later hours of that day.
        pickDate(query, R.id.tv_start_query, 3);
        pickDate(query, R.id.tv_end_query, 5);
        query.findViewById(R.id.btn_confirm_query).performClick();
        idle();
        assertEquals(3, grid.getAdapter().getCount());
        // Here the rows come oldest first (P2 at 0, P4 at 2), unlike the unfiltered list, which
        // began with P24.
        assertEquals("P2", item(0).getPileNo());
        assertEquals("P4", item(2).getPileNo());

        query = openQuery();
        ((EditText) query.findViewById(R.id.et_name_query)).setText("Q");
        query.findViewById(R.id.btn_confirm_query).performClick();
        idle();
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void pageLoadedInTheBackgroundReachesTheGridOnTheUiThread() throws Exception {
        open();
        // The grid gets a real 400×400 size, so the later layout call actually lays out rows from
        // the adapter.
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        grid.measure(spec, spec);
        grid.layout(0, 0, 400, 400);
        // A single worker thread runs the next page load off the main thread, and its result is
        // posted to the main looper.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        click(R.id.btn_nextpage_resultQuery);
        // The executor has one thread and takes tasks in order, so this empty task finishes only
        // after the page load has finished. The loaded page is then waiting on the looper but is
        // not yet delivered.
        worker.submit(() -> { }).get();
        // 第 2 页还没回到界面线程时表格重新布局
        grid.layout(0, 0, 400, 401);
        // Delivering the result after the relayout must still leave the grid showing the five rows
        // of page 2.
        idle();
        assertEquals(5, grid.getAdapter().getCount());
        worker.shutdown();
    }

    @Test
    public void reuploadReachesBrokerAndLabelReachesPrinter() throws Exception {
        // Three process records for u24, the result in grid row 0, with order numbers 1 to 3 and
        // timestamps one second apart.
        for (int n = 1; n <= 3; n++) {
            PilingProcessModel p = new PilingProcessModel();
            p.setUUID("u24");
            p.setPileName("P24");
            p.setOrderNumber(n);
            p.setTimetemp(at(2024, 5, 25, 10) + n * 1000L);
            DbComponent.getDatabase().insert("PilingProcessModel", null, p.getContentValues());
        }
        int port;
        // The socket only reserves a free port number. It is closed at once so the broker can bind
        // that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ConfigUtil config = ConfigUtil.getInstance();
        config.setIotSerial("127.0.0.1", port);
        config.setIotProductId("cfg");
        config.setIotDeviceName("rig515");
        config.setIotDevicePsk("psk");
        config.setIotTrans(DeviceTransEnum.MQTT);
        SsmNode ssm = CanBus.Instance().getSsm();
        // The IoT link is initialised with these settings before the broker starts listening on
        // the port.
        ssm.initIotServer();
        Server broker = Broker.start(port);
        MqttClient sub = new MqttClient("tcp://127.0.0.1:" + port, "platform", new MemoryPersistence());
        // The printer listens on a free port and writes each label it receives into the temporary
        // folder. The first label is read back as label-1.txt.
        LabelPrinter printer = LabelPrinter.start(0, tmp.getRoot());
        config.setPrinterSerial("127.0.0.1", printer.getPort());
        try {
            BlockingQueue<String> got = new LinkedBlockingQueue<>();
            sub.connect();
            // The wildcard covers every topic under product/device. Each message is queued as
            // "topic payload" so the topic and the JSON can be split apart later.
            sub.subscribe("cfg/rig515/#", 1, (topic, m) -> got.add(topic + " " + new String(m.getPayload(), StandardCharsets.UTF_8)));
            open();
            // Uploading row 0 is expected to publish the three process records in order number
            // order, then the result itself.
            resultAction(R.id.btn_upload_dialogResult);
            for (int n = 1; n <= 3; n++) {
                String msg = got.poll(10, TimeUnit.SECONDS);
                assertEquals("cfg/rig515/piling", msg.split(" ")[0]);
                assertEquals(n, json(msg).get("orderNumber").getAsInt());
            }
            String result = got.poll(10, TimeUnit.SECONDS);
            assertEquals("cfg/rig515/result", result.split(" ")[0]);
            assertEquals("P24", json(result).get("pileName").getAsString());
            // The stored 3_600_000 ms comes out as 3600.
            assertEquals(3600, json(result).get("sinkaTime").getAsInt());

            resultAction(R.id.btn_print_dialogResult);
            String label = new String(Files.readAllBytes(new File(tmp.getRoot(), "label-1.txt").toPath()), StandardCharsets.UTF_8);
            assertTrue(label, label.startsWith("桩号：P24\n"));
            // Depth is printed with two decimals (12.5 becomes 12.50), and the diameter and the
            // UUID follow on their own lines.
            assertTrue(label, label.contains("桩长(m)：12.50\n桩径(mm)：600\n编号：u24"));
        } finally {
            // Setting the IoT link back to CLOSE and re-initialising closes the connection on the
            // shared bus before the broker and printer stop, so later tests start without it.
            config.setIotTrans(DeviceTransEnum.CLOSE);
            ssm.initIotServer();
            sub.disconnect();
            broker.stopServer();
            printer.stop();
        }
    }

    private void resultAction(int button) {
        // Clicking position 0 selects P24. After idle() the row dialog fragment is shown under the
        // tag looked up next.
        grid.performItemClick(null, 0, 0);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RightSlideDialogResult");
        dialog.getView().findViewById(button).performClick();
        idle();
    }

    private View openQuery() {
        click(R.id.result_open_drawer);
        // click() has already idled, so the query dialog fragment is committed and its view
        // exists.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RightSlideDialogQuery")).getView();
    }

    private static void pickDate(View query, int id, int day) {
        query.findViewById(id).performClick();
        idle();
        // The date field's click has just opened this picker. Pressing the positive button after
        // updateDate writes the chosen day back into the field.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MAY, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static JsonObject json(String msg) {
        // The substring starts at the first space, which separates the topic from the payload. The
        // leading space is whitespace that the Gson parser skips.
        return JsonParser.parseString(msg.substring(msg.indexOf(' '))).getAsJsonObject();
    }

    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, including minutes, seconds and milliseconds, so equal
        // arguments always give the same instant in the default time zone.
        c.clear();
        // The month is passed 1-based and Calendar counts from 0, so at(y, 5, 3, 10) is the fifth
        // month, day 3, 10:00:00.000.
        c.set(year, month - 1, day, hour, 0);
        return c.getTimeInMillis();
    }

    private ResultModel item(int i) {
        return (ResultModel) grid.getAdapter().getItem(i);
    }

    private String page() {
        return ((TextView) activity.findViewById(R.id.tv_page_resultQuery)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including results posted there by other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
