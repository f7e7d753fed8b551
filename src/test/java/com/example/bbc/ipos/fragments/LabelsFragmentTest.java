/*
 * Prints a price label through a stub label printer reached over the network: the settings enable
 * label printing and point it at the stub's address and port, then the labels module is opened
 * from the drawer.
 */
package com.example.bbc.ipos.fragments;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.stubs.LabelPrinter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LabelsFragmentTest extends AppTest {

    @Test
    public void printsTheProductsLabelOnTheLabelPrinter() throws Exception {
        LabelPrinter printer = new LabelPrinter(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Settings.ENABLE_LABLE_PRINTER_KEY, true)
                .putString(Settings.LABEL_PRINTER_ADDRESS, printer.address()).putString(Settings.LABEL_PRINTER_PORT, "" + printer.port()).commit();
        modules("mobileModuleLabels");
        MainActivity main = drawerItem(R.id.labels);
        Spinner types = main.findViewById(R.id.spLabelTypes);
        // After the two label types load, the second is chosen and a barcode typed; printing must
        // send exactly one ZPL job for the price 1.50 EUR and then show the printed toast.
        waitUntil(() -> types.getCount() == 2);
        types.setSelection(1);
        ((EditText) main.findViewById(R.id.etBarcode)).setText("8001234567891");
        main.findViewById(R.id.btPrint).performClick();
        waitUntil(() -> printer.received.size() == 1);
        assertEquals("^XA^FO10,10^A0N,40,40^FD1.50 EUR^FS^XZ", printer.received.get(0));
        waitUntil(() -> main.getString(R.string.LabelsFragmentPrinted).equals(ShadowToast.getTextOfLatestToast()));
        printer.stop();
    }
}
