/*
 * Shows and edits the barcode list of one inventory product container passed in through the
 * intent, and saves or shares it. onCreate reads the container, builds the list adapter, sets up a
 * scanner (only for containers not yet exported), loads saved details from a file under the app's
 * external "Items" folder unless the container is new, and then wires listeners. Barcodes from the
 * scanner or from Enter in the text field go through onBarcodeDetected, optionally server
 * validation, and addBarcode into the adapter. The flags isEditMode, isEdited and
 * isBarcodeValidationEnabled, together with the menu items, drive visibility and back behaviour.
 * The menu items exist only after onCreateOptionsMenu has run.
 */
package com.example.bbc.ipos.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bbc.adapters.ProductContainerDetailsAdapter;
import com.example.bbc.dataModels.InvProductContainer;
import com.example.bbc.dataModels.InvProductContainerDetail;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.Scanner;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.scanners.Camera;
import com.example.bbc.scanners.ScannerFactory;
import com.example.bbc.utility.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity itself is the listener for scanner results, touches on the scan button, list taps
 * and long taps, and the validation switch.
 */
public class ProductContainerDetailsActivity
        extends BaseAppCompatActivity
        implements Scanner.OnBarcodeDetectedListener,
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "ProductContainerDetails";

    /**
     * Stays null for exported containers or when the factory returns none. It is opened in
     * onResume, closed in onPause and destroyed in onDestroy.
     */
    Scanner scanner;
    InvProductContainer productContainer;
    /**
     * Read from the "IsNew" extra. It skips loading from file, and it makes save create the file
     * without deleting an existing one first.
     */
    boolean isNew = false;
    /**
     * True while row checkboxes are shown. Back and home leave this mode before doing anything
     * else.
     */
    boolean isEditMode = false;
    /**
     * Set by any add, delete or quantity change. It keeps Save visible and makes back ask before
     * discarding.
     */
    boolean isEdited = false;
    /**
     * Mirrors the switch and starts true. While true, each barcode needs a network connection and
     * a positive server check before it is added as valid.
     */
    boolean isBarcodeValidationEnabled = true;

    EditText textEditBarcode;
    Switch swEnableBarcodeValidation;
    TextView tvEnableBarcodeValidation;
    ListView lvBarcodes;
    Button btScan;
    ProductContainerDetailsAdapter adapter;

    /**
     * Assigned only in onCreateOptionsMenu, so every method that toggles these items relies on the
     * menu having been created.
     */
    MenuItem btEdit, btSave, btDelete, btShareTo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_container_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Controls must be bound before setAdapters, because it attaches the adapter to
        // lvBarcodes. Both must run before loadProductContainer fills the adapter.
        bindControls();
        setAdapters();

        Intent intent = getIntent();
        // A missing extra yields null, and the title access on the next line would then throw.
        productContainer = (InvProductContainer) intent.getSerializableExtra("InvProductContainer");
        isNew = intent.getBooleanExtra("IsNew", false);

        this.setTitle(productContainer.title);

        textEditBarcode = findViewById(R.id.inputBarcode);

        // For scanner type 2, request the focus to the editable textbox
        if(Settings.Instance.scannerType.intValue() == 2) {
            textEditBarcode.requestFocus();
        }

        // The whole field text is taken as one barcode. Only ACTION_DOWN adds it, so one key press
        // adds it once, and both Enter events are consumed. selectAll lets the next scan overwrite
        // the previous text.
        textEditBarcode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String barcode = textEditBarcode.getText().toString();
                        onBarcodeDetected(barcode);
                        textEditBarcode.selectAll();
                    }
                    return true;
                }
                return false;
            }
        });

        // Must run after productContainer is read, because its status decides whether a scanner is
        // created.
        setLayoutAndScanner();

        // A new container starts with the empty list from setAdapters.
        if (!isNew) {
            loadProductContainer();
        }

        setListeners();
    }


    // Menu and Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // By the time the menu is built, onCreate has already loaded the details, so
        // adapter.getCount reflects the saved rows.
        getMenuInflater().inflate(R.menu.product_container_details_menu, menu);

        btEdit = menu.findItem(R.id.btEdit);
        btSave = menu.findItem(R.id.btSave);
        btDelete = menu.findItem(R.id.btDelete);
        btShareTo = menu.findItem(R.id.btShareTo);

        //Hide the Save button, only when the user will add or edit an item, it will be visible.
        btSave.setVisible(false);

        //Hide the Edit and Share buttons if the list is empty or the container is exported.
        if (adapter.getCount() == 0 ||
                productContainer.status == InvProductContainer.Status.EXPORTED) {
            btEdit.setVisible(false);
            btShareTo.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home first leaves edit mode, so onBackPressed then either asks about unsaved changes
            // or closes the screen.
            if (isEditMode) {
                setEditMode(false);
            }
            this.onBackPressed();
            return true;
        } else if (id == R.id.btSave) {
            save();
            return true;
        } else if (id == R.id.btEdit) {
            setEditMode(true);
            return true;
        } else if (id == R.id.btDelete) {
            // Deleting marks the list edited before edit mode ends, so setEditMode(false) shows
            // Save even when every row was removed.
            adapter.deleteCheckedItems();
            isEdited = true;
            setEditMode(false);
            if(adapter.getCount() == 0){
                btShareTo.setVisible(false);
            }
            return true;
        } else if(id == R.id.btShareTo){
            shareTo();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Binding and Setting Controls
    @Override
    protected void onResume() {
        // The scanner is reopened on every resume because onPause closes it.
        super.onResume();

        if (scanner != null) {
            scanner.open();
        }
    }

    private void bindControls() {
        tvEnableBarcodeValidation = findViewById(R.id.tvEnableBarcodeValidation);
        swEnableBarcodeValidation = findViewById(R.id.swEnableBarcodeValidation);
        lvBarcodes = findViewById(R.id.lvBarcodes);
        btScan = findViewById(R.id.btScan);
    }

    // Adapters
    private void setAdapters() {
        // The adapter starts empty; loadProductContainer replaces its details when an existing
        // container is opened.
        adapter = new ProductContainerDetailsAdapter(this, new ArrayList<InvProductContainerDetail>());
        lvBarcodes.setAdapter(adapter);
    }

    // Layout and Scanner
    private void setLayoutAndScanner() {
        // Only NOT_EXPORTED containers can gain barcodes. Any other status leaves scanner null and
        // hides the validation switch.
        if (productContainer.status == InvProductContainer.Status.NOT_EXPORTED) {
            scanner = ScannerFactory.getScanner(this, this);
            if (scanner != null) {
                scanner.init(findViewById(R.id.clProductContainerDetails));
                // A camera scanner starts idle and scans only while the scan button is held down.
                if (scanner instanceof Camera) {
                    scanner.setIsScanning(false);
                }

                // Show Button Scan only for scanner type 0
                if(Settings.Instance.scannerType.intValue() == 0) {
                    btScan.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Hide the barcode validation switch if the state is Exported
            tvEnableBarcodeValidation.setVisibility(View.GONE);
            swEnableBarcodeValidation.setVisibility(View.GONE);
        }
    }

    // Load Container
    private void loadProductContainer() {
        try {
            // Uses the same folder and file name that save writes to.
            File file = new File(this.getExternalFilesDir(null), "Items");
            adapter.setProductContainerDetails(InvProductContainer.readDetails(file, productContainer.getFilename()));
        } catch (Exception e) {
            Util.showToastMessage(getApplicationContext(), getString(R.string.ProductContainerDetailsLoadProductContainerDetailsError), Toast.LENGTH_SHORT);
            Log.e(TAG, "loadProductContainer: Error: " + e.getMessage());
        }

        adapter.notifyDataSetChanged();
    }

    // Listeners
    private void setListeners() {
        if(Settings.Instance.scannerType.intValue() == 0) {
            btScan.setOnTouchListener(this);
        }
        lvBarcodes.setOnItemClickListener(this);
        lvBarcodes.setOnItemLongClickListener(this);
        swEnableBarcodeValidation.setOnCheckedChangeListener(this);
    }

    // Edit mode
    private void setEditMode(boolean value) {
        adapter.setCheckBoxVisible(value);
        adapter.notifyDataSetChanged();
        if (value) {
            // For scanner type 0, the scan button is disabled and scanning is stopped, so no
            // barcode is added while rows are being selected.
            if(Settings.Instance.scannerType.intValue() == 0) {
                btScan.setEnabled(false);
                scanner.setIsScanning(false);
            }

            lvBarcodes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            // In edit mode only Delete may appear, and onItemClick or onItemLongClick show it once
            // a row is checked.
            btEdit.setVisible(false);
            btSave.setVisible(false);
            btShareTo.setVisible(false);
            swEnableBarcodeValidation.setEnabled(false);
        } else {
            // Clears all checks so the next entry into edit mode starts with nothing selected.
            adapter.resetItemsCheck();
            if(Settings.Instance.scannerType.intValue() == 0) {
                btScan.setEnabled(true);
            }
            btDelete.setVisible(false);
            lvBarcodes.setChoiceMode(ListView.CHOICE_MODE_NONE);
            // Edit and Share return only when rows remain.
            if(adapter.getCount() > 0) {
                btEdit.setVisible(true);
                btShareTo.setVisible(true);
            }
            // Save reappears only when something changed, e.g. after a delete, even of every item.
            if(isEdited){
                btSave.setVisible(true);
            }
            swEnableBarcodeValidation.setEnabled(true);
        }

        // Set last; onBackPressed and onItemClick read it to choose their behaviour.
        isEditMode = value;
    }


    // Scanner Button
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Press and hold: ACTION_DOWN scrolls to the last row and starts scanning, and ACTION_UP
        // stops it. Returning true consumes both events.
        if (view.getId() == R.id.btScan) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lvBarcodes.smoothScrollToPosition(adapter.getCount() - 1);
                scanner.setIsScanning(true);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                scanner.setIsScanning(false);
                return true;
            }
        }

        return false;
    }


    // Scanner listener
    @Override
    public void onBarcodeDetected(String barcode) {
        // With validation on, a missing connection gives an error tone and a toast, and the
        // barcode is dropped. With validation off, it is added at once as not valid.
        if(isBarcodeValidationEnabled){
            if(!State.Instance.isNetworkAvailable(getApplicationContext())){
                playErrorSoundWithDelay();
                Util.showToastMessage(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG);
                return;
            }

            validateBarcode(barcode);
            return;
        }

        addBarcode(barcode, false);
    }

    private void validateBarcode(final String barcode) {
        // The response is cast to Boolean. True adds the barcode as valid, which then fetches its
        // details. False, or a request error, plays the error tone and shows a long toast.
        State.Instance.validateBarcode(this, barcode, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                Boolean isValid = (Boolean) response;
                if (isValid) {
                    addBarcode(barcode, true);
                } else {
                    showAlertValidateBarcodeError(barcode,getString(R.string.GeneralWarning),getString(R.string.GeneralBarcodeNotFound));
                }
            }

            @Override
            public void onError(String errorMessage) {
                showAlertValidateBarcodeError(barcode,getString(R.string.GeneralError),getString(R.string.GeneralValidateBarcodeError, barcode));
            }
        });
    }

    /**
     * Plays the error tone and shows the message as a long toast.
     */
    private void showAlertValidateBarcodeError(final String barcode, String title, String message){
        playErrorSoundWithDelay();
        Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
    }

    private void playErrorSoundWithDelay() {
        // The tone is posted to the main looper 150 ms later so it plays after the toast is
        // queued. Each call creates a new ToneGenerator at volume 100, plays for 300 ms and then
        // releases it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 300);
            handler.postDelayed(toneGenerator::release, 300);
        }, 150);
    }


    /**
     * When isValid is false, the row is filled locally with quantity 1, empty code and name, and
     * price 0.0. When it is true, barcode info is requested, and on success the name becomes
     * subfamily code, a space, then subfamily name; for example code "A1" and name "Shirts" give
     * "A1 Shirts". A null info leaves the fields blank.
     */
    private void addBarcode(final String barcode, final boolean isValid) {
        final InvProductContainerDetail detail = new InvProductContainerDetail(barcode, isValid);

        if (!isValid) {
            detail.Barcode = barcode;
            detail.IsValid = isValid;
            detail.Quantity = 1;
            detail.ProductCode = "";
            detail.Name = "";
            detail.Price = 0.0;

            Util.showToastMessage(getApplicationContext(), "Barcode " + barcode + " added to list!", Toast.LENGTH_SHORT);
            adapter.addItemAtStart(detail);
            adapter.notifyDataSetChanged();

            // A hidden Save marks the first change since opening or saving. That first add sets
            // isEdited and shows Save, Edit and Share, and later adds skip this block.
            if (!btSave.isVisible()) {
                this.isEdited = true;
                btSave.setVisible(true);
                btEdit.setVisible(true);
                btShareTo.setVisible(true);
            }
        } else {
            State.Instance.loadBarcodeInfoByBarcode(this, barcode, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    WSBarcodeInfo barcodeInfo = (WSBarcodeInfo) response;
                    detail.Barcode = barcode;
                    detail.IsValid = isValid;
                    detail.Quantity = 1;
                    if (barcodeInfo != null) {
                        detail.ProductCode = barcodeInfo.Code;
                        detail.Price = barcodeInfo.SalePrice;
                        detail.Name = barcodeInfo.ProductSubfamilyCode + " " + barcodeInfo.ProductSubfamilyName;
                    } else {
                        detail.ProductCode = "";
                        detail.Name = "";
                        detail.Price = 0.0;
                    }

                    adapter.addItemAtStart(detail);
                    adapter.notifyDataSetChanged();
                    Util.showToastMessage(getApplicationContext(), "Barcode " + barcode + " added successfully!", Toast.LENGTH_SHORT);

                    if (!btSave.isVisible()) {
                        isEdited = true;
                        btSave.setVisible(true);
                        btEdit.setVisible(true);
                        btShareTo.setVisible(true);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // Only the constructor's values are set here, and the row goes through addItem
                    // rather than the addItemAtStart used on the other paths.
                    final InvProductContainerDetail detail = new InvProductContainerDetail(barcode, isValid);

                    adapter.addItem(detail);
                    adapter.notifyDataSetChanged();
                    Util.showToastMessage(getApplicationContext(), "Barcode added, but details were not found!", Toast.LENGTH_LONG);

                    if (!btSave.isVisible()) {
                        isEdited = true;
                        btSave.setVisible(true);
                        btEdit.setVisible(true);
                        btShareTo.setVisible(true);
                    }
                }
            });
        }
    }

    // List View
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // In edit mode a tap toggles the row's checkbox and its checked state in the adapter.
        // Delete is visible exactly while at least one row is checked: checking two rows shows it,
        // and unchecking both hides it again.
        if (isEditMode) {
            CheckBox cbBarcode = view.findViewById(R.id.cbBarcode);
            boolean isChecked = !cbBarcode.isChecked();
            cbBarcode.setChecked(isChecked);
            adapter.setItemChecked(position, isChecked);

            if (adapter.getCheckedItemsCount() == 0) {
                if (btDelete.isVisible()) {
                    btDelete.setVisible(false);
                }
            } else {
                if (!btDelete.isVisible()) {
                    btDelete.setVisible(true);
                }
            }
        } else {
            // Outside edit mode a tap asks for a quantity. The chosen value replaces the row's
            // Quantity through intValue and marks the list edited.
            final InvProductContainerDetail detail = adapter.getItem(position);

            Util.requestQuantityForProduct(this,
                    0,
                    1,
                    null,
                    selectedQuantity -> {
                        detail.Quantity = selectedQuantity.intValue();

                        isEdited = true;
                        btSave.setVisible(true);
                        btShareTo.setVisible(true);

                        adapter.notifyDataSetChanged();
                    });
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Exported containers are read-only, so the long tap is consumed and ignored.
        if (productContainer.status == InvProductContainer.Status.EXPORTED) {
            return true;
        }

        // Enters edit mode with the pressed row already checked and Delete shown.
        // setEditMode(true) does not clear checks; only leaving edit mode does.
        if (!isEditMode) {
            adapter.setItemChecked(position, true);
            btDelete.setVisible(true);
            setEditMode(true);
        }

        // Returning true consumes the long tap so no ordinary click follows it.
        return true;
    }


    // Save
    private void save() {
        try {
            // An existing container's file is deleted and then recreated; a failure in either step
            // throws. For a new container, createNewFile returns false if the file already exists,
            // which also throws. On success all rows are written, a toast is shown and the screen
            // closes.
            File pathToFolder = new File(this.getExternalFilesDir(null), "Items");
            File file = new File(pathToFolder, productContainer.getFilename());

            if (!isNew) {
                if (!file.delete()) {
                    throw new Exception("Could not delete the existing productContainer.");
                }
            }

            boolean success = file.createNewFile();
            if (!success) {
                throw new Exception("Could not create new productContainer.");
            }

            InvProductContainer.writeDetails(adapter.getProductContainerDetails(), file);
            Util.showToastMessage(getApplicationContext(), getString(R.string.GeneralSavedSuccessfully), Toast.LENGTH_LONG);
            finish();
        } catch (Exception e) {
            // Any failure is logged, and the user is offered to share the list instead.
            Log.e(TAG, "save: Error: " + e.getMessage(), e);
            showSaveErrorShareDialog();
        }
    }

    private void showSaveErrorShareDialog() {
        // Yes dismisses the dialog and runs shareTo. No only dismisses it, leaving the unsaved
        // list on screen.
        Util.showCustomAlert(this,
                getString(R.string.GeneralError), getString(R.string.SaveErrorMessage),
                getString(R.string.GeneralYes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        shareTo();
                        return;
                    }
                },
                getString(R.string.GeneralNo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
    }

    // Share
    private void shareTo() {
        try {
            // With no rows, a toast is shown and no share intent is sent.
            if (adapter == null || adapter.getCount() == 0) {
                Toast.makeText(this, getString(R.string.ThereIsNoDataToShare), Toast.LENGTH_SHORT).show();
                return;
            }

            String content = buildShareContent();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Subject format is the container label, ":", title, "_", short date, "_0_", type
            // code. For example, title "Box1" and type code "T" give label:Box1_<date>_0_T.
            shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.GeneralContainer) + ":" +
                            productContainer.title + "_" +
                            Util.dateToShortDateString(new Date()) + "_0_" +
                            productContainer.productContainerTypeCode );

            shareIntent.putExtra(Intent.EXTRA_TEXT, content);

            // The chooser lets the user pick the target app. Any exception from building or
            // starting it gives a toast and a log entry.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.GeneralShareTo)));

        } catch (Exception e) {
            Toast.makeText(this,
                    getString(R.string.TheContainerCouldNotBeShared),
                    Toast.LENGTH_SHORT).show();

            Log.e(TAG, getString(R.string.shareToErrorEx) + e.getMessage());
        }
    }

    /**
     * The header repeats the subject text, followed by a blank line. Each row becomes one line of
     * barcode, quantity, product code, name, price and validity as 1 or 0. For example, a
     * not-valid barcode "123" with quantity 2 gives "123,2,,,0.0,0".
     */
    private String buildShareContent() {
        StringBuilder sb = new StringBuilder();

        sb.append(getString(R.string.GeneralContainer)).append(":")
                .append(productContainer.title + "_" +
                    Util.dateToShortDateString(new Date()) + "_0_" +
                    productContainer.productContainerTypeCode).append("\n\n");

        for (int i = 0; i < adapter.getCount(); i++) {
            InvProductContainerDetail item = adapter.getItem(i);

            // Null rows are skipped rather than written.
            if (item == null) continue;

            sb.append(safe(item.Barcode)).append(",")
                    .append(item.Quantity).append(",")
                    .append(safe(item.ProductCode)).append(",")
                    .append(safe(item.Name)).append(",")
                    .append(item.Price).append(",")
                    .append(item.IsValid ? 1 : 0)
                    .append("\n");
        }

        return sb.toString();
    }

    // Back
    @Override
    public void onBackPressed() {
        // Back first leaves edit mode. Otherwise it asks before discarding unsaved changes, or
        // closes the screen if nothing changed.
        if (isEditMode) {
            setEditMode(false);
        } else {
            if (isEdited) {
                checkIfUserWantsToCancel();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void checkIfUserWantsToCancel() {
        // Yes closes without saving; No does nothing and keeps the screen open.
        Util.showCustomAlert(this,
                getString(R.string.GeneralWarning), getString(R.string.ContactEditActivityCancelMessage),
                getString(R.string.GeneralYes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                },
                getString(R.string.GeneralNo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
    }

    // Pause
    @Override
    protected void onPause() {
        // Closed before super.onPause, mirroring the open in onResume.
        if (scanner != null) {
            scanner.close();
        }

        super.onPause();
    }


    // Destroy
    @Override
    protected void onDestroy() {
        // Releases the scanner when the activity ends; it is not reopened afterwards.
        if (scanner != null) {
            scanner.destroy();
        }

        super.onDestroy();
    }


    // Switch Barcode Validation
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Read on each detected barcode, so toggling affects only later scans. The switch is
        // disabled during edit mode.
        isBarcodeValidationEnabled = isChecked;
    }


    // Helpers
    private String safe(String value) {
        // Maps null to an empty field, because StringBuilder.append on a null String would write
        // "null" into the shared text.
        return value == null ? "" : value;
    }
}
