/*
 * Stand-in for the TCP server that TcpClient sends to: it takes each connection's writeUTF message on
 * 127.0.0.1 and keeps it. start() points TcpClient's settings (calrerex.tcp_server, calrerex.tcp_port) at it.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TcpServer {

    public static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private static ServerSocket server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        received.add(new DataInputStream(socket.getInputStream()).readUTF());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, "tcp-standin");
            accept.setDaemon(true);
            accept.start();
        }
        System.setProperty("calrerex.tcp_server", "127.0.0.1");
        System.setProperty("calrerex.tcp_port", Integer.toString(server.getLocalPort()));
    }
}
