/*
 * Serves a serial device node as a data source. run() configures the line through the stty command
 * and opens the node once for reading and once for writing. It then polls available(), sending
 * each batch to dataSourceRecv until running clears or a read fails. Finally it closes both
 * streams and reports disconnect. write() may be called from any thread and works on a local copy
 * of the volatile out field.
 */
package com.tj.cn.baseframework.bus.sensor.base.datasource;

import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 串口：param 名称为设备路径，数值为波特率。先用 stty 设波特率和 raw 模式(失败也继续)，
 * 再以文件流打开；轮询 available() 读取，这样 Stop 不会卡在阻塞读上。
 */
public class ImpSerialPort extends ImpDataSource {

    /**
     * Idle wait in ms between empty available() checks; a larger value delays both data and Stop
     * by up to that much.
     */
    private static final int POLL = 20;

    private volatile FileInputStream in;
    private volatile FileOutputStream out;

    public ImpSerialPort(String key, ConnectionParam param) {
        super(key, param);
    }

    @Override
    protected void run() {
        try {
            // waitFor only waits for stty to exit; its exit status and output are not examined, so
            // a bad path or baud rate shows up only at the open below.
            new ProcessBuilder("stty", "-F", param.getName(), String.valueOf(param.getNumber()), "raw", "-echo")
                    .redirectErrorStream(true).start().waitFor();
        } catch (IOException | InterruptedException ignored) {
        }
        try {
            in = new FileInputStream(param.getName());
            out = new FileOutputStream(param.getName());
        } catch (IOException e) {
            // Closes whichever stream did open, for example the input when only the output failed.
            close();
            dataSourceFail(new Wrapper(param + " " + e.getMessage()));
            return;
        }
        dataSourceOpen(new Wrapper(param.toString()));
        byte[] buf = new byte[4096];
        try {
            while (running) {
                int n = in.available();
                if (n > 0) {
                    // Capped to the buffer size, so 6000 available bytes are read as 4096 now and
                    // 1904 on the next pass.
                    n = in.read(buf, 0, Math.min(n, buf.length));
                    dataSourceRecv(new ByteWrapper(Arrays.copyOf(buf, n)));
                } else {
                    Thread.sleep(POLL);
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
        // Reached on Stop as well; the fields keep pointing at the closed streams, so a later
        // write throws and is ignored.
        close();
        dataSourceDisconnect(new Wrapper(param.toString()));
    }

    @Override
    protected void close() {
        closeQuietly(in);
        closeQuietly(out);
    }

    @Override
    public void write(Wrapper wrapper) {
        FileOutputStream o = out;
        // Writes before the port opens and wrappers other than ByteWrapper are dropped.
        if (o != null && wrapper instanceof ByteWrapper) {
            try {
                o.write(((ByteWrapper) wrapper).getBytes());
                o.flush();
            } catch (IOException ignored) {
            }
        }
    }
}
