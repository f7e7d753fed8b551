/*
 * Reads a barcode either through a camera-based scanner or from a text field that a hardware
 * scanner fills, then acts on it. It either hands the raw code straight back to the calling
 * activity or sends it to State.Instance.decodeBarcode and routes the decoded result by type. The
 * calling activity is detected once in onCreate from the "ParentActivity" extra, and the
 * isStartedFrom flags decide whether each outcome ends in setResult plus finish or in opening a
 * details screen. The canDecodeBarcode flag is a gate shared by the handlers: onBarcodeDetected
 * closes it, most rejection and error branches reopen it, and onResume resets it. Scanner
 * lifecycle calls follow the fragment's onResume, onPause and onDestroy.
 */
package com.example.bbc.ipos.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.example.bbc.customViews.camera.CameraSourcePreview;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.DecodeBarcodeRequest;
import com.example.bbc.dataModels.DecodeBarcodeResult;
import com.example.bbc.dataModels.DecodedFiscalCode;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.Scanner;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.IndividualPersonDetailsActivity;
import com.example.bbc.ipos.activities.IndividualPersonEditActivity;
import com.example.bbc.ipos.activities.LegalPersonDetailsActivity;
import com.example.bbc.ipos.activities.ProductDetailsActivity;
import com.example.bbc.ipos.activities.ReceiptDetailsActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.scanners.Camera;
import com.example.bbc.scanners.ScannerFactory;
import com.example.bbc.utility.BitmapUtils;
import com.example.bbc.utility.Util;
import com.pax.dal.IDAL;
import com.pax.dal.IScannerHw;
import com.pax.dal.ISys;

/**
 * Registers itself with the scanner as the barcode listener, so camera detections and Enter in the
 * text field both arrive at onBarcodeDetected.
 */
public class BarcodeScannerFragment extends Fragment implements Scanner.OnBarcodeDetectedListener {
    private static final String TAG = "BarcodeScanner";

    Activity activity;
    View view;
    CameraSourcePreview cameraPreview;
    ImageButton barcodeButton;
    TextView textView;
    EditText etBarcode;
    IScannerHw iScannerHw;
    private ISys sys;
    Scanner scanner;
    /**
     * True while a new barcode may be processed. It is set false as soon as one code is accepted,
     * so further detections are ignored until a handler or onResume sets it back.
     */
    boolean canDecodeBarcode = true;

    /**
     * At most one of these flags becomes true, because findParentActivity checks the names in an
     * else-if chain. When all are false, the fragment acts as a standalone lookup screen.
     */
    boolean isStartedFromShoppingCart = false;
    boolean isStartedFromEditContact = false;
    boolean isStartedFromVoucher = false;
    boolean isStartedFromShoppingCartLotteryCode = false;
    boolean isStartedFromLegalPersonEditEIDestinationCode = false;
    boolean isStartedFromProductDetails = false;

    private static final int CAMERA_PERMISSION_CODE = 1;
    MenuItem btFlash;

    IDAL dal = null;


