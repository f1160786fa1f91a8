/*
 * Shows live drag pump readings and lets the user calibrate and save the pump's flow settings.
 * While the fragment is resumed, it registers an observer with the pump server taken from the CAN
 * bus sensor map. Each reading is packed into a Message and passed to the handler, which writes
 * the current and time fields and blinks the status dot. The calculate button divides the entered
 * perfusion by the work time to fill the single-flow field. The save button writes work current
 * and single flow to ConfigUtil and then calls the server's initData.
 */
package com.fenrania.cfg_lot.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.dragpump.DragPumpObserver;
import com.tj.cn.baseframework.bus.sensor.expand.dragpump.DragPumpServer;
import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.fileHelper.LogToFile;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;

/**
 * 描述：流量计界面
 */

public class DragPumpFragment extends BaseSettingFragment implements View.OnClickListener
{
    private static final String TAG = "FlowFragment";

    /**
     * Message code that the observer sends and the handler switches on; the handler ignores any
     * other code.
     */
    private static final int DRAGBPUMP = 1;

    private View redPoint;
    private EditText etCurrent, etWork, etPerfusion, etSingle, etWorkTime;
    private ImageView btnCalculate;
    private Button btnSave;
    private View view;
    private Activity mActivity;

    private float electricFlow = 0;
    private float singleFlow = 0;

    private DragPumpServer dragPumpServe;

    /**
     * Bundle keys shared by the observer that packs a reading and the handler that unpacks it, so
     * both sides must use these same fields.
     */
    private String TIMETEMP = "Timetemp";
    private String DRAGPUMPELECTRIC = "DragpumpElectirc";

    /**
     * Readings reach the views through messages to this handler rather than directly from the
     * observer callback.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what)
            {
                case DRAGBPUMP:
                {
                    Bundle bundle = (Bundle) msg.obj;

                    // The time value is divided by 1000 before display, so 2500 shows as "2.50".
                    // The current is shown as received, with two decimals.
                    float Timetemp = (float) bundle.get(TIMETEMP);
                    Timetemp = Timetemp / 1000;
                    float DragpumpElectirc = (float) bundle.get(DRAGPUMPELECTRIC);

                    etCurrent.setText(DecimalConvert.numberFormat(DragpumpElectirc, "0.00"));
                    etWorkTime.setText(DecimalConvert.numberFormat(Timetemp, "0.00"));

                    // On each reading the dot turns green and goes back to grey 50 ms later, so it
                    // blinks while data keeps arriving.
                    redPoint.setBackgroundResource(R.drawable.device_connect_state_green_point_bg);
                    redPoint.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            redPoint.setBackgroundResource(R.drawable.device_connect_state_grey_point_bg);
                        }
                    }, 50);
                }
                break;
            }
            return;
        }
    };

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Only the first attached context is kept. It is cast to Activity, so the fragment must be
        // attached to an Activity.
        if (mActivity == null)
        {
            mActivity = (Activity) context;
        }
    }

    public DragPumpFragment()
    {
        super();
        // The summary text is read through BaseApp.activity, so that activity must already be set
        // when the fragment is constructed.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.dragpump_calibration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_flow, container, false);
        initView(view);
        // initData runs after initView because it writes into the fields that initView looks up.
        initData();
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 初始化view
     */
    private void initView(View view)
    {
        redPoint = view.findViewById(R.id.red_point);
        etCurrent = view.findViewById(R.id.et_currentValue_flow);
        etWork = view.findViewById(R.id.et_workValue_flow);
        etWorkTime = view.findViewById(R.id.et_worktime_flow);
        etPerfusion = view.findViewById(R.id.et_perfusion_flow);
        etSingle = view.findViewById(R.id.et_singleperfusion_flow);
        btnCalculate = view.findViewById(R.id.btn_grouting_flow);
        btnSave = view.findViewById(R.id.btn_save_flow);

        btnCalculate.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        String workElectric = ConfigUtil.getInstance().getDragPumpFlowElectric();
        // Both stored values are parsed before any field is filled. If the stored text is not a
        // number, Float.valueOf throws out of onCreateView and the fields are never set.
        electricFlow = Float.valueOf(workElectric);

        String pumpingValue = ConfigUtil.getInstance().getDragPumpFlowPerfusion();
        singleFlow = Float.valueOf(pumpingValue);

        if (etWork != null)
        {
            etWork.setText(workElectric);
        }
        if (etSingle != null)
        {
            etSingle.setText(pumpingValue);
        }
    }

    @Override
    public void onResume()
    {
        // Subscribing in onResume and unsubscribing in onPause limits updates to the time the
        // fragment is resumed.
        bind(true);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        bind(false);
        super.onPause();
    }

