// Stand-in for the Epson ePOS2 SDK's PrinterStatusInfo: the printer status the app checks before
// printing (connection 1 = connected, error status 0 = no error).
package com.epson.epos2.printer;

/**
 * Unlike the SDK's class, this keeps no online, cover or paper state, only these two values.
 */
public class PrinterStatusInfo {
    private final int connection;
    private final int errorStatus;

    PrinterStatusInfo(int connection, int errorStatus) {
        this.connection = connection;
        this.errorStatus = errorStatus;
    }

    public int getConnection() {
        return connection;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
