/*
 * Replaces the TCP link of CorsServer with the SDK. start builds a CorsSdk from the device address
 * (name and number) and the credentials held in ConfigUtil. Its two callbacks drive the device:
 * data through notifyStream, status through notifyState. stop first runs the base stop, then stops
 * the SDK if one was built.
 */
package com.tj.cn.baseframework.bus.sensor.expand.cros;

import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;

import stubs.sdkcors.CorsSdk;

/**
 * SDK 差分(设备 SDKCORS)：以 SDK 页的 AK、AS、SN、类型、挂载点和地址启动差分 SDK，
 * SDK 回调的差分数据作为设备数据发布，再转给板卡；SDK 的状态映射为设备状态。
 */
public class SdkCorsServer extends CorsServer {

    private CorsSdk sdk;

    public SdkCorsServer(String key, SensorDevice device) {
        super(key, device);
    }

    @Override
    public void start() {
        ConfigUtil c = ConfigUtil.getInstance();
        ConnectionParam address = new ConnectionParam(device.getAddress());
        // Address name and number come from ConnectionParam parsing the device's address string.
        sdk = new CorsSdk(address.getName(), address.getNumber(), c.getSixentsAk(), c.getSixentsAs(),
                c.getSixentsSn(), c.getSixentsType(), c.getSixentsMount(), new CorsSdk.Callback() {
            @Override
            public void onData(byte[] data) {
                device.notifyStream(new ByteWrapper(data));
            }

            @Override
            public void onState(int code, String msg) {
                // Only code 200 counts as connected. Every other code, including other 2xx codes,
                // is reported as FAIL with the SDK's message.
                device.notifyState(code == 200 ? DeviceStateEnum.CONNECT : DeviceStateEnum.FAIL, msg);
            }
        });
        sdk.start();
    }

    @Override
    public void stop() {
        super.stop();
        // Covers a stop that comes before any start, when no SDK exists yet.
        if (sdk != null) {
            sdk.stop();
        }
    }
}