    /**
     * activity must be assigned before findParentActivity and the scanner factory use it. Code
     * elsewhere checks scanner for null before using it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        activity.setTitle(R.string.GeneralBarcodeScanner);
        findParentActivity();

        scanner = ScannerFactory.getScanner(activity, this);
    }


    /**
     * By default the manual barcode button is shown and the camera preview is hidden. Only when
     * scannerType is 0 and the factory returned a Camera are these swapped and the flash menu
     * enabled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_barcode_scanner,
                container, false);
        bindControls();
        setListeners();

        cameraPreview.setVisibility(View.INVISIBLE);
        barcodeButton.setVisibility(View.VISIBLE);


        if (Settings.Instance.scannerType == 0) {
            if (scanner != null && scanner instanceof Camera) {
                // Without the camera permission, init is postponed to onRequestPermissionsResult
                // once the user grants it.
                if (hasPermission()) {
                    scanner.init(view);
                } else
                    requestCameraPermission();

                setHasOptionsMenu(true);

                cameraPreview.setVisibility(View.VISIBLE);
                barcodeButton.setVisibility(View.INVISIBLE);
            }

        } else {
            // This path reads a code typed into the text field, ending with Enter, as a
            // keyboard-style scanner does.
            etBarcode.requestFocus();
            etBarcode.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter is consumed for both key-down and key-up so neither reaches other
                    // handlers. Only key-down triggers decoding, so one Enter press decodes once.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            String barcode = etBarcode.getText().toString();
                            onBarcodeDetected(barcode);
                            // Selecting the text means the next scan overwrites the previous code
                            // instead of appending to it.
                            etBarcode.selectAll();
                        }

                        return true;
                    }
                    return false;
                }
            });
        }

        return view;
    }


    /**
     * The menu's skip item is reused as the flash toggle. It stays hidden unless the scanner
     * reports flash support.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getMenuInflater().inflate(R.menu.skip_button_menu, menu);
        btFlash = menu.findItem(R.id.btSkip);
        btFlash.setTitle(getString(R.string.GeneralFlash));
        btFlash.setVisible(false);

        // This check runs again after the permission is granted, because the scanner may not
        // support flash until it has been initialised.
        checkIfScannerSupportsFlash();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The flash toggle still falls through to super, which returns that result.
        if (item.getItemId() == R.id.btSkip) {
            scanner.changeFlashMode();
        }

        return super.onOptionsItemSelected(item);
    }

    private void checkIfScannerSupportsFlash() {
        if (btFlash != null && scanner != null && scanner.supportsFlash()) {
            btFlash.setVisible(true);
        }
    }

    private void bindControls() {
        cameraPreview = view.findViewById(R.id.cameraPreview);
        barcodeButton = view.findViewById(R.id.barcodeButton);
        textView = view.findViewById(R.id.barcodeText);
        etBarcode = view.findViewById(R.id.etBarcode);
    }


    /**
     * The manual button initialises, opens and starts the scanner on demand, and it is only wired
     * for the camera scanner type.
     */
    private void setListeners() {
        if (Settings.Instance.scannerType == 0) {     // Camera
            barcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scanner.init(view);
                    scanner.open();
                    scanner.readStart();
                }
            });
        }
    }


    /**
     * Flags are set only when the activity was started for a result, because getCallingActivity is
     * null otherwise. A missing or unrecognised "ParentActivity" value leaves every flag false.
     */
    private void findParentActivity() {
        if (activity.getCallingActivity() != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                String parentActivityName = intent.getStringExtra("ParentActivity");
                if (parentActivityName != null) {
                    if (parentActivityName.equals("ShoppingCart")) {
                        isStartedFromShoppingCart = true;
                    } else if (parentActivityName.equals("IndividualPersonEditActivity")) {
                        isStartedFromEditContact = true;
                    } else if (parentActivityName.equals("VoucherActivity")) {
                        isStartedFromVoucher = true;
                    } else if (parentActivityName.equals("ShoppingCartLotteryCode")) {
                        isStartedFromShoppingCartLotteryCode = true;
                    } else if (parentActivityName.equals("LegalPersonEditEIDestinationCode")) {
                        isStartedFromLegalPersonEditEIDestinationCode = true;
                    } else if (parentActivityName.equals("ProductDetailsActivity")) {
                        isStartedFromProductDetails = true;
                    }
                }
            }
        }
    }

    private boolean hasPermission() {
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
        return permission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The request code CAMERA_PERMISSION_CODE is matched in onRequestPermissionsResult to resume
     * camera setup.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(activity, permissions, CAMERA_PERMISSION_CODE);
    }


    /**
     * Clears any product image left by an earlier scan and reopens the gate, so scanning works
     * again after returning from a details screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        State.Instance.tempBitmap = null;
        canDecodeBarcode = true;

        if (scanner != null) {
            // A Camera scanner is resumed only with the permission granted. Other scanner types
            // resume unconditionally.
            if (scanner instanceof Camera) {
                if (hasPermission()) {
                    scanner.resume();
                }
            } else {
                scanner.resume();
            }
        }
    }

    @Override
    public void onPause() {
        if (scanner != null) {
            scanner.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (scanner != null) {
            scanner.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_CODE:
                // An empty grantResults array is treated as a denial, as Android delivers one when
                // the request is interrupted.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanner.init(view);
                    scanner.open();
                    checkIfScannerSupportsFlash();
                } else {
                    Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                            " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

                    Util.showSimpleAlert(activity, getString(R.string.GeneralWarning),
                        getString(R.string.GeneralNoCameraPermission), (d, v) -> {});
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Only the first code is acted on. For example, two quick detections of the same label cause a
     * single decode, because the first call sets the gate false.
     */
    public void onBarcodeDetected(String barcode) {
        if (canDecodeBarcode) {
            canDecodeBarcode = false;
            decodeBarcode(barcode);
        }
    }

    /**
     * The voucher, lottery and EI destination modes are checked in that order. Each returns the
     * unparsed barcode under its own extra key and finishes without any server call.
     */
    private void decodeBarcode(final String barcode) {
        if (isStartedFromVoucher) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("VoucherCode", barcode);
            activity.setResult(RESULT_OK, returnIntent);
            activity.finish();
            return;
        }

        if (isStartedFromShoppingCartLotteryCode) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("LotteryCode", barcode);

            activity.setResult(RESULT_OK, returnIntent);
            activity.finish();
            return;
        }

        if (isStartedFromLegalPersonEditEIDestinationCode) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("LegalPersonEditEIDestinationCode", barcode);

            activity.setResult(RESULT_OK, returnIntent);
            activity.finish();
            return;
        }

        // Process barcode
        DecodeBarcodeRequest request = new DecodeBarcodeRequest(barcode);
        // Decoding is asynchronous. On error the gate is reopened so the user can scan again, and
        // the error text is shown.
        State.Instance.decodeBarcode(activity, request, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                handleDecodeBarcodeResponse(response, barcode);
            }


            @Override
            public void onError(String errorMessage) {
                canDecodeBarcode = true;
                Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        });
    }


    /**
     * Validates the decode response before routing it. A null result, an invalid length code, or
     * any ResultCode other than "OK" or "BARCODE_INV" shows a message and reopens the gate.
     */
    private void handleDecodeBarcodeResponse(Object response, String barcode) {
        DecodeBarcodeResult result = (DecodeBarcodeResult)response;
        if (result == null) {
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.DefaultErrorMessage), Toast.LENGTH_SHORT);
            canDecodeBarcode = true;
            return;
        }

        if (result.ResultCode.equals("BARCODE_LEN_INV")) {
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralInvalidBarcodeLength), Toast.LENGTH_SHORT);
            canDecodeBarcode = true;
            return;
        }

        // "BARCODE_INV" is not rejected here and goes on to the type switch just like "OK".
        if (!result.ResultCode.equals("OK") && !result.ResultCode.equals("BARCODE_INV")) {
            canDecodeBarcode = true;
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.DefaultErrorMessage), Toast.LENGTH_SHORT);
            return;
        }

        // WorkOrder and Voucher results are rejected on this screen, and None beeps and reports
        // the code as not found. For Contact, Product, FiscalCode and Receipt the gate stays
        // closed until the matching handler reopens it or onResume runs.
        switch (result.getResultType()) {
            case None:
                playErrorBeep();
                Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralBarcodeNotFound), Toast.LENGTH_SHORT);
                canDecodeBarcode = true;
                break;

            case Contact:
                handleSelectedContact(result.Contact);
                break;

            case Product:
                handleSelectedBarcodeInfo(result.BarcodeInfo);
                break;

            case FiscalCode:
                handleSelectedFiscalCode(barcode, result.DecodedFiscalCode);
                break;

            case Receipt:
                handleSelectedReceipt(result);
                break;

            case WorkOrder:
                Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralInvalidBarcode), Toast.LENGTH_SHORT);
                canDecodeBarcode = true;
                break;

            case Voucher:
                Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralInvalidBarcode), Toast.LENGTH_SHORT);
                canDecodeBarcode = true;
                break;
        }
    }


    /**
     * Plays a 300 ms error tone at volume 100 on the music stream. Any exception from creating the
     * ToneGenerator is only logged, so a failed beep never stops the not-found message.
     */
    private void playErrorBeep() {
        try {
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 300);
        } catch (Exception e) {
            Util.logException(e);
        }
    }


    /**
     * Cart and edit-contact callers get the contact back as a result. Otherwise a legal-person or
     * individual details screen opens according to IsLegalPerson, and the gate stays closed until
     * onResume.
     */
    private void handleSelectedContact(Contact selectedContact) {
        if (isStartedFromShoppingCart || isStartedFromEditContact) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Contact", selectedContact);
            activity.setResult(RESULT_OK, returnIntent);
            activity.finish();

        } else {
            Intent intent;
            if (selectedContact.IsLegalPerson) {
                intent = new Intent(activity, LegalPersonDetailsActivity.class);
            } else {
                intent = new Intent(activity, IndividualPersonDetailsActivity.class);
            }

            intent.putExtra("Contact", selectedContact);
            startActivity(intent);
        }
    }


    /**
     * An edit-contact caller cannot take a product, so the code is rejected and the gate reopened.
     */
    private void handleSelectedBarcodeInfo(final WSBarcodeInfo barcodeInfo) {
        if (isStartedFromEditContact) {
            canDecodeBarcode = true;
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralInvalidBarcode), Toast.LENGTH_SHORT);
            return;
        }

        // The icon is moved into State.Instance.tempBitmap and cleared on barcodeInfo, so the
        // object put into the intent carries no image data.
        State.Instance.tempBitmap = BitmapUtils.getImageIconAsBitmap(barcodeInfo.ImageIcon);
        barcodeInfo.ImageIcon = null;

        if (isStartedFromShoppingCart) {
            // A null DecimalPlaces counts as 0. With 0 the quantity is fixed at 1. With, for
            // example, 3 the user is asked for a quantity with three decimals, and cancelling
            // reopens the gate.
            int decimalPlaces = 0;
            if (barcodeInfo.DecimalPlaces != null)
                decimalPlaces = barcodeInfo.DecimalPlaces;

            if (decimalPlaces == 0) {
                returnBarcodeInfoToShoppingCart(barcodeInfo, 1);
            } else {
                Util.requestQuantityForProduct(activity, decimalPlaces, (quantity) -> {
                    returnBarcodeInfoToShoppingCart(barcodeInfo, quantity);
                }, () -> {
                    canDecodeBarcode = true;
                });
            }
        } else {
            // Outside cart mode, a one-item cart is recalculated to get a priced item. Its first
            // item is returned to a product-details caller or shown in ProductDetailsActivity.
            ShoppingCart cart = new ShoppingCart();
            cart.addItem(barcodeInfo);
            cart.recalculate(activity, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    // A null response or an empty cart does nothing here and leaves the gate
                    // closed until onResume.
                    if (response != null) {
                        ShoppingCart cart = (ShoppingCart) response;
                        if (cart.cartItems != null && cart.cartItems.size() > 0) {
                            // The recalculated item's icon is cleared again before the item is put
                            // into an intent.
                            cart.cartItems.get(0).barcodeInfo.ImageIcon = null;

                            if (isStartedFromProductDetails) {
                                Intent intent = new Intent();
                                intent.putExtra("ShoppingCartItem", cart.cartItems.get(0));

                                activity.setResult(RESULT_OK, intent);
                                activity.finish();
                            } else {
                                Intent intent = new Intent(activity.getApplicationContext(), ProductDetailsActivity.class);
                                intent.putExtra("ShoppingCartItem", cart.cartItems.get(0));
                                startActivity(intent);
                            }
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    canDecodeBarcode = true;
                    Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                }
            });
        }
    }


    /**
     * The quantity is a double so fractional amounts from the quantity prompt pass through
     * unchanged. Products with no decimal places always send 1.
     */
    private void returnBarcodeInfoToShoppingCart(WSBarcodeInfo barcodeInfo, double quantity) {
        Intent intent = new Intent();
        intent.putExtra("WSBarcodeInfo", barcodeInfo);
        intent.putExtra("Quantity", quantity);

        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }


    /**
     * An edit-contact caller receives both the decoded fields and the raw fiscal code. Otherwise
     * the user is asked whether to create a new contact.
     */
    private void handleSelectedFiscalCode(String fiscalCode, DecodedFiscalCode decodedFiscalCode) {
        if (isStartedFromEditContact) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("DecodedFiscalCode", decodedFiscalCode);
            returnIntent.putExtra("FiscalCode", fiscalCode);
            activity.setResult(RESULT_OK, returnIntent);
            activity.finish();

        } else {
            Util.showCustomAlert(activity, getString(R.string.app_name),
                    getString(R.string.ShoppingCartContactNotFound),
                    getString(R.string.GeneralYes),
                    (dialog, which) -> {
                        // Pre-fills an individual contact from the decoded birth city, birth date,
                        // gender and region plus the raw code, then opens it as new without
                        // returning it here.
                        Contact contact = new Contact();
                        contact.BirthCity = decodedFiscalCode.BirthCity;
                        contact.BirthDate = decodedFiscalCode.BirthDate;
                        contact.Gender = decodedFiscalCode.Gender;
                        contact.RegionCode = decodedFiscalCode.Region;
                        contact.FiscalCode = fiscalCode;

                        Intent i = new Intent(activity.getApplicationContext(), IndividualPersonEditActivity.class);
                        i.putExtra("IsNew", true);
                        i.putExtra("Contact", contact);
                        i.putExtra("ShouldReturnContact", false);
                        startActivity(i);
                    },
                    getString(R.string.GeneralNo),
                    (dialog, which) -> {
                        // Declining reopens the gate so another code can be scanned.
                        canDecodeBarcode = true;
                    });
        }
    }


    /**
     * A receipt always opens its details screen, even in cart or edit-contact mode. In those two
     * modes the gate reopens at once; elsewhere it stays closed until onResume.
     */
    private void handleSelectedReceipt(DecodeBarcodeResult result) {
        if (isStartedFromShoppingCart || isStartedFromEditContact) {
            canDecodeBarcode = true;
        }

        Intent intent = new Intent(activity, ReceiptDetailsActivity.class);

        // The result's Contact is passed alongside the receipt.
        intent.putExtra("Receipt", result.Receipt);
        intent.putExtra("Contact", result.Contact);
        startActivity(intent);
    }
}
