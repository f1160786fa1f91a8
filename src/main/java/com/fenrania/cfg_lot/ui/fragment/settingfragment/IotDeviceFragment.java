/*
 * Lets the user choose how the IoT link runs and edit its address, port, product, device name and
 * key, then stores them through ConfigUtil. onCreateView builds the views, fills them from the
 * stored config and selects the stored type. The spinner listener then shows or hides the input
 * rows and sets isValid for that type. onClick checks isValid and the shown fields, stores the
 * values and calls initIotServer. The listener and onClick share the view fields, isValid and
 * isInflatedMqtt, all of which belong to one inflated view.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

public class IotDeviceFragment extends BaseSettingFragment implements View.OnClickListener {


    private static final String TAG = "iotDeviceFragment";
    private View mView;
    private Activity mActivity;
    private NiceSpinner iotDeviceType;


    public IotDeviceFragment() {
        // Reads the title from BaseApp.activity's resources, so that activity must already be set
        // when this fragment is constructed.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.iot_device_setting);
    }

    @Override
    public void onAttach(Context context) {
        // The cast needs the host context to be an Activity. initView uses this field as the
        // adapter's context, which works because onAttach runs before onCreateView.
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_iot_device, container, false);

        // initView must come first, because initData writes into the spinner and text fields that
        // initView looks up.
        initView();
        initData();
        return mView;
    }




    private Button btnSaveiotDevice;

    /**
     * Shown only for types other than CLOSE and MQTT, as a hint that the type cannot be saved.
     */
    private TextView iotDeviceTip;
    /**
     * Starts false, so save is refused until the selection listener has handled a CLOSE or MQTT
     * choice. It reflects the last type handled, not a fresh check of the fields.
     */
    private boolean isValid;

    private EditText iotDeviceIpAddress;
    private EditText iotDeviceIpPort;
    private EditText iotDeviceProduct;
    private EditText iotDeviceEquipment;
    private EditText iotDeviceKey;

    /**
     * Labels for the inputs. The listener shows or hides each label together with its field.
     */
    private TextView iotDeviceAddressTip;
    private TextView iotDevicePortTip;
    private TextView iotDeviceProductTip;
    private TextView iotDeviceEquipmentTip;
    private TextView iotDeviceKeyTip;

    /**
     * Set by initMqtt the first time MQTT is picked and reset in initView, so it only tracks the
     * view that is inflated now.
     */
    private boolean isInflatedMqtt;
    private void initView() {

        this.isInflatedMqtt = false;

        iotDeviceType = (NiceSpinner) mView.findViewById(R.id.iot_device_connect_type);

        // List positions follow the order toArray returns. The listener and onClick turn a
        // position back into a type with fromInt.
        String[] trans = DeviceTransEnum.toArray(mActivity);
        ArrayAdapter<String> transAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, trans);
        iotDeviceType.setAdapter(transAdapter);
        // The listener reads tip and field views that are looked up further down. The first
        // selection is made in initData, after those lookups.
        iotDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, picking the MQTT row shows all five fields and their labels. Any
                // type other than CLOSE or MQTT hides the fields, shows iotDeviceTip and blocks
                // saving.
                DeviceTransEnum trans = DeviceTransEnum.fromInt(position);
                switch (trans) {
                    case CLOSE:
                        // CLOSE hides every field and label but still counts as valid, so a save
                        // stores the type along with the hidden values.
                        isValid = true;
                        iotDeviceTip.setVisibility(View.GONE);
                        iotDeviceAddressTip.setVisibility(View.GONE);
                        iotDevicePortTip.setVisibility(View.GONE);
                        iotDeviceProductTip.setVisibility(View.GONE);
                        iotDeviceEquipmentTip.setVisibility(View.GONE);

                        iotDeviceIpAddress.setVisibility(View.GONE);
                        iotDeviceIpPort.setVisibility(View.GONE);
                        iotDeviceKeyTip.setVisibility(View.GONE);
                        iotDeviceProduct.setVisibility(View.GONE);
                        iotDeviceEquipment.setVisibility(View.GONE);
                        iotDeviceKey.setVisibility(View.GONE);
                        break;
                    case MQTT:
                        iotDeviceTip.setVisibility(View.GONE);
                        iotDeviceAddressTip.setVisibility(View.VISIBLE);
                        iotDevicePortTip.setVisibility(View.VISIBLE);
                        iotDeviceProductTip.setVisibility(View.VISIBLE);
                        iotDeviceEquipmentTip.setVisibility(View.VISIBLE);

                        iotDeviceIpAddress.setVisibility(View.VISIBLE);
                        iotDeviceIpPort.setVisibility(View.VISIBLE);
                        iotDeviceProduct.setVisibility(View.VISIBLE);
                        iotDeviceEquipment.setVisibility(View.VISIBLE);

                        iotDeviceKeyTip.setVisibility(View.VISIBLE);
                        iotDeviceKey.setVisibility(View.VISIBLE);
                        if(!isInflatedMqtt){
                            initMqtt();
                        }
                        // Runs on every MQTT pick, so the fields are refilled from the stored
                        // config. Unsaved edits are lost if the user switches away and back.
                        initMqttData();
                        isValid = true;
                        break;
                    default:
                        isValid = false;
                        iotDeviceTip.setVisibility(View.VISIBLE);
                        iotDeviceIpAddress.setVisibility(View.GONE);
                        iotDeviceIpPort.setVisibility(View.GONE);
                        iotDeviceProduct.setVisibility(View.GONE);
                        iotDeviceEquipment.setVisibility(View.GONE);

                        iotDeviceAddressTip.setVisibility(View.GONE);
                        iotDevicePortTip.setVisibility(View.GONE);
                        iotDeviceProductTip.setVisibility(View.GONE);
                        iotDeviceEquipmentTip.setVisibility(View.GONE);

                        iotDeviceKeyTip.setVisibility(View.GONE);
                        iotDeviceKey.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnSaveiotDevice = mView.findViewById(R.id.btn_save_iot_device);

        iotDeviceTip = mView.findViewById(R.id.iot_device_tip);

        iotDeviceIpAddress = mView.findViewById(R.id.iot_device_address);
        iotDeviceIpPort = mView.findViewById(R.id.iot_device_ip_port);
        iotDeviceProduct = mView.findViewById(R.id.iot_device_product);
        iotDeviceEquipment = mView.findViewById(R.id.iot_device_equipment);
        iotDeviceKey = mView.findViewById(R.id.iot_device_key);

        iotDeviceAddressTip = mView.findViewById(R.id.iot_device_address_tip);
        iotDevicePortTip = mView.findViewById(R.id.iot_device_port_tip);
        iotDeviceProductTip = mView.findViewById(R.id.iot_device_product_tip);
        iotDeviceEquipmentTip = mView.findViewById(R.id.iot_device_equipment_tip);
        iotDeviceKeyTip = mView.findViewById(R.id.iot_device_key_tip);

        btnSaveiotDevice.setOnClickListener(this);
    }

    private void initData(){

        DeviceTransEnum trans = ConfigUtil.getInstance().getIotTrans();
        // The hidden fields hold the stored values too, so saving CLOSE writes them back unchanged.
        initMqttData();
        // Uses trans.getType() as the list position, so getType and fromInt must map the same
        // numbers in both directions.
        iotDeviceType.setSelectedIndex(trans.getType());
    }

    private void initMqttData(){

        // The address field shows the connection's device string and the port field shows its baud
        // rate as decimal text. onClick stores both back as one pair through setIotSerial.
        DeviceConnection connection = ConfigUtil.getInstance().getIotSerial();

        iotDeviceIpAddress.setText(connection.getDevice());
        iotDeviceIpPort.setText(String.valueOf(connection.getBaudrate()));
        String productId = ConfigUtil.getInstance().getIotProductId();
        String deviceName = ConfigUtil.getInstance().getIotDeviceName();
        String devicePsk = ConfigUtil.getInstance().getIotDevicePsk();
        iotDeviceProduct.setText(productId);
        iotDeviceEquipment.setText(deviceName);
        iotDeviceKey.setText(devicePsk);
    }







    private void initMqtt(){
        // Only marks MQTT as set up for this view. The field contents come from initMqttData.
        this.isInflatedMqtt = true;

    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.btn_save_iot_device:
                // Nothing is checked or stored when the last handled type was not CLOSE or MQTT.
                if (!isValid) {
                    ToastUtil.showMsg(R.string.setting_comm_address_invalid);
                    return ;
                }



                int select = iotDeviceType.getSelectedIndex();
                DeviceTransEnum trans = DeviceTransEnum.fromInt(select);
                // CLOSE hides the fields, so they are checked only for MQTT.
                boolean shown = trans != DeviceTransEnum.CLOSE;

                // Each shown field must be non-empty. The first empty one shows its own message
                // and stops the save without storing anything.
                String netIp = iotDeviceIpAddress.getText().toString();
                if(shown && netIp.equals("")){
                    ToastUtil.showMsg(R.string.setting_address_not_empty);
                    return ;
                }

                String netPort = iotDeviceIpPort.getText().toString();
                if(shown && netPort.equals("")){
                    ToastUtil.showMsg(R.string.setting_port_not_empty);
                    return ;
                }

                String productId = iotDeviceProduct.getText().toString();
                if(shown && productId.equals("")){
                    ToastUtil.showMsg(R.string.setting_product_not_empty);
                    return ;
                }

                String deviceName = iotDeviceEquipment.getText().toString();
                if(shown && deviceName.equals("")){
                    ToastUtil.showMsg(R.string.setting_equipment_not_empty);
                    return ;
                }

                String devicePsk = iotDeviceKey.getText().toString();
                if(shown && devicePsk.equals("")){
                    ToastUtil.showMsg(R.string.setting_key_not_empty);
                    return ;
                }


                // CLOSE and MQTT both go on to store the product, name, key and type below. Only
                // MQTT stores the address and port.
                switch (trans){
                    case CLOSE:
                        ToastUtil.showMsg(R.string.setting_closed);
                        break;
                    case MQTT:
                        // Only emptiness is checked above; text that is not a whole number within
                        // int range, such as "80a" or "99999999999", is refused here.
                        Integer port = parseNumber(netPort);
                        if (port == null) {
                            // A refused port returns before anything is stored, including the
                            // product, name, key and type.
                            return;
                        }
                        // The IP text and the parsed port are combined into one bus address for
                        // the check that follows.
                        String address = Generator.encodeAddress(netIp, port);
                        CanBus.Instance().getSsm().isOccuption(address, "IOT");
                        ConfigUtil.getInstance().setIotSerial(netIp, port);
                        break;
                    default:
                        break;
                }

                ConfigUtil.getInstance().setIotProductId(productId);
                ConfigUtil.getInstance().setIotDeviceName(deviceName);
                ConfigUtil.getInstance().setIotDevicePsk(devicePsk);
                // The type is stored last, and initIotServer runs only after every value has been
                // written, once per successful save.
                ConfigUtil.getInstance().setIotTrans(trans);
                CanBus.Instance().getSsm().initIotServer();
                // With CLOSE the user sees the closed message first and then this one.
                ToastUtil.showMsg(R.string.setting_save_success);

                break;
            default:
                break;
        }
    }
}
