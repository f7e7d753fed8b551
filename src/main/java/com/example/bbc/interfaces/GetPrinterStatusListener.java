package com.example.bbc.interfaces;

import com.example.bbc.dataModels.PrinterStatus;

/**
 * Receives the printer status; null means the status could not be read.
 */
public interface GetPrinterStatusListener {
    /**
     * Check printerStatus for null before reading it.
     */
    void onFinish(PrinterStatus printerStatus);
}
