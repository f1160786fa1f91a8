/*
 * A settings screen for the source of SDK correction data: a spinner picks the transport mode, and
 * in SDK mode the screen shows address, port, AK, AS, mode, SN and mount-point fields filled from
 * ConfigUtil. Saving checks those fields in order, writes them and the chosen mode to ConfigUtil,
 * then calls initSdkCorsServer on the CanBus session manager. The mount-point button opens an
 * ImpTcpClient to the address typed on screen, gathers the source table it returns, and puts the
 * STR mount names into the list behind the mount spinner. The mMounts list and the client field
 * are shared by the spinner listener, the click handler, the network callbacks and onDestroy.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.base.Generator;
import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.DeviceConnection;
import com.tj.cn.baseframework.bus.sensor.base.datasource.ImpTcpClient;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;
import com.tj.cn.baseframework.bus.sensor.expand.cros.Socket4Cors;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.vo.DeviceTransEnum;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;

import java.util.ArrayList;

import org.angmarch.views.NiceSpinner;

/**
 * The fragment is its own click listener for the save, reset and get-mount-point buttons, and it
 * tells them apart by view id in onClick.
 */
public class SdkCorsDeviceFragment extends BaseSettingFragment implements View.OnClickListener {
    private final static String TAG = "sdkDeviceFragment";

    //var
    private View mView;
    private Activity mActivity;
    /**
     * Starts false, and only the CLOSE and SDK branches of the type listener set it to true; while
     * it is false, save shows the invalid-address toast and writes nothing.
     */
    private boolean isValid;
    /**
     * Records whether the mount adapter exists for the current view; initView resets it so each
     * newly inflated view gets a fresh adapter on its first SDK selection.
     */
    private boolean isInflatedSixents;

    //view
    private NiceSpinner sdkDeviceType;
    private Button btnSaveSdkDevice;
    private Button btnResetSdkDevice;
    private ImageView btnGetMountPoint;


    private TextView sdkDeviceTip;
    private EditText sdkDeviceIpAddress;
    private TextView sdkDeviceAddressTip;

    private EditText sdkDeviceAs;
    private TextView sdkDeviceAsTip;

    private EditText sdkDeviceSn;
    private TextView sdkDeviceSnTip;

    private EditText sdkDeviceAk;
    private TextView sdkDeviceAkTip;

    private EditText sdkDevicePort;
    private TextView sdkDevicePortTop;

    private EditText sdkDeviceMode;
    private TextView sdkDeviceModeTip;

    private NiceSpinner sdkDeviceMountPoint;
    private TextView sdkDeviceMountTip;
    /**
     * Created in initSixents over mMounts itself, so it stays null until SDK is first selected for
     * this view.
     */
    private ArrayAdapter<String> adapter;
    //var
    private ArrayList<String> mMounts =new ArrayList<>();
    /**
     * The fetch in progress, if any; it is stopped before a new one replaces it and again in
     * onDestroy, so at most one fetch started here runs at a time.
     */
    private ImpTcpClient client;

    public SdkCorsDeviceFragment() {
        // The summary string is read through BaseApp.activity while the fragment is being built,
        // so that activity must already be set when the fragment is created.
        _strSummary= BaseApp.activity.getApplication().getResources().getString(R.string.sdk_trans_device_setting);
    }


    @Override
    public void onAttach(Context context) {
        // The context must be an Activity, or this cast throws; the stored activity later builds
        // the adapters and runs the mount-list update on the UI thread.
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // 离开页面时停止未完成的取挂载点连接
        if (client != null)
            client.Stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        mView = inflater.inflate(R.layout.fragment_sdk_device, container, false);

        // Views must be looked up and the listeners set before initData, which works on the type
        // spinner.
        initView();
        initData();

        return mView;
    }

    private void initView() {
        isInflatedSixents = false;

        sdkDeviceType = mView.findViewById(R.id.sdk_device_connect_type);
        btnSaveSdkDevice = mView.findViewById(R.id.btn_save_sdk_device);
        btnResetSdkDevice = mView.findViewById(R.id.btn_reset_sdk_device);
        btnGetMountPoint = mView.findViewById(R.id.btn_get_mount_point);


        sdkDeviceTip = mView.findViewById(R.id.sdk_device_tip);

        sdkDeviceIpAddress = mView.findViewById(R.id.sdk_device_address);
        sdkDeviceAddressTip = mView.findViewById(R.id.sdk_device_address_tip);

        sdkDeviceAs = mView.findViewById(R.id.sdk_device_as);
        sdkDeviceAsTip = mView.findViewById(R.id.sdk_device_as_tip);

        sdkDeviceSn = mView.findViewById(R.id.sdk_device_sn);
        sdkDeviceSnTip = mView.findViewById(R.id.sdk_device_sn_tip);

        sdkDeviceAk = mView.findViewById(R.id.sdk_device_ak);
        sdkDeviceAkTip = mView.findViewById(R.id.sdk_device_ak_tip);

        sdkDevicePort = mView.findViewById(R.id.sdk_device_port);
        sdkDevicePortTop = mView.findViewById(R.id.sdk_device_port_tip);
        sdkDeviceMode = mView.findViewById(R.id.sdk_device_mode);
        sdkDeviceModeTip = mView.findViewById(R.id.sdk_device_mode_tip);

        sdkDeviceMountTip = mView.findViewById(R.id.sdk_device_mount_tip);
        sdkDeviceMountPoint = mView.findViewById(R.id.sdk_device_mount_point);

        // The spinner position is turned back into a mode with DeviceTransEnum.fromInt(position),
        // so the order of this array must match the enum's int values.
        String[] trans = DeviceTransEnum.toArray(mActivity);
        ArrayAdapter<String> transAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, trans);
        sdkDeviceType.setAdapter(transAdapter);

        sdkDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DeviceTransEnum trans = DeviceTransEnum.fromInt(position);
                //status
                switch (trans) {
                    // CLOSE hides every input and tip and counts as valid, since nothing needs to
                    // be typed.
                    case CLOSE:
                        isValid = true;
                        sdkDeviceTip.setVisibility(View.GONE);

                        sdkDeviceIpAddress.setVisibility(View.GONE);
                        sdkDeviceAddressTip.setVisibility(View.GONE);

                        sdkDeviceAk.setVisibility(View.GONE);
                        sdkDeviceAkTip.setVisibility(View.GONE);

                        sdkDevicePort.setVisibility(View.GONE);
                        sdkDevicePortTop.setVisibility(View.GONE);

                        sdkDeviceSn.setVisibility(View.GONE);
                        sdkDeviceSnTip.setVisibility(View.GONE);

                        sdkDeviceAs.setVisibility(View.GONE);
                        sdkDeviceAsTip.setVisibility(View.GONE);

                        sdkDeviceMode.setVisibility(View.GONE);
                        sdkDeviceModeTip.setVisibility(View.GONE);

                        btnGetMountPoint.setVisibility(View.GONE);
                        sdkDeviceMountTip.setVisibility(View.GONE);
                        sdkDeviceMountPoint.setVisibility(View.GONE);
                        isValid = true;
                        break;
                    // SDK shows every field; the adapter is built once per view before
                    // initSixentsData fills mMounts, and each SDK selection reloads the stored
                    // values, discarding any unsaved edits.
                    case SDK:
                        sdkDeviceTip.setVisibility(View.GONE);
                        sdkDeviceAddressTip.setVisibility(View.VISIBLE);
                        sdkDeviceAkTip.setVisibility(View.VISIBLE);
                        sdkDeviceAsTip.setVisibility(View.VISIBLE);
                        sdkDevicePortTop.setVisibility(View.VISIBLE);

                        sdkDeviceIpAddress.setVisibility(View.VISIBLE);
                        sdkDeviceAk.setVisibility(View.VISIBLE);
                        sdkDeviceAs.setVisibility(View.VISIBLE);
                        sdkDevicePort.setVisibility(View.VISIBLE);

                        sdkDeviceSnTip.setVisibility(View.VISIBLE);
                        sdkDeviceSn.setVisibility(View.VISIBLE);

                        sdkDeviceMode.setVisibility(View.VISIBLE);
                        sdkDeviceModeTip.setVisibility(View.VISIBLE);

                        btnGetMountPoint.setVisibility(View.VISIBLE);
                        sdkDeviceMountTip.setVisibility(View.VISIBLE);
                        sdkDeviceMountPoint.setVisibility(View.VISIBLE);

                        if (!isInflatedSixents) {
                            initSixents();
                        }
                        initSixentsData();
                        isValid = true;
                        break;
                    // Any other mode hides the inputs and shows only the general tip; isValid is
                    // left as it was.
                    default:
                        sdkDeviceTip.setVisibility(View.VISIBLE);

                        sdkDeviceIpAddress.setVisibility(View.GONE);
                        sdkDeviceAk.setVisibility(View.GONE);
                        sdkDeviceAs.setVisibility(View.GONE);
                        sdkDevicePort.setVisibility(View.GONE);

                        sdkDeviceAddressTip.setVisibility(View.GONE);
                        sdkDeviceAkTip.setVisibility(View.GONE);
                        sdkDeviceAsTip.setVisibility(View.GONE);
                        sdkDevicePortTop.setVisibility(View.GONE);

                        sdkDeviceSnTip.setVisibility(View.GONE);
                        sdkDeviceSn.setVisibility(View.GONE);
                        sdkDeviceMode.setVisibility(View.GONE);
                        sdkDeviceModeTip.setVisibility(View.GONE);

                        btnGetMountPoint.setVisibility(View.GONE);
                        sdkDeviceMountTip.setVisibility(View.GONE);
                        sdkDeviceMountPoint.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //btn-onClick
        btnSaveSdkDevice.setOnClickListener(this);
        btnResetSdkDevice.setOnClickListener(this);
        btnGetMountPoint.setOnClickListener(this);
    }

