package com.example.bbc.printers;

import android.content.Context;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;

public class ZebraLabelPrinter {

    /**
     * Opens a connection to the label printer at address:port and closes it again; throws when it
     * can't connect. Without a port the printer's raw TCP port is used.
     */
    public static void testConnection(Context context, String address, Integer port) throws Exception {
        Connection connection = new TcpConnection(address, port != null ? port : TcpConnection.DEFAULT_ZPL_TCP_PORT);

        try {
            connection.open();
        } finally {
            connection.close();
        }
    }
}
