package com.tj.cn.baseframework.bus.sensor.expand.cros;

import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.datasource.ImpTcpClient;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;

import java.util.ArrayList;

/**
 * 一次性客户端，取播发器的 NTRIP 源列表(差分页、SDK 页的取挂载点)：连上即发 Request2NtripServer，
 * 收到的源列表中的挂载点交给 onMounts，回调在客户端线程上。
 */
public abstract class SourceTableClient extends ImpTcpClient {

    public SourceTableClient(String key, ConnectionParam param) {
        super(key, param);
    }

    @Override
    public void dataSourceConnect(Wrapper object) {
        // Sends the request as soon as the socket connects; the server answers with the source table.
        write(new ByteWrapper(Socket4Cors.Request2NtripServer().getBytes()));
    }

    @Override
    public void dataSourceRecv(Wrapper object) {
        // Each received chunk is parsed on its own. Only a chunk that begins with the
        // "SOURCETABLE 200 OK" header is parsed; any other chunk is dropped.
        String msg = new String(((ByteWrapper) object).getBytes());
        if (!msg.startsWith("SOURCETABLE 200 OK")) {
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        for (String value : msg.split("\r\n")) {
            // Source-table STR records are ';'-separated and field 1 is the mount point, e.g.
            // "STR;ABC1;..." yields "ABC1". Lines with fewer than two fields are skipped.
            String[] arr = value.trim().split(";");
            if (value.startsWith("STR") && arr.length >= 2) {
                list.add(arr[1]);
            }
        }
        onMounts(list);
    }

    protected abstract void onMounts(ArrayList<String> mounts);
}
