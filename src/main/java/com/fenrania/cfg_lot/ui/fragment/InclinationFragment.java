/*
 * Shows live X, Y and Z angles from the inclination server and lets the user zero the sensor or
 * view the instructions. onCreateView binds an InclinationObserver under this instance's hash code
 * and shows the stored X and Y calibration. Each reading is packed into a Bundle and posted to
 * handler, which keeps it in currentX to currentZ, writes the fields and blinks the status dot.
 * Save calls clearZero and rereads the stored calibration, at most once per five seconds;
 * onDestroyView unbinds.
 */
package com.fenrania.cfg_lot.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.inclination.InclinationObserver;
import com.tj.cn.baseframework.bus.sensor.expand.inclination.InclinationServer;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.dialog.ImageSliderDialog;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;

import java.util.ArrayList;
import java.util.List;

public class InclinationFragment extends BaseSettingFragment implements View.OnClickListener {
    private static final String TAG = "InclinationFragment";
    private View view;
    private View redPoint;
    private static final int Angle = 0x01;
    private EditText etCurrentX;
    private EditText etCurrentY;
    private EditText etCurrentZ;
    private EditText etCalibrationX;
    private EditText etCalibrationY;
    private TextView tvCalibrationInstructions;
    private Button btnSave;
    private float calibrationX = 0;// X轴校准值
    private float calibrationY = 0; // Y轴校准值
    private float calibrationZ = 0; // Z轴校准值
    private float currentX = 0; // X轴当前角度
    private float currentY = 0; // Y轴当前角度
    private float currentZ = 0; // Z轴当前角度

    /**
     * Bundle keys shared by the observer that packs a reading and the handler that unpacks it.
     */
    private static final String DEGREEX = "DEGREEX";
    private static final String DEGREEY = "DEGREEY";
    private static final String DEGREEZ = "DEGREEZ";

    /**
     * Only the first attached context is kept; the cast throws if that context is not an Activity.
     */
    private Activity mActivity;

