/*
 * connect opens a TCP socket and reports onConnecting, then onCheckCommand and onSuccess, or
 * onFailure. printer or DownLoadprinter then formats one label and sends it on that socket. send
 * writes the label, half-closes, and reads the reply until end of stream. It then always closes
 * the socket and calls onDisconnect, so each connect serves exactly one label. The socket and
 * callback are shared fields set by connect, which must run first.
 */
package com.fenrania.cfg_lot.util;

import android.content.Context;
import android.util.Log;

import com.fenrania.cfg_lot.R;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.DeviceConnection;
import com.tj.cn.baseframework.dao.impl.ResultDaoImpl;
import com.tj.cn.baseframework.po.ResultModel;
import com.tj.cn.commonutils.utils.TimeConvert;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 标签打印机：TCP 连接 ConfigUtil.getPrinterSerial()（IP:端口），标签为 UTF-8 文本，
 * 发完后关闭发送方向，读打印机的应答（onReceive）再断开（onDisconnect）。
 * connect 同步执行，需在后台线程调用；onSuccess 里调用 printer/DownLoadprinter。
 */
public class PrinterUtil {
    private static final String TAG = "PrinterUtil";
    /**
     * Milliseconds, used both for the connect and for each read.
     */
    private static final int TIMEOUT = 3000;

    private final Context context;
    private Callback callback;
    private Socket socket;

    public PrinterUtil(Context context) {
        this.context = context;
    }

    public void connect(Callback callback) {
        this.callback = callback;
        // device holds the host and baudrate holds the port.
        DeviceConnection printer = ConfigUtil.getInstance().getPrinterSerial();
        callback.onConnecting();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(printer.getDevice(), printer.getBaudrate()), TIMEOUT);
            // A read blocking longer than this throws, which send reports as onFailure followed by
            // onDisconnect.
            socket.setSoTimeout(TIMEOUT);
        } catch (IOException e) {
            Log.e(TAG, "connect " + e.getMessage());
            // Closes the half-made socket; onFailure ends the sequence without onSuccess.
            close();
            callback.onFailure();
            return;
        }
        // Called right after connecting, with no exchange with the printer.
        callback.onCheckCommand();
        callback.onSuccess();
    }

    /**
     * 按 UUID 查成桩结果并打印，查不到时只断开
     */
    public void printer(String uuid) {
        List<ResultModel> results = new ResultDaoImpl().queryAll(new SqlParam.Builder(ResultModel.class)
                .selection("UUID = ?", new String[]{uuid}).build());
        // No matching result: disconnects without onFailure or any data sent.
        if (results.isEmpty()) {
            close();
            callback.onDisconnect();
            return;
        }
        // Only the first match is printed.
        send(label(results.get(0)));
    }

    /**
     * 打印给定的成桩结果
     */
    public void DownLoadprinter(ResultModel result) {
        send(label(result));
    }

    private String label(ResultModel r) {
        // Fills the print_label format in this order: pile number, row, sequence, sink start and
        // end times, depth, diameter, UUID.
        return context.getString(R.string.print_label, r.getPileNo(), r.getRow(), r.getSequence(),
                TimeConvert.getDateToString(r.getSinksTime()), TimeConvert.getDateToString(r.getSinkeTime()),
                r.getPileDepth(), r.getPileDiameter(), r.getUUID());
    }

    private void send(String text) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Half-closing signals the end of the label while keeping the input open for the
            // reply.
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            // Reads until end of stream (-1); with a 256-byte buffer, read never returns 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            // onReceive is skipped when the printer sent nothing.
            if (reply.size() > 0) {
                callback.onReceive(reply.toByteArray());
            }
        } catch (IOException e) {
            Log.e(TAG, "send " + e.getMessage());
            callback.onFailure();
        } finally {
            // Runs after success and failure alike, so a failure is reported as onFailure then
            // onDisconnect.
            close();
            callback.onDisconnect();
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close " + e.getMessage());
        }
    }

    public interface Callback {
        void onConnecting();

        void onCheckCommand();

        void onSuccess();

        void onReceive(byte[] data);

        void onFailure();

        void onDisconnect();
    }
}
