/*
 * Edits the seven Bursa-Wolf parameters (three shifts, three rotations and a scale) as one array
 * in ConfigUtil: onCreateView shows the stored array, and onClick saves the parsed boxes.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.utils.ToastUtil;

/**
 * 七参数(布尔莎)：平移(m)、旋转(秒)、尺度(ppm)
 */
public class EllipseTransFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * The order here fixes the array order: dx, dy, dz, rx, ry, rz, scale; the stored array needs
     * at least seven entries for show.
     */
    private static final int[] IDS = {R.id.et_trans_dx, R.id.et_trans_dy, R.id.et_trans_dz, R.id.et_trans_rx, R.id.et_trans_ry,
            R.id.et_trans_rz, R.id.et_trans_scale};

    private View view;

    public EllipseTransFragment() {
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.coord_ellipseTrans_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coord_ellipse_trans, container, false);
        CoordViews.show(view, ConfigUtil.getInstance().getEllipseTrans(), IDS);
        view.findViewById(R.id.btn_save_ellipse_trans).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            // The parsed array is passed on whole; any empty or non-numeric box throws before
            // setEllipseTrans, so the stored values don't change.
            ConfigUtil.getInstance().setEllipseTrans(CoordViews.read(view, IDS));
            ToastUtil.showMsg(R.string.save_success);
        } catch (NumberFormatException ex) {
            ToastUtil.showMsg(R.string.toast_fill_complete);
        }
    }
}
