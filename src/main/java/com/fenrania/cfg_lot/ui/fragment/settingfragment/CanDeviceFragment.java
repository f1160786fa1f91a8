/*
 * Shows and saves the CAN connection settings. The saved connection type and pad type are loaded
 * into the spinners when the view is built. Picking a connection type shows or hides the port and
 * baudrate controls and sets the isValid flag. The save button checks that flag, validates the CAN
 * fields, saves the port, baudrate, pad type and connection type through ConfigUtil, and then asks
 * the CanBus manager to re-run its CAN initialisation.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

/**
 * @Description: CAN串口设置界面
 */
public class CanDeviceFragment extends BaseSettingFragment implements View.OnClickListener {
    private final static String TAG = "CanDeviceFragment";

    /**
     * Set to false each time the view is built and to true by initCan, so initCan runs at most
     * once per view while initCanData runs on every CAN selection.
     */
    private boolean isInflatedCan;

    private NiceSpinner canDeviceConnectType;
    private TextView canDeviceTip;
    private TextView canDeviceCanTip;
    private TextView canDeviceBaudreateTip;
    private NiceSpinner canDeviceCan;
    private NiceSpinner canDeviceBaudreate;
    private Button btnSaveCanDevice;
    private NiceSpinner spPadType;

    /**
     * Only the connection-type listener sets this: true for CAN and CLOSE, false for any other
     * type. It starts false, so saving is refused until the listener has run with a valid choice.
     */
    private boolean isValid;

    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so initView can build the spinner adapter with it; the
        // lifecycle calls onAttach before onCreateView.
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    public CanDeviceFragment(){
        // Reads the summary text through the static BaseApp.activity, so that field must be set
        // before this fragment is constructed.
        this._strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.can_device_setting);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_can_device, container, false);
        initView(mView);
        initData();
        return mView;
    }

    private void initView(View view){
        isInflatedCan = false;
        canDeviceConnectType = view.findViewById(R.id.can_device_connect_type);
        canDeviceTip = view.findViewById(R.id.can_device_tip);
        canDeviceCanTip = view.findViewById(R.id.can_device_serial_tip);
        canDeviceBaudreateTip = view.findViewById(R.id.can_device_baudreate_tip);
        canDeviceCan = view.findViewById(R.id.can_device_serial);
        canDeviceBaudreate = view.findViewById(R.id.can_device_baudreate);
        btnSaveCanDevice = view.findViewById(R.id.btn_save_can_device);
        spPadType = view.findViewById(R.id.ns_padtype_can_device);

        // Adapter positions are the DeviceTransEnum ordinals, which lets the listener and onClick
        // turn a spinner index back into a type with fromInt.
        String[] trans = DeviceTransEnum.toArray(mActivity);
        ArrayAdapter<String> transAdapter;
        transAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, trans);
        canDeviceConnectType.setAdapter(transAdapter);
        canDeviceConnectType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DeviceTransEnum trans = DeviceTransEnum.fromInt(position);
                switch (trans){
                    case CAN:{
                        canDeviceCanTip.setVisibility(View.VISIBLE);
                        canDeviceBaudreateTip.setVisibility(View.VISIBLE);
                        canDeviceCan.setVisibility(View.VISIBLE);
                        canDeviceBaudreate.setVisibility(View.VISIBLE);
                        canDeviceTip.setVisibility(View.GONE);
                        // The port and baudrate are reloaded from the stored configuration on
                        // every CAN selection, so edits not yet saved are replaced when the user
                        // switches away and back.
                        if(!isInflatedCan){
                            initCan();
                        }
                        initCanData();
                        isValid = true;
                    }
                    break;
                    case CLOSE:{
                        canDeviceCanTip.setVisibility(View.GONE);
                        canDeviceBaudreateTip.setVisibility(View.GONE);
                        canDeviceCan.setVisibility(View.GONE);
                        canDeviceBaudreate.setVisibility(View.GONE);
                        canDeviceTip.setVisibility(View.GONE);
                        isValid = true;
                    }
                    break;
                    default:{
                        canDeviceCanTip.setVisibility(View.GONE);
                        canDeviceBaudreateTip.setVisibility(View.GONE);
                        canDeviceCan.setVisibility(View.GONE);
                        canDeviceBaudreate.setVisibility(View.GONE);
                        canDeviceTip.setVisibility(View.VISIBLE);
                        // Any type other than CAN or CLOSE shows the tip instead of the fields,
                        // and onClick then refuses to save.
                        isValid = false;
                    }
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSaveCanDevice.setOnClickListener(this);
    }

    private void initData(){
        // Selecting by trans.getType() assumes that value matches the adapter position produced by
        // DeviceTransEnum.toArray.
        DeviceTransEnum trans =  ConfigUtil.getInstance().getCanTrans();
        canDeviceConnectType.setSelectedIndex(trans.getType());
        int padType = ConfigUtil.getInstance().getPadType();
        spPadType.setSelectedIndex(padType);
    }

    private void initCan(){
        isInflatedCan = true;
    }

    private void initCanData(){
        DeviceConnection connection = ConfigUtil.getInstance().getCanSerial();
        String device = connection.getDevice();
        // If the stored device is not in the can_port array, the index stays 0 and the first port
        // is shown.
        int deviceIndex = 0;
        String[] devicenames = getResources().getStringArray(R.array.can_port);
        for(int i = 0; i < devicenames.length; i++){
            if(device.equals(devicenames[i])){
                deviceIndex = i;
                break;
            }
        }
        canDeviceCan.setSelectedIndex(deviceIndex);

        // The baudrate is compared as text. For example, a stored 500 becomes "500" and selects
        // the matching entry of can_bandrate; with no match, index 0 is selected.
        String baudrate = String.valueOf(connection.getBaudrate());
        int baudrateIndex = 0;
        String[] bandrate = getResources().getStringArray(R.array.can_bandrate);
        for(int i = 0; i < bandrate.length; i++){
            if(baudrate.equals(bandrate[i])){
                baudrateIndex = i;
                break;
            }
        }
        canDeviceBaudreate.setSelectedIndex(baudrateIndex);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_can_device) {
            try {
                // isValid holds whatever the last type selection set, so an unsupported type is
                // rejected here before anything is saved.
                if(!isValid){
                    ToastUtil.showMsg(R.string.setting_comm_address_invalid);
                    return;
                }
                int select = canDeviceConnectType.getSelectedIndex();
                DeviceTransEnum trans = DeviceTransEnum.fromInt(select);
                switch (trans){
                    case CAN: {
                        String serialName = canDeviceCan.getText().toString();
                        String serialBaudrate = canDeviceBaudreate.getText().toString();
                        if (TextUtils.isEmpty(serialName)){
                            ToastUtil.showMsg(R.string.setting_serial_required);
                            return;
                        }
                        if (TextUtils.isEmpty(serialBaudrate)){
                            ToastUtil.showMsg(R.string.setting_port_required);
                            return;
                        }
                        // A non-numeric baudrate throws NumberFormatException here. The catch
                        // below swallows it and nothing is saved.
                        final int baudrate = Integer.parseInt(serialBaudrate);
                        String identify = Generator.encodeAddress(serialName, baudrate);
                        // The port and baudrate are encoded into one address, and the manager is
                        // asked whether that address is occupied, with "CAN0_INIT" as the second
                        // argument. If it is, the method returns before any setting is written.
                        boolean isOccuption = CanBus.Instance()
                                .getSsm().isOccuption(identify, "CAN0_INIT");
                        if(isOccuption){
                            ToastUtil.showMsg(R.string.setting_comm_occupied);
                            return;
                        }
                        ConfigUtil.getInstance().setCanSerial(serialName, Integer.parseInt(serialBaudrate));
                        ToastUtil.showMsg(R.string.setting_save_success);
                    }
                    break;
                    case CLOSE:{
                        isValid = true;
                        ToastUtil.showMsg(R.string.setting_closed);
                    }
                    break;
                }
                // Only CAN, after all its checks pass, or CLOSE reaches these lines. Other types
                // already returned at the isValid check, so the pad type and connection type are
                // stored only for an accepted choice.
                int padType = spPadType.getSelectedIndex();
                ConfigUtil.getInstance().setPadType(padType);
                ConfigUtil.getInstance().setCanTrans(trans);
                // Runs after the new values are stored, so the CAN initialisation service starts
                // from the saved configuration.
                CanBus.Instance().getSsm().initCanInitServer();
            }catch (Exception e){
                // Any failure in the save path, including a parse error or an exception from the
                // bus calls, only prints a stack trace; the user sees no message.
                e.printStackTrace();
            }
        }
    }
}
