// Stand-in for the Zebra SDK's TcpConnection: a raw TCP connection to a label printer at
// address:port. It really opens a socket and writes the bytes it is given to it.
package com.zebra.sdk.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnection implements Connection {
    // Raw port label printers listen on
    public static final int DEFAULT_ZPL_TCP_PORT = 9100;

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final String address;
    private final int port;
    private Socket socket;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public void open() throws ConnectionException {
        if (isConnected()) return;

        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
        } catch (IOException | IllegalArgumentException e) {
            try {
                newSocket.close();
            } catch (IOException ignored) {
            }
            throw new ConnectionException("Could not connect to " + address + ":" + port + ": " + e.getMessage(), e);
        }
        socket = newSocket;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!isConnected()) throw new ConnectionException("The connection is not open");

        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new ConnectionException("Could not write to " + address + ":" + port + ": " + e.getMessage(), e);
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void close() throws ConnectionException {
        if (socket == null) return;

        try {
            socket.close();
        } catch (IOException e) {
            throw new ConnectionException("Could not close the connection: " + e.getMessage(), e);
        } finally {
            socket = null;
        }
    }

    @Override
    public String toString() {
        return "TCP:" + address + ":" + port;
    }
}
