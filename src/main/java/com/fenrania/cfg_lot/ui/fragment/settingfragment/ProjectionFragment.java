/*
 * Loads the five Gauss projection parameters into edit fields and saves them back to ConfigUtil
 * when the save button is pressed. onCreateView fills in a default meridian when none was saved,
 * then hands the array to CoordViews.show; onClick reads the same fields back with
 * CoordViews.read.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardFix;
import com.tj.cn.commonutils.utils.ToastUtil;

/**
 * 高斯投影：中央子午线、尺度、东偏、北偏、投影面高程。未保存过中央子午线时显示所在 3° 带(没有定位时 114)
 */
public class ProjectionFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Order matters: index 0 to 4 here matches both the array from getProjection and the argument
     * order of setProjection.
     */
    private static final int[] IDS = {R.id.et_projection_meridian, R.id.et_projection_scale, R.id.et_projection_east,
            R.id.et_projection_north, R.id.et_projection_height};

    private View view;

    public ProjectionFragment() {
        // BaseApp.activity must already be set when this fragment is constructed.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.coord_projection_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coord_projection, container, false);
        double[] p = ConfigUtil.getInstance().getProjection();
        if (Double.isNaN(p[0])) {
            BoardFix fix = CoordViews.fix();
            // Math.round picks the nearest 3° zone: longitude 116.4 / 3 = 38.8, which rounds to
            // 39, so 117 is shown.
            p[0] = fix == null || Double.isNaN(fix.longitude) ? 114 : 3 * Math.round(fix.longitude / 3);
        }
        CoordViews.show(view, p, IDS);
        view.findViewById(R.id.btn_save_projection).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            double[] p = CoordViews.read(view, IDS);
            ConfigUtil.getInstance().setProjection(p[0], p[1], p[2], p[3], p[4]);
            ToastUtil.showMsg(R.string.save_success);
        } catch (NumberFormatException ex) {
            ToastUtil.showMsg(R.string.toast_fill_complete);
        }
    }
}
