/*
 * Replays a text file line by line as a data source. Each pass opens the file and sends every
 * line, pausing interval ms after each. It then closes the file and starts over while running is
 * true. Reading and re-encoding with ISO-8859-1 maps bytes one to one, so byte values other than
 * the line ends come out as they went in.
 */
package com.tj.cn.baseframework.bus.sensor.base.datasource;

import com.tj.cn.baseframework.bus.sensor.base.SD.ConnectionParam;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.Wrapper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 文件回放：param 名称为文件路径，数值为行间隔(ms)。每行加 "\r\n" 作为一段数据送出，
 * 读到文件尾后从头再放。写入被忽略。
 */
public class ImpFile extends ImpDataSource {

    private volatile BufferedReader reader;

    public ImpFile(String key, ConnectionParam param) {
        super(key, param);
    }

    @Override
    protected void run() {
        boolean opened = false;
        // Clamped to at least 1 ms, so a zero or negative setting still pauses between lines.
        int interval = Math.max(1, param.getNumber());
        try {
            while (running) {
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(param.getName()), StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    // A failed open on any pass, including a replay after the file has vanished,
                    // reports fail and returns; the base class retries only when there is an
                    // owner.
                    dataSourceFail(new Wrapper(param + " " + e.getMessage()));
                    return;
                }
                // Open is reported on the first pass only, not on each replay.
                if (!opened) {
                    opened = true;
                    dataSourceOpen(new Wrapper(param.toString()));
                }
                String line;
                // readLine drops the file's own terminator (\n, \r or \r\n), so every line goes
                // out with \r\n whatever the file used.
                while (running && (line = reader.readLine()) != null) {
                    dataSourceRecv(new ByteWrapper((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1)));
                    Thread.sleep(interval);
                }
                closeQuietly(reader);
                // 文件尾，从头再放
                Thread.sleep(interval);
            }
        } catch (IOException | InterruptedException ignored) {
        } finally {
            // Also covers the exit by exception or Stop in mid-pass; closing an already closed
            // BufferedReader again does nothing.
            closeQuietly(reader);
        }
    }

    @Override
    protected void close() {
        // After this, the next readLine on the worker throws IOException, which ends run().
        closeQuietly(reader);
    }

    @Override
    public void write(Wrapper wrapper) {
    }
}
