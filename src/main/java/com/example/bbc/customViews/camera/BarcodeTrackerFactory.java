package com.example.bbc.customViews.camera;

import android.app.Activity;

import com.example.bbc.interfaces.Scanner;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Gives the multiprocessor a tracker for every barcode the detector starts following. While
 * scanning is on, each tracked barcode is reported once to the listener, on the UI thread.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private Activity activity;
    private Scanner.OnBarcodeDetectedListener listener;

    // Scanning is on until a caller turns it off (e.g. while a scan button is not held down)
    private volatile boolean isScanning = true;

    public BarcodeTrackerFactory(Activity activity, Scanner.OnBarcodeDetectedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setScanning(boolean value) {
        isScanning = value;
    }

    /**
     * Drops the activity and the listener; trackers report nothing afterwards.
     */
    public synchronized void release() {
        // Cleared under the same lock report uses, so report sees either both or neither.
        activity = null;
        listener = null;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // Each barcode gets its own tracker and so its own isReported flag.
        return new BarcodeTracker();
    }

    private void report(final String value) {
        final Activity currentActivity;
        final Scanner.OnBarcodeDetectedListener currentListener;
        // Both fields are read in one lock. A callback already posted to the UI thread still runs
        // after release.
        synchronized (this) {
            currentActivity = activity;
            currentListener = listener;
        }

        if (currentActivity == null || currentListener == null) return;

        currentActivity.runOnUiThread(() -> currentListener.onBarcodeDetected(value));
    }

    /**
     * Follows one barcode while it stays in view. It is reported the first time it is seen with
     * scanning on, so a barcode already in view when scanning starts is reported too.
     */
    private class BarcodeTracker extends Tracker<Barcode> {
        private boolean isReported = false;

        @Override
        public void onNewItem(int id, Barcode item) {
            reportOnce(item);
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
            reportOnce(item);
        }

        private void reportOnce(Barcode item) {
            // A barcode seen with no raw value is not marked, so it can still be reported once a
            // value arrives.
            if (isReported || !isScanning || item == null || item.rawValue == null) return;

            isReported = true;
            report(item.rawValue);
        }
    }
}
