/*
 * Settings screen that lets the user pick how the radio device connects and save that choice.
 * onCreateView builds the views through initView, then initData selects the stored transport. The
 * selection listener on the connection-type spinner shows or hides the serial controls and sets
 * the shared isValid flag. For SerialPort, it fills the serial lists the first time and then
 * selects the stored device, baud rate and type. The save button checks isValid and the inputs,
 * asks CanBus whether the serial address is already taken, stores the settings through ConfigUtil
 * and restarts the radio server.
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
import android.widget.TextView;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.base.Generator;
import com.tj.cn.baseframework.bus.sensor.base.SD.SerialDeviceUtil;
import com.tj.cn.baseframework.bus.sensor.base.SD.SerialTypeDeviceUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.DeviceConnection;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.vo.DeviceTransEnum;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;

import org.angmarch.views.NiceSpinner;

public class RadioDeviceFragment extends BaseSettingFragment implements View.OnClickListener {
    private static final String TAG = "radioDeviceFragment";
    /**
     * Written only by the selection listener: true for CLOSE and SerialPort, false for every other
     * transport, and onClick refuses to save while it is false.
     */
    private boolean isValid;  //是否已配置连接方式
    private Activity mActivity;
    private NiceSpinner radioDeviceConnectType;
    private TextView radioDeviceTip;
    private NiceSpinner radioDeviceSerial;
    private NiceSpinner radioDeviceBaudreate;
    private TextView radioDeviceSerialTip;
    private TextView radioDeviceBaudreateTip;
    private TextView radioDeviceModeTip;
    private Button btnSaveRadioDevice;
    private  NiceSpinner sptrans_serialtype;
    /**
     * Reset in initView, so a recreated view builds its serial adapters again instead of relying
     * on adapters from a discarded view.
     */
    private boolean isInflatedSerial;   //是否加载过 Serial 配置列表

    @Override
    public void onAttach(Context context) {
        // The cast requires the host context to be an Activity; initView needs mActivity for its
        // adapters, and it runs later, from onCreateView.
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    public RadioDeviceFragment() {
        // Reads the summary through the static BaseApp.activity at construction, so that activity
        // must already be set before this fragment is created.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.radio_device_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_radio_device, container, false);
        // initView must run first so the spinner has its adapter and listener before initData
        // selects the stored transport.
        initView(mView);
        initData();
        return mView;
    }

    private void initView(View view) {
        isInflatedSerial = false;
        radioDeviceConnectType = view.findViewById(R.id.radio_device_connect_type);
        radioDeviceTip = view.findViewById(R.id.radio_device_tip);
        radioDeviceSerialTip = view.findViewById(R.id.radio_device_serial_tip);
        radioDeviceBaudreateTip = view.findViewById(R.id.radio_device_baudreate_tip);
        radioDeviceSerial = view.findViewById(R.id.radio_device_serial);
        radioDeviceBaudreate = view.findViewById(R.id.radio_device_baudreate);
        radioDeviceModeTip = view.findViewById(R.id.radio_device_mode_tip);
        sptrans_serialtype = view.findViewById(R.id.sp_trans_serialtype);
        btnSaveRadioDevice = view.findViewById(R.id.btn_save_radio_device);

        // The list position doubles as the transport code: the listener and onClick pass the
        // position to fromInt, and initData selects by getType, so the order of this array must
        // match that mapping.
        String[] trans = DeviceTransEnum.toArray(mActivity);
        ArrayAdapter<String> transAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, trans);
        radioDeviceConnectType.setAdapter(transAdapter);
        radioDeviceConnectType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DeviceTransEnum trans = DeviceTransEnum.fromInt(position);
                switch (trans) {
                    case CLOSE: {
                        radioDeviceSerialTip.setVisibility(View.GONE);
                        radioDeviceBaudreateTip.setVisibility(View.GONE);
                        radioDeviceModeTip.setVisibility(View.GONE);
                        radioDeviceSerial.setVisibility(View.GONE);
                        radioDeviceBaudreate.setVisibility(View.GONE);
                        sptrans_serialtype.setVisibility(View.GONE);
                        radioDeviceTip.setVisibility(View.GONE);
                        isValid = true;
                    } break;
                    case SerialPort: {
                        radioDeviceSerialTip.setVisibility(View.VISIBLE);
                        radioDeviceBaudreateTip.setVisibility(View.VISIBLE);
                        radioDeviceModeTip.setVisibility(View.VISIBLE);
                        radioDeviceSerialTip.setText(R.string.setting_serial_port_colon);
                        radioDeviceBaudreateTip.setText(R.string.setting_baud_rate_colon);
                        radioDeviceSerial.setVisibility(View.VISIBLE);
                        sptrans_serialtype.setVisibility(View.VISIBLE);
                        radioDeviceBaudreate.setVisibility(View.VISIBLE);
                        radioDeviceTip.setVisibility(View.GONE);
                        // Adapters are built only on the first SerialPort selection, but
                        // initSerialData runs every time, so switching back to SerialPort shows
                        // the stored values again, not unsaved picks.
                        if (!isInflatedSerial) {
                            initSerial();
                        }
                        initSerialData();
                        isValid = true;
                    } break;
                    // Transports other than CLOSE and SerialPort have no controls here; the tip is
                    // shown and saving is blocked through isValid.
                    default: {
                        radioDeviceSerialTip.setVisibility(View.GONE);
                        radioDeviceBaudreateTip.setVisibility(View.GONE);
                        radioDeviceModeTip.setVisibility(View.GONE);
                        radioDeviceSerial.setVisibility(View.GONE);
                        sptrans_serialtype.setVisibility(View.GONE);
                        radioDeviceBaudreate.setVisibility(View.GONE);
                        radioDeviceTip.setVisibility(View.VISIBLE);
                        isValid = false;
                    } break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSaveRadioDevice.setOnClickListener(this);
    }

    private void initData() {
        DeviceTransEnum trans = ConfigUtil.getInstance().getRadioTrans();
        radioDeviceConnectType.setSelectedIndex(trans.getType());
    }

    private void initSerial() {
        // Set first, so later SerialPort selections skip rebuilding these adapters.
        isInflatedSerial = true;
        String[] devices = SerialDeviceUtil.getDevice();
        ArrayAdapter<String> serialAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, devices);
        radioDeviceSerial.setAdapter(serialAdapter);

        String[] baudrates = SerialDeviceUtil.getBaudrate();
        ArrayAdapter<String> baudrateAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, baudrates);
        radioDeviceBaudreate.setAdapter(baudrateAdapter);

        // The position chosen in this list is the type value saved with the connection and read
        // back in initSerialData.
        String[] devicesserialtype = SerialTypeDeviceUtil.getBaudrate();
        ArrayAdapter<String> serialtypeAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, devicesserialtype);
        sptrans_serialtype.setAdapter(serialtypeAdapter);
    }

    private void initSerialData() {
        DeviceConnection connection = ConfigUtil.getInstance().getRadioSerial();

        int type = connection.getType();

        // The stored type is used directly as the list position, matching how onClick saves
        // getSelectedIndex.
        sptrans_serialtype.setSelectedIndex(type);

        String device = connection.getDevice();
        String[] devicenames = SerialDeviceUtil.getDevice();
        // Falls back to the first entry when the stored device is not in the current list; for
        // example, with devices [A, B], a stored B gives index 1 and a stored C gives index 0.
        int deviceIndex = 0;
        for (int i = 0; i < devicenames.length; i++) {
            if (device.equals(devicenames[i])) {
                deviceIndex = i;
                break;
            }
        }
        radioDeviceSerial.setSelectedIndex(deviceIndex);

        // The baud rate is stored as an int but the list holds strings, so it is compared as text;
        // a stored 9600 matches the entry "9600".
        String baudrate = String.valueOf(connection.getBaudrate());
        String[] bandrate = SerialDeviceUtil.getBaudrate();
        int baudrateIndex = 0;
        for (int i = 0; i < bandrate.length; i++) {
            if (baudrate.equals(bandrate[i])) {
                baudrateIndex = i;
                break;
            }
        }
        radioDeviceBaudreate.setSelectedIndex(baudrateIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_radio_device) {
            try {
                // Blocks saving for transports this screen cannot configure, before any setting is
                // written.
                if (!isValid) {
                    ToastUtil.showMsg(R.string.setting_comm_address_invalid);
                    return;
                }
                // The transport is read from the spinner again here and does not come from the
                // listener.
                int select = radioDeviceConnectType.getSelectedIndex();
                DeviceTransEnum trans = DeviceTransEnum.fromInt(select);
                switch (trans) {
                    case CLOSE: {
                        isValid = true;
                        ToastUtil.showMsg(R.string.setting_closed);
                    } break;
                    case SerialPort: {
                        String serialName = radioDeviceSerial.getText().toString();
                        String serialBaudrate = radioDeviceBaudreate.getText().toString();
                        int type = sptrans_serialtype.getSelectedIndex();

                        // An empty device name means no serial port is selected, for example when
                        // no serial device was found.
                        if (TextUtils.isEmpty(serialName)) {                                               //请配置串口
                            ToastUtil.showMsg(R.string.setting_serial_required);
                            return;
                        }
                        if (TextUtils.isEmpty(serialBaudrate)) {
                            ToastUtil.showMsg(R.string.setting_port_required);
                            return;
                        }
                        //check occuption
                        int baudrate = Integer.parseInt(serialBaudrate);
                        // The port name and baud rate are encoded into one address, and the check
                        // with "RADIO" asks the bus whether that address is already held; if it
                        // is, nothing is saved.
                        String identify = Generator.encodeAddress(serialName, baudrate);
                        boolean isOccuption = CanBus.Instance().getSsm().isOccuption(identify, "RADIO");

                        if (isOccuption){                                                                 //通讯口已被占用
                            ToastUtil.showMsg(R.string.setting_comm_occupied);
                            return;
                        }
                        // The serial-type position is saved with the port and baud rate, so
                        // initSerialData can restore all three.
                        ConfigUtil.getInstance().setRadioSerial(serialName, Integer.parseInt(serialBaudrate), type);
                        ToastUtil.showMsg(R.string.setting_save_success);
                    } break;
                    default: {

                    } break;
                }
                // Reached only when no branch returned early; the transport is saved and the radio
                // server is then reinitialised so it picks up the new settings. Every rejection
                // above returns before this, so the server is left untouched.
                ConfigUtil.getInstance().setRadioTrans(trans);
                // restart radio server
                CanBus.Instance().getSsm().initRadioServer();
            } catch (Exception e) {
                // Any exception, such as a baud rate text that Integer.parseInt cannot read, ends
                // the save with only a printed stack trace. No message is shown, and the transport
                // may be left unsaved.
                e.printStackTrace();
            }
        }
    }
}
