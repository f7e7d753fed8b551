/*
 * Lists the inventory container files kept in the app's "Items" folder, lets the user create new
 * ones, and lets the user delete or export selected ones. Each container is a file named
 * title_date_flag_type, where the flag is 0 before export and 1 after it. loadProductContainers
 * rebuilds the adapter from the folder on every resume. A long press or the edit menu item
 * switches to edit mode, where taps toggle checks and the delete and export menu items appear.
 * Export walks a queue of requests one at a time, with lastExportedIndex as the cursor, and
 * renames each successfully sent file from _0_ to _1_.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.bbc.adapters.ProductContainersAdapter;
import com.example.bbc.dataModels.ExportProductContainerRequest;
import com.example.bbc.dataModels.InvProductContainer;
import com.example.bbc.dataModels.InvProductContainerDetail;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.ProductContainerDetailsActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the list view's tap and long-press listener and as the click listener for the add
 * button, so every interaction routes through onItemClick, onItemLongClick and onClick below.
 */
public class ProductContainersFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "ProductContainersFragment";
    View view;
    Activity activity;
    FloatingActionButton fabAddProductContainer;
    ListView lvProductContainers;
    ProductContainersAdapter adapter;

    /**
     * Menu items are null until onCreateOptionsMenu runs, which is why loadProductContainers
     * checks btEdit for null before using it.
     */
    MenuItem btEdit, btDelete, btExport;

    /**
     * True while rows show checkboxes. onItemClick, onItemLongClick and onBackPressed all branch
     * on it, and loadProductContainers reads it to decide whether the edit item may be shown.
     */
    boolean isEditMode = false;

    /**
     * The adapter is built on this list, so the rows come from here.
     */
    List<InvProductContainer> productContainers = new ArrayList<>();
    /**
     * The export queue: filled by exportProductContainers and emptied only by endExportProcess.
     */
    List<ExportProductContainerRequest> exportProductContainerPendingRequests = new ArrayList<>();
    /**
     * Position in the export queue of the request being sent. Success, "continue anyway" and the
     * invalid-barcode alert each advance it, and Retry resends the request at this index.
     */
    int lastExportedIndex = 0;

    /**
     * Creates the "Items" folder here because onCreate runs before onResume, so the folder is in
     * place before loadProductContainers first lists it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(getString(R.string.GeneralProductContainers));
        setHasOptionsMenu(true);
        createDirectoryIfNotExists();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_product_containers, container, false);
        bindControls();
        setAdapters();
        setListeners();

        // On each press, if an EditText has focus and the touch falls outside it, hides the
        // keyboard and drops focus.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    View view = v.findFocus();
                    if( view instanceof EditText) {
                        int[] screenCoords = new int[2];
                        view.getLocationOnScreen( screenCoords );
                        // Converts the raw screen coordinates into the view's parent coordinates,
                        // by removing the view's screen position and adding its left and top, so
                        // they can be compared with getLeft, getRight, getTop and getBottom.
                        float x = event.getRawX() + view.getLeft() - screenCoords[0];
                        float y = event.getRawY() + view.getTop() - screenCoords[1];
                        if (view.getLeft() <= x && x <= view.getRight() && view.getTop() <= y && y <= view.getBottom())  {
                        } else {
                            hideKeyboard( getActivity() );
                            view.clearFocus();
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the normal touch handling still
                // runs.
                return false;
            }
        });
        return view;
    }

    // To hide the Keyboard
    private void hideKeyboard( Activity activity )
    {
        // Hides the keyboard using the window token of whatever view has focus. With no focused
        // view, nothing is hidden.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService( Activity.INPUT_METHOD_SERVICE );
        View currentFocusedView = activity.getCurrentFocus();
        if( currentFocusedView != null )  {
            imm.hideSoftInputFromWindow( currentFocusedView.getWindowToken(), 0 );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product_containers_menu, menu);
        btEdit = menu.findItem(R.id.btEdit);
        btDelete = menu.findItem(R.id.btDelete);
        btExport = menu.findItem(R.id.btExport);
        // A list that is already empty when the menu is built gets no edit item, because there is
        // nothing to select.
        if(adapter != null && adapter.getCount() == 0) {
            btEdit.setVisible(false);
        }
    }

    /**
     * The list is reloaded on every resume, so files created, changed or renamed in the details
     * activity show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadProductContainers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.btEdit) {
            setEditMode(true);
            return true;
        }
        else if(id == R.id.btDelete) {
            checkIfDeleteIsSafe();
            return true;
        }
        else if(id == R.id.btExport) {
            // The export runs only with a network. Without one, an alert is shown and the call
            // falls through to the superclass result.
            if(State.isNetworkAvailable(activity)) {
                exportProductContainers();
                return true;
            } else {
                activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Error", "No internet connection"));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindControls() {
        lvProductContainers = view.findViewById(R.id.lvProductContainers);
        fabAddProductContainer = view.findViewById(R.id.fabAddProductContainer);
    }

    private void setAdapters() {
        //Set adapters for binding
        adapter = new ProductContainersAdapter(activity, productContainers);
        lvProductContainers.setAdapter(adapter);
    }

    private void setListeners() {
        lvProductContainers.setOnItemClickListener(this);
        lvProductContainers.setOnItemLongClickListener(this);
        fabAddProductContainer.setOnClickListener(this);
    }

    /**
     * Switches between selection mode and browse mode. Leaving selection mode clears all checks
     * and hides delete and export, and shows edit only if rows remain.
     */
    private void setEditMode(boolean isOn) {
        adapter.setCheckBoxVisible(isOn);
        adapter.notifyDataSetChanged();
        if(isOn) {
            //Turn panel to edit mode
            fabAddProductContainer.setVisibility(View.GONE);
            // The multiple-choice mode lets several rows be selected at once, while the add button
            // is hidden so no new file is started mid-selection.
            lvProductContainers.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            btEdit.setVisible(false);
        }
        else { //Turn panel to normal mode
            adapter.resetItemsCheck();
            fabAddProductContainer.setVisibility(View.VISIBLE);
            btDelete.setVisible(false);
            btExport.setVisible(false);
            lvProductContainers.setChoiceMode(ListView.CHOICE_MODE_NONE);
            //Show edit button only if adapter is not empty
            if(adapter.getCount() > 0) {
                btEdit.setVisible(true);
            }
        }
        // The flag is updated last, after the menu items and views already match the new mode.
        isEditMode = isOn;
    }

    /**
     * Failure only logs and shows a toast. The fragment keeps running, and loadProductContainers
     * then handles a missing folder through listFiles returning null.
     */
    private void createDirectoryIfNotExists() {
        try {
            //Create a directory with the name "Items" if it does not exists
            File sdCard = activity.getExternalFilesDir(null);
            Util.createDirectoryIfNotExists(sdCard, "Items");
        }
        catch (Exception ex) {
            Log.e(TAG, "createDirectoryIfNotExists: Error :" + ex.getMessage());
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.ProductContainersFragmentCreateDirectoryError) , Toast.LENGTH_SHORT);
        }
    }

    /**
     * Rebuilds the adapter from the files in "Items". Names that fail isValidFilename are skipped
     * with a toast each, and the rest become one InvProductContainer per file.
     */
    private void loadProductContainers() {
        try {
            // Clearing first keeps entries from doubling, because this runs on every resume and
            // after every export.
            adapter.clearProductContainers();
            File directory = new File(activity.getExternalFilesDir(null), "Items");
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    String filename = file.getName();
                    if(!isValidFilename(filename)) { //Verify if the filename is the correct format
                        Util.showToastMessage(activity.getApplicationContext(), getString(R.string.ProductContainersFragmentInvalidFilename, filename) , Toast.LENGTH_SHORT);
                    }
                    else adapter.addProductContainer(new InvProductContainer(filename));
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "loadProductContainers: Error: " + ex.getMessage());
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.ProductContainersFragmentLoadProductContainersError) , Toast.LENGTH_SHORT);
        }
        // btEdit is null until the options menu has been created. Outside edit mode it shows
        // again once the list has items.
        if(adapter.getCount() == 0 && btEdit != null) {
            btEdit.setVisible(false);
        }
        else if(btEdit != null && !isEditMode) {
            btEdit.setVisible(true);
        }
        // The refresh runs even when listing threw, so the view matches the cleared or partly
        // filled adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * When every checked file is already exported, it is deleted with no prompt. Otherwise a
     * Yes/No warning is shown first, and only Yes deletes.
     */
    private void checkIfDeleteIsSafe() {
        if(adapter.areCheckedItemsExported()) {
            deleteProductContainers();
        }
        else {
            Util.showCustomAlert(activity, getString(R.string.GeneralWarning), getString(R.string.ProductContainersFragmentUnsafeDelete),
                    getString(R.string.GeneralYes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteProductContainers();
                        }
                    }, getString(R.string.GeneralNo), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }

    private void deleteProductContainers() {
        // The adapter deletes the checked files from "Items" and reports one success flag, which
        // picks the toast. Edit mode is then left in every case.
        boolean success = adapter.deleteCheckedItems(new File(activity.getExternalFilesDir(null), "Items"));
        if(success) {
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.ProductContainersFragmentDeleteSuccessfully), Toast.LENGTH_SHORT);
        }
        else {
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.ErrorDefaultMessage), Toast.LENGTH_SHORT);
        }
        adapter.notifyDataSetChanged();
        setEditMode(false);
    }

    /**
     * Turns the checked rows into requests, appends them to the queue, and sends the first one.
     * Each later send is started from a callback, so only one request is in flight at a time.
     */
    private void exportProductContainers() {
        List<InvProductContainer> productContainersToExport = adapter.getCheckedItems();
        exportProductContainerPendingRequests.addAll(getExportProductContainers(productContainersToExport));
        ExportProductContainerRequest request = exportProductContainerPendingRequests.get(0);
        exportProductContainer(request);
    }

    /**
     * The listener branches on the result. A non-null list of rejected barcodes marks the file
     * exported; an empty list moves on at once, and a non-empty list is shown to the user first. A
     * null response or an error opens the retry alert.
     */
    private void exportProductContainer(ExportProductContainerRequest request) {
        State.Instance.exportProductContainer(activity, request, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                if(response != null) { //Response holds the barcodes the server rejected
                    List<String> invalidBarcodes = (List<String>) response;
                    // The rename runs even when some barcodes were rejected, so a partly accepted
                    // container still counts as exported, with its rejected details flagged.
                    setProductContainerAsExported(request, invalidBarcodes);
                    if(invalidBarcodes.size() == 0) exportNextProductContainer();
                    else showInvalidBarcodesAlert(invalidBarcodes);
                }
                else { //No response, treat as a failed export
                    showExportAlert(request);
                }
            }

            @Override
            public void onError(String message) {
                showExportAlert(request);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the queue only moves on through OK, which dismisses it
     * and sends the next request.
     */
    private void showInvalidBarcodesAlert(List<String> invalidBarcodes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.ProductContainersFragmentInvalidBarcodes);
        builder.setCancelable(false);
        builder.setItems(invalidBarcodes.toArray(new String[invalidBarcodes.size()]), null);
        builder.setPositiveButton(getString(R.string.GeneralOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exportNextProductContainer();
            }
        });
        builder.show();
    }

    /**
     * Advances the cursor and either finishes or sends the next request. For example, with 3
     * queued requests, a success at index 2 makes the index 3, which equals the size, so the
     * process ends.
     */
    private void exportNextProductContainer() {
        lastExportedIndex++;
        if(lastExportedIndex == exportProductContainerPendingRequests.size()) {
            endExportProcess();
        }
        else {
            exportProductContainer(exportProductContainerPendingRequests.get(lastExportedIndex));
        }
    }

    /**
     * Resetting the cursor and clearing the queue lets the next export start from index 0. The
     * reload then picks up the renamed _1_ files.
     */
    private void endExportProcess() {
        lastExportedIndex = 0;
        exportProductContainerPendingRequests.clear();
        loadProductContainers(); //Refresh the item container files
        setEditMode(false);
    }

    /**
     * Offers three ways out of a failed send. Retry resends the same queued request, "continue
     * anyway" skips to the next one with the same end check as exportNextProductContainer, and
     * Cancel ends the whole export.
     */
    private void showExportAlert(ExportProductContainerRequest request) {
        Util.showCustomAlert(activity, getString(R.string.GeneralError), getString(R.string.ProductContainersFragmentExportError, request.Name, Util.dateToShortDateString(request.CreateTime)),
                getString(R.string.GeneralRetry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is taken from the queue at the cursor rather than from the
                        // parameter, so it is the one that just failed.
                        exportProductContainer(exportProductContainerPendingRequests.get(lastExportedIndex));
                    }
                }, getString(R.string.GeneralContinueAnyway), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lastExportedIndex++;
                        if(lastExportedIndex == exportProductContainerPendingRequests.size()) {
                            endExportProcess();
                        }
                        else {
                            exportProductContainer(exportProductContainerPendingRequests.get(lastExportedIndex));
                        }
                    }
                }, getString(R.string.GeneralCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves all remaining queued requests unsent, but files already
                        // renamed stay marked as exported.
                        endExportProcess();
                    }
                });
    }

    /**
     * Marks a container as exported on disk. It flags each detail whose barcode appears in the
     * rejected list, creates the _1_ file, deletes the _0_ file, and writes the flagged details
     * into the new file.
     */
    private void setProductContainerAsExported(ExportProductContainerRequest request, List<String> invalidBarcodes) {
        try {
            File directory = new File(activity.getExternalFilesDir(null), "Items");
            // Both names are rebuilt from the request fields, so they must format the date the
            // same way the original filename did. Otherwise currentFile will not match the file on
            // disk.
            String currentFilename = request.Name + "_" + Util.dateToShortDateString(request.CreateTime) + "_0_" + request.ProductContainerCode;
            String newFilename = request.Name + "_" + Util.dateToShortDateString(request.CreateTime) + "_1_" + request.ProductContainerCode;
            // Each detail gets IsValid false on its first matching rejected barcode and true
            // otherwise. With an empty rejected list, every detail is valid.
            for(InvProductContainerDetail detail : request.Details) {
                boolean isValid = true;
                for(String invalidBarcode : invalidBarcodes) {
                    if(invalidBarcode.equals(detail.Barcode)) {
                        isValid = false;
                        break;
                    }
                }
                detail.IsValid = isValid;
            }
            File currentFile = new File(directory, currentFilename); //Has the previous file name (not exported)
            File newFile = new File(directory, newFilename); //Exported File
            //Create a file with the "exported" naming and delete the current one (not exported)
            if(newFile.createNewFile() && currentFile.delete()) {
                InvProductContainer.writeDetails(request.Details, newFile);
            }
            else {
                throw new Exception(getString(R.string.ProductContainersFragmentCouldNotUpdateStatus, currentFilename));
            }
        } catch (Exception ex) {
            Util.showToastMessage(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT);
            Log.e(TAG, "setProductContainerAsExported: Error: " + ex.getMessage());
        }
    }

    /**
     * Builds one request per checked container, taking the store and register from Settings and
     * the date, title and type code from the parsed filename. The detail lines are read from the
     * container's file.
     */
    private List<ExportProductContainerRequest> getExportProductContainers(List<InvProductContainer> productContainers) {
        List<ExportProductContainerRequest> exportProductContainers = new ArrayList<>();
        File directory = new File(activity.getExternalFilesDir(null), "Items");
        //Convert the recognized product containers into export product container request models
        for(InvProductContainer productContainer : productContainers) {
            ExportProductContainerRequest request = new ExportProductContainerRequest();
            request.StoreId = Settings.Instance.storeId;
            request.CashRegister = Settings.Instance.cashRegister;
            // The short date string from the filename is turned back into a Date.
            // setProductContainerAsExported formats it again to rebuild the same name.
            request.CreateTime = Util.shortDateStringToDate(productContainer.date);
            request.Name = productContainer.title;
            request.ProductContainerCode = productContainer.productContainerTypeCode;
            try {
                List<InvProductContainerDetail> invProductContainerDetails = InvProductContainer.readDetails(directory, productContainer.getFilename());
                request.Details.addAll(invProductContainerDetails);
            }
            catch (Exception ex) {
                Util.showToastMessage(activity.getApplicationContext(), getString(R.string.ProductContainerDetailsLoadProductContainerDetailsError) , Toast.LENGTH_SHORT);
                Log.e(TAG, "loadProductContainer: Error: " + ex.getMessage());
            }
            // A request is added even when reading its details failed, so the queue keeps one
            // entry per checked row.
            exportProductContainers.add(request);
        }
        return exportProductContainers;
    }

    /**
     * In edit mode a tap toggles the row's checkbox and the adapter's check state, then updates
     * the menu. Delete shows for any selection, while export shows only when the adapter says the
     * checked items are exportable. Outside edit mode the tap opens the details activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(isEditMode) {
            // The row view's tag is read as the adapter's ViewHolder, so the checkbox can be
            // flipped directly without rebinding the list.
            ProductContainersAdapter.ViewHolder holder = (ProductContainersAdapter.ViewHolder) view.getTag();
            boolean isChecked = !holder.cbProductContainer.isChecked();
            holder.cbProductContainer.setChecked(isChecked);
            adapter.setItemChecked(position, isChecked);
            //Either hide "delete" and "export" menu buttons or display one or both of them
            if(adapter.getCheckedItemsCount() == 0) {
                btDelete.setVisible(false);
                btExport.setVisible(false);
            }
            else {
                //Prevent the menu button from being displayed more than once
                if(!btDelete.isVisible()) {
                    btDelete.setVisible(true);
                }
                if(adapter.areCheckedItemsExportable()) {
                    if(!btExport.isVisible()) {
                        btExport.setVisible(true);
                    }
                }
                else if(btExport.isVisible()) {
                    btExport.setVisible(false);
                }
            }
        }
        else {
            //Open detailed input product containers activity
            Intent intent = new Intent(activity, ProductContainerDetailsActivity.class);
            // The container is passed as an extra, so InvProductContainer must be a type putExtra
            // accepts.
            intent.putExtra("InvProductContainer", adapter.getItem(position));
            startActivity(intent);
        }
    }

    /**
     * A long press outside edit mode checks the pressed row, sets the delete and export items, and
     * enters edit mode. Returning true consumes the press, so no tap follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(!isEditMode) {
            adapter.setItemChecked(position, true);
            btDelete.setVisible(true); //"delete" is always possible
            if(adapter.areCheckedItemsExportable()) {
                if(!btExport.isVisible()) {
                    btExport.setVisible(true);
                }
            }
            else if(btExport.isVisible()) {
                btExport.setVisible(false);
            }
            setEditMode(true);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add button is the only view registered with this listener, so this is the one id
        // handled.
        if(id == R.id.fabAddProductContainer) { //Request the name of the txt file to be created
            showFilenameEditTextAlert();
        }
    }

    /**
     * Asks for a title and a container type, and builds a new _0_ filename from them and today's
     * date. If it passes validation and no such file exists, the details activity opens for it,
     * marked as new.
     */
    private void showFilenameEditTextAlert() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_dialog_edit_text, null);
        EditText editText = dialogLayout.findViewById(R.id.editText);
        RadioGroup radioGroup = dialogLayout.findViewById(R.id.radioProductContainerType);
        radioGroup.setVisibility(View.VISIBLE);
        //Gather radio buttons for "Inventory, PAL and DC" container types
        RadioButton radioButtonIB = dialogLayout.findViewById(R.id.radioInventory);
        RadioButton radioButtonPAL = dialogLayout.findViewById(R.id.radioPAL);
        RadioButton radioButtonDC = dialogLayout.findViewById(R.id.radioDC);
        // DC starts selected, so a type is always chosen and the type suffix is never empty.
        radioButtonDC.setChecked(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setView(dialogLayout);
        builder.setTitle(getString(R.string.ProductContainersFragmentEnterFilename));
        builder.setCancelable(false);
        // Both buttons need a listener for the dialog to create them. The OK handler is replaced
        // once the dialog is shown.
        builder.setNegativeButton(getString(R.string.GeneralCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.setPositiveButton(getString(R.string.GeneralOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        // The dialog is built before the focus listener is added, because that listener needs its
        // window to force the keyboard open.
        androidx.appcompat.app.AlertDialog alert = builder.create();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                else {
                    closeKeyboard(v);
                }
            }
        });
        editText.requestFocus();
        // The OK click handler is set on the shown button, so a rejected name keeps the dialog
        // open. Only a valid name dismisses it, by calling dismiss directly.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button buttonOk = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String filename = editText.getText().toString();
                        // Each "/" becomes a single backslash, so the typed title cannot add a
                        // path separator to the file created in "Items".
                        filename = filename.replaceAll("/", "\\\\");

                        String type = "";
                        if (radioButtonDC.isChecked()) {
                            type = "DC";
                        } else if (radioButtonPAL.isChecked()) {
                            type = "PAL";
                        } else if (radioButtonIB.isChecked()) {
                            type = "IB";
                        }

                        // The result has the form title_date_0_type. The 0 marks a container not
                        // yet exported, which setProductContainerAsExported later turns into 1.
                        String fullFilename = filename + "_" + Util.dateToShortDateString(new Date()) + "_0_" + type;
                        if (isValidFilename(fullFilename)) { //Verify if the name of the file is valid
                            // A duplicate name only shows a toast, so an existing container file
                            // is never opened as new.
                            if (!fileAlreadyExists(fullFilename)) { //Verify if there is no other file with that name
                                closeKeyboard(editText);
                                dialog.dismiss();
                                Intent intent = new Intent(activity, ProductContainerDetailsActivity.class); //If no, open the detailed product container activity
                                intent.putExtra("InvProductContainer", new InvProductContainer(fullFilename));
                                intent.putExtra("IsNew", true);
                                startActivity(intent);
                            } else {
                                Util.showToastMessage(activity.getApplicationContext(),
                                        getString(R.string.ProductContainersFragmentFilenameAlreadyExists, filename), Toast.LENGTH_SHORT);
                            }
                        } else {
                            Util.showToastMessage(activity.getApplicationContext(),
                                    getString(R.string.ProductContainersFragmentInvalidFilename, filename), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Accepts names at least 14 characters long matching title_dd-dd-dddd_flag, with or without a
     * trailing _type, where flag is 0 or 1. The shortest match is one title character plus "_", a
     * 10-character date, "_" and the flag: 1+1+10+1+1 = 14.
     */
    private boolean isValidFilename(String filename) { //Regex validation
        return filename.length() >= 14 && (filename.matches("(.+)(_)(\\d{2}-\\d{2}-\\d{4})(_)(0|1)(_)(.+)") ||
                filename.matches("(.+)(_)(\\d{2}-\\d{2}-\\d{4})(_)(0|1)"));
    }

    /**
     * The check runs against the same "Items" folder that loadProductContainers lists.
     */
    private boolean fileAlreadyExists(String filename) {
        File directory = new File(activity.getExternalFilesDir(null), "Items");
        return new File(directory, filename).exists();
    }

    /**
     * Hides the keyboard for the given view's window and clears whichever view holds focus. Any
     * exception becomes a long toast instead of reaching the dialog callbacks.
     */
    private void closeKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            View focusedView = activity.getCurrentFocus();
            if (focusedView != null) focusedView.clearFocus();
        }
        catch (Exception ex) {
            Util.showToastMessage(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Returns true when the press only ended edit mode, and false when nothing was done here.
     */
    public boolean onBackPressed() {
        if(isEditMode) {
            setEditMode(false);
            return true;
        }
        return false;
    }
}
