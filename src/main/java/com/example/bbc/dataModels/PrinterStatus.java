package com.example.bbc.dataModels;

/**
 * Decoded printer state: code is the raw status the printer sent, msg its text.
 */
public class PrinterStatus {

    public String code, msg;
    /**
     * The flags stay false until they are set from the printer's status.
     */
    public boolean isPrinterStateIdle, isPaperRollNearEnd, reqPrinterReset;

    public PrinterStatus() {
    }
}
