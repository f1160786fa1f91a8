/*
 * Settings screen for choosing how data is uploaded and, for the HTTP choice, the address and port
 * to send it to. onCreateView inflates the layout, then initView wires the connection-type spinner
 * and save button, and initData selects the stored transport in the spinner. The spinner's
 * selection listener shows or hides the address and port fields and sets isValid. For HTTP it also
 * reloads the stored address and port into the fields. onClick reads the spinner again on save,
 * checks isValid and the fields, stores the values through ConfigUtil and calls initUploadServer
 * on the CanBus Ssm.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.base.Generator;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.DeviceConnection;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.vo.DeviceTransEnum;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;

import org.angmarch.views.NiceSpinner;

public class UploadDeviceFragment extends BaseSettingFragment implements View.OnClickListener {
    private Activity  mActivity;
    private static final String TAG = "uploadDeviceFragment";
    /**
     * Set by the spinner listener: true for CLOSE and HTTP, false for every other transport.
     * onClick refuses to save while it is false.
     */
    private boolean            isValid;
    /**
     * Reset to false in initView and set to true by initHttpServer the first time HTTP is
     * selected. It only gates that call.
     */
    private boolean            isInflatedHttpServer;
    private NiceSpinner        uploadDeviceConnectType;
    private EditText        uploadDevicePort;
    private EditText        uploadDeviceAddress;
    private Button             btnSaveuploadDevice;
    private TextView            uploadDeviceTip;
    private TextView            uploadDeviceSerialTip;
    private TextView         uploadDeviceBaudreateTip;

    @Override
    public void onAttach(Context context) {
        // Kept for building the spinner adapter in initView. onAttach runs before onCreateView, so
        // the field is set by then. The cast assumes the host context is an Activity.
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    public UploadDeviceFragment() {
        // The summary text is read through the static BaseApp.activity, so that activity must
        // exist before this fragment is constructed.
        this._strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.upload_device_setting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_upload_device, container, false);
        // initView must run before initData, because initData sets the selection on the spinner
        // that initView looks up and wires.
        initView(mView);
        initData();
        return mView;
    }

    private void initView(View view) {
        isInflatedHttpServer = false;
        uploadDeviceConnectType =  view.findViewById(R.id.upload_device_connect_type);
        uploadDeviceTip = view.findViewById(R.id.upload_device_tip);
        uploadDeviceSerialTip = view.findViewById(R.id.upload_device_address_tip);
        uploadDeviceBaudreateTip = view.findViewById(R.id.upload_device_port_tip);
        uploadDevicePort = view.findViewById(R.id.upload_device_port);
        uploadDeviceAddress = view.findViewById(R.id.upload_device_address);
        btnSaveuploadDevice = view.findViewById(R.id.btn_save_upload_device);

        // The spinner position is passed straight to DeviceTransEnum.fromInt, so the label order
        // must match that mapping. initData and onClick rely on the same index.
        String[] trans = DeviceTransEnum.toArray(mActivity);
        ArrayAdapter<String> transAdapter = new ArrayAdapter<>(mActivity,
                android.R.layout.simple_list_item_1, trans);
        uploadDeviceConnectType.setAdapter(transAdapter);
        uploadDeviceConnectType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DeviceTransEnum trans = DeviceTransEnum.fromInt(position);
                switch (trans) {
                    case CLOSE:
                        uploadDeviceSerialTip.setVisibility(View.GONE);
                        uploadDeviceBaudreateTip.setVisibility(View.GONE);
                        uploadDevicePort.setVisibility(View.GONE);
                        uploadDeviceAddress.setVisibility(View.GONE);
                        uploadDeviceTip.setVisibility(View.GONE);
                        isValid = true;
                        break;

                    case HTTP:
                        uploadDeviceSerialTip.setVisibility(View.VISIBLE);
                        uploadDeviceBaudreateTip.setVisibility(View.VISIBLE);
                        uploadDevicePort.setVisibility(View.VISIBLE);
                        uploadDeviceAddress.setVisibility(View.VISIBLE);
                        uploadDeviceTip.setVisibility(View.GONE);
                        if (!isInflatedHttpServer) {
                            initHttpServer();
                        }
                        // Runs on every HTTP selection, so switching away and back to HTTP
                        // discards unsaved edits and reloads the stored address and port.
                        initHttpData();
                        isValid = true;
                        break;

                    // Any other transport hides the inputs, shows the tip and blocks saving
                    // through isValid.
                    default:
                        uploadDeviceSerialTip.setVisibility(View.GONE);
                        uploadDeviceBaudreateTip.setVisibility(View.GONE);
                        uploadDevicePort.setVisibility(View.GONE);
                        uploadDeviceAddress.setVisibility(View.GONE);
                        uploadDeviceTip.setVisibility(View.VISIBLE);
                        isValid = false;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnSaveuploadDevice.setOnClickListener(this);
    }


    private void initData() {
        // The stored transport's getType() is used directly as the spinner index. For example, a
        // transport whose type is 1 selects the second label.
        DeviceTransEnum trans = ConfigUtil.getInstance().getUploadTrans();
        uploadDeviceConnectType.setSelectedIndex(trans.getType());
    }

    private void initHttpServer() {
        isInflatedHttpServer = true;
    }

    private void initHttpData(){
      // The HTTP target is kept in the serial connection record. Its device holds the address and
      // its baudrate holds the port, which is shown as decimal text.
      DeviceConnection connection = ConfigUtil.getInstance().getUploadSerial();
        uploadDeviceAddress.setText(connection.getDevice());
        uploadDevicePort.setText(String.valueOf(connection.getBaudrate()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_save_upload_device:
                try {
                // Uses the flag set by the spinner listener, so a transport other than CLOSE or
                // HTTP is rejected before anything is stored.
                if (!isValid) {
                    ToastUtil.showMsg(R.string.setting_comm_address_invalid);
                    return;
                }
                // Reads the spinner again rather than caching the choice made in the listener.
                int select = uploadDeviceConnectType.getSelectedIndex();
                DeviceTransEnum trans = DeviceTransEnum.fromInt(select);
                switch (trans){
                    case HTTP:
                        String uploadip = uploadDeviceAddress.getText().toString();
                        String uploadport =uploadDevicePort.getText().toString();
                        if (TextUtils.isEmpty(uploadip)) {
                            ToastUtil.showMsg(R.string.setting_ip_required);
                            return;
                        }
                        if (TextUtils.isEmpty(uploadport)) {
                            ToastUtil.showMsg(R.string.setting_port_required);
                            return;
                        }
                        // Non-numeric or out-of-int-range text throws NumberFormatException. The
                        // catch below shows that nothing was saved.
                        int baudrate = Integer.parseInt(uploadport);
                        // The address and port are combined into one identifier and checked with
                        // the "UPLOAD" tag. If it is reported as occupied, saving stops with a
                        // message and nothing is written.
                        String identify = Generator.encodeAddress(uploadip, baudrate);
                        boolean isOccuption = CanBus.Instance().getSsm().isOccuption(identify, "UPLOAD");
                        if (isOccuption) {
                            ToastUtil.showMsg(R.string.setting_comm_occupied);
                            return;
                        }
                        ConfigUtil.getInstance().setUploadSerial(uploadip, Integer.parseInt(uploadport));
                        ToastUtil.showMsg(R.string.setting_save_success);
                        break;
                    case CLOSE:
                        isValid = true;
                        ToastUtil.showMsg(R.string.setting_closed);
                        break;
                }
                // Reached for both HTTP and CLOSE. The chosen transport is stored and the upload
                // server is re-initialised. Any early return above skips both calls, and any
                // exception shows the save-failed message.
                ConfigUtil.getInstance().setUploadTrans(trans);
                CanBus.Instance().getSsm().initUploadServer();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showMsg(R.string.toast_save_fail);
            }
                break;
        }
    }
}
