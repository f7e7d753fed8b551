// Stand-in for the Zebra SDK's ConnectionException: thrown when a connection to a label printer
// cannot be opened, written or closed.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
