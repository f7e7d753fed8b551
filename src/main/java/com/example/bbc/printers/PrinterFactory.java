package com.example.bbc.printers;

import android.content.Context;

import com.example.bbc.interfaces.Printer;
import com.example.bbc.modules.Settings;

public class PrinterFactory {

    /**
     * Makes the printer chosen in the saved settings: printerType 0 is the fiscal printer (XML over
     * HTTP), 1 the non-fiscal one (ePOS2). Returns null when printing is disabled, no printer address
     * is set or the type is unknown.
     */
    public static Printer getPrinter(Context context) {
        Settings settings = Settings.Instance;

        // An empty address counts as unset. printerType is boxed, so it is checked for null here
        // because the switch below would throw on it.
        if (!settings.isPrinterEnabled || settings.printerAddress == null || settings.printerAddress.isEmpty()
                || settings.printerType == null) {
            return null;
        }

        switch (settings.printerType) {
            case 0:
                return new EpsonFiscalPrinter();
            case 1:
                return new EpsonNonFiscalPrinter(context);
            // Callers must handle null here as well as for disabled printing.
            default:
                return null;
        }
    }
}
