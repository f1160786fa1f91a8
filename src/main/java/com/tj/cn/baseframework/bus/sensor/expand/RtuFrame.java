package com.tj.cn.baseframework.bus.sensor.expand;

import com.tj.cn.commonutils.utils.byteHelper.Crc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The one wire protocol of the rig's sensors, Modbus-RTU style:
 * <pre>
 *   poll   addr 03 00 00 00 n crcLo crcHi           read n registers from register 0
 *   reply  addr 03 2n r1hi r1lo ... rnhi rnlo crcLo crcHi
 * </pre>
 * The CRC is the Modbus CRC16 of all bytes before it (Crc.getCRC). A device in ACTIVE mode pushes the
 * reply unasked; in PASSIVE mode it answers polls.
 */
public class RtuFrame {

    private final int address;
    private final int count;
    private byte[] buf = new byte[0];

    public RtuFrame(int address, int count) {
        this.address = address;
        this.count = count;
    }

    public byte[] poll() {
        byte[] body = {(byte) address, 3, 0, 0, 0, (byte) count};
        byte[] crc = Crc.getCRC(body, false);
        byte[] f = Arrays.copyOf(body, 8);
        f[6] = crc[0];
        f[7] = crc[1];
        return f;
    }

    /**
     * Adds received bytes and returns the registers (unsigned 16 bit) of every whole reply from this
     * address. Other bytes (polls, line ends, bad CRC) are skipped; a partial reply waits for more bytes.
     */
    public synchronized List<int[]> feed(byte[] bytes) {
        byte[] b = Arrays.copyOf(buf, buf.length + bytes.length);
        System.arraycopy(bytes, 0, b, buf.length, bytes.length);
        List<int[]> out = new ArrayList<>();
        int len = 5 + 2 * count;
        int i = 0;
        while (b.length - i >= len) {
            if (b[i] == (byte) address && b[i + 1] == 3 && (b[i + 2] & 0xFF) == 2 * count
                    && Arrays.equals(Crc.getCRC(Arrays.copyOfRange(b, i, i + len - 2), false),
                    Arrays.copyOfRange(b, i + len - 2, i + len))) {
                int[] regs = new int[count];
                for (int k = 0; k < count; k++) {
                    regs[k] = (b[i + 3 + 2 * k] & 0xFF) << 8 | (b[i + 4 + 2 * k] & 0xFF);
                }
                out.add(regs);
                i += len;
            } else {
                i++;
            }
        }
        buf = Arrays.copyOfRange(b, i, b.length);
        return out;
    }
}
