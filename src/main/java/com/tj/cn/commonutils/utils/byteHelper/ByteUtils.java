package com.tj.cn.commonutils.utils.byteHelper;

public class ByteUtils {

    /**
     * Upper-case hex pairs separated by one space, e.g. {1, 3, 0, 16} gives "01 03 00 10", the
     * form the terminal accepts as input.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
