/*
 * Stand-in for the IoT cloud that IotServer (key SSM_IOT) publishes to: a Moquette MQTT broker on
 * 127.0.0.1, in memory, any client accepted.
 * Run: Broker <port>
 */
package stubs.mqtt;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.util.Properties;

public class Broker {

    public static Server start(int port) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        Server server = new Server();
        server.startServer(new MemoryConfig(p));
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Server server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stopServer));
        System.out.println("MQTT broker on 127.0.0.1:" + port);
    }
}
