/*
 * Edits the drill speed settings, an on/off switch plus warning speed and filter values, loading
 * them from ConfigUtil and saving them back. Tapping the switch row flips the visible icons and
 * shows or hides the value panel. The save button reads the on/off state from that panel's
 * visibility. Saves are throttled to one every five seconds.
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
 * 描述：钻速
 */

public class DrillSpeedFragment extends BaseSettingFragment implements View.OnClickListener
{
    private static final String TAG = "DrillSpeedFragment";

    private RelativeLayout rlDrillSpeed;
    private LinearLayout layoutDrillSpeed;
    private ImageView ivSwitchOpen, ivSwitchClose;
    private EditText etWarn, etFilter;
    private Button btnSave;
    private View view;
    private Activity mActivity;
    /**
     * Time of the last successful save, in milliseconds. Starting at 0 lets the first save through
     * at once.
     */
    private long lastTime = 0;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (mActivity == null)
        {
            mActivity = (Activity) context;
        }
    }

    public DrillSpeedFragment()
    {
        super();
        // The summary is read via BaseApp.activity, which must be set before the fragment is
        // constructed.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.drillspeed_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_drillspeed, container, false);
        initView(view);

        initData();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        boolean buseDrillSpeed = ConfigUtil.getInstance().getDrillSpeed();
        float warnDrillSpeed = ConfigUtil.getInstance().getWarnDrillSpeed();
        // Values are shown as String.valueOf renders them, so a stored warning speed of 5 appears
        // as "5.0".
        etWarn.setText(String.valueOf(warnDrillSpeed));
        int filter = ConfigUtil.getInstance().getFilterSpeed();
        etFilter.setText(String.valueOf(filter));

        // The stored switch state is applied after the fields are filled, setting the icons and
        // panel to match it.
        drillSpeed(buseDrillSpeed);
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void initView(View view)
    {
        rlDrillSpeed = view.findViewById(R.id.rl_switch_drillSpeedFragment);
        rlDrillSpeed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The open icon's visibility serves as the current state: if it is not visible the
                // switch turns on, otherwise it turns off.
                drillSpeed(ivSwitchOpen.getVisibility() != View.VISIBLE ? true : false);
            }
        });
        layoutDrillSpeed = view.findViewById(R.id.layout_drillSpeedFragment);
        ivSwitchOpen = view.findViewById(R.id.iv_switch_open_drillSpeedFragment);
        ivSwitchClose = view.findViewById(R.id.iv_switch_close_drillSpeedFragment);
        etWarn = view.findViewById(R.id.et_warn_drillSpeedFragment);
        etFilter = view.findViewById(R.id.et_filter_drillSpeedFragment);
        btnSave = view.findViewById(R.id.btn_save_drillSpeedFragment);
        btnSave.setOnClickListener(this);
    }

    /**
     * Sets both icons and the panel together, which keeps the panel's visibility usable as the
     * on/off flag when saving.
     */
    private void drillSpeed(boolean b)
    {
        if (!b)
        {
            ivSwitchOpen.setVisibility(View.INVISIBLE);
            ivSwitchClose.setVisibility(View.VISIBLE);
            layoutDrillSpeed.setVisibility(View.GONE);
        }
        else
        {
            ivSwitchOpen.setVisibility(View.VISIBLE);
            ivSwitchClose.setVisibility(View.INVISIBLE);
            layoutDrillSpeed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_save_drillSpeedFragment:
            {
                // Saves within five seconds of the last successful one are refused. For example,
                // 2000 ms after a save the message shows (5000 - 2000) / 1000 = 3 seconds left.
                long time = Math.abs(System.currentTimeMillis() - lastTime);
                if (time < 1000 * 5)
                {
                    ToastUtil.showMsg(getString(R.string.calibration_wait_seconds, (((1000 * 5) - (System.currentTimeMillis() - lastTime)) / 1000)));
                    return;
                }
                try
                {
                    boolean buseDrillSpeed = layoutDrillSpeed.getVisibility() == View.VISIBLE ? true : false;
                    // The on/off flag is stored only after the fields are checked, so an empty
                    // field saves nothing.
                    if (buseDrillSpeed)
                    {
                        final String warnValue = etWarn.getText().toString();
                        final String filter = etFilter.getText().toString();
                        if (TextUtils.isEmpty(warnValue) || TextUtils.isEmpty(filter))
                        {
                            ToastUtil.showMsg(getString(R.string.toast_fill_complete));
                            return;
                        }

                        ConfigUtil.getInstance().setWarnDrillSpeed(warnValue);
                        ConfigUtil.getInstance().setFilterSpeed(filter);
                    }
                    // When the switch is off, only the flag is written, as "false", and the stored
                    // warning and filter values stay as they were.
                    ConfigUtil.getInstance().setDrillSpeed(Boolean.toString(buseDrillSpeed));

                    ToastUtil.showMsg(getString(R.string.toast_save_successful));
                    // lastTime is updated only after a successful save, so rejected or failed
                    // attempts do not start the five-second wait.
                    lastTime = System.currentTimeMillis();
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "DrillSpeed Exception:" + ex.getMessage());
                    ToastUtil.showMsg(getString(R.string.toast_save_fail));
                }
            }
            break;
        }
    }
}