    private void initData() {
        // The stored mode's getType() is used directly as the spinner index, the inverse of
        // fromInt in the listener.
        DeviceTransEnum trans = ConfigUtil.getInstance().getSixentsTrans();
        sdkDeviceType.setSelectedIndex(trans.getType());
    }

    private void initSixentsData() {
        // The stored DeviceConnection holds the SDK address in its device field and the port in
        // its baudrate field, the same pair that save writes with setSixentsSerial.
        DeviceConnection connection = ConfigUtil.getInstance().getSixentsSerial();
        sdkDeviceIpAddress.setText(connection.getDevice());
        sdkDevicePort.setText(String.valueOf(connection.getBaudrate()));
        String ak = ConfigUtil.getInstance().getSixentsAk();
        sdkDeviceAk.setText(ak);
        String as = ConfigUtil.getInstance().getSixentsAs();
        sdkDeviceAs.setText(as);
        int type = ConfigUtil.getInstance().getSixentsType();
        sdkDeviceMode.setText(String.valueOf(type));
        String sn = ConfigUtil.getInstance().getSixentsSn();
        sdkDeviceSn.setText(sn);
        String mount = ConfigUtil.getInstance().getSixentsMount();
        // The list behind the spinner holds just the stored mount on every SDK selection, as the
        // fields above hold the stored values.
        mMounts.clear();
        mMounts.add(mount);
        // The spinner is put on the one stored mount, so saving again without fetching keeps that
        // mount.
        sdkDeviceMountPoint.setSelectedIndex(0);
        adapter.notifyDataSetChanged();
    }

