/*
 * Settings screen for one encoder sensor. It loads the saved encoder configuration from ConfigUtil
 * into spinners and text fields, and shows the serial or TCP controls that match the chosen
 * transport. On save it validates the input, checks that the link is not in use, writes the
 * configuration back and asks the SSM node to rebuild the encoder server. Device state callbacks
 * and throttled stream data reach the UI only through mHandler, as ENCODER and STREAM messages.
 * initCanBus binds the state observer, and onStop and componentUnRegister unbind it. onDestroyView
 * removes the component observer and the data-panel observer.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.base.Generator;
import com.tj.cn.baseframework.bus.base.NodeObserver;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceObserver;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceStream;
import com.tj.cn.baseframework.bus.sensor.base.SD.SerialDeviceUtil;
import com.tj.cn.baseframework.bus.sensor.base.SD.SerialTypeDeviceUtil;
import com.tj.cn.baseframework.bus.sensor.base.SS.SensorServer;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.DeviceConnection;
import com.tj.cn.baseframework.bus.sensor.base.ntp.NTP;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.vo.DeviceActiveEnum;
import com.tj.cn.commonutils.vo.DeviceTransEnum;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.adapter.PopupListAdapter;
import com.fenrania.cfg_lot.ui.dialog.RightSlideDialogDataFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.angmarch.views.NiceSpinner;

/**
 * 编码器设置
 */
public class EncoderDeviceFragment extends BaseSettingFragment implements View.OnClickListener{

    /**
     * Root view inflated in onCreateView; every findViewById in initView goes through it, so
     * initView must run after inflation.
     */
    private View mView;
    private ConstraintLayout encoderDeviceNameCl;
    private View encoderDeviceConnectState;
    private ImageView encoderDeviceImage;
    private TextView encoderDeviceName;
    private ImageView encoderDeviceArrow;
    private LinearLayout encoderDeviceData;
    /**
     * Set in onAttach and used as the Context for adapters and resources in initView and initData,
     * so it needs onAttach to have run first.
     */
    private Activity mActivity;
    /**
     * Shared index into deviceNameArray and deviceImageArray. It comes from config in initData or
     * from the popup, and is persisted with setEncoderType only when a save goes through the
     * Serial or TCP branch.
     */
    private int encoderDeviceNameType = 0;
    /**
     * setEncoderDeviceType reads this array and deviceNameArray at the same index, so it needs at
     * least as many entries as the encoder_type string array.
     */
    private int[] deviceImageArray;
    private String[] deviceNameArray;
    private static final String TAG = "EncoderDeviceFragment";
    /**
     * sptrans_serialtype holds the serial type index that is saved together with the connection
     * settings in both the serial and TCP branches.
     */
    private NiceSpinner encoderDeviceMode, encoderDeviceSerial, encoderDeviceBaudreate, encoderDeviceType,sptrans_serialtype;
    private EditText encoderDeviceTcpAddress, encoderDeviceTcpPort, encoderDeviceAddress;
    /**
     * Set by the transport spinner listener: true for CLOSE, SerialPort, TCPSERVER and TCP, false
     * for any other value. It starts false, and save refuses while it is false.
     */
    private boolean isValid;
    private TextView encoderDeviceModeTip, encoderDeviceSerialTip, encoderDeviceTip, encoderDeviceBaudreateTip;

    private Button bntSaveConfig;
    private RightSlideDialogDataFragment slideDialogDataFragment;
    /**
     * Requested once per view in initView; only the data panel uses it. When it is null, a click
     * on the data area shows a "not connected" toast.
     */
    private SensorDevice device;
    /**
     * These three flags make sure each transport's adapters are set up at most once per created
     * view; initView resets them because a new view has empty spinners.
     */
    private boolean isInflatedSerial;
    private boolean isInflatedTCP;
    private boolean isInflatedTCPServer;
    /**
     * Filled by initCanBus and set to null by componentUnRegister; onStop unbinds the state
     * observer only while it is non-null.
     */
    private SensorServer sensorServer;

    // 上次刷新数据的时间,1秒刷新一次
    private long recvRTransduer = System.currentTimeMillis();

    /**
     * Message codes for mHandler: ENCODER carries a DeviceStateEnum in obj, STREAM carries a
     * Wrapper.
     */
    private static final int ENCODER = 17;
    private static final int STREAM = 0;

