/*
 * Collects control-point pairs, computes transform parameters from them and applies the result to
 * ConfigUtil. The point list is loaded from ConfigUtil as JSON, and every change goes back through
 * savePoints, which rewrites the stored JSON and the list view together. Calculate keeps the
 * result together with the model that produced it, and Apply later writes that same result, so
 * changing the spinner between the two steps does not change what Apply does. Tapping a point
 * opens it for editing; a long press deletes it.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.dialog.DialogCoordParam;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tj.cn.baseframework.bus.mould.CoordTransform;
import com.tj.cn.baseframework.bus.mould.MouldComponent;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.board.BoardFix;
import com.tj.cn.baseframework.po.CoordPointModel;
import com.tj.cn.commonutils.utils.ToastUtil;

import java.util.List;

/**
 * 参数计算：点对(源为 WGS-84 纬度、经度、高，目标为 x、y、H)求四参数或七参数(含高程)。
 * 新点的源坐标取板卡当前定位；点对存在 ConfigUtil。应用七参数时平面四参数和高程拟合复位。
 */
public class ParamCalculateFragment extends BaseSettingFragment implements View.OnClickListener {

    private View view;
    private Spinner spModel;
    private TextView tvResult;
    private ArrayAdapter<String> adapter;
    /**
     * The in-memory list that savePoints serialises; list positions match adapter rows because
     * savePoints rebuilds the adapter in this order.
     */
    private List<CoordPointModel> points;
    /**
     * The last computed parameters; null until Calculate succeeds, and null again after a failed
     * calculation.
     */
    private double[] result;
    /**
     * The spinner position at the time of Calculate, so Apply uses the model that produced result.
     */
    private int resultModel;

    public ParamCalculateFragment() {
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.coord_paramCalculate_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coord_param_calculate, container, false);
        spModel = view.findViewById(R.id.sp_param_model);
        tvResult = view.findViewById(R.id.tv_param_result);
        points = new Gson().fromJson(ConfigUtil.getInstance().getCoordPoints(),
                new TypeToken<List<CoordPointModel>>() {
                }.getType());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.lv_param_points);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                edit(points.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Deletes at once, with no confirmation, and renumbers nothing, so the remaining
                // points keep their names.
                points.remove(position);
                savePoints();
                return true;
            }
        });
        view.findViewById(R.id.btn_param_new).setOnClickListener(this);
        view.findViewById(R.id.btn_param_calculate).setOnClickListener(this);
        view.findViewById(R.id.btn_param_apply).setOnClickListener(this);
        // Called here to fill the adapter with the loaded points; it also writes the same list
        // back to ConfigUtil.
        savePoints();
        return view;
    }

    private void edit(CoordPointModel point) {
        DialogCoordParam dialog = new DialogCoordParam();
        dialog.setData(point);
        // The dialog gets the current model position, the same one Calculate would use now.
        dialog.setTransModel(spModel.getSelectedItemPosition());
        dialog.setCallBack(new DialogCoordParam.DialogParamCallBack() {
            @Override
            public void confirm(CoordPointModel p) {
                // An edited point already in the list is not appended again; a new point from the
                // New button is added at the end.
                if (!points.contains(p)) {
                    points.add(p);
                }
                savePoints();
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show();
    }

    /**
     * ConfigUtil is written before the view is refreshed, so the list always shows what is stored.
     */
    private void savePoints() {
        ConfigUtil.getInstance().setCoordPoints(new Gson().toJson(points));
        adapter.clear();
        for (CoordPointModel p : points) {
            adapter.add(getString(R.string.coord_param_item, p.getName(), p.getSrcX(), p.getSrcY(), p.getSrcZ(),
                    p.getDstX(), p.getDstY(), p.getDstZ()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_param_new:
                CoordPointModel point = new CoordPointModel();
                // Names follow the current count; with two points, for example, the new one is P3.
                point.setName("P" + (points.size() + 1));
                BoardFix fix = CoordViews.fix();
                // Without a board fix the source coordinates are not set here and have to be
                // entered in the dialog.
                if (fix != null) {
                    point.setSrcX(fix.latitude);
                    point.setSrcY(fix.longitude);
                    // The height comes from MouldComponent.altitude rather than a raw fix field,
                    // the same call PointCorrectionFragment uses.
                    point.setSrcZ(MouldComponent.altitude(fix));
                }
                edit(point);
                break;
            case R.id.btn_param_calculate:
                resultModel = spModel.getSelectedItemPosition();
                CoordTransform base = CoordTransform.load();
                // Position 0 gives plane parameters and any other position gives seven parameters;
                // both start from the currently stored transform.
                result = resultModel == 0 ? CoordTransform.planeParams(points, base) : CoordTransform.sevenParams(points, base);
                // A null result means too few points; the old text is cleared so it can't be
                // mistaken for this run's output.
                if (result == null) {
                    tvResult.setText("");
                    ToastUtil.showMsg(R.string.coord_param_few);
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (double r : result) {
                    // Joins the values with a comma and two spaces; for example, 1.5 and 2.0
                    // become "1.5,  2.0".
                    sb.append(sb.length() == 0 ? "" : ",  ").append(r);
                }
                tvResult.setText(sb);
                break;
            case R.id.btn_param_apply:
                // Apply does nothing before a successful Calculate.
                if (result == null) {
                    return;
                }
                ConfigUtil c = ConfigUtil.getInstance();
                if (resultModel == 0) {
                    c.setPlane(result);
                } else {
                    // Seven parameters include height, so the plane is reset to no shift, no
                    // rotation and scale 1, and elevation to mode 0 with every term zero; earlier
                    // plane and elevation values therefore don't remain alongside the new
                    // parameters.
                    c.setEllipseTrans(result);
                    c.setPlane(0, 0, 0, 1);
                    c.setElevation(0, 0, 0, 0, 0, 0);
                }
                ToastUtil.showMsg(R.string.save_success);
                break;
        }
    }
}
