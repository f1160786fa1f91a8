package com.tj.cn.baseframework.bus.sensor.expand.board;

import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceStream;
import com.tj.cn.baseframework.bus.sensor.base.SS.SensorServer;
import com.tj.cn.baseframework.bus.sensor.base.wrapper.ByteWrapper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GNSS 板卡(device BOARD): NMEA 0183 lines. $--GGA gives the position, altitude and quality, $--HDT the
 * dual-antenna heading. Sentences with a bad checksum or fields that do not parse are skipped; a GGA
 * without a fix gives quality 0 and NaN position. Keeps the latest fix and passes it to the observers on
 * every GGA; each parsed sentence is published as a frame.
 */
public class BoardServer extends SensorServer {

    private final ConcurrentHashMap<String, BoardObserver> observers = new ConcurrentHashMap<>();
    private final StringBuilder line = new StringBuilder();
    private volatile BoardFix fix;
    private double heading = Double.NaN;

    public BoardServer(String key, SensorDevice device) {
        super(key, device);
    }

    public void bindSubject(String key, BoardObserver observer) {
        observers.put(key, observer);
    }

    public void unBindSubject(String key) {
        observers.remove(key);
    }

    /**
     * 最新定位，还没有 GGA 时为 null
     */
    public BoardFix getFix() {
        return fix;
    }

    @Override
    protected synchronized void onStream(SensorDeviceStream stream) {
        if (!(stream.getWrapper() instanceof ByteWrapper)) {
            return;
        }
        for (char c : new String(((ByteWrapper) stream.getWrapper()).getBytes(), StandardCharsets.ISO_8859_1).toCharArray()) {
            if (c == '\n') {
                parse(line.toString().trim());
                line.setLength(0);
            } else {
                line.append(c);
            }
        }
    }

    private void parse(String s) {
        int star = s.lastIndexOf('*');
        if (!s.startsWith("$") || star < 0) {
            return;
        }
        int sum = 0;
        for (int i = 1; i < star; i++) {
            sum ^= s.charAt(i);
        }
        String[] f = s.substring(1, star).split(",", -1);
        try {
            if (sum != Integer.parseInt(s.substring(star + 1), 16) || f[0].length() != 5) {
                return;
            }
            String type = f[0].substring(2);
            if (type.equals("HDT")) {
                heading = Double.parseDouble(f[1]);
            } else if (type.equals("GGA")) {
                double lat = degrees(f[2], 2) * (f[3].equals("S") ? -1 : 1);
                double lon = degrees(f[4], 3) * (f[5].equals("W") ? -1 : 1);
                fix = new BoardFix(lat, lon, number(f[9]), number(f[11]), Integer.parseInt(f[6]), heading);
                for (BoardObserver observer : observers.values()) {
                    observer.notifyFix(fix);
                }
            } else {
                return;
            }
        } catch (RuntimeException e) {
            return;
        }
        publishFrame();
    }

    /**
     * ddmm.mmmm / dddmm.mmmm to degrees; an empty field (no fix) gives NaN
     */
    private static double degrees(String value, int degreeDigits) {
        return value.isEmpty() ? Double.NaN
                : Integer.parseInt(value.substring(0, degreeDigits)) + Double.parseDouble(value.substring(degreeDigits)) / 60;
    }

    private static double number(String value) {
        return value.isEmpty() ? Double.NaN : Double.parseDouble(value);
    }
}