    private void initSixents() {
        isInflatedSixents = true;
        // Uses the spinner item layout, while the type spinner uses simple_list_item_1.
        adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, mMounts);
        sdkDeviceMountPoint.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_sdk_device:
                if (!isValid) {
                    ToastUtil.showMsg(R.string.setting_comm_address_invalid);
                    break;
                }
                // Save reads the spinner's current index rather than any state left by the
                // listener, so the saved mode is what is shown on screen.
                int select = sdkDeviceType.getSelectedIndex();
                DeviceTransEnum trans = DeviceTransEnum.fromInt(select);
                switch (trans) {
                    case SDK:
                        String ip = sdkDeviceIpAddress.getText().toString();
                        if (ip.equals("")) {
                            ToastUtil.showMsg(R.string.setting_input_ip);
                            return;
                        }
                        String netPort = sdkDevicePort.getText().toString();
                        if (netPort.equals("")) {
                            ToastUtil.showMsg(R.string.setting_input_port);
                            return;
                        }
                        // The port text must also parse as an int; other text is refused here.
                        Integer port = parseNumber(netPort);
                        if (port == null) {
                            return;
                        }
                        // The address is encoded from IP and port the same way as for the mount
                        // fetch, and it is checked with the tag "SDKCORS", the same tag the fetch
                        // client uses; when it is reported occupied, nothing is saved.
                        String address = Generator.encodeAddress(ip, port);
                        boolean isOccuption = CanBus.Instance().getSsm().isOccuption(address, "SDKCORS");
                        if (isOccuption) {
                            ToastUtil.showMsg(R.string.setting_comm_occupied);
                            return;
                        }
                        // The checks run in a fixed order (IP, port, occupancy, AK, AS, mode, SN,
                        // mount) and each failure returns at once, so no config value is written
                        // unless all of them pass.
                        String ak = sdkDeviceAk.getText().toString();
                        if (TextUtils.isEmpty(ak)) {
                            ToastUtil.showMsg(R.string.setting_fill_ak);
                            return;
                        }
                        String as = sdkDeviceAs.getText().toString();
                        if (TextUtils.isEmpty(as)) {
                            ToastUtil.showMsg(R.string.setting_fill_as);
                            return;
                        }
                        String type = sdkDeviceMode.getText().toString();
                        if (TextUtils.isEmpty(type)) {
                            ToastUtil.showMsg(R.string.setting_fill_type);
                            return;
                        }
                        Integer mode = parseNumber(type);
                        if (mode == null) {
                            return;
                        }
                        String sn = sdkDeviceSn.getText().toString();
                        if (TextUtils.isEmpty(sn)) {
                            ToastUtil.showMsg(R.string.setting_fill_sn);
                            return;
                        }
                        String mount = sdkDeviceMountPoint.getText().toString();
                        if (TextUtils.isEmpty(mount)) {
                            ToastUtil.showMsg(R.string.setting_select_mount_point);
                            return;
                        }
                        // Written only after every check has passed, so the stored SDK values are
                        // always replaced as a complete set.
                        ConfigUtil.getInstance().setSixentsSerial(ip, port);
                        ConfigUtil.getInstance().setSixentsMount(mount);
                        ConfigUtil.getInstance().setSixentsAk(ak);
                        ConfigUtil.getInstance().setSixentsAs(as);
                        ConfigUtil.getInstance().setSixentsType(mode);
                        ConfigUtil.getInstance().setSixentsSn(sn);
                        break;
                    default:
                        break;
                }
                // For CLOSE and other modes only the mode is stored, and the earlier SDK values
                // stay in ConfigUtil for a later switch back. Every accepted save calls the server
                // init after all config writes, including a save of CLOSE.
                ConfigUtil.getInstance().setSixentsTrans(trans);
                CanBus.Instance().getSsm().initSdkCorsServer();
                ToastUtil.showMsg(R.string.setting_save_success);
                break;
            case R.id.btn_reset_sdk_device:
                // Fills the fields with fixed default text and empties the SN; the mode spinner,
                // the mount list and the stored config stay unchanged until save is pressed.
                sdkDeviceAk.setText("YOUR_AK");
                sdkDeviceAs.setText("YOUR_AS");
                sdkDeviceIpAddress.setText("203.0.113.1");
                sdkDevicePort.setText("8101");
                sdkDeviceSn.setText("");
                sdkDeviceMode.setText("1005");
                break;
            case R.id.btn_get_mount_point:
                // 同差分页：向页面上的地址取源列表，挂载点放进下拉框的列表
                String host = sdkDeviceIpAddress.getText().toString();
                if (host.equals("")) {
                    ToastUtil.showMsg(R.string.setting_input_ip);
                    return;
                }
                String hostPort = sdkDevicePort.getText().toString();
                if (hostPort.equals("")) {
                    ToastUtil.showMsg(R.string.setting_input_port);
                    return;
                }
                Integer hostPortNumber = parseNumber(hostPort);
                if (hostPortNumber == null) {
                    return;
                }
                // The empty-IP and empty-port checks above return from onClick, so no client is
                // created for incomplete input.
                ConnectionParam hostParam = new ConnectionParam(Generator.encodeAddress(host, hostPortNumber));
                // 上一次未完成的获取先停掉
                if (client != null)
                    client.Stop();
                client = new ImpTcpClient("SDKCORS", hostParam) {
                    // 已收到的文字：较大的源列表分几次读到
                    private final StringBuilder received = new StringBuilder();

                    @Override
                    public void dataSourceConnect(Wrapper object) {
                        // The request is sent as soon as the connection is up; the reply arrives
                        // later, through dataSourceRecv.
                        write(new ByteWrapper(Socket4Cors.Request2NtripServer().getBytes()));
                    }

                    @Override
                    public void dataSourceFail(Wrapper object) {
                        ToastUtil.showMsg(R.string.setting_get_failed);
                    }

                    @Override
                    public void dataSourceRecv(Wrapper object) {
                        // Each chunk is appended before the check, so a table split over several
                        // reads is parsed only once it both starts with the status line and
                        // contains the end marker. For example, a first read of "SOURCETABLE 200
                        // OK\r\nSTR;MP1;..." just waits, and the read carrying "ENDSOURCETABLE"
                        // triggers parsing. A reply with any other start is never parsed.
                        String msg = received.append(new String(((ByteWrapper) object).getBytes())).toString();
                        if (!msg.startsWith("SOURCETABLE 200 OK") || !msg.contains("ENDSOURCETABLE")) {
                            return;
                        }
                        final ArrayList<String> list = new ArrayList<>();
                        // Lines are split on CRLF; a line "STR;MP1;..." gives arr[1] = "MP1",
                        // while lines not starting with STR, or with no second field, are skipped.
                        // The startsWith test uses the untrimmed line, and the trim affects only
                        // the split.
                        for (String value : msg.split("\r\n")) {
                            String[] arr = value.trim().split(";");
                            if (value.startsWith("STR") && arr.length >= 2) {
                                list.add(arr[1]);
                            }
                        }
                        // The client stops itself once the whole table is parsed, so later data is
                        // ignored; the list is built on the callback's thread and only the view
                        // update is posted to the UI thread.
                        Stop();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(R.string.setting_get_success);
                                // mMounts is changed only inside this UI-thread task, the same
                                // thread on which the adapter reads it.
                                mMounts.clear();
                                mMounts.addAll(list);
                                adapter.notifyDataSetChanged();
                                sdkDeviceMountPoint.setSelectedIndex(0);
                                sdkDeviceMountPoint.updateNow();
                            }
                        });
                    }
                };
                client.Start();
                break;
            default:
                break;
        }
    }
}
