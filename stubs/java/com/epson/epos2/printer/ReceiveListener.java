// Stand-in for the Epson ePOS2 SDK's ReceiveListener: told the outcome of a print job sent with
// Printer.sendData (code 0 = success, 13 = still printing).
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
