package com.example.bbc.interfaces;

/**
 * Result of a print job.
 */
public interface OnPrintListener {
    void onSuccess();
    /**
     * The message may go straight to the user, as AddPaymentActivity shows it in a toast.
     */
    void onError(String message);
}
