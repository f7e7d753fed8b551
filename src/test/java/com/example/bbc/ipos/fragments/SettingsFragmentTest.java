/*
 * Exercises the settings screen reached by signing in with an empty user name and the admin
 * password. Each test fills in one group of settings, saves through the menu, and then checks both
 * Settings and the screen as it reopens. Static helpers wrap view lookups, taps, the
 * device-discovery round trip, alert dismissal and the data-source unlock; tap, discover and
 * dismiss each end on a waitUntil. Saved values are read from Settings.Instance or from static
 * fields of Settings, and some tests sign in to the main screen to see the saved settings take
 * effect.
 */
package com.example.bbc.ipos.fragments;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.DeviceDiscoverActivity;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.SettingsActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.printers.EpsonNonFiscalPrinter;
import com.example.bbc.stubs.LabelPrinter;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

public class SettingsFragmentTest extends AppTest {

    /** The settings screen as a user opens it: empty user name and the admin password. */
    private static SettingsActivity open() {
        // Tests call open() again after saving, to check that a fresh screen loads what was
        // stored.
        return next(signIn("", "iposadm"), SettingsActivity.class);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static void save(SettingsActivity settings) {
        // Saving goes through the options menu. If the screen stays open the values were refused,
        // and the assertion fails the test at this point.
        shadowOf(settings).clickMenuItem(R.id.btSave);
        assertTrue(settings.isFinishing());
    }

    /** Taps the search button, types the device's address and returns it to the settings screen. */
    private static void discover(SettingsActivity settings, int searchButton, String address, int model) {
        tap(settings, searchButton);
        // The search button starts DeviceDiscoverActivity; next returns that screen so the address
        // and model can be entered in it.
        DeviceDiscoverActivity discover = next(settings, DeviceDiscoverActivity.class);
        type(discover, R.id.etDeviceAddress, address);
        ((Spinner) discover.findViewById(R.id.spPrinterModel)).setSelection(model);
        tap(discover, R.id.btSelectDevice);
        // Robolectric does not hand a finished activity's result to its caller by itself, so the
        // result code and intent set by the discovery screen are passed to the settings screen
        // explicitly.
        shadowOf(settings).receiveResult(discover.getIntent(), shadowOf(discover).getResultCode(), shadowOf(discover).getResultIntent());
        waitUntil(() -> true);
    }

    private static void dismiss(String text) {
        // alert looks up the shown dialog with exactly this message, and dismissing it lets the
        // next step run on the screen itself.
        alert(text).dismiss();
        waitUntil(() -> true);
    }

    /** Unlocks the web-service and store fields with the data-source password. */
    private static void unlock(SettingsActivity settings) {
        tap(settings, R.id.btEditDataSource);
        // The password dialog is taken to be the most recently shown dialog, so no other dialog
        // may open between the tap and this lookup.
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.editText)).setText("7879");
        // Accepting the right password enables the web-service and store fields, as the test using
        // unlock checks next.
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void webServiceAddressIsTestedAndSaved() {
        SettingsActivity settings = open();
        unlock(settings);
        assertTrue(settings.findViewById(R.id.etDataSource).isEnabled());

        // Port 1 on the local host gives the connection error, and no progress dialog may be left
        // showing after it.
        type(settings, R.id.etDataSource, "127.0.0.1:1");
        tap(settings, R.id.btTestDataSource);
        dismiss("No internet connection");
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }

        // Only the port is taken from the service's address and put after localhost, so the saved
        // value must equal exactly this string.
        String address = "localhost:" + service.address().split(":")[1];
        // Both test results start with the connection message and a newline. The rest reports
        // whether the typed store id exists on the service: 9 gives not found and 1 gives found.
        String established = settings.getString(R.string.GeneralConnectionEstablished) + "\n";
        type(settings, R.id.etDataSource, address);
        type(settings, R.id.etStoreId, "9");
        tap(settings, R.id.btTestDataSource);
        dismiss(established + settings.getString(R.string.GeneralStoreNotFound));
        type(settings, R.id.etStoreId, "1");
        tap(settings, R.id.btTestDataSource);
        dismiss(established + settings.getString(R.string.GeneralStoreFound));
        type(settings, R.id.etCashRegister, "2");
        save(settings);

