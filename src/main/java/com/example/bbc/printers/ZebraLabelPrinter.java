package com.example.bbc.printers;

import android.content.Context;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;

import java.nio.charset.StandardCharsets;

public class ZebraLabelPrinter {

    /**
     * Opens a connection to the label printer at address:port and closes it again; throws when it
     * can't connect. Without a port the printer's raw TCP port is used.
     */
    public static void testConnection(Context context, String address, Integer port) throws Exception {
        print(context, address, port, null);
    }

    /**
     * Sends the label (text in the printer's language) to the label printer at address:port, as
     * testConnection connects; a null label sends nothing.
     */
    public static void print(Context context, String address, Integer port, String label) throws Exception {
        // A null port falls back to the printer's default raw TCP port.
        Connection connection = new TcpConnection(address, port != null ? port : TcpConnection.DEFAULT_ZPL_TCP_PORT);

        try {
            connection.open();
            if (label != null)
                connection.write(label.getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing in finally releases the socket even when open or write throws; the exception
            // still reaches the caller.
            connection.close();
        }
    }
}
