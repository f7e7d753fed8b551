package com.example.bbc.interfaces;

/**
 * Answer of a printer query: the RT type read from the printer, or the exception that stopped it.
 */
public interface PrinterResponseListener {
    /**
     * Check exception first; rtType holds the printer's answer only when exception is null.
     */
    void onResponse(String rtType, Exception exception);
}
