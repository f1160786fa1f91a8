/*
 * Checks that IoT uploads made while the MQTT broker is unreachable are kept and delivered in
 * order once it is up. The test points the IoT config at a free port with nothing listening and
 * records every device state SsmNode reports. After two FAIL states it starts an embedded broker
 * on that port, subscribes as the platform to the device's topics, and expects the queued piling
 * row before the new result, followed by a CONNECT state.
 */
package com.tj.cn.baseframework.bus.sensor.expand.iot;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tj.cn.baseframework.bean.ReqPilingDataBean;
import com.tj.cn.baseframework.bean.ReqResultDataBean;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceFrame;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;
import com.tj.cn.baseframework.bus.sensor.base.SSM.ServerNodeObserver;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.moquette.broker.Server;
import stubs.mqtt.Broker;

@RunWith(RobolectricTestRunner.class)
public class IotServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queuedWhileBrokerDownThenDeliveredInOrder() throws Exception {
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        ConfigUtil config = ConfigUtil.getInstance();
        config.config.load();
        int port;
        // Binding and closing a socket yields a free port, so nothing listens there until the
        // broker starts.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        config.setIotSerial("127.0.0.1", port);
        config.setIotProductId("cfg");
        config.setIotDeviceName("rig515");
        config.setIotDevicePsk("psk515");
        config.setIotTrans(DeviceTransEnum.MQTT);
        SsmNode ssm = new SsmNode();
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        ssm.bindSubject("test", new ServerNodeObserver() {
            @Override
            public void notifyDeviceState(SensorDeviceState state) {
                states.add(state.getType());
            }

            @Override
            public void notifyDeviceFrame(SensorDeviceFrame frame) {
            }
        });
        ssm.initIotServer();
        IotServer iot = (IotServer) ssm.get("SSM_IOT");

        // 代理未启动：启动时和这次发布各连一次，都失败，消息留在队列里
        ReqPilingDataBean row = new ReqPilingDataBean();
        row.setUuid("u-1");
        row.setOrderNumber(7);
        iot.uploadPiling(row);
        assertEquals(Integer.valueOf(DeviceStateEnum.FAIL.getType()), states.poll(10, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(DeviceStateEnum.FAIL.getType()), states.poll(10, TimeUnit.SECONDS));

        Server broker = Broker.start(port);
        // Subscribes at QoS 1 to every topic under the product id and device name; topics end in
        // the upload kind, e.g. "cfg/rig515/piling".
        MqttClient sub = new MqttClient("tcp://127.0.0.1:" + port, "platform", new MemoryPersistence());
        try {
            BlockingQueue<String> got = new LinkedBlockingQueue<>();
            sub.connect();
            // Each message is queued as the topic, a space and the UTF-8 payload.
            sub.subscribe("cfg/rig515/#", 1, (topic, m) -> got.add(topic + " " + new String(m.getPayload(), StandardCharsets.UTF_8)));

            ReqResultDataBean result = new ReqResultDataBean();
            result.setUuid("u-1");
            result.setPileName("1-1");
            // This upload comes after the broker is up; the piling row queued earlier must still
            // arrive first.
            iot.UploadPileResult(result);

            String first = got.poll(10, TimeUnit.SECONDS);
            String second = got.poll(10, TimeUnit.SECONDS);
            assertEquals("cfg/rig515/piling", first.split(" ")[0]);
            // The payload is the text from the first space on; the JSON parser accepts the leading
            // space.
            assertEquals(7, JsonParser.parseString(first.substring(first.indexOf(' '))).getAsJsonObject().get("orderNumber").getAsInt());
            assertEquals("cfg/rig515/result", second.split(" ")[0]);
            JsonObject json = JsonParser.parseString(second.substring(second.indexOf(' '))).getAsJsonObject();
            assertEquals("1-1", json.get("pileName").getAsString());
            assertEquals(Integer.valueOf(DeviceStateEnum.CONNECT.getType()), states.poll(1, TimeUnit.SECONDS));
        } finally {
            // Closing the transport and re-running init stops the IoT server before the broker
            // goes away.
            config.setIotTrans(DeviceTransEnum.CLOSE);
            ssm.initIotServer();
            if (sub.isConnected()) {
                sub.disconnect();
            }
            broker.stopServer();
        }
    }
}
