/*
 * Owns the data channel for one device key and fans its events out to keyed observers. start stops
 * the previous source, records trans and address, parses the address and builds the matching
 * ImpDataSource, which reports back through notifyState and notifyStream. stop releases the source
 * and publishes CLOSE. Writes go through one shared daemon thread, so asynWrite returns at once.
 * state always holds the latest published SensorDeviceState, including every RECV.
 */
package com.tj.cn.baseframework.bus.sensor.base.SD;

import com.tj.cn.baseframework.bus.sensor.base.datasource.ImpCan;
import com.tj.cn.baseframework.bus.sensor.base.datasource.ImpDataSource;
import com.tj.cn.baseframework.bus.sensor.base.datasource.ImpFile;
import com.tj.cn.baseframework.bus.sensor.base.datasource.ImpSerialPort;
import com.tj.cn.baseframework.bus.sensor.base.datasource.ImpTcpClient;
import com.tj.cn.baseframework.bus.sensor.base.datasource.ImpTcpServer;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 一个设备：一个键、一条通道(DeviceTransEnum + 编码地址)和它的观察者。
 * start 打开串口、文件、TCP 客户端、TCP 服务端或 CAN 通道；其他通道(HTTP、MQTT、SDK)这里不打开，
 * 由对应的服务用 getTrans/getAddress 自己连接，并用 notifyState/notifyStream 发布。
 * 同一个对象可以 stop 后换通道再 start，观察者保持绑定。回调都在数据源线程上。
 */
public class SensorDevice {

    /**
     * One single-thread executor serves all devices, so writes run in submission order across
     * every device and a slow write delays the rest; its daemon thread does not keep the JVM
     * alive.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SensorDevice-write");
            t.setDaemon(true);
            return t;
        }
    });

    private final String deviceKey;
    /**
     * Keyed by caller-chosen ids, so binding an existing id replaces that observer; iteration is
     * weakly consistent, so binding during a notification does not throw
     * ConcurrentModificationException.
     */
    private final ConcurrentHashMap<String, SensorDeviceObserver> observers = new ConcurrentHashMap<>();
    private volatile DeviceTransEnum trans = DeviceTransEnum.CLOSE;
    private volatile String address;
    private volatile SensorDeviceState state;
    private volatile ImpDataSource source;

    public SensorDevice(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public DeviceTransEnum getTrans() {
        return trans;
    }

    /**
     * Generator.encodeAddress 编码的地址，未打开时为 null
     */
    public String getAddress() {
        return address;
    }

    /**
     * 最近一次状态，从未有过状态时为 null
     */
    public SensorDeviceState getState() {
        return state;
    }

    public void bindDeviceObserver(String key, SensorDeviceObserver observer) {
        observers.put(key, observer);
    }

    public void unBindDeviceObserver(String key) {
        observers.remove(key);
    }

    /**
     * 先停掉当前通道，再按 trans 和 address 打开新的通道
     */
    public synchronized void start(DeviceTransEnum trans, String address) {
        // synchronized is reentrant, so this nested stop() runs under the same lock and publishes
        // CLOSE for the old channel before the new trans is recorded.
        stop();
        this.trans = trans;
        // A CLOSE request keeps no address; for channels not opened here the address is kept for
        // the owning service to read.
        this.address = trans == DeviceTransEnum.CLOSE ? null : address;
        // Throws if the address has no colon or no numeric tail, and by then the old source is
        // already stopped and trans already changed.
        ConnectionParam param = this.address == null ? null : new ConnectionParam(address);
        switch (trans) {
            case SerialPort:
                source = new ImpSerialPort(deviceKey, param);
                break;
            case File:
                source = new ImpFile(deviceKey, param);
                break;
            case TCP:
                source = new ImpTcpClient(deviceKey, param);
                break;
            case TCPSERVER:
                source = new ImpTcpServer(deviceKey, param);
                break;
            case CAN:
                source = new ImpCan(deviceKey, param);
                break;
            // Channels not opened here leave source null, so asynWrite drops writes until a later
            // start opens a source.
            default:
                return;
        }
        source.setOwner(this);
        source.Start();
    }

    /**
     * 关闭通道，状态变为 CLOSE(从未打开过则不变)
     */
    public synchronized void stop() {
        // source is cleared before Stop runs, so an asynWrite arriving meanwhile no longer picks
        // up the old source.
        ImpDataSource s = source;
        source = null;
        if (s != null) {
            s.Stop();
        }
        // No CLOSE is sent when nothing was ever published or the last state is already CLOSE, so
        // repeated stops notify once; this notification runs on the caller's thread.
        if (state != null && state.getType() != DeviceStateEnum.CLOSE.getType()) {
            notifyState(DeviceStateEnum.CLOSE, "");
        }
        address = null;
        trans = DeviceTransEnum.CLOSE;
    }

    /**
     * 异步写出，不阻塞调用线程；通道未打开时丢弃
     */
    public void asynWrite(final Wrapper wrapper) {
        // source is read once, and the queued task writes to that instance even if start or stop
        // replaces it before the task runs.
        final ImpDataSource s = source;
        if (s != null) {
            WRITER.execute(new Runnable() {
                @Override
                public void run() {
                    s.write(wrapper);
                }
            });
        }
    }

    public void notifyState(DeviceStateEnum type, String msg) {
        SensorDeviceState st = new SensorDeviceState(deviceKey, type, msg);
        // Stored before any observer runs, so getState inside a callback already returns this
        // state.
        state = st;
        for (SensorDeviceObserver o : observers.values()) {
            // A RuntimeException from one observer is printed and the loop moves on to the rest;
            // Errors still propagate.
            try {
                o.deviceStateNotify(st);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收到一段原始数据：状态置 RECV 并通知，然后把数据交给各观察者
     */
    public void notifyStream(Wrapper wrapper) {
        // Every chunk first publishes RECV, so state observers get one RECV per chunk before
        // stream observers get the data.
        notifyState(DeviceStateEnum.RECV, "");
        SensorDeviceStream stream = new SensorDeviceStream(deviceKey, wrapper);
        for (SensorDeviceObserver o : observers.values()) {
            try {
                o.deviceStreamNotify(stream);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 服务解析出一帧后调用
     */
    public void notifyFrame(SensorDeviceFrame frame) {
        for (SensorDeviceObserver o : observers.values()) {
            try {
                o.deviceFrameNotify(frame);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
