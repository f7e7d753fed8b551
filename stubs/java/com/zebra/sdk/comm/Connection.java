// Stand-in for the Zebra SDK's Connection interface: a connection to a label printer that is
// opened, written to and closed.
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    boolean isConnected();

    void close() throws ConnectionException;
}
