package stubs.can;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the CAN driver (a raw SocketCAN socket on an interface such as can0), which no registry serves.
 * Each interface name is an in-memory bus in this process: a frame sent on one socket reaches every other
 * socket open on the same name (not the sender), as on a real bus. A test or simulator attaches by opening
 * a socket on the name. A frame is 4 bytes of CAN id (big-endian) followed by 0 to 8 data bytes.
 */
public class CanSocket {

    private static final Map<String, List<CanSocket>> BUSES = new ConcurrentHashMap<>();
    private static final byte[] CLOSED = new byte[0];

    private final List<CanSocket> bus;
    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    private CanSocket(List<CanSocket> bus) {
        this.bus = bus;
    }

    public static CanSocket open(String name) {
        List<CanSocket> bus = BUSES.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
        CanSocket socket = new CanSocket(bus);
        bus.add(socket);
        return socket;
    }

    public void send(byte[] frame) {
        for (CanSocket other : bus) {
            if (other != this) {
                other.received.add(frame.clone());
            }
        }
    }

    /** Blocks for the next frame; null once closed. */
    public byte[] receive() throws InterruptedException {
        byte[] frame = received.take();
        return frame == CLOSED ? null : frame;
    }

    public void close() {
        bus.remove(this);
        received.add(CLOSED);
    }
}
