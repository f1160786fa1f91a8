/*
 * Owns every sensor channel: one device per device key, an optional parsing server per server key,
 * and a relay that forwards device state and frames to bound ServerNodeObservers. Each init method
 * reads its channel settings from ConfigUtil and calls rebuild. rebuild unregisters the bus
 * component and stops the old server. It then either closes the device, or restarts it, starts a
 * new server and registers the component again. Other nodes react to those register events.
 * Servers are created by reflection from class names under the expand package, and a missing class
 * leaves the channel as a plain device.
 */
package com.tj.cn.baseframework.bus.sensor;

import com.tj.cn.baseframework.bus.base.BusNode;
import com.tj.cn.baseframework.bus.base.Generator;
import com.tj.cn.baseframework.bus.base.Node;
import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceFrame;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceObserver;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;
import com.tj.cn.baseframework.bus.sensor.base.SS.SensorServer;
import com.tj.cn.baseframework.bus.sensor.base.SSM.ServerNodeObserver;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.DeviceConnection;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 传感器节点(SSM)：按键管理设备和服务。init*Server 按 ConfigUtil 重建一个通道：
 * 解除组件 -> 停掉旧服务和设备 -> 打开配置的通道(CLOSE 不打开) -> 新建服务 -> 注册组件。
 * 组件名为服务键(SSM_ENCODER 等)，没有服务的通道用设备键(CAN0_INIT 等)。
 * 设备对象按设备键保留(观察者不丢)，通道关闭时从设备表中移除。
 */
@Node(value = "SSM", use = true)
public class SsmNode extends BusNode {

    /**
     * Joined with short names such as board.BoardServer to form the full class name.
     */
    private static final String EXPAND = "com.tj.cn.baseframework.bus.sensor.expand.";

    private final ConcurrentHashMap<String, SensorServer> servers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, SensorDevice> devices = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ServerNodeObserver> subjects = new ConcurrentHashMap<>();

    /**
     * 绑定在每个设备上，把状态和帧转给 bindSubject 的观察者
     */
    private final SensorDeviceObserver relay = new SensorDeviceObserver() {
        @Override
        public void deviceStateNotify(SensorDeviceState state) {
            for (ServerNodeObserver o : subjects.values()) {
                o.notifyDeviceState(state);
            }
        }

        @Override
        public void deviceFrameNotify(SensorDeviceFrame frame) {
            for (ServerNodeObserver o : subjects.values()) {
                o.notifyDeviceFrame(frame);
            }
        }
    };

    /**
     * 服务，没有时为 null
     */
    public SensorServer get(String serverKey) {
        return servers.get(serverKey);
    }

    /**
     * 设备，通道关闭或未初始化时为 null
     */
    public SensorDevice reqDevice(String deviceKey) {
        return devices.get(deviceKey);
    }

    public ConcurrentHashMap<String, SensorDevice> reqAllDevice() {
        // Returns a copy of the table, so callers can iterate or change it without touching the
        // live map. The device objects themselves are shared.
        return new ConcurrentHashMap<>(devices);
    }

    public void bindSubject(String key, ServerNodeObserver observer) {
        subjects.put(key, observer);
    }

    public void unBindSubject(String key) {
        subjects.remove(key);
    }

    /**
     * 地址是否已被其他设备占用。串口和 CAN 口按名称比较(波特率不同也算占用)，其他按名称和端口比较。
     * 请求者键即设备键，"UPLOAD"、"IOT" 对应 SSM_UPLOAD、SSM_IOT；请求者自己占用的不算。
     */
    public boolean isOccuption(String encodedAddress, String requesterKey) {
        // The upload and IOT device keys carry the SSM_ prefix (see initUploadServer and
        // initIotServer), so the requester key is mapped to that form before comparing.
        String owner = "UPLOAD".equals(requesterKey) || "IOT".equals(requesterKey) ? "SSM_" + requesterKey : requesterKey;
        ConnectionParam wanted = new ConnectionParam(encodedAddress);
        for (SensorDevice device : devices.values()) {
            String address = device.getAddress();
            // Devices without an address and the requester's own device are skipped, so
            // reconfiguring a channel never conflicts with itself.
            if (address == null || device.getDeviceKey().equals(owner)) {
                continue;
            }
            ConnectionParam held = new ConnectionParam(address);
            DeviceTransEnum trans = device.getTrans();
            // Example: a serial port at 9600 against the same port held at 115200 counts as
            // occupied. For other transports, the same name with a different number is free.
            if (held.getName().equals(wanted.getName())
                    && (trans == DeviceTransEnum.SerialPort || trans == DeviceTransEnum.CAN || held.getNumber() == wanted.getNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * GNSS 板卡：设备 BOARD，NMEA 解析服务 SSM_BOARD
     */
    public void initBoardServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_BOARD", "BOARD", "board.BoardServer", c.getGnssTrans(), c.getGnssSerial());
    }

    public void initEncoderServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_ENCODER", "ENCODER", "encoder.EncoderServer", c.getEncoderTrans(), c.getEncoderSerial());
    }

    public void initInclinationServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_INCLINATION", "INCLINATION", "inclination.InclinationServer", c.getSensorTrans("Inclination"), c.getSensorSerial("Inclination"));
    }

    public void initElectricServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_ELECTRIC", "ELECTRIC", "electric.ElectricServer", c.getSensorTrans("Electric"), c.getSensorSerial("Electric"));
    }