    public InclinationFragment() {
        this._strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.inclination_calibration_title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mActivity == null) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inclination, container, false);
        initView(view);
        // The binding uses this instance's hash code as its tag; onDestroyView unbinds it.
        bind(true);
        initThreshold();
        return view;
    }

    private void bind(boolean isBind) {
        String hashCode = String.valueOf(this.hashCode());
        bindAngle(hashCode, isBind);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void bindAngle(String tag, boolean isBind) {
        // Looks up "SSM_INCLINATION" each time; when nothing is registered, binding and unbinding
        // are skipped and no angles arrive.
        InclinationServer angleServer = (InclinationServer) CanBus.Instance().getSsm().get("SSM_INCLINATION");
        if (angleServer != null) {
            if (isBind) {
                angleServer.bindSubject(tag, new InclinationObserver() {
                    @Override
                    public void notifyAngle(float x, float y, float z, float vertical) {
                        Message message = Message.obtain();
                        message.what = Angle;
                        // Only x, y and z go into the Bundle; vertical is not passed on.
                        Bundle bundle = new Bundle();
                        bundle.putFloat(DEGREEX, x);
                        bundle.putFloat(DEGREEY, y);
                        bundle.putFloat(DEGREEZ, z);
                        message.obj = bundle;
                        handler.sendMessage(message);
                        Log.i(TAG, "notifyAngle: " + x + y + z);
                    }
                });
            } else {
                angleServer.unBindSubject(tag);
            }
        }
    }

    /**
     * Shows the stored X and Y values with String.valueOf, so 1.5 appears as "1.5"; Z is neither
     * read nor shown here.
     */
    private void initThreshold() {
        calibrationX = ConfigUtil.getInstance().getAngleX();
        etCalibrationX.setText(String.valueOf(calibrationX));
        calibrationY = ConfigUtil.getInstance().getAngleY();
        etCalibrationY.setText(String.valueOf(calibrationY));
    }

    /**
     * Field initialisers run during construction, so this handler exists before onCreateView
     * passes it to the observer; it uses the constructing thread's Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Angle:
                    Bundle bundle = (Bundle) msg.obj;
                    // A missing key reads as 0f.
                    currentX = bundle.getFloat(DEGREEX, 0f);
                    currentY = bundle.getFloat(DEGREEY, 0f);
                    currentZ = bundle.getFloat(DEGREEZ, 0f);
                    etCurrentX.setText(String.valueOf(currentX));
                    etCurrentY.setText(String.valueOf(currentY));
                    etCurrentZ.setText(String.valueOf(currentZ));
                    // The dot turns green for each reading and back to grey 50 ms later.
                    redPoint.setBackgroundResource(R.drawable.device_connect_state_green_point_bg);
                    redPoint.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            redPoint.setBackgroundResource(R.drawable.device_connect_state_grey_point_bg);
                        }
                    }, 50);
                    break;
            }
        }
    };

    private void initView(View view) {
        redPoint = view.findViewById(R.id.red_point);
        tvCalibrationInstructions = (TextView) view.findViewById(R.id.tv_calibration_instructions);
        etCurrentX = (EditText) view.findViewById(R.id.et_currentX_inclinationFragment);
        etCurrentY = (EditText) view.findViewById(R.id.et_currentY_inclinationFragment);
        etCurrentZ = (EditText) view.findViewById(R.id.et_currentZ_inclinationFragment);
        etCalibrationX = (EditText) view.findViewById(R.id.et_calibrationX_inclinationFragment);
        etCalibrationY = (EditText) view.findViewById(R.id.et_calibrationY_inclinationFragment);
        btnSave = (Button) view.findViewById(R.id.btn_save_inclinationFragment);

        btnSave.setOnClickListener(this);
        tvCalibrationInstructions.setOnClickListener(this);
    }

    private long lastTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_inclinationFragment:
                // A zeroing attempt within 5000 ms of the last recorded one is refused; 1200 ms
                // after gives (5000 - 1200) / 1000 = 3 seconds in the message.
                if (Math.abs(System.currentTimeMillis() - lastTime) < 5 * 1000) {
                    ToastUtil.showMsg(getString(R.string.calibration_wait_seconds, (5 * 1000 - System.currentTimeMillis() + lastTime) / 1000));
                    return;
                }
                try {
                    InclinationServer angleServer = (InclinationServer) CanBus.Instance().getSsm().get("SSM_INCLINATION");
                    if (angleServer != null) {
                        // initThreshold runs after clearZero returns, so the fields show the X and
                        // Y values held in ConfigUtil at that point.
                        angleServer.clearZero();
                        initThreshold();
                        ToastUtil.showMsg(getString(R.string.inclination_zero_success));
                    } else {
                        ToastUtil.showMsg(getString(R.string.inclination_driver_not_open));
                    }
                    // Set whether the server was found or not; only an exception leaves the
                    // cooldown untouched.
                    lastTime = System.currentTimeMillis();
                }catch (Exception ex){
                    Log.e(TAG, "Inclination Threshold Exception:"+ex.getMessage());
                    // On failure the user sees a toast and lastTime stays as it was, so a retry is
                    // allowed at once.
                    ToastUtil.showMsg(getString(R.string.inclination_zero_failed));
                }

                break;
            case R.id.tv_calibration_instructions:
                List<Integer> imageList = new ArrayList<>();
                // Two step images are shown in order in the slider dialog.
                imageList.add(R.drawable.ic_angle_jiaozhun_step_1);
                imageList.add(R.drawable.ic_angle_jiaozhun_step_2);
                ImageSliderDialog dialog = new ImageSliderDialog(getContext(), imageList);
                dialog.show(getChildFragmentManager(), "ImageSliderDialog");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinds under the same hash code tag that onCreateView bound, before the superclass
        // tears the view down.
        bind(false);
        super.onDestroyView();
    }
}
