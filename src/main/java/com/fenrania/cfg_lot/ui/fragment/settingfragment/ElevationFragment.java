/*
 * Edits the elevation-fitting setup: a mode chosen in a spinner, five numbers (a0, a1, a2, x0, y0)
 * and a grid file path, all kept in ConfigUtil. onCreateView fills the spinner and boxes from the
 * stored array and path, and onClick validates them and writes them back.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;

/**
 * 高程拟合：常数 a0；平面 H = h + a0 + a1(x - x0) + a2(y - y0)；格网文件(高程异常)
 */
public class ElevationFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Box order matches indexes 1 to 5 of the stored elevation array and the argument order of
     * setElevation after the mode.
     */
    private static final int[] IDS = {R.id.et_elevation_a0, R.id.et_elevation_a1, R.id.et_elevation_a2,
            R.id.et_elevation_x0, R.id.et_elevation_y0};

    private View view;
    private Spinner spMode;
    private EditText etFile;

    public ElevationFragment() {
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.coord_elevation_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coord_elevation, container, false);
        double[] e = ConfigUtil.getInstance().getElevation();
        spMode = view.findViewById(R.id.sp_elevation_mode);
        // Index 0 of the stored array is the mode, cast to a spinner position.
        spMode.setSelection((int) e[0]);
        // copyOfRange(e, 1, 6) takes indexes 1 through 5, the five numbers that go into the IDS
        // boxes.
        CoordViews.show(view, Arrays.copyOfRange(e, 1, 6), IDS);
        etFile = view.findViewById(R.id.et_elevation_file);
        etFile.setText(ConfigUtil.getInstance().getElevationFile());
        view.findViewById(R.id.btn_save_elevation).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int mode = spMode.getSelectedItemPosition();
        String file = etFile.getText().toString().trim();
        // Mode 2 is the only mode that checks the file, which must exist as a regular file; other
        // modes save the path unchecked.
        if (mode == 2 && !new File(file).isFile()) {
            ToastUtil.showMsg(R.string.coord_elevation_no_file);
            return;
        }
        try {
            // All five numbers are required in every mode, the grid mode included, or nothing is
            // saved.
            double[] a = CoordViews.read(view, IDS);
            ConfigUtil.getInstance().setElevation(mode, a[0], a[1], a[2], a[3], a[4]);
            // The path is saved only after the numbers parse, so a bad number leaves both the
            // numbers and the path unchanged.
            ConfigUtil.getInstance().setElevationFile(file);
            ToastUtil.showMsg(R.string.save_success);
        } catch (NumberFormatException ex) {
            ToastUtil.showMsg(R.string.toast_fill_complete);
        }
    }
}
