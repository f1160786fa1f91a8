/*
 * Edits the GNSS board device settings kept in ConfigUtil: the transport (closed, serial port,
 * file or another value), the serial device, baud rate and serial type or the file path and read
 * interval, plus antenna mode, altitude system and two antenna heights. onCreateView binds the
 * widgets in initView and then loads stored values in initData. Picking a transport shows only its
 * inputs, fills the serial spinners once and reloads that transport's stored values. The file
 * picker result arrives in onActivityResult, and the save button validates, checks that the bus
 * address is free, writes every setting and then calls initBoardServer.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.tj.cn.baseframework.bus.sensor.base.SD.SerialDeviceUtil;
import com.tj.cn.baseframework.bus.sensor.base.SD.SerialTypeDeviceUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.DeviceConnection;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.vo.AltSystemEnum;
import com.tj.cn.commonutils.vo.AntennaEnum;
import com.tj.cn.commonutils.vo.DeviceTransEnum;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;

import org.angmarch.views.NiceSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BoardDeviceFragment extends BaseSettingFragment implements View.OnClickListener {
    private static final String TAG = "BoardDeviceFragment";
    /**
     * Ties the picker launched from onClick to the result handled in onActivityResult; any other
     * request code is ignored there.
     */
    private static final int REQUESTCODE = 1;

    /**
     * The transport spinner; its position is turned into a DeviceTransEnum with fromInt on select
     * and save, and set from getType on load, so both must follow the order of
     * DeviceTransEnum.toArray.
     */
    private NiceSpinner baordDeviceType;
    private NiceSpinner boardDeviceSerial;
    /**
     * Shown only for the serial transport; the file transport takes its interval from
     * boardDeviceInterval instead.
     */
    private NiceSpinner boardDeviceBaudreate;
    private NiceSpinner sptrans_serialtype;
    private TextView boardDeviceModeTip;
    /**
     * These two labels are shared by both transports: their text switches between serial port and
     * baud rate and between file and interval.
     */
    private TextView boardDeviceSerialTip;
    private TextView boardDeviceBaudreateTip;
    private EditText boardDeviceFileAddress;
    private EditText boardDeviceInterval;
    private Button boardOpenFile;
    private TextView boardDeviceTip;
    private NiceSpinner spAntenna;
    private NiceSpinner spAltSystem;
    private EditText et_antenna1;
    private EditText et_antenna2;
    private View mView;
    private Activity mActivity;
    /**
     * Keep the one-time setup in initSerial and initFile from running again; they are reset in
     * initView, so a new view gets fresh adapters.
     */
    private boolean isInflatedFile;
    private boolean isInflatedSerial;
    /**
     * Set true only inside the transport listener, so saving is refused until that listener has
     * run at least once.
     */
    private boolean isValid;

    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateView, so mActivity is set when initView builds adapters
        // with it; the cast fails with ClassCastException if the host is not an Activity.
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    public BoardDeviceFragment() {
        // Reads the summary through the static BaseApp.activity, so that field must already be set
        // when the fragment is constructed.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.angle_sensor_setting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_board_device, container, false);
        // initView must come first: initData sets selections on spinners that only exist after
        // initView has looked them up and given them adapters.
        initView();
        initData();
        return mView;
    }

    private void initView() {
        isInflatedFile = false;
        isInflatedSerial = false;

        baordDeviceType = mView.findViewById(R.id.board_device_type);
        String[] trans = DeviceTransEnum.toArray(mActivity);
        ArrayAdapter<String> transAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, trans);
        baordDeviceType.setAdapter(transAdapter);
        // The widgets changed in this listener are assigned further down in initView, not above
        // this point.
        baordDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner was filled from DeviceTransEnum.toArray, so position 1 here must
                // mean the same transport that fromInt(1) returns.
                DeviceTransEnum trans = DeviceTransEnum.fromInt(position);
                switch (trans) {
                    // CLOSE hides every input; saving then stores no connection but still writes
                    // the antenna and altitude settings.
                    case CLOSE:
                        isValid = true;
                        boardDeviceSerialTip.setVisibility(View.GONE);
                        boardDeviceBaudreateTip.setVisibility(View.GONE);
                        boardDeviceModeTip.setVisibility(View.GONE);
                        boardDeviceSerial.setVisibility(View.GONE);
                        boardDeviceBaudreate.setVisibility(View.GONE);
                        sptrans_serialtype.setVisibility(View.GONE);
                        boardDeviceInterval.setVisibility(View.GONE);
                        boardDeviceFileAddress.setVisibility(View.GONE);
                        boardOpenFile.setVisibility(View.GONE);
                        boardDeviceTip.setVisibility(View.GONE);
                        isValid = true;
                        break;
                    case SerialPort:
                        boardDeviceSerialTip.setVisibility(View.VISIBLE);
                        boardDeviceBaudreateTip.setVisibility(View.VISIBLE);
                        boardDeviceModeTip.setVisibility(View.VISIBLE);
                        boardDeviceSerialTip.setText(R.string.setting_serial_port_colon);
                        boardDeviceBaudreateTip.setText(R.string.setting_baud_rate_colon);
                        boardDeviceSerial.setVisibility(View.VISIBLE);
                        boardDeviceBaudreate.setVisibility(View.VISIBLE);
                        sptrans_serialtype.setVisibility(View.VISIBLE);
                        boardDeviceInterval.setVisibility(View.GONE);
                        boardDeviceFileAddress.setVisibility(View.GONE);
                        boardOpenFile.setVisibility(View.GONE);
                        boardDeviceTip.setVisibility(View.GONE);
                        // Adapters are built once per view, but initSerialData runs on every
                        // selection, so switching away and back replaces unsaved serial choices
                        // with the stored ones.
                        if (!isInflatedSerial) initSerial();
                        initSerialData();
                        isValid = true;
                        break;
                    case File:
                        boardDeviceSerialTip.setVisibility(View.VISIBLE);
                        boardDeviceBaudreateTip.setVisibility(View.VISIBLE);
                        boardDeviceSerialTip.setText(R.string.setting_file_colon);
                        boardDeviceBaudreateTip.setText(R.string.setting_interval_colon);
                        boardDeviceModeTip.setVisibility(View.GONE);
                        boardDeviceSerial.setVisibility(View.GONE);
                        boardDeviceBaudreate.setVisibility(View.GONE);
                        sptrans_serialtype.setVisibility(View.GONE);
                        boardDeviceInterval.setVisibility(View.VISIBLE);
                        boardDeviceFileAddress.setVisibility(View.VISIBLE);
                        boardOpenFile.setVisibility(View.VISIBLE);
                        boardDeviceTip.setVisibility(View.GONE);
                        // initFileData likewise reloads the stored path and interval each time
                        // File is picked, discarding unsaved edits.
                        if (!isInflatedFile) initFile();
                        initFileData();
                        isValid = true;
                        break;
                    // Any other transport hides all inputs and shows only the general tip; isValid
                    // is left as it was.
                    default:
                        boardDeviceSerialTip.setVisibility(View.GONE);
                        boardDeviceBaudreateTip.setVisibility(View.GONE);
                        boardDeviceModeTip.setVisibility(View.GONE);
                        boardDeviceSerialTip.setText(R.string.setting_file_colon);
                        boardDeviceBaudreateTip.setText(R.string.setting_interval_colon);
                        boardDeviceSerial.setVisibility(View.GONE);
                        boardDeviceBaudreate.setVisibility(View.GONE);
                        sptrans_serialtype.setVisibility(View.GONE);
                        boardDeviceInterval.setVisibility(View.GONE);
                        boardDeviceFileAddress.setVisibility(View.GONE);
                        boardOpenFile.setVisibility(View.GONE);
                        boardDeviceTip.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The position in this spinner is saved as the antenna mode and restored from
        // AntennaEnum.getMode, so the two must agree.
        spAntenna = mView.findViewById(R.id.sp_target_ellipse_coord);
        String[] ants = AntennaEnum.toArray(mActivity);
        ArrayAdapter<String> antAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, ants);

        spAntenna.setAdapter(antAdapter);

        spAltSystem = mView.findViewById(R.id.sp_altSystem);
        String[] alts = AltSystemEnum.toArray(mActivity);
        ArrayAdapter<String> altAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, alts);

        spAltSystem.setAdapter(altAdapter);
        et_antenna1 = mView.findViewById(R.id.board_gnss_antenna);
        et_antenna2 = mView.findViewById(R.id.board_gnss2_antenna);
        Button btnSaveBoardDevice = mView.findViewById(R.id.btn_save_board_device);
        btnSaveBoardDevice.setOnClickListener(this);

        boardDeviceTip = mView.findViewById(R.id.board_device_tip);

        boardDeviceSerialTip = mView.findViewById(R.id.board_device_serial_tip);
        boardDeviceSerial = mView.findViewById(R.id.board_device_serial);

        boardDeviceBaudreateTip = mView.findViewById(R.id.board_device_baudreate_tip);
        boardDeviceBaudreate = mView.findViewById(R.id.board_device_baudreate);

        boardDeviceModeTip = mView.findViewById(R.id.board_device_mode_tip);
        sptrans_serialtype = mView.findViewById(R.id.sp_trans_serialtype);

        boardDeviceFileAddress = mView.findViewById(R.id.board_device_file_address);
        boardDeviceInterval = mView.findViewById(R.id.board_device_interval);
        boardOpenFile = mView.findViewById(R.id.btn_open_file);
        boardOpenFile.setOnClickListener(this);
    }

    private void initData() {
        DeviceTransEnum trans = ConfigUtil.getInstance().getGnssTrans();
        // getType is used directly as a spinner position, for example type 2 selects the third
        // entry of the transport list.
        baordDeviceType.setSelectedIndex(trans.getType());

        AntennaEnum ant = ConfigUtil.getInstance().getGnssAntenna();
        spAntenna.setSelectedIndex(ant.getMode());

        AltSystemEnum alt = ConfigUtil.getInstance().getGnssAltSystem();
        spAltSystem.setSelectedIndex(alt.getIndex());

        // The heights are shown through string concatenation of floats, so a stored 2 appears as
        // "2.0" and 1.5 as "1.5".
        float height = ConfigUtil.getInstance().getAntemmaHeight();
        float height2 = ConfigUtil.getInstance().getAntemmaHeight2();
        et_antenna1.setText(height + "");
        et_antenna2.setText(height2 + "");

    }

    private void initSerial() {
        isInflatedSerial = true;
        // The device list is read only here, once per view; devices that appear later are not
        // listed until the view is created again.
        String[] devices = SerialDeviceUtil.getDevice();
        ArrayAdapter<String> serialAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, devices);
        boardDeviceSerial.setAdapter(serialAdapter);

        String[] baudrates = SerialDeviceUtil.getBaudrate();
        ArrayAdapter<String> baudrateAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, baudrates);
        boardDeviceBaudreate.setAdapter(baudrateAdapter);

        // Fills the serial-type spinner whose position is saved as the connection type.
        String[] devicesserialtype = SerialTypeDeviceUtil.getBaudrate();
        ArrayAdapter<String> serialtypeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, devicesserialtype);
        sptrans_serialtype.setAdapter(serialtypeAdapter);
    }

    private void initFile() {
        isInflatedFile = true;
    }

    private void initSerialData() {
        DeviceConnection connection = ConfigUtil.getInstance().getGnssSerial();

        // The stored type is used directly as the serial-type spinner position.
        int type = connection.getType();
        sptrans_serialtype.setSelectedIndex(type);

        String device = connection.getDevice();
        String[] devicenames = SerialDeviceUtil.getDevice();
        // A stored device that is not in the current list falls back to the first entry, index 0.
        int deviceIndex = 0;
        for (int i = 0; i < devicenames.length; ++i) {
            if (device.equals(devicenames[i])) {
                deviceIndex = i;
                break;
            }
        }
        boardDeviceSerial.setSelectedIndex(deviceIndex);

        // The stored integer baud rate is turned into text so it can be matched against the list,
        // for example 115200 becomes "115200"; no match selects index 0.
        String baudrate = String.valueOf(connection.getBaudrate());
        String[] bandrate = SerialDeviceUtil.getBaudrate();
        int baudrateIndex = 0;
        for (int i = 0; i < bandrate.length; ++i) {
            if (baudrate.equals(bandrate[i])) {
                baudrateIndex = i;
                break;
            }
        }
        boardDeviceBaudreate.setSelectedIndex(baudrateIndex);
    }

    private void initFileData() {
        // The file transport shares the serial connection record: getDevice holds the file path
        // and getBaudrate holds the read interval, for example an interval of 1000 is shown as
        // "1000".
        DeviceConnection connection = ConfigUtil.getInstance().getGnssSerial();

        boardDeviceFileAddress.setText(connection.getDevice());
        boardDeviceInterval.setText(String.valueOf(connection.getBaudrate()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and results for other request codes leave the address field unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
            Uri uri = data.getData();
            if (uri != null) {
                // Only the path component of a file URI is kept, not the full URI string.
                String path = uri.getPath().trim();
                // Content URIs are copied locally; URIs with other schemes keep the trimmed path
                // taken above.
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    // A document picker's path is a document id, not a file: the File transport
                    // replays a copy in the app's folder instead.
                    File copy = new File(mActivity.getFilesDir(), new File(uri.getLastPathSegment()).getName());
                    // try-with-resources closes both streams whether the copy finishes or throws.
                    try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(copy)) {
                        byte[] buf = new byte[8192];
                        // Copies in 8192-byte chunks until read returns -1 at the end of the
                        // stream.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        // The path is switched to the local copy only after the whole copy has
                        // succeeded.
                        path = copy.getPath();
                    } catch (IOException e) {
                        // On a failed copy the field is cleared and the method returns, so the
                        // document id is never shown as a path.
                        boardDeviceFileAddress.setText("");
                        ToastUtil.showMsg(R.string.setting_file_path_error);
                        return;
                    }
                }
                boardDeviceFileAddress.setText(path);
            } else {
                // A successful result without a URI clears the field and warns instead of keeping
                // an old path.
                boardDeviceFileAddress.setText("");
                ToastUtil.showMsg(R.string.setting_file_path_error);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_file:
                // GET_CONTENT with any MIME type and the openable category limits choices to files
                // that can be opened as a stream; the choice comes back through onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.btn_save_board_device:
                if (!isValid) {
                    ToastUtil.showMsg(R.string.setting_comm_address_invalid);
                    return;
                }

                String antemmaHeight = et_antenna1.getText().toString().trim();
                String antemmaHeight2 = et_antenna2.getText().toString().trim();
                // The heights are only checked for being non-empty here; they are passed to
                // ConfigUtil as strings.
                if (antemmaHeight.isEmpty() || antemmaHeight2.isEmpty()) {
                    ToastUtil.showMsg(R.string.setting_params_required);
                    return;
                }
                int antenna = spAntenna.getSelectedIndex();
                int altSystem = spAltSystem.getSelectedIndex();
                int select = baordDeviceType.getSelectedIndex();
                DeviceTransEnum trans = DeviceTransEnum.fromInt(select);

                switch (trans) {
                    case SerialPort:
                        // NiceSpinner.getText gives the label of the selected entry, which is the
                        // device name itself.
                        String strName = boardDeviceSerial.getText().toString();
                        String strBaudrate = boardDeviceBaudreate.getText().toString();
                        int type = sptrans_serialtype.getSelectedIndex();
                        if (TextUtils.isEmpty(strName)) {
                            ToastUtil.showMsg(R.string.setting_serial_required);
                            return;
                        }
                        if (TextUtils.isEmpty(strBaudrate)) {
                            ToastUtil.showMsg(R.string.setting_port_required);
                            return;
                        }

                        // The baud text always comes from the spinner's baud rate list, so it is
                        // parsed as a whole number.
                        int baudrate = Integer.parseInt(strBaudrate);
                        // The device name and baud rate are encoded into one bus address; if the
                        // bus's ssm reports it occupied for "BOARD", saving stops before anything
                        // is written.
                        String address = Generator.encodeAddress(strName, baudrate);
                        boolean isOccuption = CanBus.Instance().getSsm().isOccuption(address, "BOARD");
                        if (isOccuption) {
                            ToastUtil.showMsg(R.string.setting_comm_occupied);
                            return;
                        }

                        // The chosen serial type is stored with the device and baud rate, and
                        // initSerialData reads it back on the next load.
                        ConfigUtil.getInstance().setGnssSerial(strName, baudrate, type);
                        break;
                    case File:
                        String path = boardDeviceFileAddress.getText().toString();
                        strBaudrate = boardDeviceInterval.getText().toString();
                        if (TextUtils.isEmpty(path)) {
                            ToastUtil.showMsg(R.string.setting_file_address_required);
                            return;
                        }
                        if (TextUtils.isEmpty(strBaudrate)) {
                            ToastUtil.showMsg(R.string.setting_read_interval_required);
                            return;
                        }

                        // The file's interval is stored in the baud rate slot of the same
                        // connection, as initFileData expects, and the same occupancy check is
                        // applied to the path and interval.
                        int interval = Integer.parseInt(strBaudrate);
                        address = Generator.encodeAddress(path, interval);
                        isOccuption = CanBus.Instance().getSsm().isOccuption(address, "BOARD");
                        if (isOccuption) {
                            ToastUtil.showMsg(R.string.setting_comm_occupied);
                            return;
                        }

                        // The serial-type spinner's current position is stored as the type even
                        // for the file transport.
                        type = sptrans_serialtype.getSelectedIndex();
                        ConfigUtil.getInstance().setGnssSerial(path, interval, type);
                        break;
                    // Transports with no connection to configure save only the shared settings
                    // below.
                    default:
                        break;
                }

                // Reached only when every check above has passed, since each failed check returns
                // first; the transport is written along with the antenna mode, altitude system and
                // both heights.
                ConfigUtil.getInstance().setGnssAntenna(antenna);
                ConfigUtil.getInstance().setGnssAltSystem(altSystem);
                ConfigUtil.getInstance().setAntemmaHeight(antemmaHeight);
                ConfigUtil.getInstance().setAntemmaHeight2(antemmaHeight2);
                ConfigUtil.getInstance().setGnssTrans(trans);

                // Runs only after all settings are written, so the board server can be set up with
                // the new values before success is reported.
                CanBus.Instance().getSsm().initBoardServer();
                ToastUtil.showMsg(R.string.setting_save_success);
                break;
            default:
        }

    }
}
