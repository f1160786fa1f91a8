package stubs.sdkcors;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Stand-in for the correction-service SDK (the SDK page's AK/AS/SN/type/mount), which no registry serves.
 * It logs in to an NTRIP caster at ip:port (here the stand-in caster) on the mount with AK as user and AS as
 * password, and hands every correction chunk to {@link Callback#onData}. {@link Callback#onState} reports 200
 * when the service accepted the login, 401 when it refused it, and 0 when the link failed or ended.
 * One session per {@link #start()}; no reconnect.
 */
public class CorsSdk {

    public interface Callback {
        void onData(byte[] data);

        void onState(int code, String msg);
    }

    private final String ip, ak, as, sn, mount;
    private final int port, type;
    private final Callback callback;
    private volatile Socket socket;

    public CorsSdk(String ip, int port, String ak, String as, String sn, int type, String mount, Callback callback) {
        this.ip = ip;
        this.port = port;
        this.ak = ak;
        this.as = as;
        this.sn = sn;
        this.type = type;
        this.mount = mount;
        this.callback = callback;
    }

    public void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                session();
            }
        }, "CorsSdk");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void session() {
        Socket s = new Socket();
        socket = s;
        try {
            s.connect(new InetSocketAddress(ip, port), 5000);
            String auth = Base64.getEncoder().encodeToString((ak + ":" + as).getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().write(("GET /" + mount + " HTTP/1.0\r\nUser-Agent: NTRIP CorsSdk/" + type + " " + sn
                    + "\r\nAuthorization: Basic " + auth + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            boolean accepted = false;
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] data = Arrays.copyOf(buf, n);
                if (!accepted) {
                    String head = new String(data, StandardCharsets.ISO_8859_1);
                    int end = head.indexOf("\r\n");
                    if (!head.startsWith("ICY 200 OK")) {
                        callback.onState(head.contains(" 401 ") ? 401 : 0, end < 0 ? head : head.substring(0, end));
                        return;
                    }
                    accepted = true;
                    callback.onState(200, "ICY 200 OK");
                    data = Arrays.copyOfRange(data, end + 2, n);
                }
                if (data.length > 0) {
                    callback.onData(data);
                }
            }
            if (socket != null) {
                callback.onState(0, "closed");
            }
        } catch (IOException e) {
            if (socket != null) {
                callback.onState(0, e.toString());
            }
        } finally {
            stop();
        }
    }
}
