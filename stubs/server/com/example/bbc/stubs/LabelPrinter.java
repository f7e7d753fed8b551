package com.example.bbc.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a network label printer's raw TCP port (ZPL sent over a plain socket). It accepts
 * connections on loopback and keeps what each one sent, one entry per closed connection; it
 * prints nothing. Start it alone with: java ... com.example.bbc.stubs.LabelPrinter [port]
 */
public class LabelPrinter {

    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket server;

    public LabelPrinter(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::serve).start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Label printer stand-in at 127.0.0.1:" + new LabelPrinter(args.length > 0 ? Integer.parseInt(args[0]) : 9100).port());
    }

    public String address() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        try {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> {
                    try (socket) {
                        // A connection's data is kept only once the client closes it, whereas a
                        // printer's raw port prints the data as it arrives.
                        received.add(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                    } catch (IOException ignored) {
                    }
                }).start();
            }
        } catch (IOException closed) {
            // stop() closes the server socket
        }
    }
}
