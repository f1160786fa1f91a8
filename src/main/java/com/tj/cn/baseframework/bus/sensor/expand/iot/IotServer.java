package com.tj.cn.baseframework.bus.sensor.expand.iot;

import com.google.gson.Gson;
import com.tj.cn.baseframework.bean.ReqPilingDataBean;
import com.tj.cn.baseframework.bean.ReqResultDataBean;
import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SS.SensorServer;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.po.WarnInfoModel;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 物联网 MQTT 链路(服务键 SSM_IOT)，Paho 连接 tcp://<IotSerial 地址>:<端口>：
 * 客户端 id 为 "产品ID.设备名"，用户名为设备名，密码为设备密钥(物联网设置页的三项)。
 * 过程数据发到 "产品ID/设备名/piling"，成桩结果发到 "产品ID/设备名/result"，报警发到 "产品ID/设备名/warn"，
 * Gson JSON，QoS 1。
 * 发布先进内存队列，由工作线程按序发出；未连接时先连接，连不上时留在队列中，下一次发布时再连。
 */
public class IotServer extends SensorServer {

    /** 所有实例共用一个发送线程 */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "IotServer");
        t.setDaemon(true);
        return t;
    });

    private final Gson gson = new Gson();
    /** 待发消息 {主题, JSON} */
    private final LinkedList<String[]> queue = new LinkedList<>();
    private final String productId;
    private final String deviceName;
    private final String devicePsk;
    private volatile boolean stopped;
    private String uri;
    private MqttClient client;  // 只在发送线程上使用

    public IotServer(String key, SensorDevice device) {
        super(key, device);
        ConfigUtil c = ConfigUtil.getInstance();
        productId = c.getIotProductId();
        deviceName = c.getIotDeviceName();
        devicePsk = c.getIotDevicePsk();
    }

    /**
     * 设备打开后在后台先连一次
     */
    @Override
    public void start() {
        ConnectionParam param = new ConnectionParam(device.getAddress());
        uri = "tcp://" + param.getName() + ":" + param.getNumber();
        WORKER.execute(this::flush);
    }

    @Override
    public void stop() {
        super.stop();
        stopped = true;
        WORKER.execute(() -> {
            try {
                if (client != null) {
                    if (client.isConnected()) {
                        client.disconnect();
                    }
                    client.close();
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 上传一条打桩过程数据
     */
    public void uploadPiling(ReqPilingDataBean bean) {
        publish("piling", bean);
    }

    /**
     * 上传成桩结果
     */
    public void UploadPileResult(ReqResultDataBean bean) {
        publish("result", bean);
    }

    /**
     * 上传一条提钻速度报警
     */
    public void uploadWarn(WarnInfoModel model) {
        publish("warn", model);
    }

    private void publish(String topic, Object bean) {
        synchronized (queue) {
            queue.add(new String[]{productId + "/" + deviceName + "/" + topic, gson.toJson(bean)});
        }
        WORKER.execute(this::flush);
    }

    /**
     * 发送线程上：按需连接，然后按序发出队列，发出(收到 PUBACK)后才出队
     */
    private void flush() {
        if (stopped) {
            return;
        }
        try {
            if (client == null) {
                client = new MqttClient(uri, productId + "." + deviceName, new MemoryPersistence());
                client.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable cause) {
                        device.notifyState(DeviceStateEnum.DISCONNECT, String.valueOf(cause));
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                    }
                });
            }
            if (!client.isConnected()) {
                MqttConnectOptions options = new MqttConnectOptions();
                options.setUserName(deviceName);
                options.setPassword(devicePsk.toCharArray());
                options.setConnectionTimeout(5);
                client.connect(options);
                device.notifyState(DeviceStateEnum.CONNECT, uri);
            }
            while (true) {
                String[] m;
                synchronized (queue) {
                    m = queue.peek();
                }
                if (m == null) {
                    break;
                }
                MqttMessage message = new MqttMessage(m[1].getBytes(StandardCharsets.UTF_8));
                message.setQos(1);
                client.publish(m[0], message);
                synchronized (queue) {
                    queue.poll();
                }
            }
        } catch (MqttException e) {
            device.notifyState(DeviceStateEnum.FAIL, e.toString());
        }
    }
}
