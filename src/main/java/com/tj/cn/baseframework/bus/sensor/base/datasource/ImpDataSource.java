/*
 * Subclasses report through the dataSource* methods, which reach the owner only while running is
 * true, so events raised after Stop are dropped. Stop runs on the caller's thread and relies on
 * the subclass's close() to unblock run() on the worker thread.
 */
package com.tj.cn.baseframework.bus.sensor.base.datasource;

import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 数据源基类：Start 在自己的线程里运行 run()，回调也在该线程上。
 * 属于某个设备时，回调转给设备；run() 结束(失败或断开)后隔 RETRY 毫秒再运行，直到 Stop。
 * 没有设备时(如单独使用的 ImpTcpClient)只运行一次，回调由子类覆盖。
 */
public abstract class ImpDataSource {

    /**
     * Pause in ms between the end of one run() and the next attempt, so a dead link is retried
     * about every 3 s plus the time run() itself took.
     */
    public static final int RETRY = 3000;

    protected final String key;
    protected final ConnectionParam param;
    /**
     * Volatile because Stop writes it on the caller's thread while the worker thread and subclass
     * loops read it; Start sets it before the thread exists.
     */
    protected volatile boolean running;
    /**
     * Not volatile; a value set before Start is seen by the worker because Thread.start orders it,
     * and null means a single run and no callbacks.
     */
    private SensorDevice owner;

    public ImpDataSource(String key, ConnectionParam param) {
        this.key = key;
        this.param = param;
    }

    public void setOwner(SensorDevice owner) {
        this.owner = owner;
    }

    public void Start() {
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ImpDataSource.this.run();
                // With no owner the loop is skipped and the thread ends after the first run().
                while (running && owner != null) {
                    try {
                        Thread.sleep(RETRY);
                    } catch (InterruptedException e) {
                        // An interrupt during the pause ends the thread without another attempt.
                        return;
                    }
                    // Rechecked after the sleep because Stop may arrive during it; otherwise a
                    // stopped source would reopen its channel once more.
                    if (running) {
                        ImpDataSource.this.run();
                    }
                }
            }
        }, "DataSource-" + key);
        // Daemon, so a source that is never stopped does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * running is cleared before close(), so once the closed channel makes run() return, the retry
     * loop and the callbacks already see the stop.
     */
    public void Stop() {
        running = false;
        close();
    }

    /**
     * 打开通道并读到结束，阻塞
     */
    protected abstract void run();

    /**
     * 关闭通道，使 run() 返回
     */
    protected abstract void close();

    public abstract void write(Wrapper wrapper);

    /**
     * 阻塞读取，每段数据回调一次 dataSourceRecv，流结束或出错时返回
     */
    protected void read(InputStream in) {
        // Each read is copied to its exact length, so a 10-byte read gives a 10-byte ByteWrapper
        // and the buffer can be reused.
        byte[] buf = new byte[4096];
        try {
            int n;
            // A return of 0 or -1 ends the loop; an IOException, for instance from a stream closed
            // by Stop, ends it silently as well.
            while (running && (n = in.read(buf)) > 0) {
                dataSourceRecv(new ByteWrapper(Arrays.copyOf(buf, n)));
            }
        } catch (IOException ignored) {
        }
    }

    protected static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void state(DeviceStateEnum state, Wrapper object) {
        // A null wrapper becomes an empty message, and nothing is forwarded once running is false.
        if (owner != null && running) {
            owner.notifyState(state, object == null ? "" : object.toString());
        }
    }

    public void dataSourceOpen(Wrapper object) {
        state(DeviceStateEnum.OPEN, object);
    }

    public void dataSourceConnect(Wrapper object) {
        state(DeviceStateEnum.CONNECT, object);
    }

    public void dataSourceFail(Wrapper object) {
        state(DeviceStateEnum.FAIL, object);
    }

    public void dataSourceDisconnect(Wrapper object) {
        state(DeviceStateEnum.DISCONNECT, object);
    }

    public void dataSourceRecv(Wrapper object) {
        if (owner != null && running) {
            owner.notifyStream(object);
        }
    }
}
