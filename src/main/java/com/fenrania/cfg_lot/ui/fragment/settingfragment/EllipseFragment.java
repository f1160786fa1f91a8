/*
 * Edits the target ellipsoid's semi-major axis and inverse flattening. onCreateView shows the
 * stored pair and selects the spinner row whose preset equals it exactly. Choosing a preset row
 * copies its pair into the boxes, and onClick saves whatever the boxes hold.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.utils.ToastUtil;

import java.util.Arrays;

/**
 * 目标椭球：长半轴和扁率倒数，可从常用椭球中选
 */
public class EllipseFragment extends BaseSettingFragment implements View.OnClickListener {

    /** WGS-84、CGCS2000、北京54(克拉索夫斯基)、西安80(IAG-75)，其后为自定义 */
    private static final double[][] ELLIPSES = {{6378137, 298.257223563}, {6378137, 298.257222101},
            {6378245, 298.3}, {6378140, 298.257}};
    /**
     * The two boxes receive column 0 and column 1 of a preset row or of the stored pair.
     */
    private static final int[] IDS = {R.id.et_ellipse_a, R.id.et_ellipse_invf};

    private View view;

    public EllipseFragment() {
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.coord_ellipse_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coord_ellipse, container, false);
        double[] ellipse = ConfigUtil.getInstance().getEllipse();
        CoordViews.show(view, ellipse, IDS);
        Spinner spinner = view.findViewById(R.id.sp_target_ellipse_coord);
        // Starts at ELLIPSES.length, the spinner position after the presets, so a stored pair that
        // matches no preset selects the custom row.
        int index = ELLIPSES.length;
        for (int i = 0; i < ELLIPSES.length; i++) {
            // Arrays.equals compares the doubles exactly, so a stored axis that differs from a
            // preset by any amount keeps the custom row.
            if (Arrays.equals(ELLIPSES[i], ellipse)) {
                index = i;
            }
        }
        spinner.setSelection(index);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The custom position lies outside the table, so picking it leaves the boxes for
                // the user to type.
                if (position < ELLIPSES.length) {
                    CoordViews.show(view, ELLIPSES[position], IDS);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.btn_save_ellipse).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            // Saving ignores the spinner: edited boxes are saved even while a preset row is
            // selected.
            double[] e = CoordViews.read(view, IDS);
            ConfigUtil.getInstance().setEllipse(e[0], e[1]);
            ToastUtil.showMsg(R.string.save_success);
        } catch (NumberFormatException ex) {
            ToastUtil.showMsg(R.string.toast_fill_complete);
        }
    }
}