    /**
     * 开启、停止订阅
     *
     * @param isBind
     */
    private void bind(boolean isBind)
    {
        // The fragment's hash code is the subscription key, so the unbind from onPause removes the
        // observer that onResume bound.
        String hashCode = String.valueOf(hashCode());

        bindDragPump(hashCode, isBind);
    }

    private void bindDragPump(String hashCode, boolean isBind)
    {
        // The server is looked up again on every bind and unbind. If the sensor map has no such
        // entry, nothing is subscribed and the save button skips its initData call.
        dragPumpServe = (DragPumpServer) CanBus.Instance().getSsm().get("SSM_DRAGPUMP");
        if (dragPumpServe != null)
        {
            if (isBind)
            {
                dragPumpServe.bindSubject(hashCode, new DragPumpObserver()
                {
                    @Override
                    public void notifyDragPumpData(float FlowPerfusionVolume, float Timetemp, float FlowElectirc)
                    {
                        // The handler reads obj as a Bundle, and the bundle assigned below is the
                        // value obj holds when the message is sent.
                        Message message = Message.obtain();
                        message.what = DRAGBPUMP;
                        message.obj = FlowPerfusionVolume;
                        Bundle bundle = new Bundle();
                        bundle.putFloat(TIMETEMP, Timetemp);
                        bundle.putFloat(DRAGPUMPELECTRIC, FlowElectirc);
                        message.obj = bundle;
                        handler.sendMessage(message);
                    }
                });
            }
            else
            {
                dragPumpServe.unBindSubject(hashCode);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_grouting_flow:
            {
                try
                {
                    String strTime = etWorkTime.getText().toString();
                    if (CharUtils.isEmpty(strTime))
                    {
                        ToastUtil.showMsg(getString(R.string.flow_work_time_empty));
                        return;
                    }

                    float time = Float.valueOf(strTime);
                    // Zero time is rejected here, so the division below never runs with a zero
                    // divisor.
                    if (time == 0)
                    {
                        ToastUtil.showMsg(getString(R.string.flow_work_time_zero));
                        return;
                    }

                    String strGrouting = etPerfusion.getText().toString();
                    if (CharUtils.isEmpty(strGrouting))
                    {
                        ToastUtil.showMsg(getString(R.string.flow_grouting_empty));
                        return;
                    }

                    float grouting = Float.valueOf(strGrouting);
                    if (grouting == 0)
                    {
                        ToastUtil.showMsg(getString(R.string.flow_grouting_zero));
                        return;
                    }

                    // Single flow is perfusion divided by work time; for example, 12 entered with
                    // a time of 4 gives "3.00" in the single field. Any unparsable entry throws
                    // from Float.valueOf and lands in the catch below.
                    singleFlow = grouting / time;

                    etSingle.setText(DecimalConvert.numberFormat(singleFlow, "0.00"));
                }
                catch (Exception ex)
                {
                    ToastUtil.showMsg(getString(R.string.flow_data_error));
                    LogToFile.e(TAG, "" + ex.getMessage());
                }
            }
            break;
            case R.id.btn_save_flow:
            {
                try
                {
                    String strWorkElectric = etWork.getText().toString();
                    if (CharUtils.isEmpty(strWorkElectric))
                    {
                        ToastUtil.showMsg(getString(R.string.flow_work_current_empty));
                        return;
                    }

                    float workElectric = Float.valueOf(strWorkElectric);
                    // Work current must be a non-zero number, but the single-flow text is only
                    // checked for emptiness and is saved exactly as typed.
                    if (workElectric == 0)
                    {
                        ToastUtil.showMsg(getString(R.string.flow_work_current_zero));
                        return;
                    }

                    String strGrouting = etSingle.getText().toString();
                    if (CharUtils.isEmpty(strGrouting))
                    {
                        ToastUtil.showMsg(getString(R.string.flow_single_empty));
                        return;
                    }

                    //保存
                    ConfigUtil.getInstance().setDragPumpFlow(strWorkElectric, strGrouting);

                    // The server's initData is called only after both values have been written to
                    // ConfigUtil. dragPumpServe is whatever the most recent bind looked up.
                    if (dragPumpServe != null)
                    {
                        dragPumpServe.initData();
                    }

                    ToastUtil.showMsg(getString(R.string.toast_save_successful));
                }
                catch (Exception ex)
                {
                    ToastUtil.showMsg(getString(R.string.flow_data_error));
                    LogToFile.e(TAG, "" + ex.getMessage());
                }
            }
            break;
        }
    }
}
