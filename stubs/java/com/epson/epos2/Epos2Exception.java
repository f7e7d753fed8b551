// Stand-in for the Epson ePOS2 SDK's Epos2Exception: the error an SDK call throws, carrying the
// numeric error status the app turns into text (1 ERR_PARAM, 2 ERR_CONNECT, 5 ERR_ILLEGAL,
// 6 ERR_PROCESSING, ...).
package com.epson.epos2;

public class Epos2Exception extends Exception {
    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2Exception: " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
