/*
 * Computes and saves a single-point correction (dx, dy, dh). The Calculate button reads the known
 * coordinates, takes the current RTK fixed position from the board, converts it to grid
 * coordinates and shows the new correction in the boxes. Only the Save button writes the boxes to
 * ConfigUtil.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.mould.CoordTransform;
import com.tj.cn.baseframework.bus.mould.MouldComponent;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardFix;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.vo.GpsEnum;

/**
 * 单点校正：定位天线立在已知点上，采集一个 RTK 固定解，改正量 = 已知坐标 - 未改正的换算坐标
 */
public class PointCorrectionFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Known-point inputs, read only by Calculate.
     */
    private static final int[] KNOWN = {R.id.et_correction_x, R.id.et_correction_y, R.id.et_correction_h};
    /**
     * Correction boxes: shown from the config at start, filled by Calculate and read by Save.
     */
    private static final int[] IDS = {R.id.et_correction_dx, R.id.et_correction_dy, R.id.et_correction_dh};

    private View view;

    public PointCorrectionFragment() {
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.coord_correction_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coord_point_correction, container, false);
        CoordViews.show(view, ConfigUtil.getInstance().getCorrection(), IDS);
        view.findViewById(R.id.btn_correction_calculate).setOnClickListener(this);
        view.findViewById(R.id.btn_save_correction).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            ConfigUtil c = ConfigUtil.getInstance();
            if (v.getId() == R.id.btn_save_correction) {
                c.setCorrection(CoordViews.read(view, IDS));
                ToastUtil.showMsg(R.string.save_success);
                return;
            }
            double[] known = CoordViews.read(view, KNOWN);
            BoardFix fix = CoordViews.fix();
            // No fix at all, or any fix quality other than RTK fixed, is refused before anything
            // is computed.
            if (fix == null || fix.quality != GpsEnum.Gps1PositionType.RTK_FIXED.getIndex()) {
                ToastUtil.showMsg(R.string.coord_no_fix);
                return;
            }
            double[] old = c.getCorrection();
            // The antenna height is subtracted from the fix altitude to give the height of the
            // point the antenna stands on.
            double[] g = CoordTransform.load().toGrid(fix.latitude, fix.longitude,
                    MouldComponent.altitude(fix) - c.getAntemmaHeight());
            // Adding old back takes out the stored correction that g already includes, so the
            // result is the known value minus the uncorrected coordinate; for example, known x
            // 1000.00, g 998.50 and old 0.50 give 2.00.
            CoordViews.show(view, new double[]{known[0] - g[0] + old[0], known[1] - g[1] + old[1],
                    known[2] - g[2] + old[2]}, IDS);
        } catch (NumberFormatException ex) {
            ToastUtil.showMsg(R.string.toast_fill_complete);
        }
    }
}
