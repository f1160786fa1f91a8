/*
 * Shows live current readings from the electric sensor server and lets the user edit and save the
 * calibration coefficient, warning current, running mode, movement length and target current.
 * onCreateView inflates the layout and fills the fields from ConfigUtil. onResume binds an
 * ElectricObserver whose readings travel as messages to handler, which writes the value and blinks
 * the status dot. The calculate icon derives a new coefficient from the live reading, the target
 * and the old coefficient. Save checks every field, writes them to ConfigUtil and asks the server
 * to update its threshold, at most once per five seconds; the instructions text opens a
 * three-image dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.electric.ElectricObserver;
import com.tj.cn.baseframework.bus.sensor.expand.electric.ElectricServer;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.fileHelper.LogToFile;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.dialog.ImageSliderDialog;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;

import java.util.ArrayList;
import java.util.List;

public class ElectricFragment extends BaseSettingFragment implements View.OnClickListener {
    private static final String TAG = "ElectricFragment";
    private View view;
    private View redPoint;
    private static final int ELECTRIC = 1;
    private EditText etCurrentValue;
    private EditText etTargetValue; // 目标电流
    private EditText etThredholdsValue; // 校准系数
    private EditText etWarnValue, etPattern_electric; // 告警电流 // 运行模式
    private EditText etLength_electric; //运动长度
    private TextView tvCalibrationElectric;
    private ImageView btnCaculate;
    private Button btnSave;

    /**
     * Hold the parsed coefficient and warning value from the last load or successful save.
     */
    private float thredhold = 0; // 阈值
    private float warn = 0; // 预警值

    /**
     * Reassigned on every bindElectric call, so it holds whatever the bus returned at the latest
     * bind or unbind; Save skips updateThreshold when it is null.
     */
    private ElectricServer electricServer;

    /**
     * A Handler built without a Looper argument attaches to the Looper of the thread that
     * constructs the fragment, so the observer callback posts here and the EditText and dot are
     * only touched on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ELECTRIC:
                    // obj carries the autoboxed Float from notifyElectric; the "0.00" pattern
                    // shows two decimals, so 3.456 is displayed as about 3.46.
                    float electric = (float) msg.obj;
                    etCurrentValue.setText(DecimalConvert.numberFormat(electric, "0.00"));
                    // The dot turns green for each reading and back to grey 50 ms later, so a
                    // steady stream of readings keeps it blinking and silence leaves it grey.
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

    /**
     * Reads the summary through the static BaseApp.activity, so that field must already be set
     * when the fragment is constructed, or this throws a NullPointerException.
     */
    public ElectricFragment() {
        this._strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.electric_calibration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_electric, container, false);
        initView();
        initData();
        return view;
    }
    /**
     * Time of the last successful save in milliseconds; 0 means none yet, so the first save is not
     * blocked by the cooldown.
     */
    private long lastTime = 0;

    /**
     * The hash code of this instance is the subscription tag, so bind and unbind from the same
     * fragment address the same entry.
     */
    private void bind(boolean isBind) {
        String hashCode = String.valueOf(this.hashCode());
        bindElectric(hashCode, isBind);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding runs on every resume, while the matching unbind runs only in onDestroy; every
        // bind uses the same tag.
        bind(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bind(false);
    }

    /**
     * Looks up "SSM_ELECTRIC" on the CanBus each time; if nothing is registered under that key,
     * neither bind nor unbind happens and no readings arrive.
     */
    private void bindElectric(String tag, boolean isBind) {
        electricServer = (ElectricServer) CanBus.Instance().getSsm().get("SSM_ELECTRIC");
        if (electricServer != null) {
            if (isBind) {
                electricServer.bindSubject(tag, new ElectricObserver() {
                    @Override
                    public void notifyElectric(float electric) {
                        // Message.obtain takes a message from the pool, and the reading is handed
                        // to handler rather than shown from the callback's own thread.
                        Message message = Message.obtain();
                        message.what = ELECTRIC;
                        message.obj = electric;
                        handler.sendMessage(message);
                    }
                });
            } else {
                electricServer.unBindSubject(tag);
            }
        }
    }


    /**
     * Every listener is this fragment, so onClick dispatches on the view id.
     */
    private void initView() {
        redPoint = view.findViewById(R.id.red_point);
        etWarnValue = (EditText) view.findViewById(R.id.et_warnValue_electric);
        etCurrentValue = (EditText) view.findViewById(R.id.et_currentValue_electric);
        etTargetValue = (EditText) view.findViewById(R.id.et_targetValue_electric);
        etThredholdsValue = (EditText) view.findViewById(R.id.et_thredholds_electric);
        tvCalibrationElectric = (TextView) view.findViewById(R.id.tv_calibration_electric);
        btnCaculate = (ImageView) view.findViewById(R.id.btn_caculate_electric);
        btnSave = (Button) view.findViewById(R.id.btn_save_electric);
        etPattern_electric=(EditText) view.findViewById(R.id.et_pattern_electric);
        etLength_electric=(EditText) view.findViewById(R.id.et_length_electric);

        btnSave.setOnClickListener(this);
        btnCaculate.setOnClickListener(this);
        tvCalibrationElectric.setOnClickListener(this);
    }

    /**
     * Everything runs in one try in a fixed order: the coefficient is parsed right after it is
     * shown, so text that is not a number throws there and leaves the warning, mode, length and
     * target fields unfilled.
     */
    private void initData() {
        try {
            String value = ConfigUtil.getInstance().getElectricThreshold("DEFAULT_SCALE");
            if (null != etThredholdsValue) {
                etThredholdsValue.setText(value);
            }
            thredhold = Float.valueOf(value);
            String warning = ConfigUtil.getInstance().getElectricWarn();
            if (null != etWarnValue) {
                etWarnValue.setText(warning);
            }
            String electricPattern = ConfigUtil.getInstance().getElectricPattern();
            if (null != etPattern_electric) {
                etPattern_electric.setText(electricPattern);
            }

            String electriclentgh = ConfigUtil.getInstance().getElectricLength();
            if (null != etLength_electric) {
                etLength_electric.setText(electriclentgh);
            }

            String work = ConfigUtil.getInstance().getElectricWork();
            if (null != etTargetValue) {
                etTargetValue.setText(work);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_electric:
                // A save within 5000 ms of the last successful one is refused. The remaining
                // seconds use integer division: 1200 ms after a save gives (5000 - 1200) / 1000 =
                // 3. Math.abs also blocks when the clock has gone back by less than 5 s.
                if (Math.abs(System.currentTimeMillis() - lastTime) < 5 * 1000) {
                    ToastUtil.showMsg(getString(R.string.calibration_wait_seconds, (5 * 1000 - System.currentTimeMillis() + lastTime) / 1000));
                    return;
                }
                try {
                    String workElectric = etTargetValue.getText().toString();
                    String value = etThredholdsValue.getText().toString();
                    if (workElectric.equals("")) {
                        ToastUtil.showMsg(getString(R.string.electric_pile_current_empty));
                        return;
                    }
                    if (value.equals("")) {
                        ToastUtil.showMsg(getString(R.string.electric_calibration_value_empty));
                        return;
                    }
                    String warning = etWarnValue.getText().toString();
                    // The warning is parsed here, so any zero form such as "0.0" is refused, and
                    // text that is not a number throws into the catch below.
                    if (TextUtils.isEmpty(warning) || Float.valueOf(warning) == 0) {
                        ToastUtil.showMsg(getString(R.string.electric_warn_zero));
                        return;
                    }
                    String patternValue=etPattern_electric.getText().toString();
                    if(patternValue.equals("")){
                        ToastUtil.showMsg(
                                getString(R.string.electric_pattern_empty));
                        return;
                    }

                    String lengthValue=etLength_electric.getText().toString();
                    if(lengthValue.equals("")){
                        ToastUtil.showMsg(
                                getString(R.string.electric_length_empty));
                        return;
                    }else if (lengthValue.equals("0")){
                        ToastUtil.showMsg(
                                getString(R.string.electric_length_zero));
                        return;
                    }

                    // The coefficient is parsed before any setter runs, so a non-numeric
                    // coefficient throws before anything is written and the config is left
                    // unchanged.
                    thredhold = Float.valueOf(value);
                    warn = Float.valueOf(warning);

                    ConfigUtil.getInstance().setElectricPattern(patternValue);//运行模式
                    ConfigUtil.getInstance().setElectricLength(lengthValue);//运动长度

                    ConfigUtil.getInstance().setElectricThreshold(value);//电流校准系数
                    ConfigUtil.getInstance().setElectricWarn(warning);//电流预警值
                    ConfigUtil.getInstance().setElectricWork(workElectric);//正常工作经满电流
                    // updateThreshold is called only after all five values are stored.
                    if (electricServer != null) {
                        //通知电流模块更新阈值
                        electricServer.updateThreshold();
                    }
                    ToastUtil.showMsg(getString(R.string.electric_calibration_success));
                    // lastTime moves only on success, so refused or failed saves do not start the
                    // cooldown.
                    lastTime = System.currentTimeMillis();
                } catch (Exception ex) {
                    // Exceptions, including NumberFormatException from the parses, are only logged
                    // to file and the user sees no toast.
                    LogToFile.e(TAG, "电流校准失败:" + ex.getMessage());
                }
                break;
            case R.id.btn_caculate_electric:
                try {
                    // The names are crossed: currentValue holds the target field and targetValue
                    // holds the live reading field.
                    String currentValue = etTargetValue.getText().toString();
                    if (currentValue.equals("")) {
                        ToastUtil.showMsg(getString(R.string.electric_target_empty));
                        return;
                    } else if (currentValue.equals("0")) {
                        ToastUtil.showMsg(getString(R.string.electric_target_zero));
                        return;
                    }
                    String targetValue = etCurrentValue.getText().toString();
                    if (targetValue.equals("")) {
                        ToastUtil.showMsg(getString(R.string.electric_work_value_empty));
                        return;
                    } else if (targetValue.equals("0")) {
                        ToastUtil.showMsg(getString(R.string.electric_work_value_zero));
                        return;
                    }

                    String thredholds = etThredholdsValue.getText().toString();
                    if (TextUtils.isEmpty(thredholds)) {
                        ToastUtil.showMsg(getString(R.string.electric_coefficient_empty));
                        return;
                    } else if (thredholds.equals("0")) {
                        ToastUtil.showMsg(getString(R.string.electric_coefficient_zero));
                        return;
                    }
                    float cur = Float.parseFloat(targetValue);
                    float thr = Float.parseFloat(thredholds);
                    // New coefficient = target × old coefficient ÷ live reading, in two divisions.
                    // Example: live 2.00, coefficient 1.5, target 3.00 gives 2 / 1.5 = 1.3333,
                    // then 3 / 1.3333 = 2.25, shown as "2.250".
                    float realThredholds = cur / thr;

                    float realCur = Float.parseFloat(currentValue);

                    float realValue = 0;
                    realValue = realCur / realThredholds;
                    // The result goes only into the coefficient field; nothing is stored until
                    // Save is pressed.
                    etThredholdsValue.setText(DecimalConvert.numberFormat(realValue, "0.000"));
                } catch (Exception ex) {
                    LogToFile.e(TAG, "计算校准值错误:" + ex.getMessage());
                }
                break;
            case R.id.tv_calibration_electric:
                // Three step images are shown in order in the slider dialog.
                List<Integer> imageList = new ArrayList<>();
                imageList.add(R.drawable.ic_electric_step_1);
                imageList.add(R.drawable.ic_electric_step_2);
                imageList.add(R.drawable.ic_electric_step_3);
                ImageSliderDialog dialog = new ImageSliderDialog(getContext(), imageList);
                dialog.show(getChildFragmentManager(), "ImageSliderDialog");
                break;
        }
    }
}
