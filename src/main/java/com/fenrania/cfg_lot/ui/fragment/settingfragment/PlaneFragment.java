/*
 * Edits the four plane parameters as one ConfigUtil array: onCreateView shows the stored values,
 * and onClick replaces them with the parsed boxes.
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
 * 平面四参数：北、东平移(m)，旋转角(度)，尺度 K
 */
public class PlaneFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * The array order is north shift, east shift, rotation, scale, so the reset in
     * ParamCalculateFragment, 0, 0, 0, 1, means no shift, no rotation and scale 1.
     */
    private static final int[] IDS = {R.id.et_plane_dx, R.id.et_plane_dy, R.id.et_plane_rotation, R.id.et_plane_scale};

    private View view;

    public PlaneFragment() {
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.coord_plane_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coord_plane, container, false);
        CoordViews.show(view, ConfigUtil.getInstance().getPlane(), IDS);
        view.findViewById(R.id.btn_save_plane).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            // A box that fails to parse throws before setPlane, so the stored parameters stay as
            // they were.
            ConfigUtil.getInstance().setPlane(CoordViews.read(view, IDS));
            ToastUtil.showMsg(R.string.save_success);
        } catch (NumberFormatException ex) {
            ToastUtil.showMsg(R.string.toast_fill_complete);
        }
    }
}
