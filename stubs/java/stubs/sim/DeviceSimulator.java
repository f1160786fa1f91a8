package stubs.sim;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the rig's sensor devices: the depth encoder (ENCODER), the inclinometer (INCLINATION), the drill
 * motor current meter (ELECTRIC), the hall rotation sensor (HALL) and the grout pump current meter (DRAGPUMP).
 * Each device is a TCP server on localhost speaking the Modbus-RTU style protocol that the app's sensor servers
 * read (bus.sensor.expand.RtuFrame):
 * <pre>
 *   poll   addr 03 00 00 00 n crcLo crcHi             read n registers from register 0
 *   reply  addr 03 2n r1hi r1lo ... rnhi rnlo crcLo crcHi
 * </pre>
 * The CRC is CRC16/Modbus (poly 0xA001, init 0xFFFF) of all bytes before it, low byte first; it is computed
 * here on its own, not with the app's Crc. A device answers the polls that carry its address; unless it is
 * listed in {@link #passive} it also pushes the same reply to every client every {@link #periodMs} ms.
 * Registers: ENCODER 2 (int32 cable length in mm); INCLINATION 3 (int16 x, y, z in 0.01 degree);
 * ELECTRIC 1 (current in 0.1 A); HALL 1 (16-bit pulse counter, up when turning forward, down in reverse,
 * hallBlock pulses per turn); DRAGPUMP 1 (pump current in 0.1 A). The encoder answers encoderAddress, the
 * others address 1.
 * Scenario, repeated: idle for idleMs (5 A, pump 0 A); drill down to depth at downSpeed m/min (current rising
 * 40 to 60 A, 20 rpm forward, pump 2 A); lift with grout at upSpeed m/min (20 A, 10 rpm reverse, pump 18 A).
 * The tilt stays x 0.35, y -0.20, z 0 degree.
 * Start: {@code java -cp target/classes stubs.sim.DeviceSimulator [ENCODER=10001] [INCLINATION=10002]
 * [ELECTRIC=10003] [HALL=10004] [DRAGPUMP=10005] [depth=12] [down=1.5] [up=1.2] [idle=10] [address=1]
 * [passive=ENCODER,...]}; with no device named, all five start on 10001-10005, the ports ConfigUtil gives
 * them by default. Tests use the same API.
 */
public class DeviceSimulator {

    public static final String[] DEVICES = {"ENCODER", "INCLINATION", "ELECTRIC", "HALL", "DRAGPUMP"};

    /** Scenario: depth in m, speeds in m/min. */
    public volatile float depth = 12f, downSpeed = 1.5f, upSpeed = 1.2f;
    public volatile long idleMs = 10000, periodMs = 200;
    public volatile int encoderAddress = 1, hallBlock = 4;
    /** Devices that only answer polls. */
    public final Set<String> passive = ConcurrentHashMap.newKeySet();

    private final Map<String, ServerSocket> servers = new ConcurrentHashMap<>();
    private final Map<String, List<Socket>> clients = new ConcurrentHashMap<>();
    private ScheduledExecutorService timer;
    private long start, last;
    private String phase = "IDLE";
    private double length, pulses;
    private int current = 50, pump;

    /** Starts one device on a port (0 = any free port) and returns the bound port. */
    public synchronized int start(final String device, int port) throws IOException {
        final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        servers.put(device, ss);
        clients.put(device, new CopyOnWriteArrayList<Socket>());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket s = ss.accept();
                        clients.get(device).add(s);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                answer(device, s);
                            }
                        }, "sim-" + device).start();
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }
        }, "sim-accept-" + device).start();
        if (timer == null) {
            start = last = System.currentTimeMillis();
            timer = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, periodMs, periodMs, TimeUnit.MILLISECONDS);
        }
        return ss.getLocalPort();
    }

    public int port(String device) {
        return servers.get(device).getLocalPort();
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.shutdownNow();
        }
        for (String d : servers.keySet()) {
            close(servers.get(d));
            for (Socket s : clients.get(d)) {
                close(s);
            }
        }
    }

    public synchronized String phase() {
        return phase;
    }

    /** Cable length in m. */
    public synchronized float length() {
        return (float) length;
    }

    private synchronized void tick() {
        long now = System.currentTimeMillis();
        long downMs = (long) (depth / downSpeed * 60000), upMs = (long) (depth / upSpeed * 60000);
        long t = (now - start) % (idleMs + downMs + upMs);
        int rpm;
        if (t < idleMs) {
            phase = "IDLE";
            length = 0;
            current = 50;
            pump = 0;
            rpm = 0;
        } else if (t < idleMs + downMs) {
            float f = (float) (t - idleMs) / downMs;
            phase = "DOWN";
            length = depth * f;
            current = (int) (400 + 200 * f);
            pump = 20;
            rpm = 20;
        } else {
            phase = "UP";
            length = depth * (1 - (float) (t - idleMs - downMs) / upMs);
            current = 200;
            pump = 180;
            rpm = -10;
        }
        pulses += rpm * hallBlock * (now - last) / 60000.0;
        last = now;
        for (String d : clients.keySet()) {
            if (!passive.contains(d)) {
                for (Socket s : clients.get(d)) {
                    send(d, s);
                }
            }
        }
    }

    private synchronized int[] registers(String device) {
        switch (device) {
            case "ENCODER":
                int mm = (int) Math.round(length * 1000);
                return new int[]{mm >>> 16, mm & 0xFFFF};
            case "INCLINATION":
                return new int[]{35, -20 & 0xFFFF, 0};
            case "ELECTRIC":
                return new int[]{current};
            case "HALL":
                return new int[]{(int) Math.floor(pulses) & 0xFFFF};
            default:
                return new int[]{pump};
        }
    }

    private int address(String device) {
        return "ENCODER".equals(device) ? encoderAddress : 1;
    }

    private void send(String device, Socket s) {
        int[] regs = registers(device);
        byte[] f = new byte[5 + regs.length * 2];
        f[0] = (byte) address(device);
        f[1] = 3;
        f[2] = (byte) (regs.length * 2);
        for (int i = 0; i < regs.length; i++) {
            f[3 + 2 * i] = (byte) (regs[i] >> 8);
            f[4 + 2 * i] = (byte) regs[i];
        }
        int crc = crc(f, f.length - 2);
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        try {
            synchronized (s) {
                s.getOutputStream().write(f);
            }
        } catch (IOException e) {
            clients.get(device).remove(s);
            close(s);
        }
    }

    /** Reads polls (8 bytes, own address, function 03, good CRC) and answers each; other bytes are skipped. */
    private void answer(String device, Socket s) {
        byte[] buf = new byte[0];
        byte[] chunk = new byte[256];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf = Arrays.copyOf(buf, buf.length + n);
                System.arraycopy(chunk, 0, buf, buf.length - n, n);
                int i = 0;
                while (buf.length - i >= 8) {
                    int crc = crc(Arrays.copyOfRange(buf, i, i + 6), 6);
                    if (buf[i] == (byte) address(device) && buf[i + 1] == 3
                            && buf[i + 6] == (byte) crc && buf[i + 7] == (byte) (crc >> 8)) {
                        send(device, s);
                        i += 8;
                    } else {
                        i++;
                    }
                }
                buf = Arrays.copyOfRange(buf, i, buf.length);
            }
        } catch (IOException e) {
            // client gone
        }
        clients.get(device).remove(s);
        close(s);
    }

    static int crc(byte[] b, int len) {
        int c = 0xFFFF;
        for (int i = 0; i < len; i++) {
            c ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1;
            }
        }
        return c;
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        DeviceSimulator sim = new DeviceSimulator();
        Map<String, Integer> ports = new java.util.LinkedHashMap<>();
        for (String a : args) {
            String[] kv = a.split("=", 2);
            switch (kv[0]) {
                case "depth": sim.depth = Float.parseFloat(kv[1]); break;
                case "down": sim.downSpeed = Float.parseFloat(kv[1]); break;
                case "up": sim.upSpeed = Float.parseFloat(kv[1]); break;
                case "idle": sim.idleMs = (long) (Float.parseFloat(kv[1]) * 1000); break;
                case "address": sim.encoderAddress = Integer.parseInt(kv[1]); break;
                case "passive": sim.passive.addAll(Arrays.asList(kv[1].split(","))); break;
                default: ports.put(kv[0], Integer.parseInt(kv[1]));
            }
        }
        if (ports.isEmpty()) {
            for (int i = 0; i < DEVICES.length; i++) {
                ports.put(DEVICES[i], 10001 + i);
            }
        }
        for (Map.Entry<String, Integer> e : ports.entrySet()) {
            System.out.println(e.getKey() + " on 127.0.0.1:" + sim.start(e.getKey(), e.getValue()));
        }
        String shown = "";
        while (true) {
            Thread.sleep(1000);
            if (!sim.phase().equals(shown)) {
                shown = sim.phase();
                System.out.println(shown);
            }
        }
    }
}