    public void initHallServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_HALL", "HALL", "hall.HallServer", c.getSensorTrans("Hall"), c.getSensorSerial("Hall"));
    }

    public void initDragPumpServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_DRAGPUMP", "DRAGPUMP", "dragpump.DragPumpServer", c.getSensorTrans("DragPump"), c.getSensorSerial("DragPump"));
    }

    /**
     * 电台差分：设备 RADIO(串口)，收到的数据转给板卡
     */
    public void initRadioServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_RADIO", "RADIO", "cros.CorsServer", c.getRadioTrans(), c.getRadioSerial());
    }

    /**
     * NTRIP 差分：设备 NTRIP(TCP)，Socket4Cors 登录播发器并把差分转给板卡
     */
    public void initCrosServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_NTRIP", "NTRIP", "cros.Socket4Cors", c.getDiffTrans(), c.getDiffSerial());
    }

    /**
     * SDK 差分：设备 SDKCORS，SdkCorsServer 启动差分 SDK 并把差分转给板卡
     */
    public void initSdkCorsServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_SDKCORS", "SDKCORS", "cros.SdkCorsServer", c.getSixentsTrans(), c.getSixentsSerial());
    }

    // 以下通道这里只接好设备(通道类型与地址)，服务由各自的功能加入

    public void initUploadServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_UPLOAD", "SSM_UPLOAD", "service.UploadServer", c.getUploadTrans(), c.getUploadSerial());
    }

    public void initIotServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        rebuild("SSM_IOT", "SSM_IOT", "iot.IotServer", c.getIotTrans(), c.getIotSerial());
    }

    /**
     * CAN 口：设备 CAN0_INIT 自己启用接口并收发帧(ImpCan)，没有服务
     */
    public void initCanInitServer() {
        ConfigUtil c = ConfigUtil.getInstance();
        // With no server key, the component name is the device key CAN0_INIT.
        rebuild(null, "CAN0_INIT", null, c.getCanTrans(), c.getCanSerial());
    }

    /**
     * @param serverKey   服务键，没有服务时为 null
     * @param serverClass expand 包下的服务类名，构造函数 (String 服务键, SensorDevice)；类不存在时不建服务
     */
    private synchronized void rebuild(String serverKey, String deviceKey, String serverClass,
                                      DeviceTransEnum trans, DeviceConnection connection) {
        // Synchronized so that two init calls cannot interleave one channel's teardown with
        // another's restart.
        String component = serverKey != null ? serverKey : deviceKey;
        // Unregistering comes first, so listeners stop using the old server before it is stopped.
        unRegisterComponent("SSM", component);
        SensorServer old = serverKey == null ? null : servers.remove(serverKey);
        if (old != null) {
            old.stop();
        }
        SensorDevice device = devices.get(deviceKey);
        // On CLOSE the old server has already been removed, and the device is removed and stopped.
        // The component is not registered again.
        if (trans == DeviceTransEnum.CLOSE) {
            if (device != null) {
                devices.remove(deviceKey);
                device.stop();
            }
            return;
        }
        // The device is reused across rebuilds, so observers bound to it survive. Only a new
        // device gets the relay.
        if (device == null) {
            device = new SensorDevice(deviceKey);
            device.bindDeviceObserver("SSM", relay);
            devices.put(deviceKey, device);
        }
        // The server is built before the device restarts, so a constructor failure throws before
        // start is called. The server is stored and started only after the device starts.
        SensorServer server = serverClass == null ? null : newServer(EXPAND + serverClass, serverKey, device);
        device.start(trans, Generator.encodeAddress(connection.getDevice(), connection.getBaudrate()));
        if (server != null) {
            servers.put(serverKey, server);
            server.start();
        }
        // Registered last, so listeners such as MouldNode find the new server already in servers
        // when they are notified.
        registerComponent("SSM", component);
    }

    private static SensorServer newServer(String className, String serverKey, SensorDevice device) {
        try {
            return (SensorServer) Class.forName(className).getConstructor(String.class, SensorDevice.class)
                    .newInstance(serverKey, device);
        } catch (ClassNotFoundException e) {
            // A missing class makes the channel device-only. Other reflection failures are wrapped
            // with the class name, and constructor exceptions are unwrapped to their cause.
            return null;
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(className, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(className, e.getCause());
        }
    }
}
