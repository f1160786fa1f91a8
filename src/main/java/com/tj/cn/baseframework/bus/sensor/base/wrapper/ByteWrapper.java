/*
 * Carries a byte array without copying it: the getter returns the very array passed in, so later
 * changes to it show up here.
 */
package com.tj.cn.baseframework.bus.sensor.base.wrapper;

/**
 * 原始字节。toString 为十六进制，字节间以空格分隔，如 "01 03 00 10"。
 */
public class ByteWrapper extends Wrapper {

    private byte[] bytes;

    public ByteWrapper() {
    }

    public ByteWrapper(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        // A null array prints as empty text, as the base class does.
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Masking gives 0 to 255, so byte -1 prints as FF and not as a sign-extended value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
