package com.tj.cn.commonutils.utils.byteHelper;

public class Crc {

    /**
     * Modbus-RTU CRC16 (init 0xFFFF, reflected polynomial 0xA001) of data, as 2 bytes.
     * highFirst false gives the Modbus wire order, low byte first: 01 03 00 00 00 01 gives 84 0A.
     * highFirst true gives the high byte first.
     */
    public static byte[] getCRC(byte[] data, boolean highFirst) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        byte lo = (byte) crc;
        byte hi = (byte) (crc >> 8);
        return highFirst ? new byte[]{hi, lo} : new byte[]{lo, hi};
    }
}
