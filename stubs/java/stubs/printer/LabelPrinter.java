/*
 * Stand-in for the label printer that PrinterUtil prints result labels on: a TCP server on
 * 127.0.0.1 that takes one label per connection (the text sent until the client closes its output),
 * writes it to label-<n>.txt in a folder and answers "OK".
 * Run: LabelPrinter <port> <folder>
 */
package stubs.printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LabelPrinter {

    private final ServerSocket server;
    private final File folder;
    private int count;

    private LabelPrinter(int port, File folder) throws IOException {
        this.server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.folder = folder;
        folder.mkdirs();
    }

    /** port 0 takes a free port (getPort) */
    public static LabelPrinter start(int port, File folder) throws IOException {
        LabelPrinter printer = new LabelPrinter(port, folder);
        Thread t = new Thread(printer::serve, "LabelPrinter");
        t.setDaemon(true);
        t.start();
        return printer;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream label = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    label.write(buf, 0, n);
                }
                Files.write(new File(folder, "label-" + (++count) + ".txt").toPath(), label.toByteArray());
                s.getOutputStream().write("OK".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        LabelPrinter printer = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Label printer on 127.0.0.1:" + printer.getPort() + ", labels in " + args[1]);
        Thread.currentThread().join();
    }
}
