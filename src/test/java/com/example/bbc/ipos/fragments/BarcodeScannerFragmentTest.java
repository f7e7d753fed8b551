/*
 * Feeds codes to the barcode scanner the way a wedge scanner does, typing them into etBarcode and
 * pressing Enter, and checks what each kind of code opens or returns. Opened from the drawer, a
 * product, contact or receipt code starts its details screen, and started() reads that screen's
 * intent from the activity's started intents. Launched for a result, the scanner finishes with the
 * code, or the object looked up from it, under an extra chosen by the caller name passed as
 * ParentActivity. scanFor() is public for tests that start the scanner from their own screen. The
 * last test uses the camera scanner and takes it through the permission request, missing Play
 * services and teardown.
 */
package com.example.bbc.ipos.fragments;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bbc.AppTest;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.DecodedFiscalCode;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.BarcodeScannerActivity;
import com.example.bbc.ipos.activities.IndividualPersonDetailsActivity;
import com.example.bbc.ipos.activities.LegalPersonDetailsActivity;
import com.example.bbc.ipos.activities.LoginActivity;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.ProductDetailsActivity;
import com.example.bbc.ipos.activities.ReceiptDetailsActivity;
import com.example.bbc.ipos.activities.ShoppingCartActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.scanners.Camera;
import com.example.bbc.utility.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BarcodeScannerFragmentTest extends AppTest {

    /** Signs in with the scanner type set as the settings screen sets it (0 camera, 2 external). */
    private ActivityController<MainActivity> signedIn(int scannerType) {
        // commit() writes synchronously, so the scanner type is stored before sign-in reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Settings.SCANNER_TYPE_KEY, scannerType).commit();
        LoginActivity login = signIn("demo", "demo");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The intent MainActivity was started with is used to build it through the full lifecycle
        // with setup().
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** The drawer's barcode scanner. */
    private ActivityController<MainActivity> scanner(int scannerType) {
        ActivityController<MainActivity> main = signedIn(scannerType);
        drawerItem(main.get(), R.id.barcodeScanner);
        // The fragment swap completes later, so the test waits until content_frame holds the
        // scanner fragment.
        waitUntil(() -> main.get().getFragmentManager().findFragmentById(R.id.content_frame) instanceof BarcodeScannerFragment);
        return main;
    }

    /** The scanner screen as a caller starts it for a result. */
    private static BarcodeScannerActivity forResult(Activity caller, String parent) {
        Intent intent = new Intent(caller, BarcodeScannerActivity.class).putExtra("ParentActivity", parent);
        ActivityController<BarcodeScannerActivity> scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, intent);
        // The calling activity is set before setup(), so the screen already has a caller while it
        // starts and can send its result back.
        shadowOf(scanner.get()).setCallingActivity(caller.getComponentName());
        return scanner.setup().get();
    }

    /** Scans the code in the scanner screen the caller has started for a result, and hands the result back. */
    public static void scanFor(Activity caller, String code) {
        // Built from the intent the caller actually started, so it keeps the caller's extras.
        ActivityController<BarcodeScannerActivity> started = Robolectric.buildActivity(BarcodeScannerActivity.class, shadowOf(caller).getNextStartedActivity());
        shadowOf(started.get()).setCallingActivity(caller.getComponentName());
        BarcodeScannerActivity scanner = started.setup().get();
        scan(scanner, code);
        back(scanner, caller);
    }

    /** The wedge scanner types the code and sends Enter. */
    private static void scan(Activity activity, String code) {
        EditText field = activity.findViewById(R.id.etBarcode);
        field.setText(code);
        // A full key press, down then up, follows the text, as a wedge scanner sends it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static Intent started(Activity from, Class<?> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent must name the expected screen, not just any screen.
        assertEquals(new ComponentName(from, type), intent.getComponent());
        return intent;
    }

    private static Intent result(BarcodeScannerActivity scanner) {
        waitUntil(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent();
    }

    @Test
    public void productBarcodeOpensItsDetailsOrAsksTheCartsQuantity() {
        MainActivity main = scanner(2).get();
        scan(main, "8001234567900");
        // The scanned item carries Gelato's promo net row value of 2.4.
        ShoppingCartItem item = (ShoppingCartItem) started(main, ProductDetailsActivity.class).getSerializableExtra("ShoppingCartItem");
        assertEquals("Gelato", item.barcodeInfo.Name);
        assertEquals(2.4, item.netRowValue, 0.001);

        // With DecimalPlaces set to 3 on the first barcode row, a scan for the cart asks for a
        // quantity, and the typed 0.25 goes back with the product.
        service.set("WSBarcodeInfo").get(0).getAsJsonObject().addProperty("DecimalPlaces", 3);
        BarcodeScannerActivity scanner = forResult(main, "ShoppingCart");
        scan(scanner, "8001234567890");
        AlertDialog dialog = alert(context.getString(R.string.GeneralQuantity));
        ((EditText) shadowOf(dialog).getView()).setText("0.25");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent back = result(scanner);
        assertEquals("Espresso", ((WSBarcodeInfo) back.getSerializableExtra("WSBarcodeInfo")).Name);
        assertEquals(0.25, back.getDoubleExtra("Quantity", 0), 0.0001);
    }

    @Test
    public void productAddedFromItsDetailsIsPricedInTheCart() {
        MainActivity main = scanner(2).get();
        scan(main, "8001234567895");
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, started(main, ProductDetailsActivity.class)).setup().get();
        details.findViewById(R.id.btnConfirm).performClick();
        // After one confirm, the badge opens the cart, whose total then shows 6.50.
        details.onBadgeClick(null);
        ShoppingCartActivity cart = next(details, ShoppingCartActivity.class);
        waitUntil(() -> Util.getPriceString(6.5).equals(((TextView) cart.findViewById(R.id.tvShoppingCartTotal)).getText().toString()));
    }

    /** The details screen the drawer's scanner opens for the product code. */
    private ProductDetailsActivity details(String code) {
        MainActivity main = scanner(2).get();
        scan(main, code);
        return Robolectric.buildActivity(ProductDetailsActivity.class, started(main, ProductDetailsActivity.class)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void productDetailsShowTheProductOfACodeTypedInTheirField() {
        ProductDetailsActivity details = details("8001234567890");
        EditText field = details.findViewById(R.id.etScanBarcode);
        field.setText("8001234567900");
        // Done on the keyboard looks up the typed code, and the screen switches to Gelato with its
        // price, promo and stock.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> text(details, R.id.tvProductName).equals("Gelato"));
        assertEquals(Util.getPriceString(3.0), text(details, R.id.tvProductPrice));
        assertEquals(Util.getPriceString(2.4), text(details, R.id.tvProductPromoPrice));
        assertEquals(context.getString(R.string.GeneralStock) + ": 5.0", text(details, R.id.tvProductStock));

        // An unknown code only shows the not-found toast and leaves the shown product as it was.
        field.setText("999");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> context.getString(R.string.GeneralBarcodeNotFound).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Gelato", text(details, R.id.tvProductName));
    }

    @Test
    public void productDetailsShowAScannedProduct() {
        ProductDetailsActivity details = details("8001234567900");
        shadowOf(details).clickMenuItem(R.id.menuScan);
        // scanFor plays the part of the scanner screen the menu item started; its result replaces
        // the product with Cappuccino, which has no promo, so the promo text is empty.
        scanFor(details, "8001234567891");
        waitUntil(() -> text(details, R.id.tvProductName).equals("Cappuccino"));
        assertEquals(Util.getPriceString(1.5), text(details, R.id.tvProductPrice));
        assertEquals("", text(details, R.id.tvProductPromoPrice));
    }

    @Test
    public void contactAndReceiptCodesOpenTheirDetails() {
        ActivityController<MainActivity> main = scanner(2);
        scan(main.get(), "RSSMRA80A41F205B");
        assertEquals("Maria", ((Contact) started(main.get(), IndividualPersonDetailsActivity.class).getSerializableExtra("Contact")).FirstName);

        main.pause().resume();
        scan(main.get(), "c1000000-0000-4000-8000-000000000003");
        assertEquals("Bar Centrale S.r.l.", ((Contact) started(main.get(), LegalPersonDetailsActivity.class).getSerializableExtra("Contact")).LastName);

        main.pause().resume();
        scan(main.get(), "R000000001");
        Intent receipt = started(main.get(), ReceiptDetailsActivity.class);
        // A receipt code also sends the receipt's customer contact along.
        assertEquals(Integer.valueOf(1), ((Receipt) receipt.getSerializableExtra("Receipt")).ReceiptNumber);
        assertEquals("Rossi", ((Contact) receipt.getSerializableExtra("Contact")).LastName);
    }

    @Test
    public void unknownCodeIsToldAndTheNextCodeIsRead() {
        MainActivity main = scanner(2).get();
        // "999" finds nothing and "VC0001" is rejected as invalid; a product code after both still
        // opens its details, so the scanner keeps reading after each error.
        scan(main, "999");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.GeneralBarcodeNotFound), ShadowToast.getTextOfLatestToast());
        scan(main, "VC0001");
        waitUntil(() -> context.getString(R.string.GeneralInvalidBarcode).equals(ShadowToast.getTextOfLatestToast()));
        scan(main, "8001234567890");
        started(main, ProductDetailsActivity.class);
    }

    @Test
    public void startedForAResultTheCodeComesBackUnderTheCallersName() {
        MainActivity main = signedIn(2).get();
        // Each pair is the caller's ParentActivity and the extra the code comes back under,
        // unchanged.
        String[][] raw = {{"VoucherActivity", "VoucherCode"}, {"ShoppingCartLotteryCode", "LotteryCode"},
                {"LegalPersonEditEIDestinationCode", "LegalPersonEditEIDestinationCode"}};
        for (String[] caller : raw) {
            BarcodeScannerActivity scanner = forResult(main, caller[0]);
            scan(scanner, "C0DE42");
            assertEquals("C0DE42", result(scanner).getStringExtra(caller[1]));
        }

        BarcodeScannerActivity scanner = forResult(main, "ShoppingCart");
        // For the cart, a contact code comes back as the Contact itself.
        scan(scanner, "BNCLCU75C03L219W");
        assertEquals("Bianchi", ((Contact) result(scanner).getSerializableExtra("Contact")).LastName);

        scanner = forResult(main, "IndividualPersonEditActivity");
        scan(scanner, "VRDGPP80A01H501U");
        Intent back = result(scanner);
        // For the person edit screen, the code comes back as typed, together with its decoded
        // fields.
        assertEquals("VRDGPP80A01H501U", back.getStringExtra("FiscalCode"));
        DecodedFiscalCode decoded = (DecodedFiscalCode) back.getSerializableExtra("DecodedFiscalCode");
        assertEquals("Roma", decoded.BirthCity);
        assertEquals("RM", decoded.Region);

        scanner = forResult(main, "ProductDetailsActivity");
        scan(scanner, "8001234567891");
        // For product details, the code comes back as a ShoppingCartItem.
        assertEquals("Cappuccino", ((ShoppingCartItem) result(scanner).getSerializableExtra("ShoppingCartItem")).barcodeInfo.Name);
    }

    @Test
    public void cameraScannerIsSetUpAndReleased() {
        ActivityController<MainActivity> main = scanner(0);
        // Type 0 makes the fragment use the Camera scanner, shows the preview, hides the button
        // and asks for the camera permission.
        assertTrue(((BarcodeScannerFragment) main.get().getFragmentManager().findFragmentById(R.id.content_frame)).scanner instanceof Camera);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.cameraPreview).getVisibility());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.barcodeButton).getVisibility());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions);

        // Granted: the camera is set up and opened; without Play services (as here) no detector is
        // made and their error shows, and the flash stays hidden.
        shadowOf(main.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        alert(context.getString(R.string.app_name) + " won't run without Google Play services, which are not supported by your device.");
        assertFalse(shadowOf(main.get()).getOptionsMenu().findItem(R.id.btSkip).isVisible());
        // Running through pause, resume, stop and destroy exercises the camera's release after its
        // setup.
        main.pause().resume().pause().stop().destroy();
    }
}
