/*
 * Turns a settings page into a send-and-receive terminal for the sensor devices reported by the
 * bus node. LoadDeviceTask fetches every device off the main thread and fills the spinner with
 * display names, and the parallel deviceKeys list with keys. Choosing an entry looks up that
 * device and loads its saved commands into lvCmd. The open button binds an observer, and each
 * observer callback posts a STREAM message to mHandler, which appends the data with a timestamp.
 * The send button posts a DATA message, and mHandler encodes it from the checkbox flags and writes
 * it. Sending works only while the device is open, and reloading devices works only while it is
 * closed.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.base.Cmd;
import com.tj.cn.baseframework.bus.base.DeviceCmdLoad;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceObserver;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceStream;
import com.tj.cn.baseframework.bus.sensor.base.ntp.NTP;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;
import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.byteHelper.ByteUtils;
import com.tj.cn.commonutils.utils.byteHelper.Crc;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.angmarch.views.NiceSpinner;

public class TerminalFragment extends BaseSettingFragment implements View.OnClickListener {

    private static final String TAG = "TerminalFragment";

    /**
     * Received-message limit before the display is wiped: after a reset to 0, messages 1 to 100
     * are appended, and the 101st pushes count to 101, which clears the text first and then shows
     * that message. Sent commands do not count toward it.
     */
    private final static int MAX = 100;
    /**
     * Values of Message.what: STREAM carries a received Wrapper, and DATA carries the raw command
     * text typed by the user.
     */
    private final static int STREAM = 0;
    private final static int DATA = 1;
    private Activity mActivity;
    private NiceSpinner nsDevices;
    /**
     * Display names for the spinner, kept index-aligned with deviceKeys, so a spinner position
     * gives the device key at the same index.
     */
    private List<String> list = new ArrayList<>();
    private List<String> deviceKeys = new ArrayList<>();

    private ScrollView sv_content;
    private TextView tvContent;

    private Button btnClear;
    private RelativeLayout btnOpen;
    private ImageView btnLoad;
    private ImageView btnSend;

    private ListView lvCmd;
    /**
     * Backing list of the command adapter; it is changed in place and then announced with
     * notifyDataSetChanged, so the adapter must keep this same list object.
     */
    private List<Cmd> cmds = new ArrayList<>();

    private EditText etCmd;
    private CheckBox rbCrc;
    private CheckBox rbHex;
    private CheckBox rbCloseRecv;

    private CheckBox rbRecvHex;
    private CheckBox rbLine;

    /**
     * Device chosen in the spinner; every open, close and send uses it, and onDestroyView sets it
     * to null.
     */
    private SensorDevice device;
    private ArrayAdapter adapter;

    /**
     * True while an observer is bound to device under TAG; it gates the send button, the load
     * button and the open/close toggle.
     */
    private boolean isOpened = false;
    private ImageView openSensor;
    private ImageView closeSensor;

    private SimpleDateFormat format;
    /**
     * Counts received messages shown since the last wipe; see MAX for how it triggers clearing.
     */
    private AtomicInteger count;

    /**
     * These flags mirror the checkboxes through their listeners and are read only when data is
     * encoded, displayed or forwarded, so a change affects the next message only.
     */
    private boolean isHex;
    private boolean isCrc;
    private boolean isCloseRecv;
    private boolean isRecvHex;
    private boolean isLine;

    /**
     * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
     * thread that constructed the fragment; both received data and sends are funnelled through it
     * so the views are touched on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STREAM:
                    try {
                        Wrapper wrapper = (Wrapper) msg.obj;
                        if (wrapper != null) {
                            // Incrementing before the check is what lets onCreateView's starting
                            // value of MAX clear the text on the very first message.
                            if (count.incrementAndGet() > MAX) {
                                tvContent.setText("");
                                count.set(0);
                            }

                            // Each received block gets a red header line with a millisecond
                            // timestamp from NTP.currentTimeMillis.
                            String info = "···" + format.format(NTP.currentTimeMillis()) + "\r\n";
                            SpannableStringBuilder builder = new SpannableStringBuilder(info);
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                            builder.setSpan(redSpan, 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvContent.append(builder);

                            // In hex mode a ByteWrapper is shown through its own toString, while
                            // any other wrapper's text is UTF-8 encoded and then printed as hex;
                            // in text mode a ByteWrapper's bytes are decoded with the platform
                            // default charset.
                            if (isRecvHex) {
                                if (wrapper instanceof ByteWrapper) {
                                    String content = wrapper.toString();
                                    tvContent.append(content + "\r\n");
                                } else {
                                    String content = ByteUtils.bytesToHex(wrapper.toString().getBytes(StandardCharsets.UTF_8));
                                    tvContent.append(content + "\r\n");
                                }
                            } else {
                                if (wrapper instanceof ByteWrapper) {
                                    String content = new String(((ByteWrapper) wrapper).getBytes());
                                    tvContent.append(content + "\r\n");
                                } else {
                                    tvContent.append(wrapper.toString() + "\r\n");
                                }
                            }
                            sv_content.smoothScrollTo(0, tvContent.getBottom());
                        }
                    } catch (Exception e) {
                        // Any failure while rendering a message is logged and that message is
                        // dropped; the handler keeps running.
                        Log.e(TAG, "STREAM:" + e.getMessage());
                    }
                    break;
                case DATA:
                    // Raw text from the edit box; in hex mode it is parsed, and in text mode it is
                    // sent as typed.
                    String cmd = (String) msg.obj;

                    byte[] bytesCommand = null;
                    if (isHex) {
                        // Byte pairs of hex digits, each optionally prefixed with 0x and
                        // optionally followed by a space
                        String regex = "((0[xX])?[0-9A-Fa-f]{2}( )?){1,}";
                        Pattern p = Pattern.compile(regex);
                        Matcher m = p.matcher(cmd);
                        // find takes only the first run of byte pairs, so "01 02 zz 03" sends just
                        // 01 02, and "012" sends just 01 because the lone final digit cannot form
                        // a pair.
                        if (m.find()) {
                            cmd = m.group().replaceAll("0[xX]", "").replace(" ", "");
                            // Worked example: "0x01 0x03 00 10" (or "01030010") becomes
                            // "01030010" and then the bytes 01 03 00 10, two digits a byte.
                            byte[] temp = new byte[cmd.length() / 2];
                            for (int i = 0; i < temp.length; i++) {
                                temp[i] = (byte) Integer.parseInt(cmd.substring(2 * i, 2 * i + 2), 16);
                            }

                            // Room for the payload, two bytes for the CRC and two for CR LF: a
                            // four-byte payload with both options checked gives eight bytes.
                            int lenBytes = temp.length;
                            if (isCrc) lenBytes = lenBytes + 2;
                            if (isLine) lenBytes = lenBytes + 2;

                            bytesCommand = new byte[lenBytes];
                            int index = 0;
                            System.arraycopy(temp, 0, bytesCommand, index, temp.length);
                            index = index + temp.length;
                            if (isCrc) {
                                // The CRC is computed over the payload only and goes before CR LF,
                                // so the line ending is not covered by it.
                                byte[] bytesCrc = Crc.getCRC(temp, false);
                                System.arraycopy(bytesCrc, 0, bytesCommand, index, bytesCrc.length);
                                index = index + bytesCrc.length;
                            }
                            if (isLine) {
                                byte[] bytesLine = new byte[]{0x0D, 0x0A};
                                System.arraycopy(bytesLine, 0, bytesCommand, index, bytesLine.length);
                                index = index + bytesLine.length;
                            }
                            // The echo shows the full frame in hex, including any appended CRC and
                            // line ending, rather than the text as typed.
                            cmd = ByteUtils.bytesToHex(bytesCommand);
                        }

                    } else {
                        // Text mode ignores the CRC option; only CR LF can be added, and the bytes
                        // use the platform default charset.
                        if (isLine) {
                            cmd = cmd + "\r\n";
                            bytesCommand = cmd.getBytes();
                        } else {
                            bytesCommand = cmd.getBytes();
                        }
                    }

                    // Hex text without a single byte pair gives no bytes: nothing is sent.
                    if (bytesCommand == null) {
                        ToastUtil.showMsg(R.string.setting_hex_cmd_invalid);
                        break;
                    }
                    // Without a device the command is neither written nor echoed, and no message
                    // is shown.
                    if (device != null) {
                        ByteWrapper wrapper = new ByteWrapper();
                        wrapper.setBytes(bytesCommand);
                        device.asynWrite(wrapper);

                        // The echo mirrors the receive format: a red timestamp line, then the
                        // command in blue; the blue span stops before the trailing CR LF.
                        String info = "···" + format.format(NTP.currentTimeMillis()) + "\r\n";
                        SpannableStringBuilder builder = new SpannableStringBuilder(info);
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                        builder.setSpan(redSpan, 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvContent.append(builder);

                        SpannableStringBuilder content = new SpannableStringBuilder(cmd + "\r\n");
                        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
                        content.setSpan(blueSpan, 0, cmd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvContent.append(content);
                        sv_content.smoothScrollTo(0, tvContent.getBottom());
                    }

                    break;
            }
        }
    };

    public TerminalFragment() {
        // The summary string is read through BaseApp.activity, so that field must already be set
        // when the fragment is constructed.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.about_terminal);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity; mActivity is then used for the progress dialog,
        // the adapters and command loading.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminal, container, false);
        // Starting at MAX rather than 0 makes the first received message wipe whatever text the
        // layout shows.
        count = new AtomicInteger(MAX);
        // The pattern includes milliseconds, because received and sent blocks can be only
        // milliseconds apart.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.SIMPLIFIED_CHINESE);
        initView(view);
        initData();
        return view;
    }

    /**
     * Shows a progress dialog and starts the same device load that the load button uses.
     */
    private void initData() {

        KProgressHUD dialog = new KProgressHUD(mActivity);
        dialog.setLabel(getString(R.string.setting_loading_driver));
        final LoadDeviceTask task = new LoadDeviceTask(dialog);
        task.execute();

    }

    /**
     * onPreExecute empties both name lists on the main thread, doInBackground asks the bus node
     * for all devices off the main thread, and onPostExecute rebuilds the spinner and dismisses
     * the dialog on the main thread.
     */
    class LoadDeviceTask extends AsyncTask<Void, Integer, ConcurrentHashMap<String, SensorDevice>> {

        private KProgressHUD dialog;

        public LoadDeviceTask(KProgressHUD _dialog) {
            dialog = _dialog;
        }

        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                dialog.show();
            }
            // Clearing before each fetch keeps repeated loads from duplicating spinner entries and
            // stops the two lists from drifting out of step.
            list.clear();
            deviceKeys.clear();
        }

        @Override
        protected ConcurrentHashMap<String, SensorDevice> doInBackground(Void... voids) {
            SsmNode node = CanBus.Instance().getSsm();
            return node.reqAllDevice();
        }

        @Override
        protected void onPostExecute(ConcurrentHashMap<String, SensorDevice> devices) {
            // When no devices come back, or the page has been left meanwhile, the spinner
            // adapter is not replaced.
            if (isAdded() && devices != null && devices.size() > 0) {
                // ConcurrentHashMap gives no iteration order, so the spinner order can differ
                // between loads; names and keys are added in the same step so their indices still
                // match.
                Iterator<SensorDevice> iterator = devices.values().iterator();
                while (iterator.hasNext()) {
                    SensorDevice device = iterator.next();
                    // Known device keys show a localized name from FieldType, and unknown keys are
                    // shown as they are.
                    FieldType type = FieldType.fromEnglishName(device.getDeviceKey());
                    list.add(type != null ? getString(type.getNameRes()) : device.getDeviceKey());
                    deviceKeys.add(device.getDeviceKey());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, list);
                nsDevices.setAdapter(adapter);
                nsDevices.setSelectedIndex(0);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void initView(View view) {
        sv_content = view.findViewById(R.id.sv_content_terminal);
        nsDevices = view.findViewById(R.id.ns_devices_terminal);
        nsDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position doubles as an index into deviceKeys, which relies on both
                // lists being filled in the same loop.
                String deviceKey = deviceKeys.get(position);
                device = CanBus.Instance().getSsm().reqDevice(deviceKey);

                // The previous device's commands are dropped first. When the new device has none,
                // the emptied list is hidden.
                cmds.clear();
                // Saved commands are looked up by the device key of the device returned by the bus
                // node.
                List<Cmd> local = DeviceCmdLoad.loadCmd(mActivity, device.getDeviceKey());
                if (local.isEmpty()) {
                    lvCmd.setVisibility(View.INVISIBLE);
                } else {
                    lvCmd.setVisibility(View.VISIBLE);
                    cmds.addAll(local);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvContent = view.findViewById(R.id.tv_content_terminal);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        btnClear = view.findViewById(R.id.btn_clearrecv_terminal);
        btnClear.setOnClickListener(this);

        openSensor = view.findViewById(R.id.iv_switch_open_sensor);
        closeSensor = view.findViewById(R.id.iv_switch_close_sensor);

        btnOpen = view.findViewById(R.id.btn_open_terminal);
        btnOpen.setOnClickListener(this);
        btnLoad = view.findViewById(R.id.btn_load_terminal);
        btnLoad.setOnClickListener(this);
        btnSend = view.findViewById(R.id.btn_send_terminal);
        btnSend.setOnClickListener(this);

        lvCmd = view.findViewById(R.id.lv_cmd_terminal);
        // ArrayAdapter renders each Cmd with its toString in the terminal_cmd row layout.
        adapter = new ArrayAdapter<Cmd>(mActivity, R.layout.terminal_cmd, cmds);
        lvCmd.setAdapter(adapter);
        lvCmd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Cmd cmd = cmds.get(position);
                    // Tapping a saved command copies its hex and CR LF settings and its text into
                    // the inputs, without sending it; the checkbox listeners then update isHex and
                    // isLine. The CRC box is left as it is.
                    boolean hex = cmd.getHex() == 1;
                    boolean crlf = cmd.getCrlf() == 1;
                    rbHex.setChecked(hex);
                    rbLine.setChecked(crlf);
                    etCmd.setText(cmd.getCmd());
                } catch (Exception e) {
                    Log.e(TAG, "onItemClick:" + e.getMessage());
                }
            }
        });

        etCmd = view.findViewById(R.id.et_cmd_terminal);
        rbCrc = view.findViewById(R.id.rb_crc_terminal);
        // Each checkbox listener only copies the checked state into its field; the encoding
        // happens later in mHandler.
        rbCrc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCrc = isChecked;
            }
        });
        rbHex = view.findViewById(R.id.rb_hex_terminal);
        rbHex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isHex = isChecked;
            }
        });
        rbCloseRecv = view.findViewById(R.id.rb_recvclose_terminal);
        rbCloseRecv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCloseRecv = isChecked;
            }
        });

        rbRecvHex = view.findViewById(R.id.rb_recvhex_terminal);
        rbRecvHex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRecvHex = isChecked;
            }
        });
        rbLine = view.findViewById(R.id.rb_line_terminal);
        rbLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isLine = isChecked;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clearrecv_terminal:
                // Clearing the display also resets count, so the next wipe comes after another
                // full MAX messages.
                tvContent.setText("");
                count.set(0);
                break;
            case R.id.btn_open_terminal:
                // Open and close both need a chosen device; without one, only a prompt is shown.
                if (device == null) {
                    ToastUtil.showMsg(R.string.setting_select_driver);
                    return;
                }
                if (!isOpened) {
                    // The observer is registered under TAG, and TAG is also the key for
                    // unBindDeviceObserver, so exactly this binding is removed later.
                    device.bindDeviceObserver(TAG, new SensorDeviceObserver() {
                        @Override
                        public void deviceStreamNotify(SensorDeviceStream sensorDeviceStream) {
                            // With the receive box checked, incoming data is dropped before it
                            // reaches the handler, while the device stays bound.
                            if (!isCloseRecv) {
                                Message message = Message.obtain();
                                message.what = STREAM;
                                message.obj = sensorDeviceStream.getWrapper();
                                mHandler.sendMessage(message);
                            }
                        }
                    });

                    tvContent.setText("");
                    count.set(0);
                    isOpened = true;
                    openSensor.setVisibility(View.VISIBLE);
                    closeSensor.setVisibility(View.GONE);
                    // The spinner is locked while the device is open, so device cannot change
                    // under a bound observer.
                    nsDevices.setEnabled(false);
                } else {
                    device.unBindDeviceObserver(TAG);
                    isOpened = false;
                    openSensor.setVisibility(View.GONE);
                    closeSensor.setVisibility(View.VISIBLE);
                    nsDevices.setEnabled(true);
                }
                break;
            case R.id.btn_load_terminal:
                // Reloading is refused while a device is open, because it would rebuild the device
                // lists while an observer is still bound.
                if (!isOpened) {
                    KProgressHUD dialog = new KProgressHUD(mActivity);
                    dialog.setLabel(getString(R.string.setting_loading_driver));
                    final LoadDeviceTask task = new LoadDeviceTask(dialog);
                    task.execute();
                } else {
                    ToastUtil.showMsg(R.string.setting_close_driver_first);
                }

                break;
            case R.id.btn_send_terminal:
                // Sending is silently ignored when the device is not open or the box is empty.
                if (!isOpened) return;
                String cmd = etCmd.getText().toString();
                if (CharUtils.isEmpty(cmd)) return;
                // The raw text is posted rather than encoded here; mHandler reads the hex, CRC and
                // line flags when it processes the message.
                Message message = new Message();
                message.what = DATA;
                message.obj = cmd;
                mHandler.sendMessage(message);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here stops the observer from posting STREAM messages after the views are gone;
        // the state is reset so a recreated view starts closed.
        if (device != null) {
            device.unBindDeviceObserver(TAG);
        }

        device = null;
        isOpened = false;
    }

    /**
     * Maps device keys to localized string resources for the spinner; fromEnglishName scans every
     * constant and returns null for an unknown or null key, and the caller then shows the raw key.
     */
    public enum FieldType {
        BOARD("BOARD", R.string.board_device_setting),
        ENCODER("ENCODER", R.string.setting_driver_encoder),
        SSM_UPLOAD("SSM_UPLOAD", R.string.upload_device_setting),
        DRAGPUMP("DRAGPUMP", R.string.setting_driver_dragpump),
        INCLINATION("INCLINATION", R.string.setting_driver_inclination),
        SDKCORS("SDKCORS", R.string.sdk_trans_device_setting),
        NTRIP("NTRIP", R.string.diff_device_setting),
        RADIO("RADIO", R.string.radio_device_setting),
        SSM_IOT("SSM_IOT", R.string.setting_driver_mqtt),
        ELECTRIC("ELECTRIC", R.string.setting_driver_electric),
        CAN0_INIT("CAN0_INIT", R.string.can_device_setting);

        private final String englishName;
        private final int nameRes;

        FieldType(String en, int cn) {
            this.englishName = en;
            this.nameRes = cn;
        }

        public String getEnglishName() {
            return englishName;
        }

        public int getNameRes() {
            return nameRes;
        }

        public static FieldType fromEnglishName(String name) {
            for (FieldType type : FieldType.values()) {
                if (type.getEnglishName().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
