/*
 * Edits one sensor's connection settings stored in ConfigUtil under sensor, and shows a live state
 * dot and throttled raw data from the SensorServer registered as serverKey. onResume binds a
 * device observer on that server and onPause unbinds it. A component observer on the bus rebinds
 * when a server with serverKey registers again while resumed, and unbinds when it goes away.
 * Device callbacks only post messages to mHandler, so every view change runs on the main thread.
 * save validates all input, writes the config, then calls the subclass initServer.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.ui.dialog.RightSlideDialogDataFragment;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.base.Generator;
import com.tj.cn.baseframework.bus.base.NodeObserver;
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
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.angmarch.views.NiceSpinner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * 倾角、电流、拖泵、霍尔传感器的连接设置(布局 fragment_sensor_device)，保存流程同编码器：
 * 检查 -> 占用检查 -> ConfigUtil.setSensor*(sensor, ..) -> 子类 initServer() 重建服务。
 * 通讯方式只有 CLOSE、SerialPort、TCP、TCPSERVER，下标即 DeviceTransEnum 的 type。
 */
public abstract class SensorDeviceFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Message codes for mHandler: a DeviceStateEnum payload, or a Wrapper of raw data.
     */
    private static final int STATE = 1;
    private static final int STREAM = 2;

    /** ConfigUtil 中的传感器名，如 "Inclination" */
    private final String sensor;
    /**
     * Device key inside the server; also used for the occupancy check, reqDevice and the data
     * dialog tag.
     */
    private final String deviceKey;
    /**
     * Component name of this sensor's server on the bus; compared with the names given to the
     * component observer.
     */
    private final String serverKey;

    private Activity mActivity;
    private View connectState;
    private NiceSpinner transType, serial, baudrate, serialType;
    private TextView serialTip, baudrateTip;
    private View serialTypeRow;
    private EditText tcpAddress, tcpPort, address;
    /**
     * Backing arrays of the two spinners; showTrans maps the saved device and baud rate to indexes
     * in them.
     */
    private String[] serials, baudrates;
    /**
     * Server currently observed, or null when unbound; unBindServer only unbinds when this is set.
     */
    private SensorServer sensorServer;
    /**
     * A single dialog instance, reused for every open of the raw data view.
     */
    private final RightSlideDialogDataFragment dataFragment = new RightSlideDialogDataFragment();
    /**
     * Used only inside handleMessage, which runs on the main looper.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.SIMPLIFIED_CHINESE);
    // 原始数据每秒最多刷新一次
    private long lastStream;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STATE) {
                showState((DeviceStateEnum) msg.obj);
            } else if (msg.what == STREAM) {
                // NTP time is used when it is nonzero; otherwise the device clock stamps the line.
                String time = format.format(NTP.currentTimeMillis() == 0 ? System.currentTimeMillis() : NTP.currentTimeMillis()) + "\r\n";
                SpannableStringBuilder builder = new SpannableStringBuilder(time);
                // Only the timestamp line is red; the data text is appended after it.
                builder.setSpan(new ForegroundColorSpan(Color.RED), 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dataFragment.setData(builder, msg.obj + "\r\n");
            }
        }
    };

    private final SensorDeviceObserver deviceObserver = new SensorDeviceObserver() {
        @Override
        public void deviceStateNotify(SensorDeviceState state) {
            // Runs on the server's notifying thread, so the state is posted rather than drawn
            // here.
            mHandler.obtainMessage(STATE, DeviceStateEnum.int2map(state.getType())).sendToTarget();
        }

        @Override
        public void deviceStreamNotify(SensorDeviceStream data) {
            // Frames that arrive within 1000 ms of the last posted one are dropped, not queued:
            // with frames at 1000, 1500 and 2001 ms, only 1000 and 2001 reach the dialog.
            if (System.currentTimeMillis() - lastStream > 1000) {
                lastStream = System.currentTimeMillis();
                Wrapper wrapper = data.getWrapper();
                mHandler.obtainMessage(STREAM, wrapper).sendToTarget();
            }
        }
    };

    /**
     * Subclasses fix the three keys; they never change afterwards.
     */
    protected SensorDeviceFragment(String sensor, String deviceKey, String serverKey) {
        this.sensor = sensor;
        this.deviceKey = deviceKey;
        this.serverKey = serverKey;
    }

    /**
     * 按 ConfigUtil 重建本传感器的服务，如 initInclinationServer()
     */
    protected abstract void initServer();

    @Override
    public void onAttach(Context context) {
        // The host context must be an Activity; mActivity feeds the spinner adapters and the
        // transport names.
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensor_device, container, false);
        ((TextView) view.findViewById(R.id.sensor_device_name)).setText(_strSummary);
        connectState = view.findViewById(R.id.sensor_device_connect_state);
        transType = view.findViewById(R.id.sensor_device_connect_type);
        serialTip = view.findViewById(R.id.sensor_device_serial_tip);
        serial = view.findViewById(R.id.sensor_device_serial);
        tcpAddress = view.findViewById(R.id.sensor_device_tcp_address);
        baudrateTip = view.findViewById(R.id.sensor_device_baudrate_tip);
        baudrate = view.findViewById(R.id.sensor_device_baudrate);
        tcpPort = view.findViewById(R.id.sensor_device_tcp_port);
        serialTypeRow = view.findViewById(R.id.sensor_device_serialtype_row);
        serialType = view.findViewById(R.id.sensor_device_serialtype);
        address = view.findViewById(R.id.sensor_device_address);
        view.findViewById(R.id.sensor_device_data).setOnClickListener(this);
        view.findViewById(R.id.btn_save_sensor_device).setOnClickListener(this);

        // The port and baud lists are read once per view creation.
        serials = SerialDeviceUtil.getDevice();
        baudrates = SerialDeviceUtil.getBaudrate();
        serial.setAdapter(adapter(serials));
        baudrate.setAdapter(adapter(baudrates));
        // The selected index of this spinner is what save stores as the serial type.
        serialType.setAdapter(adapter(SerialTypeDeviceUtil.getBaudrate()));
        // Only the first four transport names are offered, so a spinner index equals the
        // DeviceTransEnum type.
        transType.setAdapter(adapter(Arrays.copyOf(DeviceTransEnum.toArray(mActivity), 4)));
        transType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Changing the transport switches which fields are visible and reloads the saved
                // values into them.
                showTrans(DeviceTransEnum.fromInt(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ConfigUtil config = ConfigUtil.getInstance();
        address.setText(String.valueOf(config.getSensorAddress(sensor)));
        // Restores the saved transport by its type, relying on index == type.
        transType.setSelectedIndex(config.getSensorTrans(sensor).getType());

        // 服务重建后重新绑定状态观察者
        CanBus.Instance().getSsm().bindComponentObserver(String.valueOf(hashCode()), new NodeObserver() {
            @Override
            public void componentRegister(String node, String component) {
                // While paused, nothing binds here; onResume will bind when the fragment returns.
                if (serverKey.equals(component) && isResumed()) {
                    bindServer();
                }
            }

            @Override
            public void componentUnRegister(String node, String component) {
                // Unbinds even when not resumed; unBindServer also turns the dot red.
                if (serverKey.equals(component)) {
                    unBindServer();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer that onCreateView registered under the same hashCode key, so the
        // bus no longer calls into this fragment.
        CanBus.Instance().getSsm().unBindComponentObserver(String.valueOf(hashCode()));
    }

    private ArrayAdapter<String> adapter(String[] items) {
        // Needs mActivity, so onAttach must have run.
        return new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public void onResume() {
        super.onResume();
        bindServer();
    }

    @Override
    public void onPause() {
        super.onPause();
        unBindServer();
    }

    private void bindServer() {
        // Unbinding first lets bindServer run again from both onResume and componentRegister
        // without a second registration, and posts CLOSE before the current state.
        unBindServer();
        SensorServer server = CanBus.Instance().getSsm().get(serverKey);
        // With no server registered yet, the dot stays red until componentRegister binds.
        if (server == null) {
            return;
        }
        SensorDeviceState state = server.getDevice(deviceKey).getState();
        // A null state posts nothing, so the dot stays red until the observer reports.
        if (state != null) {
            mHandler.obtainMessage(STATE, DeviceStateEnum.int2map(state.getType())).sendToTarget();
        }
        // The observer key is this fragment's hashCode string, the same key unBindServer uses.
        server.bindDeviceObserver(String.valueOf(hashCode()), deviceObserver);
        sensorServer = server;
    }

    /** 解绑并把状态点置红 */
    private void unBindServer() {
        if (sensorServer != null) {
            sensorServer.unBindDeviceObserver(String.valueOf(hashCode()));
            sensorServer = null;
        }
        // CLOSE is posted on every call, even when nothing was bound.
        mHandler.obtainMessage(STATE, DeviceStateEnum.CLOSE).sendToTarget();
    }

    /** 绿：打开或已连接；接收时绿色闪一下变灰；其他红 */
    private void showState(DeviceStateEnum state) {
        switch (state) {
            case OPEN:
            case CONNECT:
                connectState.setBackgroundResource(R.drawable.device_connect_state_green_point_bg);
                break;
            // Each received frame blinks the dot: green now, grey 50 ms later via the same
            // handler.
            case RECV:
                connectState.setBackgroundResource(R.drawable.device_connect_state_green_point_bg);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectState.setBackgroundResource(R.drawable.device_connect_state_grey_point_bg);
                    }
                }, 50);
                break;
            default:
                // CLOSE and every other state show red.
                connectState.setBackgroundResource(R.drawable.device_connect_state_red_point_bg);
                break;
        }
    }

    private void showTrans(DeviceTransEnum type) {
        boolean isSerial = type == DeviceTransEnum.SerialPort;
        boolean isTcp = type == DeviceTransEnum.TCP || type == DeviceTransEnum.TCPSERVER;
        // CLOSE hides every connection field; the two tip labels are shared and relabelled per
        // transport.
        setVisible(isSerial || isTcp, serialTip, baudrateTip);
        setVisible(isSerial, serial, baudrate, serialTypeRow);
        setVisible(isTcp, tcpAddress, tcpPort);
        // One DeviceConnection serves both modes: device is the port name or the host, baudrate is
        // the baud rate or the TCP port.
        DeviceConnection connection = ConfigUtil.getInstance().getSensorSerial(sensor);
        if (isSerial) {
            serialTip.setText(R.string.setting_serial_port_colon);
            baudrateTip.setText(R.string.setting_baud_rate_colon);
            // indexOf gives -1 when the saved port is not in the list, and Math.max turns that
            // into the first entry.
            serial.setSelectedIndex(Math.max(0, Arrays.asList(serials).indexOf(connection.getDevice())));
            // Baud rates are matched as text, so a saved 9600 selects the item "9600".
            baudrate.setSelectedIndex(Math.max(0, Arrays.asList(baudrates).indexOf(String.valueOf(connection.getBaudrate()))));
            serialType.setSelectedIndex(connection.getType());
        } else if (isTcp) {
            serialTip.setText(R.string.setting_address_colon);
            baudrateTip.setText(R.string.setting_port_colon);
            tcpAddress.setText(connection.getDevice());
            tcpPort.setText(String.valueOf(connection.getBaudrate()));
        }
    }

    private static void setVisible(boolean visible, View... views) {
        for (View v : views) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_sensor_device) {
            save();
        } else if (v.getId() == R.id.sensor_device_data) {
            // A null from reqDevice means the device is not connected, so the data dialog is not
            // opened.
            if (CanBus.Instance().getSsm().reqDevice(deviceKey) == null) {
                ToastUtil.showMsg(R.string.setting_driver_not_connected);
            } else if (!dataFragment.isAdded()) {
                dataFragment.show(getChildFragmentManager(), deviceKey + "_device_data");
            }
        }
    }

    /**
     * 所有检查都在写配置之前，被拒绝时什么都不保存
     */
    private void save() {
        // The address is required even when the transport is CLOSE.
        String addr = address.getText().toString();
        if (TextUtils.isEmpty(addr)) {
            ToastUtil.showMsg(R.string.setting_address_required);
            return;
        }
        DeviceTransEnum trans = DeviceTransEnum.fromInt(transType.getSelectedIndex());
        ConfigUtil config = ConfigUtil.getInstance();
        // CLOSE writes neither the connection nor the address, but still saves the transport and
        // rebuilds the server.
        if (trans == DeviceTransEnum.CLOSE) {
            ToastUtil.showMsg(R.string.setting_closed);
        } else {
            boolean isSerial = trans == DeviceTransEnum.SerialPort;
            // For serial, name and number come from the spinner texts; for TCP, from the address
            // and port fields.
            String name = isSerial ? serial.getText().toString() : tcpAddress.getText().toString();
            String number = isSerial ? baudrate.getText().toString() : tcpPort.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showMsg(isSerial ? R.string.setting_serial_required : R.string.setting_ip_required);
                return;
            }
            if (TextUtils.isEmpty(number)) {
                ToastUtil.showMsg(R.string.setting_port_required);
                return;
            }
            int num = Integer.parseInt(number);
            // The encoded port or host plus number is checked together with deviceKey; a true
            // result stops before any write.
            if (CanBus.Instance().getSsm().isOccuption(Generator.encodeAddress(name, num), deviceKey)) {
                ToastUtil.showMsg(R.string.setting_comm_occupied);
                return;
            }
            // The serial type index is stored for TCP as well.
            config.setSensorSerial(sensor, name, num, serialType.getSelectedIndex());
            config.setSensorAddress(sensor, addr);
            ToastUtil.showMsg(R.string.setting_save_success);
        }
        // Reached only when no check returned early.
        config.setSensorTrans(sensor, trans);
        // Rebuilding the server triggers the component observer, which unbinds and rebinds the
        // state observer.
        initServer();
    }
}
