package stubs.caster;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for an NTRIP caster (NTRIP v1 over TCP, JDK only), configured by a properties file
 * (stubs/data/caster.properties: mounts, user.&lt;name&gt;=&lt;password&gt;, corrections, interval).
 * <pre>
 *   GET / (or an unknown mount)  -> SOURCETABLE 200 OK, headers, one STR;&lt;mount&gt;;... line per mount, ENDSOURCETABLE; close
 *   GET /&lt;mount&gt;, bad Basic auth -> HTTP/1.0 401 Unauthorized; close
 *   GET /&lt;mount&gt;, good auth      -> ICY 200 OK\r\n, then the correction file every interval ms until the client goes;
 *                                   NMEA lines the client sends are read, the last GGA kept in {@link #lastGga}
 * </pre>
 * The reply to a source-table request is written at once, so a client gets it in one chunk.
 * Start: {@code java -cp target/classes stubs.caster.NtripCaster [port=2101] [config=stubs/data/caster.properties]};
 * tests use the constructor and {@link #start(int)}.
 */
public class NtripCaster {

    public final List<String> mounts;
    private final Map<String, String> users = new HashMap<>();
    private final byte[] corrections;
    private final long interval;
    private ServerSocket server;
    /** Last GGA sentence a rover sent, null before any. */
    public volatile String lastGga;

    public NtripCaster(File config) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(config)) {
            p.load(in);
        }
        mounts = Arrays.asList(p.getProperty("mounts").split(","));
        for (String name : p.stringPropertyNames()) {
            if (name.startsWith("user.")) {
                users.put(name.substring(5), p.getProperty(name));
            }
        }
        corrections = Files.readAllBytes(new File(config.getAbsoluteFile().getParentFile(), p.getProperty("corrections")).toPath());
        interval = Long.parseLong(p.getProperty("interval", "1000"));
    }

    public byte[] getCorrections() {
        return corrections;
    }

    /** Listens on localhost (port 0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        });
                    }
                } catch (IOException ignored) {
                    // closed by stop()
                }
            }
        });
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "NtripCaster");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            final InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] head = readHead(in).split("\r\n");
            String[] request = head[0].split(" ");
            String mount = request.length > 1 ? request[1].substring(1) : "";
            if (!mounts.contains(mount)) {
                out.write(sourceTable());
                return;
            }
            if (!authorised(head)) {
                out.write(("HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"/" + mount + "\"\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("ICY 200 OK\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(new Runnable() {
                @Override
                public void run() {
                    BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
                    try {
                        String line;
                        while ((line = r.readLine()) != null) {
                            if (line.startsWith("$") && line.contains("GGA,")) {
                                lastGga = line;
                            }
                        }
                    } catch (IOException ignored) {
                    }
                }
            });
            while (true) {
                out.write(corrections);
                out.flush();
                Thread.sleep(interval);
            }
        } catch (IOException | InterruptedException ignored) {
            // client gone
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            String text = head.toString("US-ASCII");
            if (text.endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString("US-ASCII");
    }

    private boolean authorised(String[] head) {
        for (String line : head) {
            if (line.regionMatches(true, 0, "Authorization: Basic ", 0, 21)) {
                String pair = new String(Base64.getDecoder().decode(line.substring(21).trim()), StandardCharsets.UTF_8);
                int i = pair.indexOf(':');
                return i > 0 && pair.substring(i + 1).equals(users.get(pair.substring(0, i)));
            }
        }
        return false;
    }

    private byte[] sourceTable() {
        StringBuilder body = new StringBuilder();
        for (String m : mounts) {
            body.append("STR;").append(m).append(';').append(m)
                    .append(";RTCM 3.2;1005(10),1033(10),1230(10);2;GPS+GLO+BDS;LOCAL;CHN;30.50;114.30;1;0;stub;none;B;N;9600;\r\n");
        }
        body.append("ENDSOURCETABLE\r\n");
        return ("SOURCETABLE 200 OK\r\nServer: NTRIP stub caster\r\nContent-Type: text/plain\r\nContent-Length: "
                + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.US_ASCII);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2101;
        NtripCaster caster = new NtripCaster(new File(args.length > 1 ? args[1] : "stubs/data/caster.properties"));
        System.out.println("NTRIP caster on port " + caster.start(port) + ", mounts " + caster.mounts);
        Thread.currentThread().join();
    }
}
