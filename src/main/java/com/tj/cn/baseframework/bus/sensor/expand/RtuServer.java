package com.tj.cn.baseframework.bus.sensor.expand;

import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceStream;
import com.tj.cn.baseframework.bus.sensor.base.SS.SensorServer;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the servers of the Modbus-RTU style sensors (protocol in RtuFrame): observers by key, the replies
 * of one address read from the device's bytes, and one published frame per reply. A polling server asks for
 * its registers every POLL ms between start() and stop().
 */
public abstract class RtuServer<T> extends SensorServer {

    public static final int POLL = 200;

    protected final ConcurrentHashMap<String, T> observers = new ConcurrentHashMap<>();
    private final RtuFrame frame;
    private final boolean poll;
    private Timer timer;

    protected RtuServer(String key, SensorDevice device, int address, int registers, boolean poll) {
        super(key, device);
        this.frame = new RtuFrame(address, registers);
        this.poll = poll;
    }

    public void bindSubject(String key, T observer) {
        observers.put(key, observer);
    }

    public void unBindSubject(String key) {
        observers.remove(key);
    }

    @Override
    public synchronized void start() {
        if (poll && timer == null) {
            timer = new Timer(key, true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    device.asynWrite(new ByteWrapper(frame.poll()));
                }
            }, 0, POLL);
        }
    }

    @Override
    public synchronized void stop() {
        super.stop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStream(SensorDeviceStream stream) {
        if (stream.getWrapper() instanceof ByteWrapper) {
            for (int[] registers : frame.feed(((ByteWrapper) stream.getWrapper()).getBytes())) {
                onRegisters(registers);
                publishFrame();
            }
        }
    }

    /**
     * One reply, registers unsigned 16 bit
     */
    protected abstract void onRegisters(int[] registers);
}
