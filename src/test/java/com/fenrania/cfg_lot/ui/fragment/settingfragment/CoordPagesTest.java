/*
 * Hosts each coordinate setting page in a plain FragmentActivity and checks what it shows and what
 * it saves into the shared ConfigUtil singleton. setUp opens the base database in a temporary
 * folder and reloads config, so each test starts from defaults. tearDown closes the GNSS transport
 * and rebuilds the board server, so no file-driven receiver outlives a test. The parameter test
 * makes exact target points from a known plane transform and expects the fit to recover it. The
 * correction test feeds a synthetic NMEA fix through a file.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.mould.CoordTransform;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class CoordPagesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigUtil config;
    private FragmentActivity activity;
    private View page;

    @Before
    public void setUp() {
        // The BASE database component is created under the temporary root before the config is
        // loaded, so the settings come from a fresh file.
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        config = ConfigUtil.getInstance();
        config.config.load();
        // ToastUtil needs the application before pages can toast; ShadowToast then reads the
        // latest text.
        ToastUtil.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Any page that reads the static BaseApp.activity gets this test's activity.
        BaseApp.activity = activity;
    }

    @After
    public void tearDown() {
        config.setGnssTrans(DeviceTransEnum.CLOSE);
        CanBus.Instance().getSsm().initBoardServer();
    }

    private void host(Fragment fragment) {
        // commitNow attaches the fragment synchronously, so getView is non-null right away. Each
        // call adds another page to the same content container.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        page = fragment.getView();
    }

    private static void fill(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void numberPagesShowSettingsAndSave() {
        // 未设中央子午线、没有定位：显示 114
        host(new ProjectionFragment());
        assertEquals("114", text(R.id.et_projection_meridian));
        // The false easting shows its default of 500000.
        assertEquals("500000", text(R.id.et_projection_east));

        host(new EllipseFragment());
        ((Spinner) page.findViewById(R.id.sp_target_ellipse_coord)).setSelection(1);
        // Idling lets the spinner listener fill in the inverse flattening. Saving then stores
        // semi-major axis 6378137 with 298.257222101.
        idle();
        assertEquals("298.257222101", text(R.id.et_ellipse_invf));
        page.findViewById(R.id.btn_save_ellipse).performClick();
        assertArrayEquals(new double[]{6378137, 298.257222101}, config.getEllipse(), 0);

        host(new PlaneFragment());
        assertEquals("1", text(R.id.et_plane_scale));
        // An empty dX makes save refuse with a toast and leaves the plane at {dx, dy, rotation,
        // scale} = {0, 0, 0, 1}. Setting dx 12.5 and rotation -0.5 later yields {12.5, 0, -0.5,
        // 1}.
        fill(page, R.id.et_plane_dx, "");
        page.findViewById(R.id.btn_save_plane).performClick();
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new double[]{0, 0, 0, 1}, config.getPlane(), 0);
        fill(page, R.id.et_plane_dx, "12.5");
        fill(page, R.id.et_plane_rotation, "-0.5");
        page.findViewById(R.id.btn_save_plane).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new double[]{12.5, 0, -0.5, 1}, config.getPlane(), 0);

        host(new ElevationFragment());
        ((Spinner) page.findViewById(R.id.sp_elevation_mode)).setSelection(2);
        fill(page, R.id.et_elevation_file, tmp.getRoot() + "/none.bin");
        // Elevation mode index 2 with a path to a missing grid file is rejected, and the first
        // elevation value stays 0.
        page.findViewById(R.id.btn_save_elevation).performClick();
        assertEquals("格网文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, config.getElevation()[0], 0);
    }

    /** 点"添加点"，在点对对话框中填写并确定 */
    private void addPair(String srcX, String srcY, double dstX, double dstY, String srcZ) {
        page.findViewById(R.id.btn_param_new).performClick();
        idle();
        // The pair dialog is found by its tag once the looper is idle. A null srcZ leaves the
        // height field untouched, for the mode that hides it.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DialogCoordParam");
        View d = dialog.getView();
        fill(d, R.id.et_param_srcx, srcX);
        fill(d, R.id.et_param_srcy, srcY);
        fill(d, R.id.et_param_dstx, String.valueOf(dstX));
        fill(d, R.id.et_param_dsty, String.valueOf(dstY));
        if (srcZ != null) {
            fill(d, R.id.et_param_srcz, srcZ);
        }
        d.findViewById(R.id.btn_param_add).performClick();
        idle();
    }

    @Test
    public void paramCalculateFromDialogPairsAppliesPlane() {
        // Each destination point is the source latitude and longitude converted to grid with this
        // plane, so a correct fit must return these four values.
        double[] truth = {-3370000, -520000, 2.5, 0.99998};
        config.setPlane(truth);
        String[][] src = {{"30.5", "114.3"}, {"30.51", "114.32"}, {"30.49", "114.31"}};
        double[][] dst = new double[3][];
        for (int i = 0; i < 3; i++) {
            dst[i] = CoordTransform.load().toGrid(Double.parseDouble(src[i][0]), Double.parseDouble(src[i][1]), 0);
        }
        // The plane is reset to identity, so only the final apply can restore the truth values.
        config.setPlane(0, 0, 0, 1);

        host(new ParamCalculateFragment());
        ListView list = page.findViewById(R.id.lv_param_points);
        // 七参数模式显示高程行：源高为空时不加点
        ((Spinner) page.findViewById(R.id.sp_param_model)).setSelection(1);
        addPair(src[0][0], src[0][1], dst[0][0], dst[0][1], "");
        // The rejected pair is not added, so the list stays empty.
        assertEquals("请输入源坐标高程", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        // 面板留着已填的内容，取消才关
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogCoordParam");
        assertTrue(dialog.getDialog().isShowing());
        dialog.getView().findViewById(R.id.btn_param_cancel).performClick();
        // 四参数模式隐藏高程行，默认 0
        ((Spinner) page.findViewById(R.id.sp_param_model)).setSelection(0);
        addPair(src[0][0], src[0][1], dst[0][0], dst[0][1], null);
        // One point is too few: the toast gives the minimum of 2 for four parameters and 3 for
        // seven.
        page.findViewById(R.id.btn_param_calculate).performClick();
        assertEquals("点数不足：四参数至少 2 个点，七参数至少 3 个点", ShadowToast.getTextOfLatestToast());
        addPair(src[1][0], src[1][1], dst[1][0], dst[1][1], null);
        addPair(src[2][0], src[2][1], dst[2][0], dst[2][1], null);
        assertEquals(3, list.getAdapter().getCount());
        // Added points are persisted in config as JSON with generated names, and the third is
        // named P3.
        assertTrue(config.getCoordPoints().contains("\"Name\":\"P3\""));

        page.findViewById(R.id.btn_param_calculate).performClick();
        page.findViewById(R.id.btn_param_apply).performClick();
        // Three exact pairs over-determine the four-parameter fit, so calculate followed by apply
        // must reproduce truth within 1e-6.
        assertArrayEquals(truth, config.getPlane(), 1e-6);
    }

    @Test
    public void pointCorrectionFromBoardFix() throws Exception {
        host(new PointCorrectionFragment());
        fill(page, R.id.et_correction_x, "1");
        fill(page, R.id.et_correction_y, "2");
        fill(page, R.id.et_correction_h, "3");
        page.findViewById(R.id.btn_correction_calculate).performClick();
        // With no GNSS data yet there is no fixed solution, and the calculation is refused.
        assertEquals("没有 RTK 固定解", ShadowToast.getTextOfLatestToast());

        // Fix quality 4 is RTK fixed. 3030.0 N is 30°30' = 30.5° and 11418.0 E is 114°18' =
        // 114.3°, with altitude 23.4 m.
        String gga = "GPGGA,020000.00,3030.00000000,N,11418.00000000,E,4,18,0.7,23.400,M,-12.300,M,1.0,0001";
        // The NMEA checksum is the XOR of every character between $ and *, written as two
        // uppercase hex digits.
        int sum = 0;
        for (char c : gga.toCharArray()) {
            sum ^= c;
        }
        File nmea = tmp.newFile("fix.nmea");
        try (FileWriter w = new FileWriter(nmea)) {
            w.write(String.format("$%s*%02X\n", gga, sum));
        }
        // With the GNSS transport set to File and pointed at the sentence, initBoardServer reads
        // the fix. Antenna height 2 and an existing correction of 1 per axis are set first.
        config.setGnssTrans(DeviceTransEnum.File);
        config.setGnssSerial(nmea.getPath(), 20, 0);
        config.setAntemmaHeight("2");
        config.setCorrection(1, 1, 1);
        CanBus.Instance().getSsm().initBoardServer();
        // Polls at most 100 × 50 ms, about 5 s, until CoordViews reports a fix.
        for (int i = 0; i < 100 && CoordViews.fix() == null; i++) {
            Thread.sleep(50);
        }
        // 已有改正 1：未改正坐标 = 换算坐标 - 1
        double[] g = CoordTransform.load().toGrid(30.5, 114.3, 23.4 - 2);
        // The entered values are the uncorrected coordinates offset by 0.5, -0.25 and 0.1, so the
        // computed correction must equal exactly those offsets.
        fill(page, R.id.et_correction_x, String.valueOf(g[0] - 1 + 0.5));
        fill(page, R.id.et_correction_y, String.valueOf(g[1] - 1 - 0.25));
        fill(page, R.id.et_correction_h, String.valueOf(g[2] - 1 + 0.1));
        page.findViewById(R.id.btn_correction_calculate).performClick();
        page.findViewById(R.id.btn_save_correction).performClick();
        assertArrayEquals(new double[]{0.5, -0.25, 0.1}, config.getCorrection(), 1e-6);
    }
}