    /**
     * Converts the reported state code to DeviceStateEnum and forwards it to mHandler. The dot is
     * therefore recolored on the looper of the thread that constructed the fragment, not in this
     * callback.
     */
    private SensorDeviceObserver deviceStateNotify = new SensorDeviceObserver() {
        @Override
        public void deviceStateNotify(SensorDeviceState state) {
            super.deviceStateNotify(state);
            Log.i(TAG, "deviceStateNotify: "+state.getMsg());
            DeviceStateEnum dse = DeviceStateEnum.int2map(state.getType());
            Message msg = Message.obtain();
            msg.what = ENCODER;
            msg.obj = dse;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Reads the summary text through the static BaseApp.activity, so that reference must already
     * be set when the fragment is constructed; _strSummary is inherited from BaseSettingFragment.
     */
    public EncoderDeviceFragment() {
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.encoder_sensor_setting);
    }
    /**
     * 初始化CAN总线
     */
    private void initCanBus() {
        // Looks up the SSM node, then the SSM_ENCODER server, posts its current state and binds
        // deviceStateNotify under this fragment's hashCode. It is called from initView, onStart
        // and componentRegister, so it can run several times for one view.
        try {
            // 获取SSM节点
            SsmNode ssm = CanBus.Instance().getSsm();
            // With no SSM node it returns without touching the state dot.
            if (ssm == null) {
                Log.e(TAG, "Failed to get SSM node");
                return;
            }

            // 获取编码器服务节点
            sensorServer = ssm.get("SSM_ENCODER");

            // No encoder server means no state callbacks will come, so the dot is set to red here.
            if ( sensorServer == null) {
                updateDeviceConnectionState(false);
                return;
            }

            // 获取设备对象
            SensorDevice device = sensorServer.getDevice("ENCODER");

            // 获取设备状态
            this.handleSensorDeviceState(device);

            // The same hashCode string is used to unbind in onStop and componentUnRegister, so
            // binding and unbinding must keep using it.
            String id = String.valueOf(this.hashCode());
            // 绑定状态回调
            sensorServer.bindDeviceObserver(id, deviceStateNotify);

        } catch (Exception e) {
            // Only logs; the dot keeps whatever color it had.
            Log.e(TAG, "Error initializing CanBus: " + e.getMessage());
        }
    }

    /**
     * 处理传感器设备状态并更新UI
     *
     * @param sensorDevice 传感器设备
     */
    private void handleSensorDeviceState(SensorDevice sensorDevice) {
        // Posts the current snapshot so the dot is right before the first callback arrives.
        SensorDeviceState sensorDeviceState = sensorDevice.getState();
        // If there is no state yet, nothing is posted and the dot is left unchanged.
        if (sensorDeviceState == null) {
            Log.w(TAG, "Current sensor state is null");
            return;
        }

        DeviceStateEnum state = DeviceStateEnum.int2map(sensorDeviceState.getType());
        Message msg = Message.obtain();
        msg.what = ENCODER;
        msg.obj = state;
        mHandler.sendMessage(msg);
    }

    /**
     * 处理传感器设备状态并更新UI
     *
     * @param isConnected 传感器设备是否已连接
     */
    private void updateDeviceConnectionState(boolean isConnected) {
         // initView calls initCanBus before this view is looked up, so on that first pass this
         // check skips the update.
         if (encoderDeviceConnectState!= null) {
             encoderDeviceConnectState.setBackgroundResource(isConnected ? R.drawable.device_connect_state_green_point_bg  : R.drawable.device_connect_state_red_point_bg);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Assumes the host is an Activity; the cast throws for any other Context.
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_encoder_device,container,false);
        // initView must come first: initData writes into spinners and text views that initView
        // looks up.
        initView();
        initData();
        return mView;
    }

    private void initData() {
        //编码器设备名称的列表
        deviceImageArray = new int[]{R.drawable.encoder_device_1,R.drawable.encoder_device_1,R.drawable.encoder_device_1,R.drawable.encoder_device_1};
        deviceNameArray = mActivity.getResources().getStringArray(R.array.encoder_type);
        // With a single type the arrow is hidden, and onClick also needs more than one entry
        // before it opens the popup.
        if(deviceNameArray.length==1){
            encoderDeviceArrow.setVisibility(View.GONE);
        }
        // The saved type is used directly as an array index in setEncoderDeviceType.
        int type = ConfigUtil.getInstance().getEncoderType();
        this.encoderDeviceNameType = type;
        this.setEncoderDeviceType(encoderDeviceNameType);

        DeviceActiveEnum mode = ConfigUtil.getInstance().getEncoderActive();
        // The saved active mode's index selects the mode spinner entry.
        encoderDeviceMode.setSelectedIndex(mode.getIndex());

        int address = ConfigUtil.getInstance().getEncoderAddress();
        encoderDeviceAddress.setText(String.valueOf(address));

        DeviceTransEnum deviceType = ConfigUtil.getInstance().getEncoderTrans();
        // The saved transport's type number is used as the spinner position, matching the
        // fromInt(position) lookups in the listener and in onClick.
        encoderDeviceType.setSelectedIndex(deviceType.getType());
    }


    private void initView() {

        // One data dialog per view; onClick shows it only when it is not already added.
        slideDialogDataFragment = new RightSlideDialogDataFragment();
        // Millisecond timestamp format used for STREAM messages; it must exist before any STREAM
        // message is handled.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.SIMPLIFIED_CHINESE);
        // Device used by the data panel, fixed for the life of this view.
        device = CanBus.Instance().getSsm().reqDevice("ENCODER");
        isInflatedSerial = false;
        isInflatedTCP = false;
        isInflatedTCPServer = false;

        //初始化CAN
        initCanBus();
        String id = String.valueOf(this.hashCode());
        // Any component registration on the SSM node re-runs initCanBus, and any unregistration
        // unbinds and clears sensorServer; node and component are only logged, not filtered.
        CanBus.Instance().getSsm().bindComponentObserver(id, new NodeObserver() {
            @Override
            public void componentRegister(String node, String component) {
                Log.i(TAG, "Component registered - Node: " + node + ", Component: " + component);
                // 重新获取sensorServer并绑定设备
                initCanBus();
            }

            @Override
            public void componentUnRegister(String node, String component) {
                Log.i(TAG, "Component unregistered - Node: " + node + ", Component: " + component);
                // 解绑设备观察者
                if (sensorServer != null) {
                    // EncoderDeviceFragment.this is needed because a bare hashCode() here would be
                    // the anonymous observer's, not the id used when binding.
                    sensorServer.unBindDeviceObserver(String.valueOf(EncoderDeviceFragment.this.hashCode()));
                    // Cleared so that onStop does not unbind again on a server that has already
                    // gone.
                    sensorServer = null;
                }
                // 更新UI显示为断开状态
                updateDeviceConnectionState(false);
            }
        });

        encoderDeviceNameCl = mView.findViewById(R.id.encoder_device_name_cl);
        this.encoderDeviceConnectState = mView.findViewById(R.id.encoder_device_connect_state);
        this.encoderDeviceImage = mView.findViewById(R.id.encoder_device_image);
        this.encoderDeviceName = mView.findViewById(R.id.encoder_device_name);
        this.encoderDeviceArrow = mView.findViewById(R.id.encoder_device_arrow);
        this.encoderDeviceData = mView.findViewById(R.id.encoder_device_data);
        // The four name-area views open the type popup, and the data view opens the data panel;
        // onClick tells them apart by view id.
        encoderDeviceNameCl.setOnClickListener(this);
        encoderDeviceImage.setOnClickListener(this);
        encoderDeviceName.setOnClickListener(this);
        encoderDeviceArrow.setOnClickListener(this);
        encoderDeviceData.setOnClickListener(this);

        encoderDeviceMode = (NiceSpinner) mView.findViewById(R.id.encoder_device_mode);

        encoderDeviceAddress = mView.findViewById(R.id.encoder_device_address);
        // The save button shares the same onClick dispatch.
        bntSaveConfig = mView.findViewById(R.id.btn_save_encoder_device);
        bntSaveConfig.setOnClickListener(this);

        // Serial
        encoderDeviceSerialTip = (TextView) mView.findViewById(R.id.encoder_device_serial_tip);
        // The serial and baud rate spinners get adapters in initSerial, and only when the Serial
        // transport is first selected.
        encoderDeviceSerial = (NiceSpinner) mView.findViewById(R.id.encoder_device_serial);

        encoderDeviceBaudreateTip = (TextView) mView.findViewById(R.id.encoder_device_baudreate_tip);
        encoderDeviceBaudreate = (NiceSpinner) mView.findViewById(R.id.encoder_device_baudreate);
        encoderDeviceModeTip = (TextView) mView.findViewById(R.id.encoder_device_mode_tip);
        encoderDeviceTcpPort = (EditText) mView.findViewById(R.id.encoder_device_tcp_port);
        encoderDeviceTcpAddress = (EditText) mView.findViewById(R.id.encoder_device_tcp_address);
        // Serial type spinner, filled in initSerial and shown only in Serial mode.
        sptrans_serialtype = (NiceSpinner) mView.findViewById(R.id.sp_trans_serialtype);

        // TCP
        encoderDeviceTip = (TextView) mView.findViewById(R.id.encoder_device_tip);

        // 初始通讯设备
        encoderDeviceType = (NiceSpinner) mView.findViewById(R.id.encoder_device_connect_type);
        // Entries come from DeviceTransEnum.toArray and the chosen position is mapped back with
        // fromInt, so the two must list transports in the same order.
        String[] dataset = DeviceTransEnum.toArray(mActivity);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, dataset);
        encoderDeviceType.setAdapter(arrayAdapter);
        encoderDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each case sets visibility for every control it needs, relabels the two shared
                // tip views, fills the controls from config and sets isValid. For example,
                // choosing TCP hides the serial spinners, shows the IP and port fields and labels
                // the tips "address" and "port".
                DeviceTransEnum type = DeviceTransEnum.fromInt(i);
                switch (type) {
                    // Closed transport needs no connection fields, so everything is hidden but
                    // saving is still allowed.
                    case CLOSE:
                        encoderDeviceSerialTip.setVisibility(View.GONE);
                        encoderDeviceBaudreateTip.setVisibility(View.GONE);
                        encoderDeviceModeTip.setVisibility(View.GONE);
                        encoderDeviceSerial.setVisibility(View.GONE);
                        encoderDeviceBaudreate.setVisibility(View.GONE);
                        sptrans_serialtype.setVisibility(View.GONE);
                        encoderDeviceTcpPort.setVisibility(View.GONE);
                        encoderDeviceTcpAddress.setVisibility(View.GONE);
                        encoderDeviceTip.setVisibility(View.GONE);
                        isValid = true;
                        break;
                    case SerialPort:
                        encoderDeviceSerialTip.setVisibility(View.VISIBLE);
                        encoderDeviceBaudreateTip.setVisibility(View.VISIBLE);
                        encoderDeviceModeTip.setVisibility(View.VISIBLE);
                        // The same two tip views serve both layouts: serial port and baud rate
                        // here, address and port in the TCP modes.
                        encoderDeviceSerialTip.setText(R.string.setting_serial_port_colon);
                        encoderDeviceBaudreateTip.setText(R.string.setting_baud_rate_colon);
                        encoderDeviceSerial.setVisibility(View.VISIBLE);
                        encoderDeviceBaudreate.setVisibility(View.VISIBLE);
                        sptrans_serialtype.setVisibility(View.VISIBLE);
                        encoderDeviceTcpPort.setVisibility(View.GONE);
                        encoderDeviceTcpAddress.setVisibility(View.GONE);
                        encoderDeviceTip.setVisibility(View.GONE);
                        // Adapters are built only once, but initSerialData runs on every
                        // selection, so switching back resets the spinners to the saved values.
                        if (!isInflatedSerial) {
                            initSerial();
                        }
                        initSerialData();
                        isValid = true;
                        break;
                    // TCP server uses the same address and port fields as the TCP client.
                    case TCPSERVER:
                        encoderDeviceSerialTip.setVisibility(View.VISIBLE);
                        encoderDeviceModeTip.setVisibility(View.GONE);
                        encoderDeviceBaudreateTip.setVisibility(View.VISIBLE);
                        encoderDeviceSerialTip.setText(R.string.setting_address_colon);
                        encoderDeviceBaudreateTip.setText(R.string.setting_port_colon);
                        encoderDeviceSerial.setVisibility(View.GONE);
                        encoderDeviceBaudreate.setVisibility(View.GONE);
                        sptrans_serialtype.setVisibility(View.GONE);
                        encoderDeviceTcpPort.setVisibility(View.VISIBLE);
                        encoderDeviceTcpAddress.setVisibility(View.VISIBLE);
                        encoderDeviceTip.setVisibility(View.GONE);
                        // initTcpServer only sets its flag, since the TCP fields are plain
                        // EditTexts with no adapter.
                        if (!isInflatedTCPServer) {
                            initTcpServer();
                        }
                        initTcpData();
                        isValid = true;
                        break;
                    // TCP client layout: the IP and port fields are shown and both tips are
                    // relabelled.
                    case TCP:
                        encoderDeviceSerialTip.setVisibility(View.VISIBLE);
                        encoderDeviceModeTip.setVisibility(View.GONE);
                        encoderDeviceBaudreateTip.setVisibility(View.VISIBLE);
                        encoderDeviceSerialTip.setText(R.string.setting_address_colon);
                        encoderDeviceBaudreateTip.setText(R.string.setting_port_colon);
                        sptrans_serialtype.setVisibility(View.GONE);
                        encoderDeviceSerial.setVisibility(View.GONE);
                        encoderDeviceBaudreate.setVisibility(View.GONE);
                        encoderDeviceTcpPort.setVisibility(View.VISIBLE);
                        encoderDeviceTcpAddress.setVisibility(View.VISIBLE);
                        if (!isInflatedTCP) {
                            initTcp();
                        }
                        initTcpData();
                        isValid = true;
                        break;
                    // Unknown transport: every field is hidden, the warning tip is shown and save
                    // is blocked.
                    default:
                        encoderDeviceSerialTip.setVisibility(View.GONE);
                        encoderDeviceBaudreateTip.setVisibility(View.GONE);
                        encoderDeviceModeTip.setVisibility(View.GONE);
                        encoderDeviceSerial.setVisibility(View.GONE);
                        encoderDeviceBaudreate.setVisibility(View.GONE);
                        sptrans_serialtype.setVisibility(View.GONE);
                        encoderDeviceTcpPort.setVisibility(View.GONE);
                        encoderDeviceTcpAddress.setVisibility(View.GONE);
                        encoderDeviceTip.setVisibility(View.VISIBLE);
                        isValid = false;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Save stores the IP and port through setEncoderSerial, so here they are read back through
     * getDevice and getBaudrate of the same DeviceConnection.
     */
    private void initTcpData() {
        DeviceConnection eSerial = ConfigUtil.getInstance().getEncoderSerial();
        encoderDeviceTcpAddress.setText(eSerial.getDevice());
        encoderDeviceTcpPort.setText(String.valueOf(eSerial.getBaudrate()));
    }

    /**
     * Marks the TCP server layout as prepared; there is nothing to inflate.
     */
    private void initTcpServer() {
        isInflatedTCPServer = true;
    }

    /**
     * Marks the TCP client layout as prepared; there is nothing to inflate.
     */
    private void initTcp() {
        isInflatedTCP = true;
    }

    /**
     * Fills three spinners: serial devices, baud rates and serial types, the last from
     * SerialTypeDeviceUtil.getBaudrate.
     */
    private void initSerial() {
        isInflatedSerial = true;
        String[] dataset = SerialDeviceUtil.getDevice();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, dataset);
        encoderDeviceSerial.setAdapter(arrayAdapter);
        String[] bandRate = SerialDeviceUtil.getBaudrate();
        ArrayAdapter<String> bandRateArrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, bandRate);
        encoderDeviceBaudreate.setAdapter(bandRateArrayAdapter);

        String[] devicesserialtype = SerialTypeDeviceUtil.getBaudrate();
        ArrayAdapter<String> devicesserialtypeArrayAdapter= new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, devicesserialtype);
        sptrans_serialtype.setAdapter(devicesserialtypeArrayAdapter);

    }

    /**
     * Maps saved values to spinner positions by linear search and falls back to position 0 when
     * there is no match. For example, a saved baud rate of 9600 that is the second entry of the
     * list selects index 1.
     */
    private void initSerialData() {
        DeviceConnection eSerial = ConfigUtil.getInstance().getEncoderSerial();
        int serialType = eSerial.getType();
        // The serial type is stored as an index and used directly as the selection.
        sptrans_serialtype.setSelectedIndex(serialType);
        String device = eSerial.getDevice();
        String[] dataset = SerialDeviceUtil.getDevice();
        int devicePos = 0;
        for (int i = 0; i < dataset.length; i++) {
            if (device.equals(dataset[i])) {
                devicePos = i;
                break;
            }
        }
        encoderDeviceSerial.setSelectedIndex(devicePos);
        // The baud rate is saved as an int, so it is turned into text to compare with the string
        // list.
        String bandRate = String.valueOf(eSerial.getBaudrate());
        String[] bandRates = SerialDeviceUtil.getBaudrate();
        int bandRatePos = 0;
        for (int i = 0; i < bandRates.length; i++) {
            if (bandRate.equals(bandRates[i])) {
                bandRatePos = i;
                break;
            }
        }
        encoderDeviceBaudreate.setSelectedIndex(bandRatePos);
    }

    @Override
    public void onClick(View v) {
        // Save flow: check the isValid gate and the device address, then validate and write per
        // transport. Every path that does not return then stores the transport and re-initialises
        // the encoder server.
        if (v.getId() == R.id.btn_save_encoder_device){
            if (!isValid) {
                ToastUtil.showMsg(R.string.setting_comm_address_invalid);
                return;
            }
            // The device address is required for every transport, including CLOSE.
            String address = encoderDeviceAddress.getText().toString();
            if (TextUtils.isEmpty(address)) {
                ToastUtil.showMsg(R.string.setting_address_required);
                return;
            }

            // The transport is read from the spinner again here rather than kept from the
            // listener.
            int select = encoderDeviceType.getSelectedIndex();
            DeviceTransEnum transType = DeviceTransEnum.fromInt(select);
            switch (transType) {
                // CLOSE writes nothing in this switch; only the transport set after the switch
                // changes.
                case CLOSE:
                    isValid = true;
                    ToastUtil.showMsg(R.string.setting_closed);
                    break;
                case SerialPort:
                    String serial = encoderDeviceSerial.getText().toString();
                    // NiceSpinner text holds the chosen entry, so an empty string means no device
                    // or baud rate was chosen.
                    String baudreate = encoderDeviceBaudreate.getText().toString();

                    int serialtypeIndex = sptrans_serialtype.getSelectedIndex();
                    if (TextUtils.isEmpty(serial)) {
                        ToastUtil.showMsg(R.string.setting_serial_required);
                        return;
                    }
                    if (TextUtils.isEmpty(baudreate)) {
                        ToastUtil.showMsg(R.string.setting_port_required);
                        return;
                    }

                    // The baud rate takes the port slot of encodeAddress, so a serial link is
                    // keyed by device name plus baud rate.
                    int port = Integer.parseInt(baudreate);
                    String comAddr = Generator.encodeAddress(serial, port);
                    // If isOccuption reports the link as taken, the save stops before any config
                    // is written.
                    boolean occ = CanBus.Instance().getSsm().isOccuption(comAddr, "ENCODER");
                    if (occ) {
                        ToastUtil.showMsg(R.string.setting_comm_occupied);
                        return;
                    }

                    int activeIndex = encoderDeviceMode.getSelectedIndex();
                    //首先设置编码器的设备类型
                    ConfigUtil.getInstance().setEncoderType(encoderDeviceNameType);

                    //设置串口选项
                    ConfigUtil.getInstance().setEncoderSerial(serial, port,serialtypeIndex);
                    //再设置通讯地址
                    ConfigUtil.getInstance().setEncoderAddress(address);
                    //最后设置主动上传还是被动应答
                    ConfigUtil.getInstance().setEncoderActive(activeIndex);
                    ToastUtil.showMsg(R.string.setting_save_success);
                    break;
                // TCP server and TCP client share validation and storage; only the transport saved
                // after the switch differs.
                case TCPSERVER:
                case TCP:
                    String ip = encoderDeviceTcpAddress.getText().toString();
                    String baseport = encoderDeviceTcpPort.getText().toString();
                    if (TextUtils.isEmpty(ip)) {
                        ToastUtil.showMsg(R.string.setting_ip_required);
                        return;
                    }
                    if (TextUtils.isEmpty(baseport)) {
                        ToastUtil.showMsg(R.string.setting_port_required);
                        return;
                    }
                    if (TextUtils.isEmpty(address)) {
                        ToastUtil.showMsg(R.string.setting_device_address_required);
                        return;
                    }

                    // The entered port is combined with the IP into the key that is checked for
                    // occupancy.
                    int portInt = Integer.parseInt(baseport);
                    String clientDeviceId = Generator.encodeAddress(ip, portInt);
                    boolean occupied = CanBus.Instance().getSsm().isOccuption(clientDeviceId, "ENCODER");
                    if (occupied) {
                        ToastUtil.showMsg(R.string.setting_comm_occupied);
                        return;
                    }

                    int activeInt = encoderDeviceMode.getSelectedIndex();
                    // The serial type spinner is hidden in TCP modes, but its current index is
                    // still saved with the TCP settings.
                    int serialType = sptrans_serialtype.getSelectedIndex();

                    //设置主动上传还是被动应答
                    ConfigUtil.getInstance().setEncoderActive(activeInt);
                    //设置编码器的设备类型
                    ConfigUtil.getInstance().setEncoderType(encoderDeviceNameType);
                    //再设置TCP客户端选项
                    ConfigUtil.getInstance().setEncoderSerial(ip, portInt,serialType );
                    //再设置通讯地址
                    ConfigUtil.getInstance().setEncoderAddress(address);
                    ToastUtil.showMsg(R.string.setting_save_success);
                    break;
                default:
                    break;
            }
            //最后设置编码器的通讯方式
            ConfigUtil.getInstance().setEncoderTrans(transType);
            //刷新等待初始化的编码器
            CanBus.Instance().getSsm().initEncoderServer();
        }


        // Any of the four name-area views opens the type picker, anchored on the whole row.
        if(v.getId() == R.id.encoder_device_name_cl|| v.getId() == R.id.encoder_device_image || v.getId() == R.id.encoder_device_name || v.getId() == R.id.encoder_device_arrow){
            //显示Popupwindow
            if(deviceNameArray.length>1){
                //只有选择类型多于1个的时候才能打开列表
                this.showImageTextPopupWindow(deviceNameArray,deviceImageArray,encoderDeviceNameCl);
            }
    }

        // Binds a stream observer on the device under the fixed key "EncoderDeviceFragment" each
        // time, then shows the data dialog; onDestroyView unbinds it with that key.
        if (v.getId() == R.id.encoder_device_data) {
            if (device != null) {
                device.bindDeviceObserver("EncoderDeviceFragment", new SensorDeviceObserver() {
                    @Override
                    public void deviceStreamNotify(SensorDeviceStream data) {
                        // 每隔1秒，更新一下UI，只显示最新的数据
                        if (System.currentTimeMillis() - recvRTransduer > 1000) {
                            // 接收数据
                            Message msg = Message.obtain();
                            msg.what = STREAM;
                            msg.obj = data.getWrapper();
                            mHandler.sendMessage(msg);

                            recvRTransduer = System.currentTimeMillis();
                        }
                    }
                });
                // isAdded stops a second show while the dialog is already up.
                if (!slideDialogDataFragment.isAdded()) {
                    slideDialogDataFragment.show(getChildFragmentManager(), "encoder_device_data");
                }
            } else {
                ToastUtil.showMsg(R.string.setting_driver_not_connected);
            }
        }
        }
    
    /**
     * 弹出ImageText的PopuWindow
     *
     * @param texts
     * @param images
     * @param view
     */
    private void showImageTextPopupWindow(String[] texts, int[] images, View view) {

        // Builds a list popup as wide as the anchor and focusable, so outside touches and the back
        // key dismiss it. The -50 y offset overlaps the anchor by 50 pixels.
        ListView listView = new ListView(getContext());
        PopupListAdapter adapter = new PopupListAdapter(getContext(), texts, images);
        listView.setAdapter(adapter);

        PopupWindow popupWindow = new PopupWindow(listView, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.popup_color)));
        popupWindow.showAsDropDown(view,0,-50);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the UI and the in-memory index change here; the type is persisted when the
                // user saves.
                encoderDeviceNameType = position;

                setEncoderDeviceType(encoderDeviceNameType);

                popupWindow.dismiss();
            }
        });
    }

    /**
     * 设置编码器类型
     *
     * @param encoderDeviceTypeName
     */
    private void setEncoderDeviceType(int encoderDeviceTypeName) {

        //设置编码器名称
        encoderDeviceName.setText(deviceNameArray[encoderDeviceTypeName]);
        //设置编码器图片
        encoderDeviceImage.setBackgroundResource(deviceImageArray[encoderDeviceTypeName]);

    }

    /**
     * Created in initView; STREAM handling formats with it, so it must be set before data arrives.
     */
    private SimpleDateFormat format;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == ENCODER){
                DeviceStateEnum deviceState = (DeviceStateEnum) msg.obj;
                switch (deviceState) {
                    // OPEN shows steady green; RECV flashes green, then grey after 50 ms;
                    // DISCONNECT, CONNECT, CLOSE and FAIL show red.
                    case OPEN:
                        encoderDeviceConnectState.setBackgroundResource(R.drawable.device_connect_state_green_point_bg);
                        break;
                    case RECV:
                        encoderDeviceConnectState.setBackgroundResource(R.drawable.device_connect_state_green_point_bg);
                        // This Handler is created inside handleMessage, so it uses the same looper
                        // and the grey reset happens on the UI side too.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                encoderDeviceConnectState.setBackgroundResource(R.drawable.device_connect_state_grey_point_bg);
                            }
                        }, 50);
                        break;
                    case DISCONNECT:
                    case CONNECT:
                    case CLOSE:
                    case FAIL:
                        encoderDeviceConnectState.setBackgroundResource(R.drawable.device_connect_state_red_point_bg);
                        break;
                    default:
                        break;
                }
            }
            if (msg.what == STREAM){
                Wrapper dataWrapper = (Wrapper) msg.obj;
                String timeNow;
                if (dataWrapper != null) {
                    // The NTP time is used unless it returns 0, and then the local clock is used.
                    // SimpleDateFormat.format accepts the long as milliseconds, giving text like
                    // 2-digit hour, minute, second plus 3-digit milliseconds.
                    timeNow = format.format(NTP.currentTimeMillis() == 0 ? new Date().getTime() : NTP.currentTimeMillis()) + "\r\n";

                    SpannableStringBuilder builder = new SpannableStringBuilder(timeNow);
                    ForegroundColorSpan colorSpan;
                    colorSpan = new ForegroundColorSpan(Color.RED);

                    // The red span covers exactly the timestamp text; EXCLUSIVE_EXCLUSIVE keeps
                    // text inserted at its edges uncolored.
                    builder.setSpan(colorSpan, 0, timeNow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The payload text is the Wrapper's toString followed by CRLF, shown under the
                    // red timestamp.
                    String data = dataWrapper.toString() + "\r\n";
                    slideDialogDataFragment.setData(builder, data);
                }
            }
        }
    };
    /**
     * 页面回来时重新绑定设备状态观察者，并显示当前状态
     */
    @Override
    public void onStart() {
        // Re-binds the state observer and refreshes the dot. On first display this follows the
        // call made from onCreateView, so initCanBus runs twice.
        super.onStart();
        initCanBus();
    }

    /**
     * 页面停止时解绑设备状态观察者
     */
    @Override
    public void onStop() {
        Log.i(TAG, "onStop: 取消绑定");
        super.onStop();
        // Unbinds the state observer under the hashCode id. Binding happens in initCanBus, reached
        // from onCreateView, onStart and componentRegister.
        if (sensorServer!= null) {
            sensorServer.unBindDeviceObserver(String.valueOf(this.hashCode()));
             }
        
    }

    /**
     * 视图销毁时解绑 initView 绑定的组件观察者和数据面板的数据观察者
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same hashCode id that initView used to bind the component observer.
        CanBus.Instance().getSsm().unBindComponentObserver(String.valueOf(this.hashCode()));
        if (device != null) {
            // Removes the stream observer bound by the data-area click; if it was never clicked
            // there is nothing bound under this key.
            device.unBindDeviceObserver("EncoderDeviceFragment");
        }
    }

}
