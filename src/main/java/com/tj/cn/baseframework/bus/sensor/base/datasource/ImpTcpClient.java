/*
 * Connects out to a TCP server as a data source. run() creates a socket, connects with a time
 * limit, streams received bytes through the base read loop and reports disconnect when the stream
 * ends. The socket is stored in the volatile field before connecting, so Stop can close it while
 * connect is still waiting.
 */
package com.tj.cn.baseframework.bus.sensor.base.datasource;

import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP 客户端：连接 param 的 IP:端口，连上回调 dataSourceConnect，每段数据 dataSourceRecv(ByteWrapper)，
 * 连接失败 dataSourceFail，连接结束(对端关闭或 Stop)dataSourceDisconnect。
 */
public class ImpTcpClient extends ImpDataSource {

    /**
     * Connect time limit in ms; past it, connect throws and the attempt is reported as fail.
     */
    private static final int TIMEOUT = 5000;

    private volatile Socket socket;

    public ImpTcpClient(String key, ConnectionParam param) {
        super(key, param);
    }

    @Override
    protected void run() {
        Socket s = new Socket();
        socket = s;
        try {
            s.connect(new InetSocketAddress(param.getName(), param.getNumber()), TIMEOUT);
        } catch (IOException | IllegalArgumentException e) {
            closeQuietly(s);
            dataSourceFail(new Wrapper(param + " " + e.getMessage()));
            return;
        }
        dataSourceConnect(new Wrapper(param.toString()));
        try {
            read(s.getInputStream());
        } catch (IOException ignored) {
        }
        // Each run() creates its own socket, so closing it here leaves the next attempt a fresh
        // one.
        closeQuietly(s);
        dataSourceDisconnect(new Wrapper(param.toString()));
    }

    @Override
    protected void close() {
        closeQuietly(socket);
    }

    @Override
    public void write(Wrapper wrapper) {
        Socket s = socket;
        // Writes made before connect succeeds and wrappers other than ByteWrapper are dropped.
        if (s != null && s.isConnected() && wrapper instanceof ByteWrapper) {
            try {
                s.getOutputStream().write(((ByteWrapper) wrapper).getBytes());
            } catch (IOException ignored) {
                // 写失败时读也会结束，由 dataSourceDisconnect 报告
            }
        }
    }
}
