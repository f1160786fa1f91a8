/*
 * Shows the encoder's live line length and lets the user save the clearance and steel-rope run
 * values that depth is later computed from. onCreateView fills the two editable boxes from
 * ConfigUtil and subscribes to the encoder server. Each length reading arrives in an observer
 * callback, is posted to the handler, shown with three decimals and briefly flashes the status
 * dot. onDestroy removes the subscription under the same hashCode tag. For example, with a line
 * length of 12.000, clearance 1.5 and run 0.8, the depth from the class comment is 12.000 - 1.5 +
 * 0.8 = 11.3.
 */
package com.fenrania.cfg_lot.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.encoder.EncoderObserver;
import com.tj.cn.baseframework.bus.sensor.expand.encoder.EncoderServer;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;

/**
 * 编码器（深度）标定：显示编码器实时线长，保存离地高度和钢丝绳行程。
 * AssemblyTrack2 开桩时读取这两个值：深度 = (天线高程 - 离地高度) - (钻头高程 - 钢丝绳行程)，
 * 即 线长 - 离地高度 + 钢丝绳行程。
 */
public class EncoderCalibrationFragment extends BaseSettingFragment {
    /**
     * The what code for length messages; the handler ignores any other code.
     */
    private static final int LENGTH = 1;
    private View redPoint;
    private EditText etLength;
    private EditText etClearance;
    private EditText etRunOfSteel;

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment; encoder callbacks from other threads reach the views through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LENGTH) {
                // msg.obj holds the boxed Float sent by notifyLength, so this cast unboxes it.
                etLength.setText(DecimalConvert.numberFormat((float) msg.obj, "0.000"));
                redPoint.setBackgroundResource(R.drawable.device_connect_state_green_point_bg);
                // Turns the dot back to grey 50 ms later, so each reading shows as a short green
                // flash and a silent encoder leaves the dot grey.
                redPoint.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redPoint.setBackgroundResource(R.drawable.device_connect_state_grey_point_bg);
                    }
                }, 50);
            }
        }
    };

    public EncoderCalibrationFragment() {
        this._strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.encoder_calibration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_encoder_calibration, container, false);
        redPoint = view.findViewById(R.id.red_point);
        etLength = (EditText) view.findViewById(R.id.et_length_encoder);
        etClearance = (EditText) view.findViewById(R.id.et_clearance_encoder);
        etRunOfSteel = (EditText) view.findViewById(R.id.et_runofsteel_encoder);
        // The clearance and run boxes start from the saved config, while the length box is filled
        // only by live readings.
        etClearance.setText(String.valueOf(ConfigUtil.getInstance().getEetterrain_clearance()));
        etRunOfSteel.setText(String.valueOf(ConfigUtil.getInstance().getRunOfSteel()));
        Button btnSave = (Button) view.findViewById(R.id.btn_save_encoder);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        bindEncoder(true);
        return view;
    }

    private void save() {
        String clearance = etClearance.getText().toString();
        String runOfSteel = etRunOfSteel.getText().toString();
        // Only empty boxes stop here; text that is non-empty but not a number, such as "1.5m",
        // passes and then fails in parseFloat below.
        if (TextUtils.isEmpty(clearance) || TextUtils.isEmpty(runOfSteel)) {
            ToastUtil.showMsg(getString(R.string.toast_fill_complete));
            return;
        }
        try {
            // 两个值都解析成功后才保存
            float c = Float.parseFloat(clearance);
            float r = Float.parseFloat(runOfSteel);
            // For example, with clearance "1.5" and run "x", parseFloat throws for r and the saved
            // clearance stays as it was.
            ConfigUtil.getInstance().setEetterrain_clearance(c);
            ConfigUtil.getInstance().setRunOfSteel(r);
            ToastUtil.showMsg(getString(R.string.toast_save_successful));
        } catch (NumberFormatException ex) {
            ToastUtil.showMsg(getString(R.string.toast_save_fail));
        }
    }

    /**
     * 以本实例的 hashCode 为键订阅编码器线长，onDestroy 时取消
     */
    private void bindEncoder(boolean isBind) {
        // Without a registered encoder server the page still opens, but the length box stays
        // empty, and unbinding is skipped as well.
        EncoderServer encoderServer = (EncoderServer) CanBus.Instance().getSsm().get("SSM_ENCODER");
        if (encoderServer == null) {
            return;
        }
        // Bind and unbind compute the same key only because both use this instance's hashCode.
        String tag = String.valueOf(hashCode());
        if (isBind) {
            encoderServer.bindSubject(tag, new EncoderObserver() {
                // Height updates are not used on this page.
                @Override
                public void NotifyHight(double hight, int quality) {
                }

                @Override
                public void notifyLength(float length) {
                    // Runs on whatever thread the encoder server calls from; obtainMessage plus
                    // sendToTarget queues the value for the handler instead of touching views
                    // here.
                    handler.obtainMessage(LENGTH, length).sendToTarget();
                }
            });
        } else {
            encoderServer.unBindSubject(tag);
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before the superclass call, so no more readings are queued for a fragment
        // that is being destroyed.
        bindEncoder(false);
        super.onDestroy();
    }
}
