/*
 * Exercises the product-container screens: creating a container, scanning barcodes into it with or
 * without validation by the service, changing quantities, deleting lines, saving, sharing as text
 * and exporting to the service. The helpers open the containers list either as the module's start
 * screen or from the drawer, create a container through the add dialog and type barcodes ended
 * with Enter as a keyboard scanner would. Saved containers are files in the Items folder of the
 * app's external files directory, named from title, date, a digit that is 0 before export and 1
 * after, and the type code; the tests read them back directly.
 */
package com.example.bbc.ipos.fragments;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.ProductContainerDetailsActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.utility.Util;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

public class ProductContainersFragmentTest extends AppTest {

    /**
     * Date string the app shows for containers created today; it appears in the list rows, in
     * saved file names and in share texts.
     */
    private final String today = Util.dateToShortDateString(new Date());

    private ActivityController<MainActivity> containers() {
        return containers(false);
    }

    /** Signs in (keyboard scanner, as the settings screen sets it): the containers module's start screen, or the drawer's item. */
    private ActivityController<MainActivity> containers(boolean fromDrawer) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Settings.SCANNER_TYPE_KEY, 2).commit();
        if (!fromDrawer) {
            // The containers module is enabled only when not opening from the drawer, so it
            // becomes the screen shown right after sign-in.
            modules("mobileProductContainer");
        }
        ActivityController<MainActivity> main = nextController(signIn("demo", "demo"), MainActivity.class);
        if (fromDrawer) {
            drawerItem(main.get(), R.id.productContainers);
        }
        // Both paths end only once the content frame holds a ProductContainersFragment.
        waitUntil(() -> main.get().getFragmentManager().findFragmentById(R.id.content_frame) instanceof ProductContainersFragment);
        return main;
    }

    /** Taps +, types the title, picks the type and taps OK: the new container's screen. */
    private static ProductContainerDetailsActivity create(MainActivity main, String title, int type) {
        main.findViewById(R.id.fabAddProductContainer).performClick();
        // The condition is already true; the call only lets queued looper work run, so the dialog
        // the click opens is the latest one.
        waitUntil(() -> true);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(title);
        // type is the id of a radio button in the dialog, such as R.id.radioPAL, which picks the
        // container type.
        dialog.findViewById(type).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(main, ProductContainerDetailsActivity.class);
    }

    /** Types the barcode and Enter; waits for the line when one is to come. */
    private static void type(ProductContainerDetailsActivity details, String barcode, boolean added) {
        ListView lines = details.findViewById(R.id.lvBarcodes);
        // Count taken before typing, so a new line shows as count + 1.
        int count = lines.getCount();
        EditText field = details.findViewById(R.id.inputBarcode);
        field.setText(barcode);
        // Enter is sent as a down and an up event, the way a keyboard scanner ends a barcode.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // When no line is expected the condition holds at once and the helper returns without
        // waiting.
        waitUntil(() -> !added || lines.getCount() == count + 1);
    }

    /** The shown row of the list (barcode lines or containers). */
    private static View row(ListView list, int position) {
        // Lays out the adapter's rows so getChildAt finds them; the position counts shown
        // children.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int color(View row) {
        // Rows mark their state by background colour; this throws if the background is not a
        // ColorDrawable.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** Taps the alert's button (its listener runs from the looper). */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        waitUntil(() -> true);
    }

    /** Whether the action bar's menu shows the item. */
    private static boolean visible(Activity activity, int item) {
        // The item is looked up on the appcompat action bar's Toolbar menu; an item missing from
        // that menu gives null and fails the test.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(item).isVisible();
    }

    private File file(String name) {
        return new File(new File(context.getExternalFilesDir(null), "Items"), name);
    }

    @Test
    public void createdContainerOpensEmptyAndIsListedOnceSaved() {
        ActivityController<MainActivity> main = containers();
        ProductContainerDetailsActivity details = create(main.get(), "Shelf", R.id.radioPAL);
        assertEquals("Shelf", details.getTitle().toString());
        assertEquals(0, ((ListView) details.findViewById(R.id.lvBarcodes)).getCount());
        // Save stays hidden while the new container has no lines and appears after one barcode;
        // saving finishes the screen.
        assertFalse(visible(details, R.id.btSave));
        type(details, "8001234567891", true);
        shadowOf(details).clickMenuItem(R.id.btSave);
        assertTrue(details.isFinishing());

        // Resuming the main screen reloads the list, whose first row must show the title, today's
        // date and the type code PAL.
        main.pause().resume();
        View row = row(main.get().findViewById(R.id.lvProductContainers), 0);
        assertEquals("Shelf", text(row, R.id.tvProductContainerTitle));
        assertEquals(today, text(row, R.id.tvProductContainerDate));
        assertEquals("PAL", text(row, R.id.tvProductContainerType));
    }

    @Test
    public void typedBarcodesAreValidatedByTheService() {
        ProductContainerDetailsActivity details = create(containers().get(), "Shelf", R.id.radioDC);
        ListView lines = details.findViewById(R.id.lvBarcodes);
        // A known barcode gets the product's code, description and price from the service and a
        // light green row.
        type(details, "8001234567895", true);
        View row = row(lines, 0);
        assertEquals("MAR", text(row, R.id.tvProductCode));
        assertEquals("PIZ Pizza", text(row, R.id.tvDescription));
        assertEquals("6.50", text(row, R.id.tvPrice));
        assertEquals(details.getColor(R.color.veryLightGreen), color(row));

        // An unknown barcode adds nothing and shows the not-found toast; with validation switched
        // off it is added at the top in light red, since new lines come first.
        type(details, "999", false);
        waitUntil(() -> details.getString(R.string.GeneralBarcodeNotFound).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, lines.getCount());
        details.findViewById(R.id.swEnableBarcodeValidation).performClick();
        type(details, "999", true);
        assertEquals("999", text(row(lines, 0), R.id.tvBarcode));
        assertEquals(details.getColor(R.color.veryLightRed), color(row(lines, 0)));

        details.findViewById(R.id.swEnableBarcodeValidation).performClick();
        // With validation back on and no active network, typing a barcode shows the no-connection
        // toast and adds no line, leaving 2.
        shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(details, "8001234567891", false);
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, lines.getCount());
    }

    @Test
    public void lineQuantityChangesAndCheckedLinesAreDeleted() {
        ProductContainerDetailsActivity details = create(containers().get(), "Shelf", R.id.radioDC);
        ListView lines = details.findViewById(R.id.lvBarcodes);
        type(details, "8001234567891", true);
        type(details, "8001234567895", true);
        // Newest lines come first, so row 1 is 8001234567891; tapping it opens the quantity
        // dialog, and 4 then shows as x 4.
        lines.performItemClick(row(lines, 1), 1, 0);
        AlertDialog dialog = alert(details.getString(R.string.GeneralQuantity));
        ((EditText) shadowOf(dialog).getView()).setText("4");
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("x 4", text(row(lines, 1), R.id.btProductContainerQuantity));

        // Long-clicking row 0 checks 8001234567895 and shows delete; deleting it leaves the other
        // line with its quantity and shows save.
        lines.getOnItemLongClickListener().onItemLongClick(lines, row(lines, 0), 0, 0);
        assertTrue(visible(details, R.id.btDelete));
        shadowOf(details).clickMenuItem(R.id.btDelete);
        assertEquals(1, lines.getCount());
        assertEquals("8001234567891", text(row(lines, 0), R.id.tvBarcode));
        assertEquals("x 4", text(row(lines, 0), R.id.btProductContainerQuantity));
        assertTrue(visible(details, R.id.btSave));
    }

    @Test
    public void saveWritesTheFileAndBackAsksBeforeDroppingChanges() throws Exception {
        ActivityController<MainActivity> main = containers(true);
        ProductContainerDetailsActivity details = create(main.get(), "Back room", R.id.radioInventory);
        type(details, "8001234567891", true);
        // Back with unsaved lines asks first; the negative answer keeps the screen open.
        details.onBackPressed();
        tap(alert(details.getString(R.string.ContactEditActivityCancelMessage)), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(details.isFinishing());
        shadowOf(details).clickMenuItem(R.id.btSave);
        // The file name joins title, today's date, 0 and the inventory code IB with underscores;
        // it holds one line for the scanned barcode with quantity 1.
        String name = "Back room_" + today + "_0_IB";
        assertEquals("8001234567891,1,1,COF Coffee,CAP,1.5", Files.readString(file(name).toPath()).trim());

        main.pause().resume();
        ListView list = main.get().findViewById(R.id.lvProductContainers);
        assertEquals(1, list.getCount());
        list.performItemClick(row(list, 0), 0, 0);
        details = next(main.get(), ProductContainerDetailsActivity.class);
        ListView lines = details.findViewById(R.id.lvBarcodes);
        // Reopening the saved container, changing the quantity to 3 and confirming the back prompt
        // drops the change, so the file still holds quantity 1.
        lines.performItemClick(row(lines, 0), 0, 0);
        AlertDialog dialog = alert(details.getString(R.string.GeneralQuantity));
        ((EditText) shadowOf(dialog).getView()).setText("3");
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        details.onBackPressed();
        tap(alert(details.getString(R.string.ContactEditActivityCancelMessage)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        assertEquals("8001234567891,1,1,COF Coffee,CAP,1.5", Files.readString(file(name).toPath()).trim());
    }

    @Test
    public void shareSendsTheLinesAsCsvThroughTheChooser() {
        ProductContainerDetailsActivity details = create(containers().get(), "Shelf", R.id.radioDC);
        // 999 is added with validation off, which already offers share; then a validated barcode
        // is added on top.
        details.findViewById(R.id.swEnableBarcodeValidation).performClick();
        type(details, "999", true);
        assertTrue(visible(details, R.id.btShareTo));
        details.findViewById(R.id.swEnableBarcodeValidation).performClick();
        type(details, "8001234567895", true);
        // Sharing starts a chooser wrapping a plain-text intent. Its text is Container: with the
        // file-style name, a blank line, then one line per barcode, newest first; the unknown 999
        // has empty code and description, price 0.0 and a final 0 where the known one has 1.
        shadowOf(details).clickMenuItem(R.id.btShareTo);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Container:Shelf_" + today + "_0_DC\n\n8001234567895,1,MAR,PIZ Pizza,6.5,1\n999,1,,,0.0,0\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exportSendsTheLinesAndMarksTheContainerExported() throws Exception {
        ActivityController<MainActivity> main = containers();
        ProductContainerDetailsActivity details = create(main.get(), "Shelf", R.id.radioDC);
        // One validated and one unvalidated line are saved before exporting.
        type(details, "8001234567895", true);
        details.findViewById(R.id.swEnableBarcodeValidation).performClick();
        type(details, "999", true);
        shadowOf(details).clickMenuItem(R.id.btSave);
        main.pause().resume();

        ListView list = main.get().findViewById(R.id.lvProductContainers);
        // Long-clicking the saved container offers export; because it holds an unknown barcode an
        // alert asks first, and confirming sends it to the service's ExportedProductContainers set
        // with name, type code DC and both details, 999 first.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertTrue(visible(main.get(), R.id.btExport));
        shadowOf(main.get()).clickMenuItem(R.id.btExport);
        tap(alert(main.get().getString(R.string.ProductContainersFragmentInvalidBarcodes)), DialogInterface.BUTTON_POSITIVE);
        JsonObject sent = service.set("ExportedProductContainers").get(0).getAsJsonObject();
        assertEquals("Shelf", sent.get("Name").getAsString());
        assertEquals("DC", sent.get("ProductContainerCode").getAsString());
        assertEquals(2, sent.getAsJsonArray("Details").size());
        assertEquals("999", sent.getAsJsonArray("Details").get(0).getAsJsonObject().get("Barcode").getAsString());

        // After export the file name carries 1 instead of 0, its lines list 999 first, and the
        // single list row turns light green.
        assertEquals("999,1,0,,,0.0\n8001234567895,1,1,PIZ Pizza,MAR,6.5",
                Files.readString(file("Shelf_" + today + "_1_DC").toPath()).trim());
        assertEquals(1, list.getCount());
        assertEquals(main.get().getColor(R.color.veryLightGreen), color(row(list, 0)));
        // Reopening the exported container shows both lines and hides the validation switch.
        list.performItemClick(row(list, 0), 0, 0);
        details = next(main.get(), ProductContainerDetailsActivity.class);
        assertEquals(2, ((ListView) details.findViewById(R.id.lvBarcodes)).getCount());
        assertEquals(View.GONE, details.findViewById(R.id.swEnableBarcodeValidation).getVisibility());
    }

    @Test
    public void deletingEveryLineCanBeSaved() {
        ProductContainerDetailsActivity details = create(containers().get(), "Shelf", R.id.radioDC);
        ListView lines = details.findViewById(R.id.lvBarcodes);
        type(details, "8001234567891", true);
        // Deleting the only line leaves an empty list, and save is still offered for it.
        lines.getOnItemLongClickListener().onItemLongClick(lines, row(lines, 0), 0, 0);
        shadowOf(details).clickMenuItem(R.id.btDelete);
        assertEquals(0, lines.getCount());
        assertTrue(visible(details, R.id.btSave));
    }

    @Test
    public void editIsOfferedOnceTheFirstContainerIsSaved() {
        ActivityController<MainActivity> main = containers();
        // Edit is hidden while no container exists and shown once one is saved and the list
        // reloaded.
        assertFalse(visible(main.get(), R.id.btEdit));
        ProductContainerDetailsActivity details = create(main.get(), "Shelf", R.id.radioPAL);
        type(details, "8001234567891", true);
        shadowOf(details).clickMenuItem(R.id.btSave);
        main.pause().resume();
        assertTrue(visible(main.get(), R.id.btEdit));
    }
}
