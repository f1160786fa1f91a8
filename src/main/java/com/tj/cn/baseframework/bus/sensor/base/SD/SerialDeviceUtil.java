/*
 * Builds the serial port choices by listing /dev and /dev/pts at call time, and returns a fixed
 * list of baud rates as strings.
 */
package com.tj.cn.baseframework.bus.sensor.base.SD;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 串口列表与波特率列表。
 */
public class SerialDeviceUtil {

    private static final String[] PREFIX = {"ttyS", "ttyUSB", "ttyACM", "ttyAMA", "ttyHS", "ttymxc"};

    /**
     * 现有的串口路径：/dev 下的 ttyS*、ttyUSB* 等，以及伪终端 /dev/pts/N
     */
    public static String[] getDevice() {
        List<String> list = new ArrayList<>();
        // list() returns null if the directory is missing or unreadable; that part is then skipped
        // and the result can be empty.
        String[] dev = new File("/dev").list();
        if (dev != null) {
            // Plain string sort, so ttyS10 comes before ttyS2, and ports keep the sorted name
            // order rather than the PREFIX order.
            Arrays.sort(dev);
            for (String name : dev) {
                for (String p : PREFIX) {
                    if (name.startsWith(p)) {
                        list.add("/dev/" + name);
                        break;
                    }
                }
            }
        }
        String[] pts = new File("/dev/pts").list();
        if (pts != null) {
            Arrays.sort(pts);
            for (String name : pts) {
                // Only all-digit entries are taken, so other entries such as ptmx are left out.
                if (name.matches("\\d+")) {
                    list.add("/dev/pts/" + name);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    public static String[] getBaudrate() {
        return new String[]{"2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400", "460800"};
    }
}
