/*
 * Listens for TCP clients as a data source and serves them one after another on the worker thread.
 * While one client is being read, no new connection is accepted, and write() goes only to the
 * client currently held. Stop closes both the listener and the current client. This ends the
 * blocking accept or read, so the loop exits and frees the port.
 */
package com.tj.cn.baseframework.bus.sensor.base.datasource;

import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * TCP 服务端：在所有网卡的 param 端口上监听(dataSourceOpen)，一次服务一个客户端
 * (dataSourceConnect / dataSourceDisconnect)，客户端断开后继续等待下一个。
 */
public class ImpTcpServer extends ImpDataSource {

    private volatile ServerSocket server;
    private volatile Socket client;

    public ImpTcpServer(String key, ConnectionParam param) {
        super(key, param);
    }

    @Override
    protected void run() {
        ServerSocket ss;
        try {
            ss = new ServerSocket();
            // Must be set before bind to take effect; it lets a restart after RETRY bind again
            // while the old port is still in TIME_WAIT.
            ss.setReuseAddress(true);
            // Only a port is given, so the wildcard address is bound; an out-of-range port throws
            // IllegalArgumentException and is reported as fail.
            ss.bind(new InetSocketAddress(param.getNumber()));
        } catch (IOException | IllegalArgumentException e) {
            dataSourceFail(new Wrapper(param + " " + e.getMessage()));
            return;
        }
        server = ss;
        dataSourceOpen(new Wrapper(param.toString()));
        while (running) {
            Socket c;
            try {
                c = ss.accept();
            } catch (IOException e) {
                // An accept failure, such as the listener closed by Stop, leaves the loop, and the
                // listener is then closed.
                break;
            }
            // Stored before reading so write() can send to this client.
            client = c;
            dataSourceConnect(new Wrapper(c.getRemoteSocketAddress().toString()));
            try {
                read(c.getInputStream());
            } catch (IOException ignored) {
            }
            closeQuietly(c);
            client = null;
            // getRemoteSocketAddress still returns the peer after close, so the disconnect message
            // names the same address as the connect.
            dataSourceDisconnect(new Wrapper(c.getRemoteSocketAddress().toString()));
        }
        closeQuietly(ss);
    }

    @Override
    protected void close() {
        closeQuietly(server);
        closeQuietly(client);
    }

    @Override
    public void write(Wrapper wrapper) {
        // Local copy, because the worker may set client to null between the check and the write.
        Socket c = client;
        if (c != null && wrapper instanceof ByteWrapper) {
            try {
                c.getOutputStream().write(((ByteWrapper) wrapper).getBytes());
            } catch (IOException ignored) {
            }
        }
    }
}
