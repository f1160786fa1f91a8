/*
 * Runs one CAN interface as a data source. run() resets the interface bitrate through shell
 * commands, opens a socket and reports open. It then hands each received frame to dataSourceRecv
 * until receive returns null, running clears or the thread is interrupted. Finally it closes the
 * socket and reports disconnect. close() and write() read the volatile socket from other threads
 * and do nothing before run() has set it.
 */
package com.tj.cn.baseframework.bus.sensor.base.datasource;

import com.jni.VanCmd;
import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;

import stubs.can.CanSocket;

/**
 * CAN 口：param 名称为接口名(can0)，数值为波特率。先用 VanCmd 以该波特率启用接口，再打开 CAN socket。
 * 一帧一段数据：4 字节 CAN ID(大端) + 0~8 字节数据，收发相同。
 */
public class ImpCan extends ImpDataSource {

    private volatile CanSocket socket;

    public ImpCan(String key, ConnectionParam param) {
        super(key, param);
    }

    @Override
    protected void run() {
        // 波特率只能在接口关闭时修改
        VanCmd.exec("ip link set " + param.getName() + " down", 100);
        VanCmd.exec("ip link set " + param.getName() + " up type can bitrate " + param.getNumber(), 100);
        CanSocket s = CanSocket.open(param.getName());
        socket = s;
        dataSourceOpen(new Wrapper(param.toString()));
        try {
            byte[] frame;
            // The loop also stops when Stop clears running between two frames, and a null frame is
            // never wrapped.
            while (running && (frame = s.receive()) != null) {
                dataSourceRecv(new ByteWrapper(frame));
            }
        } catch (InterruptedException ignored) {
        }
        // Closed here too, so the socket is released when the receive loop ends by itself and not
        // only through close().
        s.close();
        dataSourceDisconnect(new Wrapper(param.toString()));
    }

    @Override
    protected void close() {
        CanSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public void write(Wrapper wrapper) {
        CanSocket s = socket;
        // Writes before the socket exists and wrappers other than ByteWrapper are dropped without
        // notice.
        if (s != null && wrapper instanceof ByteWrapper) {
            s.send(((ByteWrapper) wrapper).getBytes());
        }
    }
}
