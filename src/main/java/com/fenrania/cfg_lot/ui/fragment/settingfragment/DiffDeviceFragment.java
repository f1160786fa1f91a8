/*
 * Settings page where the user picks how differential correction data arrives (off, over TCP to an
 * NTRIP caster, or other types) and saves that choice through ConfigUtil. Choosing TCP shows the
 * address, port, user, password and mount-point fields, filled from the saved configuration. The
 * mount-point button opens a one-shot ImpTcpClient that requests the caster's source table and
 * parses mount names from it. Results and dialog changes reach the UI only as messages to
 * mHandler. Save checks the fields, writes the NTRIP parameters and address, stores the type and
 * calls initCrosServer.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.DeviceConnection;
import com.tj.cn.baseframework.bus.sensor.base.datasource.ImpTcpClient;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;
import com.tj.cn.baseframework.bus.sensor.expand.cros.NtripParam;
import com.tj.cn.baseframework.bus.sensor.expand.cros.Socket4Cors;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.vo.DeviceTransEnum;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import org.angmarch.views.NiceSpinner;

public class DiffDeviceFragment extends BaseSettingFragment implements View.OnClickListener {

    private static final String TAG = DiffDeviceFragment.class.getSimpleName();
    private Activity mActivity;

    /**
     * Message codes handled by mHandler; the network callbacks send them instead of touching views
     * directly.
     */
    private final int DISPLAYMOUNTPOINT = 1;

    private final int OPENDIALOG = 2;
    private final int CLOSEDIALOG = 3;

    /**
     * 差分设备设置-通信方式spinner
     */
    private NiceSpinner diffDeviceType;
    /**
     * 保存当前页面配置按钮
     */
    private Button btnSaveDiffDevice;

    /**
     * Gate checked first by Save. Only the CLOSE and TCP branches assign it, and only ever to
     * true, so it starts false and stays true once either type has been chosen.
     */
    private boolean isValid;
    private TextView diffDeviceTip;
    private EditText diffDeviceIpAddress;
    private EditText diffDeviceIpPort;
    private EditText diffDeviceUser;
    private EditText diffDevicePwd;
    private NiceSpinner diffDeviceMountPoint;
    private Button btnGetMountPoint;
    private TextView diffDeviceIpAddressTip;
    private TextView diffDeviceIpPortTip;
    private TextView diffDeviceUserTip;
    private TextView diffDevicePwdTip;
    private TextView diffDeviceMountTip;
    private ArrayAdapter<String> adapter;
    /**
     * Set by initTcp so the mount-point adapter is built only once per view, however often TCP is
     * reselected.
     */
    private boolean isInflatedTcp;

    private View mView;
    /**
     * Client of the latest mount-point fetch. It is replaced on each fetch and stopped on a new
     * fetch, on a delivered table, or in onDestroy.
     */
    private ImpTcpClient client;
    private KProgressHUD dialog;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates the
     * fragment. For OPENDIALOG and CLOSEDIALOG, a non-null obj is shown as a toast before the
     * dialog changes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPENDIALOG:
                    if (msg.obj != null) {
                        String info = String.valueOf(msg.obj);
                        ToastUtil.showMsg(info);
                    }
                    openDialog();
                    break;
                case CLOSEDIALOG:
                    if (msg.obj != null) {
                        String info = String.valueOf(msg.obj);
                        ToastUtil.showMsg(info);
                    }
                    closeDialog();
                    break;
                case DISPLAYMOUNTPOINT: //展示挂载点
                    ToastUtil.showMsg(R.string.setting_get_success);
                    // obj is the list built in dataSourceRecv, so the unchecked cast holds for
                    // every DISPLAYMOUNTPOINT sent here.
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    mMounts.clear();
                    mMounts.addAll(list);
                    diffDeviceMountPoint.attachDataSource(mMounts);
                    diffDeviceMountPoint.updateNow();
                    // A table with no usable STR lines gives an empty list: the spinner is emptied
                    // and nothing is selected, so Save will then refuse with "select mount point
                    // first".
                    if (list.size() > 0) {
                        diffDeviceMountPoint.setSelectedIndex(0);
                    }
                    // The table has been delivered, so the connection is no longer needed.
                    if (client != null)
                        client.Stop();
                    break;
                default:
                    closeDialog();
                    break;
            }
        }
    };

    /**
     * Backing list of adapter, shared by initTcpData (seeds the saved mount), the handler
     * (replaces it with fetched names) and Save (reads the chosen name by the spinner index).
     */
    private ArrayList<String> mMounts = new ArrayList<>();

    /**
     * The state checks in both methods keep repeated messages from stacking: a failure followed by
     * a disconnect sends CLOSEDIALOG twice, but dismiss runs only while the dialog is showing.
     */
    private void openDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public DiffDeviceFragment() {
        // Reads the page summary from BaseApp.activity, so that activity must be set before this
        // fragment is constructed.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.diff_device_setting);
    }

    @Override
    public void onAttach(Context context) {

        // The cast throws ClassCastException for a non-Activity context. mActivity is later used
        // for the dialog, adapters and strings, which relies on onAttach running before
        // onCreateView.
        mActivity = (Activity) context;
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A mount-point fetch still running is stopped with the page.
        if (client != null)
            client.Stop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_diff_device, container, false);
        // initView must run before initData: it finds the views and installs the type listener
        // that the restored selection relies on.
        initView();
        initData();
        return mView;
    }


    /**
     * 初始化 控件
     */
    private void initView() {

        // Built here but shown and hidden only through OPENDIALOG and CLOSEDIALOG messages.
        dialog = KProgressHUD.create(mActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.main_await))
                .setDetailsLabel(getString(R.string.main_data_loading));

        isInflatedTcp = false;

        diffDeviceType = mView.findViewById(R.id.diff_device_connect_type);
        String[] trans = DeviceTransEnum.toArray(mActivity);
        ArrayAdapter<String> transAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, trans);
        diffDeviceType.setAdapter(transAdapter);
        // The listener reads views that are found further down in initView, so it must not fire
        // before initView returns.
        diffDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner position is taken as the enum's int value; initData restores it the
                // other way with getType().
                DeviceTransEnum trans = DeviceTransEnum.fromInt(position);
                switch (trans) {
                    case CLOSE:
                        isValid = true;
                        diffDeviceTip.setVisibility(View.GONE);
                        diffDeviceIpAddressTip.setVisibility(View.GONE);
                        diffDeviceIpPortTip.setVisibility(View.GONE);
                        diffDeviceUserTip.setVisibility(View.GONE);
                        diffDevicePwdTip.setVisibility(View.GONE);
                        diffDeviceIpAddress.setVisibility(View.GONE);
                        diffDeviceIpPort.setVisibility(View.GONE);
                        diffDeviceMountTip.setVisibility(View.GONE);
                        diffDeviceUser.setVisibility(View.GONE);
                        diffDevicePwd.setVisibility(View.GONE);
                        diffDeviceMountPoint.setVisibility(View.GONE);
                        btnGetMountPoint.setVisibility(View.GONE);
                        isValid = true;
                        break;
                    case TCP:
                        diffDeviceTip.setVisibility(View.GONE);
                        diffDeviceIpAddressTip.setVisibility(View.VISIBLE);
                        diffDeviceIpPortTip.setVisibility(View.VISIBLE);
                        diffDeviceUserTip.setVisibility(View.VISIBLE);
                        diffDevicePwdTip.setVisibility(View.VISIBLE);
                        diffDeviceIpAddress.setVisibility(View.VISIBLE);
                        diffDeviceIpPort.setVisibility(View.VISIBLE);
                        diffDeviceUser.setVisibility(View.VISIBLE);
                        diffDevicePwd.setVisibility(View.VISIBLE);
                        diffDeviceMountTip.setVisibility(View.VISIBLE);
                        diffDeviceMountPoint.setVisibility(View.VISIBLE);
                        btnGetMountPoint.setVisibility(View.VISIBLE);
                        // initTcp must come before initTcpData, because initTcpData calls
                        // notifyDataSetChanged on the adapter that initTcp creates. Without it,
                        // the first TCP choice would hit a null adapter.
                        if (!isInflatedTcp) {
                            initTcp();
                        }
                        // Runs on every TCP selection, so switching away and back discards unsaved
                        // edits and any fetched mount list in favour of the stored values.
                        initTcpData();
                        isValid = true;
                        break;
                    // Other types show only the tip and hide all TCP inputs; isValid is left as it
                    // was.
                    default:
                        diffDeviceTip.setVisibility(View.VISIBLE);
                        diffDeviceIpAddress.setVisibility(View.GONE);
                        diffDeviceIpPort.setVisibility(View.GONE);
                        diffDeviceUser.setVisibility(View.GONE);
                        diffDevicePwd.setVisibility(View.GONE);
                        diffDeviceIpAddressTip.setVisibility(View.GONE);
                        diffDeviceIpPortTip.setVisibility(View.GONE);
                        diffDeviceUserTip.setVisibility(View.GONE);
                        diffDevicePwdTip.setVisibility(View.GONE);
                        diffDeviceMountTip.setVisibility(View.GONE);
                        diffDeviceMountPoint.setVisibility(View.GONE);
                        btnGetMountPoint.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnSaveDiffDevice = mView.findViewById(R.id.btn_save_diff_device);

        diffDeviceTip = mView.findViewById(R.id.diff_device_tip);
        diffDeviceIpAddress = mView.findViewById(R.id.diff_device_ip_address);
        diffDeviceIpPort = mView.findViewById(R.id.diff_device_ip_port);
        diffDeviceUser = mView.findViewById(R.id.diff_device_user);
        diffDevicePwd = mView.findViewById(R.id.diff_device_pwd);
        diffDeviceMountPoint = mView.findViewById(R.id.sdk_device_mount_point);
        btnGetMountPoint = mView.findViewById(R.id.btn_get_mount_point);

        diffDeviceIpAddressTip = mView.findViewById(R.id.diff_device_ip_tip);
        diffDeviceIpPortTip = mView.findViewById(R.id.diff_device_port_tip);
        diffDeviceUserTip = mView.findViewById(R.id.diff_device_user_tip);
        diffDevicePwdTip = mView.findViewById(R.id.diff_device_pwd_tip);
        diffDeviceMountTip = mView.findViewById(R.id.sdk_device_mount_tip);

        btnSaveDiffDevice.setOnClickListener(this);
        btnGetMountPoint.setOnClickListener(this);

    }

    /**
     * 初始化 数据
     */
    private void initData() {

        DeviceTransEnum trans = ConfigUtil.getInstance().getDiffTrans();
        // Restores the saved type as a spinner index; the TCP fields get their values from
        // initTcpData when TCP is handled by the listener.
        diffDeviceType.setSelectedIndex(trans.getType());
    }

    private void initTcpData() {

        // The stored serial connection holds the caster address: its device text fills the address
        // field and its baud-rate number fills the port field. This matches Save, which stores
        // both through setDiffSerial(netIp, port).
        DeviceConnection connection = ConfigUtil.getInstance().getDiffSerial();
        diffDeviceIpAddress.setText(connection.getDevice());
        diffDeviceIpPort.setText(String.valueOf(connection.getBaudrate()));

        NtripParam param = ConfigUtil.getInstance().getDiffParam();
        diffDeviceUser.setText(param.getUserId());
        diffDevicePwd.setText(param.getPwd());
        // Seeds the list with the saved mount point so that index 0 is selectable before any
        // fetch. Like the fields above, it replaces whatever mMounts held.
        mMounts.clear();
        mMounts.add(param.getMountpoint());
        diffDeviceMountPoint.setSelectedIndex(0);

        // mMounts is the adapter's own list, so the in-place clear and add only show up after this
        // notify.
        adapter.notifyDataSetChanged();
    }

    private void initTcp() {

        isInflatedTcp = true;
        // The adapter wraps mMounts itself rather than a copy, which is why later in-place edits
        // to the list can be shown with notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, mMounts);
        diffDeviceMountPoint.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_save_diff_device:

                // A failed check returns early, which also skips storing the type and
                // initCrosServer at the end of this case.
                if (!isValid) {
                    ToastUtil.showMsg(R.string.setting_comm_address_invalid);
                    return;
                }
                int select = diffDeviceType.getSelectedIndex();
                DeviceTransEnum trans = DeviceTransEnum.fromInt(select);

                // Only TCP validates and writes parameters. CLOSE just toasts and other types do
                // nothing here, but all three then fall through to store the type.
                switch (trans) {
                    case CLOSE:
                        ToastUtil.showMsg(R.string.setting_closed);
                        break;
                    case TCP:

                        // Checks run in a fixed order: address, port, user, password, mount
                        // choice, port number, then whether the address is occupied. The first
                        // failure shows its toast and saves nothing.
                        String netIp, netPort, user, pwd;
                        netIp = diffDeviceIpAddress.getText().toString();
                        if (netIp.equals("")) {
                            ToastUtil.showMsg(R.string.setting_input_ip);
                            return;
                        }
                        netPort = diffDeviceIpPort.getText().toString();
                        if (netPort.equals("")) {
                            ToastUtil.showMsg(R.string.setting_input_port);
                            return;
                        }
                        user = diffDeviceUser.getText().toString();
                        if (user.equals("")) {
                            ToastUtil.showMsg(R.string.setting_input_username);
                            return;
                        }
                        pwd = diffDevicePwd.getText().toString();
                        if (pwd.equals("")) {
                            ToastUtil.showMsg(R.string.setting_input_password);
                            return;
                        }
                        // Example: with mMounts ["MP1"] and index 0 the check passes; with an
                        // empty list, or an index left over from a longer list, it refuses.
                        int index = diffDeviceMountPoint.getSelectedIndex();
                        if (mMounts.size() <= 0 || index >= mMounts.size()) {
                            ToastUtil.showMsg(R.string.setting_select_mount_point_first);
                            return;
                        }
                        // The port field must hold an int; other text is refused here.
                        Integer port = parseNumber(netPort);
                        if (port == null) {
                            return;
                        }
                        // The same encoded address form is used by the mount-point fetch, so the
                        // check here and the fetch refer to one string per address and port.
                        String address = Generator.encodeAddress(netIp, port);
                        // The bus's ssm is asked whether this address is already occupied under
                        // the "NTRIP" tag; if it is, nothing is saved.
                        boolean isOccuption = CanBus.Instance().getSsm().isOccuption(address, "NTRIP");
                        if (isOccuption) {
                            ToastUtil.showMsg(R.string.setting_comm_occupied);
                            return;
                        }
                        // The name is read from mMounts by position, so the list must still match
                        // what the spinner shows.
                        String mount = mMounts.get(index);
                        NtripParam param = new NtripParam();
                        param.setUserId(user);
                        param.setPwd(pwd);
                        param.setMountpoint(mount);
                        // The NTRIP credentials and mount, and the caster address, are written as
                        // two separate config entries; initTcpData reads both back.
                        ConfigUtil.getInstance().setDiffNtrip(param);
                        ConfigUtil.getInstance().setDiffSerial(netIp, port);
                        ToastUtil.showMsg(R.string.setting_save_success);

                        break;
                    default:
                        break;
                }

                // Reached by CLOSE, by a TCP save that passed every check, and by other types. The
                // stored type then decides what initCrosServer sets up.
                ConfigUtil.getInstance().setDiffTrans(trans);
                CanBus.Instance().getSsm().initCrosServer();
                break;
            case R.id.btn_get_mount_point:

                // Fetching needs only the address and port; user and password are not read for
                // this request.
                String ip = diffDeviceIpAddress.getText().toString();
                if (ip.equals("")) {
                    ToastUtil.showMsg(R.string.setting_input_ip);
                    return;
                }
                String port = diffDeviceIpPort.getText().toString();
                if (port.equals("")) {
                    ToastUtil.showMsg(R.string.setting_input_port);
                    return;
                }
                Integer portNumber = parseNumber(port);
                if (portNumber == null) {
                    return;
                }
                String address = Generator.encodeAddress(ip, portNumber);
                ConnectionParam connectionParam = new ConnectionParam(address);
                // One-shot client that fetches the NTRIP source table. Its callbacks touch the UI
                // only by posting to mHandler, so the spinner and dialog are changed on the
                // handler's looper thread. A fetch still running is stopped first.
                if (client != null)
                    client.Stop();
                client = new ImpTcpClient("NTRIP", connectionParam) {
                    // Text received so far: a larger table arrives over several reads.
                    private final StringBuilder received = new StringBuilder();

                    @Override
                    public void dataSourceConnect(Wrapper object) {

                        // On connect, the request text from Socket4Cors is sent as bytes; the
                        // reply arrives in dataSourceRecv.
                        ByteWrapper wrapper = new ByteWrapper();
                        wrapper.setBytes(Socket4Cors.Request2NtripServer().getBytes());
                        write(wrapper);
                    }

                    @Override
                    public void dataSourceFail(Wrapper object) {

                        // Through the activity: the fragment may be detached by now.
                        mHandler.sendMessage(mHandler.obtainMessage(CLOSEDIALOG,
                                mActivity.getString(R.string.setting_get_failed)));
                    }

                    @Override
                    public void dataSourceDisconnect(Wrapper object) {

                        mHandler.sendMessage(mHandler.obtainMessage(CLOSEDIALOG));
                    }

                    @Override
                    public void dataSourceRecv(Wrapper object) {

                        // The chunks are collected until the table's "ENDSOURCETABLE" line has
                        // arrived. Only text that begins with the "SOURCETABLE 200 OK" header is
                        // parsed; any other answer is dropped.
                        ByteWrapper wrapper = (ByteWrapper) object;
                        byte[] content = wrapper.getBytes();
                        // The bytes are decoded with the platform default charset and appended, so
                        // each later check sees all text received so far, not just this chunk.
                        String msg = received.append(new String(content)).toString();
                        if (msg.startsWith("SOURCETABLE 200 OK") && msg.contains("ENDSOURCETABLE")) {
                            ArrayList<String> list = new ArrayList<String>();
                            // Lines are split on CRLF only. Example: "STR;MP1;City;RTCM 3" splits
                            // on ';' into a second field "MP1", which becomes a list entry; STR
                            // lines with no second field are skipped.
                            String[] values = msg.split("\r\n");
                            for (String value : values) {
                                if (value.startsWith("STR")) {
                                    String[] arr = value.trim().split(";");
                                    if (arr.length >= 2) {
                                        list.add(arr[1]);
                                    }
                                }
                            }
                            // The list goes to the UI thread through the handler, which replaces
                            // mMounts and stops this client.
                            mHandler.sendMessage(mHandler.obtainMessage(DISPLAYMOUNTPOINT, list));
                        }
                    }
                };
                // The progress dialog is shown through the handler, queued before Start so that
                // CLOSEDIALOG on failure or disconnect always comes after it.
                mHandler.sendMessage(mHandler.obtainMessage(OPENDIALOG));
                // Start comes after the OPENDIALOG message is queued, so the dialog is shown
                // before any reply or failure is handled.
                client.Start();
                break;
            default:
                break;
        }
    }
}
