/*
 * Shows four vehicle calibration values stored in ConfigUtil, lets the user edit and save them,
 * and holds an on/off switch that shows or hides the parameter block. onCreateView inflates the
 * layout, initView binds the widgets and applies the stored switch state through initAutoCar, and
 * initThreshold then fills the fields. Saving writes all four texts and the switch state back to
 * ConfigUtil. The switch has no field of its own: its state is whether the "open" icon is visible,
 * and both the save and toggle paths read it that way.
 */
package com.fenrania.cfg_lot.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;

/**
 * 汽车标定参数的view
 */

public class CarParameterFragment extends BaseSettingFragment implements View.OnClickListener {

    private static final String TAG = "CarParameterFragment";

    private View view;
    private Activity mActivity;

    /**
     * Parsed copies of the stored values; they are set only in initThreshold and used there to
     * format the field text.
     */
    private float et_carhorizontal_data = 0;
    private float et_offsetfragment_data = 0;
    private int et_location_data = 0;
    private Float et_distance_data = 0.00F;

    private EditText et_carhorizontal, et_offsetfragment, et_location, et_distance;
    private Button btnSave;
    private RelativeLayout rl_title_carautoDownload;
    private ImageView iv_open_carautoDownload, iv_close_carautoDownload;
    private LinearLayout llParams;

    public CarParameterFragment() {
        // The summary is resolved while the fragment is constructed, so BaseApp.activity must
        // already be set by then.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.carparameter_calibration);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the first activity it is attached to, even if onAttach runs again.
        if (mActivity == null) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initThreshold, because initThreshold writes into the EditText
        // fields that initView looks up.
        view = inflater.inflate(R.layout.fragment_carameter, container, false);
        //加载view
        initView(view);
        //初始化载入车辆参数
        initThreshold();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 载入车辆参数
     */
    private void initThreshold() {
        // Each stored string must parse as a number. Float.parseFloat("2") gives 2.0, so the field
        // then shows "2.0" rather than what was stored.
        et_carhorizontal_data = Float.parseFloat(ConfigUtil.getInstance().getCarhorizontal());
        et_carhorizontal.setText(String.valueOf(et_carhorizontal_data));
        et_offsetfragment_data = Float.parseFloat(ConfigUtil.getInstance().getoffsetdata());
        et_offsetfragment.setText(String.valueOf(et_offsetfragment_data));
        // Location is parsed as an int, so a stored "3" shows as "3", while a stored "3.0" would
        // not parse here.
        et_location_data = Integer.parseInt(ConfigUtil.getInstance().getLocation());
        et_location.setText(String.valueOf(et_location_data));
        et_distance_data = Float.parseFloat(ConfigUtil.getInstance().getDistance());
        et_distance.setText(String.valueOf(et_distance_data));
    }

    private void initView(View view) {
        llParams = (LinearLayout) view.findViewById(R.id.ll_params_car_auto);
        et_carhorizontal = (EditText) view.findViewById(R.id.et_carhorizontal);
        et_offsetfragment = (EditText) view.findViewById(R.id.et_offsetfragment);
        et_location = (EditText) view.findViewById(R.id.et_location);
        et_distance = (EditText) view.findViewById(R.id.et_distance);
        btnSave = (Button) view.findViewById(R.id.btn_save_carmeterFragment);
        // The fragment handles clicks for both the save button and the switch row; onClick tells
        // them apart by view id.
        btnSave.setOnClickListener(this);
        rl_title_carautoDownload = (RelativeLayout) view.findViewById(R.id.rl_switch_car_auto);
        rl_title_carautoDownload.setOnClickListener(this);
        iv_open_carautoDownload = (ImageView) view.findViewById(R.id.iv_switch_open_car_auto);
        iv_close_carautoDownload = (ImageView) view.findViewById(R.id.iv_switch_close_car_auto);
        // Called last because showAutoPiling changes both icons and llParams, and all of them are
        // looked up above.
        initAutoCar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save_carmeterFragment:
                // The try block turns any exception thrown by the ConfigUtil setters into a logged
                // error and a save-failure toast.
                try {
                    //1.判断输入是否为空
                    if (!TextUtils.isEmpty(et_carhorizontal.getText().toString()) &&
                            !TextUtils.isEmpty(et_offsetfragment.getText().toString())&&
                            !TextUtils.isEmpty(et_location.getText().toString())&&
                            !TextUtils.isEmpty(et_distance.getText().toString())) {
                        //2.保存数据
                        String carhorizontal = et_carhorizontal.getText().toString();
                        String offset = et_offsetfragment.getText().toString();
                        String location = et_location.getText().toString();
                        String distance = et_distance.getText().toString();
                        // The values are stored exactly as typed. They are parsed as numbers only
                        // when initThreshold next loads them.
                        ConfigUtil.getInstance().setCarhorizontal(carhorizontal);
                        ConfigUtil.getInstance().setoffsetdata(offset);
                        ConfigUtil.getInstance().setLocation(location);
                        ConfigUtil.getInstance().setDistance(distance);
                        // The switch state comes from the visible icon and is stored as "true" or
                        // "false", which initAutoCar reads back with Boolean.parseBoolean.
                        boolean isAutoPiling = iv_open_carautoDownload.getVisibility() == View.VISIBLE;
                        if (isAutoPiling) {
                            ConfigUtil.getInstance().setAutoCar(Boolean.TRUE.toString());
                        } else {
                            ConfigUtil.getInstance().setAutoCar(Boolean.FALSE.toString());
                        }
                        ToastUtil.showMsg(getString(R.string.carparameter_save_complete));
                    } else {
                        // If any one field is empty, nothing is saved, including the switch state.
                        ToastUtil.showMsg(getString(R.string.toast_fill_complete));
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Inclination Threshold Exception:" + ex.getMessage());
                    ToastUtil.showMsg(getString(R.string.toast_save_fail));
                }
                break;
            case R.id.rl_switch_car_auto:
                // A visible "open" icon means the switch is on, so a tap turns it off, and the
                // reverse.
                boolean isAuto = iv_open_carautoDownload.getVisibility() == View.VISIBLE;
                if(isAuto) {
                    showAutoPiling(false);
                } else {
                    showAutoPiling(true);
                }
                break;
        }
    }

    private void initAutoCar() {
        String isAutoPiling = ConfigUtil.getInstance().getAutoCar();
        // An empty stored value leaves the icons and llParams as the layout defines them.
        if (!isAutoPiling.equals("")) {
            try {
                // Boolean.parseBoolean gives true only for "true" in any letter case; "TRUE" turns
                // the switch on, while "yes" or "1" turn it off.
                boolean result = Boolean.parseBoolean(isAutoPiling);
                showAutoPiling(result);
            } catch (Exception ex) {
                Log.e(TAG, "initAutoCar Exception:" + ex.getMessage());
            }
        }
    }

    /**
     * llParams holds the parameter fields; the save button stays outside it, so the off state
     * can be saved.
     */
    private void showAutoPiling(boolean isAutoPiling) {
        // After each call exactly one of the two icons is visible, which is what the save and
        // toggle paths read as the switch state.
        if (!isAutoPiling) {
            iv_open_carautoDownload.setVisibility(View.GONE);
            iv_close_carautoDownload.setVisibility(View.VISIBLE);
            //隐藏参数视图
            llParams.setVisibility(View.GONE);
        } else {
            iv_open_carautoDownload.setVisibility(View.VISIBLE);
            iv_close_carautoDownload.setVisibility(View.GONE);
            //显示参数视图
            llParams.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
