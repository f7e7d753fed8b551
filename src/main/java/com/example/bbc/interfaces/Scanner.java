package com.example.bbc.interfaces;

import android.view.View;

/**
 * A barcode reader (camera or device reader). Read barcodes are reported to the
 * OnBarcodeDetectedListener given to the implementation.
 */
public interface Scanner {
    void init(View root);
    void open();
    void resume();
    void pause();
    void readStart();
    void readStop();
    void setIsScanning(boolean value);
    void close();
    void destroy();
    /**
     * Whether the reader has a flash at all; changeFlashMode switches it.
     */
    boolean supportsFlash();
    void changeFlashMode();
    boolean isScanning();

    interface OnBarcodeDetectedListener {
        void onBarcodeDetected(String barcode);
    }
}
