/*
 * Runs the NTRIP session in phases tracked by volatile flags. On CONNECT it resets the flags and
 * sends the mount request. The first reply decides acceptance, and after that every chunk goes
 * through CorsServer to the board. GGA text comes from a separate source: an observer bound on the
 * board keeps the latest GGA line, and a daemon scheduler resends it to the caster. sendGga is
 * reached from the scheduler, the board observer and onStream, and shares only the volatile fields
 * between them.
 */
package com.tj.cn.baseframework.bus.sensor.expand.cros;

import android.util.Base64;

import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceObserver;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceStream;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * NTRIP v1 客户端(设备 NTRIP，TCP 连接由设备建立)：连上后以 DiffParam 的用户名、密码请求挂载点；
 * 收到 "ICY 200 OK" 后把差分数据转给板卡，并每 GGA_PERIOD 毫秒上传板卡最近的 GGA 语句(会话中第一条 GGA 一到即发)；
 * 被拒绝(如 401)时停掉设备，状态置 FAIL，消息为应答首行。
 */
public class Socket4Cors extends CorsServer {

    /**
     * Sent with both the source-table request and the mount request.
     */
    private static final String AGENT = "User-Agent: NTRIP CFG_LOT/1.0\r\n";
    private static final long GGA_PERIOD = 5000;
    /**
     * Latin-1 maps each byte to one char and back, so header and GGA text convert without loss.
     */
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /**
     * Set only after an ICY 200 OK reply; until then onStream treats incoming bytes as the reply
     * header.
     */
    private volatile boolean accepted;
    private volatile String gga;
    /**
     * Cleared at each CONNECT, so the first GGA of a new session goes out as soon as it arrives
     * instead of waiting for the next tick.
     */
    private volatile boolean ggaSent;
    /**
     * Holds the partial board line between chunks; the observer locks it while scanning.
     */
    private final StringBuilder line = new StringBuilder();
    private ScheduledExecutorService timer;

    /**
     * 从板卡的 NMEA 数据中取最近一条 GGA
     */
    private final SensorDeviceObserver nmea = new SensorDeviceObserver() {
        @Override
        public void deviceStreamNotify(SensorDeviceStream stream) {
            if (!(stream.getWrapper() instanceof ByteWrapper)) {
                return;
            }
            synchronized (line) {
                for (byte b : ((ByteWrapper) stream.getWrapper()).getBytes()) {
                    if (b == '\n') {
                        String s = line.toString().trim();
                        // Any talker prefix matches, e.g. $GPGGA or $GNGGA, since only the GGA,
                        // part is checked.
                        if (s.startsWith("$") && s.contains("GGA,")) {
                            gga = s;
                            // 本次会话还没发过 GGA 时立即发送
                            if (!ggaSent) {
                                sendGga();
                            }
                        }
                        line.setLength(0);
                    } else if (line.length() < 128) {
                        // NMEA 语句不超过 82 字符，更长的是二进制数据
                        line.append((char) (b & 0xFF));
                    }
                }
            }
        }
    };

    public Socket4Cors(String key, SensorDevice device) {
        super(key, device);
    }

    /**
     * 源列表请求
     */
    public static String Request2NtripServer() {
        return "GET / HTTP/1.0\r\n" + AGENT + "\r\n";
    }

    /**
     * 挂载点请求，带 Basic 认证
     */
    static String requestMount(NtripParam param) {
        // NO_WRAP keeps the value on one header line. Example: user a, password b encodes "a:b" to
        // YTpi, sent as Authorization: Basic YTpi.
        String auth = Base64.encodeToString((param.getUserId() + ":" + param.getPwd()).getBytes(), Base64.NO_WRAP);
        // The blank line after the last header ends the HTTP/1.0 request.
        return "GET /" + param.getMountpoint() + " HTTP/1.0\r\n" + AGENT + "Authorization: Basic " + auth + "\r\n\r\n";
    }

    @Override
    public void start() {
        // A daemon thread, so the scheduler does not keep the process alive; it is named after the
        // server key.
        timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, key + "-gga");
                t.setDaemon(true);
                return t;
            }
        });
        // With no initial delay, the first tick binds the NMEA observer on the board at once,
        // though nothing is sent until the caster accepts.
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                sendGga();
            }
        }, 0, GGA_PERIOD, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop() {
        super.stop();
        if (timer != null) {
            // Stops further ticks; the next start creates a new executor.
            timer.shutdownNow();
        }
        SensorDevice board = board();
        if (board != null) {
            // Unbinding uses the same key as sendGga's bind, which ends GGA collection.
            board.unBindDeviceObserver(key);
        }
    }

    /**
     * 板卡可能已重建，每次都重新绑定
     */
    private void sendGga() {
        SensorDevice board = board();
        if (board != null) {
            board.bindDeviceObserver(key, nmea);
        }
        String s = gga;
        // Nothing is sent before acceptance or before any GGA has been seen. The local copy s
        // keeps the null check and the write on the same value.
        if (accepted && s != null) {
            ggaSent = true;
            // CRLF restores the line end that trim removed.
            device.asynWrite(new ByteWrapper((s + "\r\n").getBytes(LATIN1)));
        }
    }

    @Override
    protected void onState(SensorDeviceState state) {
        if (state.getType() == DeviceStateEnum.CONNECT.getType()) {
            // A new TCP connection starts a fresh handshake, so both flags are reset before the
            // mount request goes out.
            accepted = false;
            ggaSent = false;
            device.asynWrite(new ByteWrapper(requestMount(ConfigUtil.getInstance().getDiffParam()).getBytes()));
        } else if (state.getType() == DeviceStateEnum.DISCONNECT.getType()) {
            accepted = false;
        }
    }

    @Override
    protected void onStream(SensorDeviceStream stream) {
        if (accepted) {
            super.onStream(stream);
            return;
        }
        byte[] data = ((ByteWrapper) stream.getWrapper()).getBytes();
        String head = new String(data, LATIN1);
        // end marks the end of the status line, or is -1 when the chunk holds no CRLF.
        int end = head.indexOf("\r\n");
        // When the chunk has no CRLF, the whole chunk becomes the FAIL message.
        if (!head.startsWith("ICY 200 OK")) {
            device.stop();
            device.notifyState(DeviceStateEnum.FAIL, end < 0 ? head : head.substring(0, end));
            return;
        }
        accepted = true;
        // Bytes after the status line may already be correction data. Example: "ICY 200 OK\r\n"
        // plus 8 bytes gives end 10, so bytes 12..19 go to the board. With no CRLF the range is
        // empty and forward skips it.
        forward(Arrays.copyOfRange(data, end < 0 ? data.length : end + 2, data.length));
        // Sends a known GGA at once instead of waiting up to GGA_PERIOD.
        sendGga();
    }
}