        assertEquals(address, Settings.Instance.dataServiceURL);
        assertEquals(2, (int) Settings.Instance.cashRegister);
        // The reopened screen shows what was stored, not what was typed into the earlier instance.
        assertEquals(address, text(open(), R.id.etDataSource));
    }

    @Test
    public void receiptPrinterIsPickedSavedAndMade() {
        SettingsActivity settings = open();
        // The receipt-printer switch is already on in a fresh screen, so the test does not tap it.
        assertTrue(checked(settings, R.id.swEnablePrinter));
        tap(settings, R.id.rbNonFiscal);
        discover(settings, R.id.btSearchPrinter, "192.168.1.20", 12);
        assertEquals("192.168.1.20", text(settings, R.id.etPrinterAddress));
        assertEquals("TM-T88 Series", ((Spinner) settings.findViewById(R.id.spPrinterSeries)).getSelectedItem());
        ((Spinner) settings.findViewById(R.id.spPrinterFont)).setSelection(1);
        // Tapping the ticket switch turns it on, and it is saved as print-ticket mode "2".
        tap(settings, R.id.swPrintTicket);
        tap(settings, R.id.swEnablePrinterLineText);
        save(settings);

        Settings saved = Settings.Instance;
        // The saved address is the typed one with a TCP: prefix.
        assertEquals("TCP:192.168.1.20", saved.printerAddress);
        assertEquals(1, (int) saved.printerType);
        assertEquals(12, (int) saved.printerSeries);
        assertEquals(1, (int) saved.printerFont);
        assertEquals("2", saved.printTicketMode);
        assertTrue(saved.isPrinterLineTextEnabled);
        // Signing in builds the printer object from the saved settings, and type 1 gives an
        // EpsonNonFiscalPrinter.
        next(signIn("demo", "demo"), MainActivity.class);
        assertTrue(Settings.Instance.printer instanceof EpsonNonFiscalPrinter);

        settings = open();
        assertTrue(checked(settings, R.id.rbNonFiscal) && checked(settings, R.id.swPrintTicket) && checked(settings, R.id.swEnablePrinterLineText));
        assertEquals(12, ((Spinner) settings.findViewById(R.id.spPrinterSeries)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spPrinterFont)).getSelectedItemPosition());
    }

    @Test
    public void labelPrinterTestReachesThePrinter() throws Exception {
        // The printer listens on the port its constructor is given. Its port() is typed into the
        // port field, and received collects what reaches it.
        LabelPrinter printer = new LabelPrinter(0);
        SettingsActivity settings = open();
        tap(settings, R.id.swEnableLabelPrinter);
        discover(settings, R.id.btSearchLabelPrinter, "127.0.0.1", 0);
        type(settings, R.id.etLabelPrinterPort, String.valueOf(printer.port()));
        tap(settings, R.id.btTestLabelPrinter);
        dismiss(settings.getString(R.string.GeneralConnectionEstablished));
        // The success message alone is not enough: the test also waits until the printer has
        // received exactly one message.
        waitUntil(() -> printer.received.size() == 1);
        save(settings);
        // The printer is stopped after saving; the remaining checks read only Settings and the
        // reopened screen.
        printer.stop();

        assertTrue(Settings.Instance.canUseLabelPrinter());
        assertEquals(String.valueOf(printer.port()), Settings.Instance.labelPrinterPort);
        settings = open();
        assertTrue(checked(settings, R.id.swEnableLabelPrinter));
        assertEquals("127.0.0.1", text(settings, R.id.etLabelPrinterAddress));
    }

    @Test
    public void cashMachineIsSavedAndShownAgain() {
        SettingsActivity settings = open();
        // The Cashmatic values end up in static fields of Settings rather than in
        // Settings.Instance.
        tap(settings, R.id.swEnableCashmatic);
        tap(settings, R.id.swCashmaticEnableHTTPS);
        type(settings, R.id.etCashmaticIPAddress, "192.168.1.40");
        type(settings, R.id.etCashmaticUsername, "cash");
        type(settings, R.id.etCashmaticPassword, "secret");
        save(settings);

        assertTrue(Settings.isCashmaticHTTPSEnabled);
        assertEquals("192.168.1.40 cash secret", Settings.cashmaticIpAddress + " " + Settings.cashmaticUsername + " " + Settings.cashmaticPassword);
        settings = open();
        assertTrue(checked(settings, R.id.swEnableCashmatic) && checked(settings, R.id.swCashmaticEnableHTTPS));
        // The stored password is put back into its field when the screen reopens.
        assertEquals("secret", text(settings, R.id.etCashmaticPassword));
    }

    @Test
    public void cardTerminalIsSavedAndTestedThroughTheTransactionHandler() {
        SettingsActivity settings = open();
        tap(settings, R.id.swEnablePaymentTerminal);
        // A host in the reserved .invalid domain cannot be resolved, so the terminal test reports
        // "Error: " followed by the host.
        type(settings, R.id.etTerminalIp, "terminal.invalid");
        type(settings, R.id.etTerminalId, "12345678");
        tap(settings, R.id.btTestTerminal);
        dismiss("Error: terminal.invalid");
        // Only the address changes before saving, so the terminal id typed earlier is kept.
        type(settings, R.id.etTerminalIp, "192.168.1.50");
        save(settings);

        assertTrue(Settings.Instance.isPaymentTerminalEnabled);
        assertEquals("192.168.1.50 12345678", Settings.Instance.terminalIp + " " + Settings.Instance.terminalId);
        settings = open();
        assertTrue(checked(settings, R.id.swEnablePaymentTerminal));
        assertEquals("192.168.1.50", text(settings, R.id.etTerminalIp));
    }

    @Test
    public void scannerLogisticsDocumentJobDescriptionAndCustomerDisplayAreSaved() {
        // Adds the logistics module to the service's module list; after sign-in the test waits
        // until Settings lists it before opening the settings screen.
        service.set("Modules").add(new JsonPrimitive("mobileLogistics"));
        next(signIn("demo", "demo"), MainActivity.class);
        waitUntil(() -> Settings.Instance.availableModules.contains("mobileLogistics"));
        // A one-row cursor with a display name answers any query to the "videos" authority, so the
        // picked file's name can be read back from its content URI.
        MatrixCursor video = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        video.addRow(new Object[]{"ad.mp4"});
        ShadowContentResolver.registerProviderInternal("videos", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return video; }
            public String getType(Uri u) { return "video/mp4"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        SettingsActivity settings = open();
        unlock(settings);
        tap(settings, R.id.logisticSwitch);
        tap(settings, R.id.rbExternal);
        tap(settings, R.id.rbFiscalDocumentInvoice);
        tap(settings, R.id.swRequestJobDescription);
        tap(settings, R.id.swEnableSecondaryDisplay);
        tap(settings, R.id.btChooseFile);
        // btChooseFile starts a document-open intent, and the test answers it with a URI in the
        // registered authority.
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://videos/1")));
        // The name shown comes from the provider's DISPLAY_NAME column, not from the URI.
        assertEquals("ad.mp4", text(settings, R.id.tvFileName));
        save(settings);

        Settings saved = Settings.Instance;
        // The external scanner is saved as type 2 and the invoice document as type 1.
        assertEquals(2, (int) saved.scannerType);
        assertEquals(1, (int) saved.fiscalDocumentType);
        assertTrue(saved.isLogisticModeEnabled && saved.requestJobDescription && saved.isSecondaryScreenEnabled);
        // The video's URI and its name are kept in static fields of Settings.
        assertEquals("content://videos/1 ad.mp4", Settings.adsVideoPath + " " + Settings.adsVideoName);
        settings = open();
        assertTrue(checked(settings, R.id.rbExternal) && checked(settings, R.id.rbFiscalDocumentInvoice) && checked(settings, R.id.swEnableSecondaryDisplay));
        assertEquals("ad.mp4", text(settings, R.id.tvFileName));
    }

    @Test
    public void defaultTableIsPickedAndCleared() {
        SettingsActivity settings = open();
        pickDefaultTable(settings);
        // The dialog lists the table as "Terrace - Terrace 1", but the button shows the two parts
        // separated only by a space.
        assertEquals("Terrace Terrace 1", text(settings, R.id.btDefaultTable));
        save(settings);
        // The id of the picked table, 3, is what gets stored.
        assertEquals(3, Settings.defaultDiningTableId);

        SettingsActivity again = open();
        assertEquals("Terrace Terrace 1", text(again, R.id.btDefaultTable));
        tap(again, R.id.btRemoveDefaultTable);
        save(again);
        assertEquals("", Settings.defaultDiningTable);
        // Clearing stores an empty name and id 0.
        assertEquals(0, Settings.defaultDiningTableId);
    }

    /** Picks Terrace 1 (a free table) from the default table button; once it is loaded. */
    private static void pickDefaultTable(Activity settings) {
        tap(settings, R.id.btDefaultTable);
        // The table dialog is a fragment tagged MoveItemsDialog, found by that tag once it exists.
        waitUntil(() -> settings.getFragmentManager().findFragmentByTag("MoveItemsDialog") != null);
        MoveItemsFragment tables = (MoveItemsFragment) settings.getFragmentManager().findFragmentByTag("MoveItemsDialog");
        ListView list = tables.getDialog().findViewById(R.id.lvDiningTables);
        int row = 0;
        // Walks the rows until the label matches, because the row's position depends on the tables
        // the service returns.
        while (!"Terrace - Terrace 1".equals(list.getItemAtPosition(row))) {
            row++;
        }
        list.performItemClick(null, row, 0);
        // The pick counts as done once State holds a default table.
        waitUntil(() -> State.Instance.defaultDiningTable != null);
    }

    @Test
    public void pickingTheDefaultTableKeepsTheOpenCart() {
        modules("mobilePOS");
        MainActivity main = next(signIn("demo", "demo"), MainActivity.class);
        cartWith(main, 2.5, "8001234567892");
        // The settings screen here is opened from the main screen's drawer while a one-product
        // cart is open.
        pickDefaultTable(drawerItem(main, R.id.settings));
        // Picking the default table must neither replace nor empty the cart in progress.
        assertEquals(1, State.Instance.shoppingCart.cartItems.size());
    }
}
