package com.example.bbc.scanners;

import android.app.Activity;

import com.example.bbc.interfaces.Scanner;
import com.example.bbc.modules.Settings;

public class ScannerFactory {

    /**
     * scannerType 0 is the camera; the internal and external scanners type into an EditText, so
     * they get no Scanner (null).
     */
    public static Scanner getScanner(Activity activity, Scanner.OnBarcodeDetectedListener listener) {
        // scannerType is boxed, so null is checked before comparing. Null or any value but 0 gives
        // no Scanner.
        if (Settings.Instance.scannerType != null && Settings.Instance.scannerType == 0) {
            return new Camera(activity, listener);
        }

        return null;
    }
}
