/*
 * Forwards correction data unchanged from its own device to the GNSS board. onStream passes on
 * byte payloads only, and forward looks the board up by name and writes to it asynchronously.
 * Subclasses either publish their data as device stream, which ends in onStream, or call forward
 * directly.
 */
package com.tj.cn.baseframework.bus.sensor.expand.cros;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceStream;
import com.tj.cn.baseframework.bus.sensor.base.SS.SensorServer;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;

/**
 * 差分转发服务：设备收到的每段差分数据原样写给 GNSS 板卡(设备 BOARD)。
 * 电台(RADIO)直接用本类；NTRIP、SDK 差分在子类中取得数据。
 */
public class CorsServer extends SensorServer {

    public CorsServer(String key, SensorDevice device) {
        super(key, device);
    }

    @Override
    protected void onStream(SensorDeviceStream stream) {
        if (stream.getWrapper() instanceof ByteWrapper) {
            forward(((ByteWrapper) stream.getWrapper()).getBytes());
        }
    }

    /**
     * 写给板卡，板卡未打开时丢弃
     */
    protected void forward(byte[] data) {
        SensorDevice board = board();
        // Empty chunks are skipped, so no zero-length write reaches the board.
        if (board != null && data.length > 0) {
            board.asynWrite(new ByteWrapper(data));
        }
    }

    protected static SensorDevice board() {
        // Fetched anew on each call rather than cached, so a board device that was rebuilt is
        // picked up.
        return CanBus.Instance().getSsm().reqDevice("BOARD");
    }
}
