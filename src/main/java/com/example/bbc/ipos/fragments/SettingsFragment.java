/*
 * Presents the point-of-sale settings screen. It reads stored preferences into form controls,
 * shows or hides groups of rows as switches and radio buttons change, lets the user test each
 * configured connection, and writes everything back to the default SharedPreferences when Save is
 * pressed. onCreateView fixes the start-up order: bind views, attach spinner adapters, load saved
 * values, and only then attach listeners. The store, register, tenant and logistic fields stay
 * locked until a password dialog unlocks them. Connection tests, device discovery, file picking
 * and the default dining table choice all run asynchronously and report back through callbacks,
 * activity results or the MoveItemsFragment listener, and after a save Settings reloads from the
 * same preferences.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.InputType;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.dataModels.PrinterData;
import com.example.bbc.dataModels.PrinterInfo;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.OperationListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.DeviceDiscoverActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.modules.TransactionHandler;
import com.example.bbc.printers.EpsonNonFiscalPrinter;
import com.example.bbc.printers.ZebraLabelPrinter;
import com.example.bbc.utility.CashmaticTerminal;
import com.example.bbc.utility.ThreadHelper;
import com.example.bbc.utility.Util;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.util.ArrayList;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The fragment is its own listener for spinners, checkable controls, touches, clicks and the
 * default-table picker, so each callback method below dispatches on the view's ID. Most fields are
 * view references filled by bindControls, and they are only usable between onCreateView and
 * onDestroyView.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, View.OnClickListener, MoveItemsFragment.OnDefaultTableSelectedListener {

    /**
     * Request codes for DeviceDiscoverActivity; onActivityResult uses them to tell a receipt
     * printer result from a label printer result.
     */
    static final int DISCOVER_PRINTER = 1;
    static final int DISCOVER_LABEL_PRINTER = 2;
    /**
     * Request code for the video picker. It has the same value as DISCOVER_PRINTER, so a picker
     * result also passes the printer check in onActivityResult, where it is acted on only if the
     * intent carries a PrinterInfo extra.
     */
    private static final int REQUEST_CODE_FILE = 1;

    /**
     * Default SharedPreferences of the application, obtained in onCreate; loadDataInControls reads
     * it and saveSettings writes it under the same keys.
     */
    SharedPreferences sharedPreferences;

    EditText etDataSource, etStoreId, etCashRegister, etTenantId, etLabelPrinterAddress, etPrinterAddress, etTerminalIp, etTerminalId, etLabelPrinterPort,
    etCashmaticIP, etCashmaticUsername, etCashmaticPassword;
    Button btEditDataSource, btTestDataSource;
    Switch swLogisticMode;
    /**
     * Text that the password dialog compares against exactly, with nothing trimmed from what the
     * user typed.
     */
    public static final String DATA_SOURCE_EDIT_PASSWORD = "7879";
    /**
     * isDataSourceEditEnabled records whether the password dialog has unlocked editing during this
     * visit. isUserLoggedIn comes from the fragment arguments and decides three things: whether
     * the data source field can be unlocked, whether the job-description row shows, and what
     * happens after saving.
     */
    boolean isDataSourceEditEnabled = false, isUserLoggedIn = true;
    View view;

    TableRow trPrinterAddress, trPrintTicket, trPrinterType, trPrinterSeries, trPrinterFont, trPrinterButtons, trFiscalDocument, trFiscalDocumentType;
    TableRow trFileExplorer;
    TextView tvFilePath;
    TextView tvFileName;
    TableRow trFileExplorerbtn;

    TextView tvDataSource, tvAdvanced, tvStoreId, tvCashRegister, tvPrinter, tvPrinterAddress, tvFont, tvPrinterType, tvPrinterSeries, tvFiscalDocument,
            tvFiscalDocumentType, tvPaymentTerminal, tvTerminalIp, tvTerminalId, tvScanner, tvScannerType, tvTenantId, tvVersion, tvRequestJobDescription;
    Button btSearchPrinter, btTestPrinter, btTestTerminal, btTestCashmatic;

    SwitchCompat swPrintTicket, swEnablePaymentTerminal, swEnablePrinter, swEnableLabelPrinter, swRequestJobDescription,
            swEnableCashmatic, swCashmaticEnableHTTPS, swEnableSecondaryDisplay;
    TableRow trEnablePaymentTerminal, trEnablePrinter, trLabelPrinterAddress, trLabelPrinterPort, trTestTerminal, trTerminalIp, trTerminalId,
            trTestLabelPrinter, trScannerType, trScanner, trRequestJobDescription, trEnablePrinterLineText, trTerminalWS;
    TableRow trLabelCashmaticIP, trLabelCashmaticPassword, trLabelCashmaticUsername;
    TextView tvLabelPrinterAddress, tvLabelPrinterPort, tvPrinterLineText;

    Spinner spPrinterSeries, spPrinterFont;
    RadioButton rbFiscal, rbNonFiscal, rbCameraScanner, rbExternalScanner, rbInternalScanner, rbFiscalDocumentReceipt, rbFiscalDocumentInvoice;
    TableRow trDefaultTable, trDefaultTableName;
    TextView tvDefaultTable;
    Button btTestLabelPrinter, btSearchLabelPrinter , btDefaultTable, btRemoveDefaultTable;
    SwitchCompat swEnablePrinterLineText;

    /**
     * Content URI of the last video chosen in the picker; only its string form and its display
     * name reach the saved settings.
     */
    Uri videoUri;

    TableRow trCashmaticEnableHTTPS;
    TableRow trCashmaticTest;
    Button btChooseFile, btRemove;

    /**
     * Host activity cached in onCreate and used as the Context for dialogs, toasts, background
     * threads and preferences.
     */
    Activity activity;
    /**
     * The font adapter is backed by the fonts list, so the font spinner changes only when that
     * list is refilled and the adapter is notified.
     */
    ArrayAdapter<String> printerSeriesAdapter, printerFontAdapter;
    List<String> fonts = new ArrayList<>();
    /**
     * Selected spinner positions, kept in step by onItemSelected; saveSettings reads the spinners
     * themselves rather than these fields.
     */
    int printerSeries, printerFont;
    /**
     * Last progress dialog opened by showProgressDialog; hideProgressDialog dismisses only this
     * one.
     */
    CustomProgressDialog progressDialog;

    /**
     * Reads the IsUserLoggedIn argument, keeping true when no arguments were passed. Preferences
     * are obtained here, before any view exists, because loadDataInControls in onCreateView needs
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.GeneralSettings);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if(bundle != null) {
            isUserLoggedIn = bundle.getBoolean("IsUserLoggedIn", true);
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    /**
     * The order matters. bindControls fills the view fields, and setAdapters must give the font
     * spinner its adapter before loadDataInControls calls fillFonts. Listeners are attached last,
     * so loading saved values does not also run the change handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        bindControls();
        setAdapters();
        loadDataInControls();
        setListeners();

        return view;
    }

    /**
     * Adds the save action from the save menu and makes sure it is enabled.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_button_menu, menu);
        menu.findItem(R.id.btSave).setEnabled(true);
    }

    /**
     * Save first hides the keyboard and clears focus from the focused view, using swEnablePrinter
     * only as a source of the window token, and then validates and stores the form.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.btSave) {
            closeKeyboard(swEnablePrinter);
            saveSettings();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Lock the data source fields again whenever the screen is paused; the password is then
        // asked for again.
        setDataSourceEditPermission(false);
        isDataSourceEditEnabled = false;
        super.onPause();
    }

    /**
     * Looks up every control in the inflated layout. All later methods assume these fields are
     * set, so this must run before anything else touches the views.
     */
    private void bindControls() {
        trPrinterAddress = view.findViewById(R.id.trPrinterAddress);
        trPrinterType = view.findViewById(R.id.trPrinterType);
        trPrintTicket = view.findViewById(R.id.trPrintTicket);
        trPrinterSeries = view.findViewById(R.id.trPrinterSeries);
        trPrinterFont = view.findViewById(R.id.trPrinterFont);
        trPrinterButtons = view.findViewById(R.id.trPrinterButtons);
        trScanner = view.findViewById(R.id.trScanner);
        trScannerType = view.findViewById(R.id.trScannerType);
        tvDataSource = view.findViewById(R.id.tvDataSource);
        tvStoreId = view.findViewById(R.id.tvStoreId);
        tvCashRegister = view.findViewById(R.id.tvCashRegister);
        tvTenantId = view.findViewById(R.id.tvTenantId);
        swLogisticMode = view.findViewById(R.id.logisticSwitch);
        tvAdvanced = view.findViewById(R.id.tvAdvanced);
        tvPrinter = view.findViewById(R.id.tvPrinter);
        tvPrinterAddress = view.findViewById(R.id.tvPrinterAddress);
        tvPrinterType = view.findViewById(R.id.tvPrinterType);
        tvPrinterSeries = view.findViewById(R.id.tvPrinterSeries);
        tvFont = view.findViewById(R.id.tvFont);
        tvFiscalDocument = view.findViewById(R.id.tvFiscalDocument);
        tvFiscalDocumentType = view.findViewById(R.id.tvFiscalDocumentType);
        tvPaymentTerminal = view.findViewById(R.id.tvPaymentTerminal);
        tvTerminalIp = view.findViewById(R.id.tvTerminalIp);
        tvTerminalId = view.findViewById(R.id.tvTerminalId);
        etDataSource = view.findViewById(R.id.etDataSource);
        etStoreId = view.findViewById(R.id.etStoreId);
        etCashRegister = view.findViewById(R.id.etCashRegister);
        etTenantId = view.findViewById(R.id.etTenantId);
        etPrinterAddress = view.findViewById(R.id.etPrinterAddress);
        etTerminalIp = view.findViewById(R.id.etTerminalIp);
        etTerminalId = view.findViewById(R.id.etTerminalId);
        etCashmaticIP = view.findViewById(R.id.etCashmaticIPAddress);
        etCashmaticUsername = view.findViewById(R.id.etCashmaticUsername);
        etCashmaticPassword = view.findViewById(R.id.etCashmaticPassword);
        rbFiscal = view.findViewById(R.id.rbFiscal);
        rbNonFiscal = view.findViewById(R.id.rbNonFiscal);
        spPrinterSeries = view.findViewById(R.id.spPrinterSeries);
        spPrinterFont = view.findViewById(R.id.spPrinterFont);
        swEnablePrinter = view.findViewById(R.id.swEnablePrinter);
        swPrintTicket =  view.findViewById(R.id.swPrintTicket);
        swEnableCashmatic =  view.findViewById(R.id.swEnableCashmatic);
        swCashmaticEnableHTTPS =  view.findViewById(R.id.swCashmaticEnableHTTPS);

        btEditDataSource = view.findViewById(R.id.btEditDataSource);
        btTestDataSource = view.findViewById(R.id.btTestDataSource);
        btSearchPrinter = view.findViewById(R.id.btSearchPrinter);
        btTestPrinter = view.findViewById(R.id.btTestPrinter);
        btTestTerminal = view.findViewById(R.id.btTestTerminal);
        btTestCashmatic = view.findViewById(R.id.btTestCashmatic);
        rbFiscalDocumentReceipt = view.findViewById(R.id.rbFiscalDocumentReceipt);
        rbFiscalDocumentInvoice = view.findViewById(R.id.rbFiscalDocumentInvoice);
        rbCameraScanner = view.findViewById(R.id.rbCameraScanner);
        rbInternalScanner = view.findViewById(R.id.rbReaderScanner);
        rbExternalScanner = view.findViewById(R.id.rbExternal);

        tvScanner = view.findViewById(R.id.tvScanner);
        tvScannerType = view.findViewById(R.id.tvScannerType);
        tvVersion = view.findViewById(R.id.tvVersion);

        swRequestJobDescription = view.findViewById(R.id.swRequestJobDescription);

        swEnablePaymentTerminal = view.findViewById(R.id.swEnablePaymentTerminal);
        swEnableLabelPrinter = view.findViewById(R.id.swEnableLabelPrinter);
        trLabelPrinterAddress = view.findViewById(R.id.trLabelPrinterAddress);
        trLabelPrinterPort = view.findViewById(R.id.trLabelPrinterPort);
        trTestTerminal = view.findViewById(R.id.trTestTerminal);
        trTestLabelPrinter = view.findViewById(R.id.trTestLabelPrinter);
        trTerminalIp = view.findViewById(R.id.trTerminalIp);
        trTerminalId = view.findViewById(R.id.trTerminalId);
        trRequestJobDescription = view.findViewById(R.id.trRequestJobDescription);

        tvLabelPrinterAddress = view.findViewById(R.id.tvLabelPrinterAddress);
        tvLabelPrinterPort = view.findViewById(R.id.tvLabelPrinterPort);
        tvRequestJobDescription = view.findViewById(R.id.tvRequestJobDescription);

        etLabelPrinterAddress = view.findViewById(R.id.etLabelPrinterAddress);
        etLabelPrinterPort = view.findViewById(R.id.etLabelPrinterPort);

        btTestLabelPrinter = view.findViewById(R.id.btTestLabelPrinter);
        btSearchLabelPrinter = view.findViewById(R.id.btSearchLabelPrinter);

        trEnablePrinter = view.findViewById(R.id.trEnablePrinter);

        trFiscalDocument = view.findViewById(R.id.trFiscalDocument);
        trFiscalDocumentType = view.findViewById(R.id.trFiscalDocumentType);
        trEnablePaymentTerminal = view.findViewById(R.id.trEnablePaymentTerminal);

        trLabelCashmaticIP = view.findViewById(R.id.trLabelCashmaticIP);
        trLabelCashmaticPassword = view.findViewById(R.id.trLabelCashmaticPassword);
        trLabelCashmaticUsername = view.findViewById(R.id.trLabelCashmaticUsername);
        trCashmaticEnableHTTPS = view.findViewById(R.id.trCashmaticEnableHTTPS);
        trCashmaticTest = view.findViewById(R.id.trCashmaticTest);
        trEnablePrinterLineText = view.findViewById(R.id.trEnablePrinterLineText);
        tvPrinterLineText = view.findViewById(R.id.tvPrinterLineText);
        swEnablePrinterLineText = view.findViewById(R.id.swEnablePrinterLineText);

        swEnableSecondaryDisplay = view.findViewById(R.id.swEnableSecondaryDisplay);
        btChooseFile = view.findViewById(R.id.btChooseFile);
        tvFilePath = view.findViewById(R.id.tvFilePath);
        trFileExplorer = view.findViewById(R.id.trFileExplorer);
        tvFileName = view.findViewById(R.id.tvFileName);
        trFileExplorerbtn = view.findViewById(R.id.trFileExplorerbtn);

        btRemove = view.findViewById(R.id.btRemove);
        trDefaultTable = view.findViewById(R.id.trDefaultTable);
        tvDefaultTable = view.findViewById(R.id.tvDefaultTable);
        trDefaultTableName = view.findViewById(R.id.trDefaultTableName);
        btDefaultTable = view.findViewById(R.id.btDefaultTable);
        btRemoveDefaultTable = view.findViewById(R.id.btRemoveDefaultTable);

    }

    /**
     * Series entries come straight from PrinterData.series, so a spinner position is an index into
     * that array and also into PrinterData.fonts. The font adapter starts with the empty fonts
     * list until fillFonts fills it.
     */
    private void setAdapters() {
        printerSeriesAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, PrinterData.series);
        printerSeriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrinterSeries.setAdapter(printerSeriesAdapter);

        printerFontAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, fonts);
        printerFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrinterFont.setAdapter(printerFontAdapter);

    }

    /**
     * Copies each stored preference into its control and sets row visibility by calling the same
     * helpers the change listeners use. Defaults apply when a key is missing: store ID and cash
     * register start at 1, and the receipt printer starts enabled.
     */
    private void loadDataInControls() {
        etDataSource.setText(sharedPreferences.getString("dataSource_preference", "portal.example/dev"));
        etStoreId.setText(String.valueOf(sharedPreferences.getInt("storeId_preference", 1)));
        etTenantId.setText(sharedPreferences.getString("", ""));
        etCashRegister.setText(String.valueOf(sharedPreferences.getInt("cashRegister_preference", 1)));
        swLogisticMode.setChecked(sharedPreferences.getBoolean("logisticMode_preference", false));
        etTerminalIp.setText(sharedPreferences.getString("terminalIp_preference", ""));
        etTerminalId.setText(sharedPreferences.getString("terminalId_preference", ""));
        etPrinterAddress.setText(sharedPreferences.getString("printerAddress_preference", ""));
        String videoName = sharedPreferences.getString("adsVideoName_preference", "");
        tvFileName.setText(videoName);
        String defaultDiningTable = sharedPreferences.getString("defaultDiningTable_preference", "");
        btDefaultTable.setText(defaultDiningTable);

        // 0 means fiscal and 1 means non-fiscal, matching what saveSettings writes. Any other
        // stored number checks neither radio button and leaves the series and font rows as the
        // layout has them.
        int printerType = sharedPreferences.getInt("printerType_preference", 0);
        if (printerType == 0) {
            setNonFiscalPrinterSettingsVisibility(GONE);
            rbFiscal.setChecked(true);
        } else if (printerType == 1) {
            setNonFiscalPrinterSettingsVisibility(VISIBLE);
            rbNonFiscal.setChecked(true);
        }

        // This runs after the printer type is set, so setPrinterSettingsVisibility can read
        // rbNonFiscal when deciding on the series and font rows. When the printer is disabled, it
        // also clears the fiscal values held in State.
        boolean isEnablePrinterChecked = sharedPreferences.getBoolean("enablePrinter_preference", true);
        swEnablePrinter.setChecked(isEnablePrinterChecked);
        if (isEnablePrinterChecked) {
            setPrinterSettingsVisibility(VISIBLE);
        } else {
            setPrinterSettingsVisibility(GONE);
        }

        boolean isCheckedSwEnablePrinterLineText = sharedPreferences.getBoolean("enablePrinterLineText_preference", false);
        swEnablePrinterLineText.setChecked(isCheckedSwEnablePrinterLineText);
        if (isCheckedSwEnablePrinterLineText) {
            swEnablePrinterLineText.setChecked(true);
        } else {
            swEnablePrinterLineText.setChecked(false);
        }
        // The ticket mode is stored as text. "0" unchecks the switch and "2" checks it; any other
        // value leaves the switch as the layout set it.
        String printTicketMode = sharedPreferences.getString("printTicketMode_preference", "0");
        if (printTicketMode.equals("0")) {
            swPrintTicket.setChecked(false);
        } else if (printTicketMode.equals("2")) {
            swPrintTicket.setChecked(true);
        }
        boolean cashmaticEnabled = sharedPreferences.getBoolean("cashmaticOptionsEnabled_preference", false);
        swEnableCashmatic.setChecked(cashmaticEnabled);
        if(cashmaticEnabled) {
            setCashmaticSettingsVisibility(VISIBLE);
        } else {
            setCashmaticSettingsVisibility(GONE);
        }
        boolean cashmaticUseHttps = sharedPreferences.getBoolean("cashmaticUseHTTPS_preference", false);
        swCashmaticEnableHTTPS.setChecked(cashmaticUseHttps);

        // The video file rows are shown only while the secondary display is enabled, but the
        // stored path and name are loaded either way.
        boolean secondaryScreen = sharedPreferences.getBoolean("secondaryScreen_preference", false);
        swEnableSecondaryDisplay.setChecked(secondaryScreen);
        if(secondaryScreen) {
            trFileExplorer.setVisibility(VISIBLE);
            trFileExplorerbtn.setVisibility(VISIBLE);
        } else {
            trFileExplorer.setVisibility(GONE);
            trFileExplorerbtn.setVisibility(GONE);
        }
        String secondaryScreenPath = sharedPreferences.getString("adsVideoPath_preference", "");
        tvFilePath.setText(secondaryScreenPath);

        // Fonts must be refilled for the stored series before the stored font position is
        // selected; otherwise the font spinner would still hold the previous list. For example, a
        // series with three fonts gives the entries 1, 2 and 3, and a stored font of 2 selects the
        // third entry.
        printerSeries = sharedPreferences.getInt("printerSeries_preference", 0);
        spPrinterSeries.setSelection(printerSeries, false);
        fillFonts(printerSeries);
        printerFont = sharedPreferences.getInt("printerFont_preference", 0);
        spPrinterFont.setSelection(printerFont, false);

        // 0 selects the receipt and every other value selects the invoice, mirroring the 0 or 1
        // that saveSettings writes.
        int fiscalDocumentType = sharedPreferences.getInt("fiscalDocumentType_preference", 0);
        if (fiscalDocumentType == 0) {
            rbFiscalDocumentReceipt.setChecked(true);
        } else {
            rbFiscalDocumentInvoice.setChecked(true);
        }

        // The internal scanner option is shown only on devices that State reports as Zebra or PAX.
        // A stored type of 1 still checks that button on other devices, even though it is hidden.
        if(State.Instance.isZebraDevice || State.Instance.isPAXDevice) {
            rbInternalScanner.setVisibility(VISIBLE);
        } else {
            rbInternalScanner.setVisibility(GONE);
        }
        // 0 is camera, 1 is internal and 2 is external, the same codes saveSettings writes; any
        // other value leaves all three unchecked.
        int scannerType = sharedPreferences.getInt("scannerType_preference", 0);
        if (scannerType == 0) {
            rbCameraScanner.setChecked(true);
        } else if (scannerType == 1) {
            rbInternalScanner.setChecked(true);
        } else if (scannerType == 2) {
            rbExternalScanner.setChecked(true);
        }

        boolean requestJobDescription = sharedPreferences.getBoolean("requestJobDesc_preference", false);
        swRequestJobDescription.setChecked(requestJobDescription);

        // The job description option is offered only when the screen is opened without a logged-in
        // user.
        if (isUserLoggedIn) {
            trRequestJobDescription.setVisibility(GONE);
        } else {
            trRequestJobDescription.setVisibility(VISIBLE);
        }

        // setPaymentTerminalSettingsVisibility also clears and disables the terminal fields on a
        // PAX device. On such devices the IP and ID loaded just above are therefore emptied again
        // here, whether the switch is on or off.
        boolean isEnablePaymentTerminalChecked = sharedPreferences.getBoolean("enablePaymentTerminal_preference", false);
        swEnablePaymentTerminal.setChecked(isEnablePaymentTerminalChecked);
        if (isEnablePaymentTerminalChecked) {
            setPaymentTerminalSettingsVisibility(VISIBLE);
        } else {
            setPaymentTerminalSettingsVisibility(GONE);
        }

        // The label printer rows follow the stored switch value, while the address and port below
        // are loaded whether or not those rows are visible.
        boolean isEnableLabelPrinterChecked = sharedPreferences.getBoolean("enableLablePrinter_preference", false);
        swEnableLabelPrinter.setChecked(isEnableLabelPrinterChecked);
        if (isEnableLabelPrinterChecked) {
            setLabelPrinterSettingsVisibility(VISIBLE);
        } else {
            setLabelPrinterSettingsVisibility(GONE);
        }

        etLabelPrinterAddress.setText(sharedPreferences.getString("labelPrinterAddress_preference", ""));
        etLabelPrinterPort.setText(sharedPreferences.getString("labelPrinterPort_preference", ""));

        etCashmaticIP.setText(sharedPreferences.getString("cashmaticIPAddress_preference", ""));
        etCashmaticUsername.setText(sharedPreferences.getString("cashmaticUsername_preference", ""));
        etCashmaticPassword.setText(sharedPreferences.getString("cashmaticPassword_preference", ""));

        tvVersion.setText("Ver. 4.2607.0.0-iposrestaurant");

        // In the label app, these overrides run last, so the receipt printer, payment terminal,
        // job description and line text rows end up hidden regardless of the stored switches
        // applied above.
        if (Settings.Instance.isLabelApp) {
            trEnablePrinter.setVisibility(GONE);
            trPrinterAddress.setVisibility(GONE);
            trPrinterType.setVisibility(GONE);
            trPrintTicket.setVisibility(GONE);
            trPrinterSeries.setVisibility(GONE);
            trPrinterFont.setVisibility(GONE);
            trPrinterButtons.setVisibility(GONE);
            trFiscalDocument.setVisibility(GONE);
            trFiscalDocumentType.setVisibility(GONE);
            trEnablePaymentTerminal.setVisibility(GONE);
            trTerminalIp.setVisibility(GONE);
            trTerminalId.setVisibility(GONE);
            trTestTerminal.setVisibility(GONE);
            trRequestJobDescription.setVisibility(GONE);
            trEnablePrinterLineText.setVisibility(GONE);
        }

        // The logistic switch is hidden only when a module list exists and lacks mobileLogistics;
        // with no list loaded, it stays visible.
        if (Settings.Instance.availableModules != null){
            if (!Settings.Instance.availableModules.contains("mobileLogistics")) {
                swLogisticMode.setVisibility(GONE);
            }
        }
    }

    /**
     * Replaces the font entries with the labels 1 to n, where n is the number of fonts PrinterData
     * lists for the given series index. It then notifies the adapter so the spinner redraws; for
     * example, a series with four fonts yields 1, 2, 3 and 4.
     */
    private void fillFonts(int printerSeriesIndex) {
        fonts.clear();
        for (int i = 0; i < PrinterData.fonts[printerSeriesIndex].length; i++) {
            fonts.add(String.valueOf(i + 1));
        }
        printerFontAdapter.notifyDataSetChanged();
    }

    /**
     * Touch listeners only close the keyboard, and checked-change listeners drive row visibility.
     * Click listeners route through onClick, except the four buttons that are given lambdas at the
     * end.
     */
    private void setListeners() {
        spPrinterSeries.setOnItemSelectedListener(this);
        spPrinterFont.setOnItemSelectedListener(this);

        rbFiscal.setOnCheckedChangeListener(this);
        rbNonFiscal.setOnCheckedChangeListener(this);
        swEnablePrinter.setOnCheckedChangeListener(this);
        // This switch has no visibility effect, so it is registered only for clicks; onClick then
        // just closes the keyboard, because SwitchCompat is a Button.
        swEnablePrinterLineText.setOnClickListener(this);
        swPrintTicket.setOnCheckedChangeListener(this);
        swEnableCashmatic.setOnCheckedChangeListener(this);
        swCashmaticEnableHTTPS.setOnCheckedChangeListener(this);

        rbFiscal.setOnTouchListener(this);
        rbNonFiscal.setOnTouchListener(this);
        swEnablePrinter.setOnTouchListener(this);
        swEnablePrinterLineText.setOnTouchListener(this);
        swPrintTicket.setOnTouchListener(this);
        spPrinterFont.setOnTouchListener(this);
        spPrinterSeries.setOnTouchListener(this);

        btEditDataSource.setOnClickListener(this);
        btTestDataSource.setOnClickListener(this);
        btSearchPrinter.setOnClickListener(this);
        btTestPrinter.setOnClickListener(this);
        btTestTerminal.setOnClickListener(this);
        btTestCashmatic.setOnClickListener(this);

        // The document type buttons get both kinds of listener. onCheckedChanged has no branch for
        // them and onClick only closes the keyboard, so their choice matters only when
        // saveSettings reads it.
        rbFiscalDocumentReceipt.setOnCheckedChangeListener(this);
        rbFiscalDocumentInvoice.setOnCheckedChangeListener(this);

        rbFiscalDocumentReceipt.setOnClickListener(this);
        rbFiscalDocumentInvoice.setOnClickListener(this);

        rbCameraScanner.setOnTouchListener(this);
        rbInternalScanner.setOnTouchListener(this);

        tvDataSource.setOnTouchListener(this);
        tvStoreId.setOnTouchListener(this);
        tvCashRegister.setOnTouchListener(this);
        swLogisticMode.setOnTouchListener(this);
        tvAdvanced.setOnTouchListener(this);
        tvPrinter.setOnTouchListener(this);
        tvPrinterAddress.setOnTouchListener(this);
        tvPrinterType.setOnTouchListener(this);
        tvPrinterSeries.setOnTouchListener(this);
        tvFont.setOnTouchListener(this);
        tvFiscalDocument.setOnTouchListener(this);
        tvFiscalDocumentType.setOnTouchListener(this);
        tvPaymentTerminal.setOnTouchListener(this);
        tvTerminalIp.setOnTouchListener(this);
        tvTerminalId.setOnTouchListener(this);
        tvScanner.setOnTouchListener(this);
        tvScannerType.setOnTouchListener(this);
        rbExternalScanner.setOnTouchListener(this);
        tvRequestJobDescription.setOnTouchListener(this);

        swEnablePaymentTerminal.setOnCheckedChangeListener(this);
        swEnableLabelPrinter.setOnCheckedChangeListener(this);
        swEnablePaymentTerminal.setOnTouchListener(this);
        swEnableLabelPrinter.setOnTouchListener(this);

        swEnableCashmatic.setOnTouchListener(this);
        swCashmaticEnableHTTPS.setOnTouchListener(this);

        tvLabelPrinterAddress.setOnTouchListener(this);
        tvLabelPrinterPort.setOnTouchListener(this);
        btTestLabelPrinter.setOnClickListener(this);
        btSearchLabelPrinter.setOnClickListener(this);

        // Set click listener for the button to open file picker

        btChooseFile.setOnClickListener(view -> {
            openFilePicker();
        });

        swEnableSecondaryDisplay.setOnTouchListener(this);
        swEnableSecondaryDisplay.setOnCheckedChangeListener(this);

        btRemove.setOnClickListener(view -> {
            removeSelectedFile();
        });

        btDefaultTable.setOnClickListener(view -> {
            showMoveItemsPopup();
        });

        btRemoveDefaultTable.setOnClickListener(view -> {
            removeSelectedDiningTable();
        });
    }

    /**
     * Starts a chain of requests: dining table locations, then all tables, then the picker dialog,
     * which opens only after both loads succeed. The store comes from the store loaded in State
     * when there is one, otherwise from Settings.
     */
    private void showMoveItemsPopup() {

        int storeId = State.Instance.store == null ? Settings.Instance.storeId : State.Instance.store.StoreId;

        // Load the dining table locations first
        State.Instance.loadDiningTableLocations(activity, storeId, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
                // After loading dining table locations, fetch all dining tables
                loadAllDiningTables();
            }
            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    /**
     * Runs only after the locations have loaded, so the picker and onTableSelected can resolve
     * location names. On success, it opens MoveItemsFragment with this fragment as the listener,
     * which leads back to onTableSelected.
     */
    private void loadAllDiningTables() {

        int storeId = State.Instance.store == null ? Settings.Instance.storeId : State.Instance.store.StoreId;

        // Load all dining tables after the locations are loaded
        State.Instance.loadDiningTables(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
                // Dining tables are loaded, now show the MoveItemsFragment
                MoveItemsFragment dialogFragment = new MoveItemsFragment();
                dialogFragment.setOnDefaultTableSelectedListener(SettingsFragment.this); // Pass the listener to the MoveItemsFragment
                dialogFragment.show(getFragmentManager(), "MoveItemsDialog");
            }

            @Override
            public void onError(String errorMessage) {
            }
        }, storeId);
    }

    /**
     * Shows the chosen table at once as the location name, a space and the table name, then loads
     * the full table record by ID into State.defaultDiningTable. saveSettings takes the ID from
     * that State field, so a save made before this load returns uses whatever State held at that
     * moment.
     */
    @Override
    public void onTableSelected(DiningTable selectedTable) {

        // After selecting a table from the popup, show the selected table name in btDefaultTable
        int selectedTableId = selectedTable.DiningTableId;

        // Access the location name using the DiningTableLocationId
        String locationName = ShoppingCartFragment.getDiningTableLocationNameById(selectedTable.DiningTableLocationId);

        // Combine the location name and table name
        String locationAndTableName = locationName + " " + selectedTable.Name;

        // Update the UI with the selected table name
        btDefaultTable.setText(locationAndTableName);

        // Load the specific dining table by ID
        State.Instance.loadSpecificDiningTable(getActivity(), new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
                DiningTable loadedTable = (DiningTable) responseObject;

                // Store the selected table in State.Instance
                State.Instance.defaultDiningTable = loadedTable;
            }

            @Override
            public void onError(String errorMessage) {
            }
        }, selectedTableId);
    }


    /**
     * Clearing both the label and the State table makes the next save store an empty name and a
     * table ID of 0.
     */
    public void removeSelectedDiningTable() {
        // Clear the button text
        btDefaultTable.setText("");
        State.Instance.defaultDiningTable = null;  // Clear selected default table
    }

    /**
     * Asks the system document picker for an openable video; the result arrives in
     * onActivityResult under REQUEST_CODE_FILE.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");  // Allow selection of video files only
        startActivityForResult(intent, REQUEST_CODE_FILE);
    }

    /**
     * Only the on-screen name and path are cleared; the stored values change when Save writes
     * these empty labels.
     */
    private void removeSelectedFile() {
        tvFileName.setText("");
        tvFilePath.setText("");
    }


    /**
     * A new series resets the font to the first entry and rebuilds the font list for that series,
     * because font positions of one series do not carry over to another. A font selection only
     * records its position.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == spPrinterSeries.getId()) {
            printerSeries = position;
            spPrinterFont.setSelection(0);
            fillFonts(printerSeries);

        } else if (adapterView.getId() == spPrinterFont.getId()) {
            printerFont = position;
        }
    }
    /**
     * Maps each checkable control to the group of rows it governs. The fiscal radio buttons act
     * only when they become checked: checking one unchecks the other, and both fire.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();

        if (id == R.id.rbFiscal && isChecked) {
            setNonFiscalPrinterSettingsVisibility(GONE);
        } else if (id == R.id.rbNonFiscal && isChecked) {
            setNonFiscalPrinterSettingsVisibility(VISIBLE);
        } else if (id == R.id.swEnablePrinter) {

            if (isChecked) {
                setPrinterSettingsVisibility(VISIBLE);
            } else {
                setPrinterSettingsVisibility(GONE);
            }

        } else if (id == R.id.swEnablePaymentTerminal) {

            if (isChecked) {
                setPaymentTerminalSettingsVisibility(VISIBLE);
            } else {
                setPaymentTerminalSettingsVisibility(GONE);
            }

        } else if (id == R.id.swEnableLabelPrinter) {

            if (isChecked) {
                setLabelPrinterSettingsVisibility(VISIBLE);
            } else {
                setLabelPrinterSettingsVisibility(GONE);
            }

        } else if (id == R.id.swEnableCashmatic) {

            if (isChecked) {
                setCashmaticSettingsVisibility(VISIBLE);
            } else {
                setCashmaticSettingsVisibility(GONE);
            }

        } else if (id == R.id.swEnableSecondaryDisplay) {

            if (isChecked) {
                trFileExplorer.setVisibility(VISIBLE);
                trFileExplorerbtn.setVisibility(VISIBLE);
            } else {
                trFileExplorer.setVisibility(GONE);
                trFileExplorerbtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Series, font and printer search apply only to the non-fiscal printer, so these rows follow
     * the printer type choice.
     */
    private void setNonFiscalPrinterSettingsVisibility(int visibility) {
        trPrinterSeries.setVisibility(visibility);
        trPrinterFont.setVisibility(visibility);
        btSearchPrinter.setVisibility(visibility);

    }

    /**
     * Turning the printer off forgets the fiscal printer serial number, receipt fiscal number and
     * Z report number held in State. Series and font rows are hidden whenever the printer is, but
     * shown again only when the non-fiscal type is selected, so enabling a fiscal printer keeps
     * them hidden.
     */
    private void setPrinterSettingsVisibility(int visibility) {
        if(visibility == GONE) {
            State.Instance.fiscalPrinterSN = null;
            State.Instance.receiptFiscalNumber = 0;
            State.Instance.zReportNumber = 0;
        }
        trPrinterAddress.setVisibility(visibility);
        trPrinterType.setVisibility(visibility);
        trPrintTicket.setVisibility(visibility);
        trEnablePrinterLineText.setVisibility(visibility);

        if(visibility == GONE || rbNonFiscal.isChecked()) {
            trPrinterSeries.setVisibility(visibility);
            trPrinterFont.setVisibility(visibility);
        }
        trPrinterButtons.setVisibility(visibility);
    }

    /**
     * Every change of the terminal switch, on or off, also reapplies the PAX restrictions below.
     */
    private void setPaymentTerminalSettingsVisibility(int visibility) {
        trTerminalIp.setVisibility(visibility);
        trTerminalId.setVisibility(visibility);
        trTestTerminal.setVisibility(visibility);
        setPaymentTerminaLSettingsEnabled();
    }

    /**
     * On a PAX device, the terminal IP and ID fields are emptied and disabled along with their
     * labels and the test button, which matches areSettingsValid not requiring them there. On
     * other devices, nothing is changed here.
     */
    private void setPaymentTerminaLSettingsEnabled() {
        if (State.Instance.isPAXDevice) {
            etTerminalId.setText(null);
            etTerminalIp.setText(null);
            etTerminalId.setEnabled(false);
            etTerminalIp.setEnabled(false);
            tvTerminalId.setEnabled(false);
            tvTerminalIp.setEnabled(false);
            btTestTerminal.setEnabled(false);
        }
    }

    /**
     * The label printer address, port and test rows always share one visibility.
     */
    private void setLabelPrinterSettingsVisibility(int visibility) {
        trLabelPrinterAddress.setVisibility(visibility);
        trLabelPrinterPort.setVisibility(visibility);
        trTestLabelPrinter.setVisibility(visibility);
    }

    /**
     * All Cashmatic option rows, including the HTTPS switch and the test button, share one
     * visibility.
     */
    private void setCashmaticSettingsVisibility(int visibility) {
        trCashmaticEnableHTTPS.setVisibility(visibility);
        trLabelCashmaticIP.setVisibility(visibility);
        trLabelCashmaticUsername.setVisibility(visibility);
        trLabelCashmaticPassword.setVisibility(visibility);
        trCashmaticTest.setVisibility(visibility);
    }

    /**
     * Hides the keyboard when a touch on a non-text control ends, so tapping a switch or label
     * leaves text editing. Returning false lets the control still handle the touch as usual.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && !(view instanceof EditText)) {
            closeKeyboard(view);
        }
        return false;
    }

    /**
     * Hides the soft keyboard for the given view's window and clears focus from whichever view
     * holds it. Any exception is shown as a long toast instead of being thrown.
     */
    private void closeKeyboard(View view){
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            View currentView = activity.getCurrentFocus();
            if (currentView != null) {
                currentView.clearFocus();
            }

        } catch (Exception e) {
            Util.showToastMessage(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Every Button closes the keyboard first, and this includes switches and radio buttons because
     * they extend Button; the view ID then picks the action. Views with no matching branch, such
     * as the line text switch, do nothing more.
     */
    @Override
    public void onClick(View view) {

        if (view instanceof Button) {
            closeKeyboard(view);
        }

        int id = view.getId();

        if (id == R.id.btEditDataSource) {

            // Once editing is unlocked, the password is not asked for again until the screen
            // pauses.
            if(!isDataSourceEditEnabled) {
                requestPassword();
            }

        } else if (id == R.id.btTestDataSource) {

            testWSConnection();

        } else if (id == R.id.btSearchPrinter) {
            // The discovery screen is told which kind of device to list, and its choice comes back
            // through onActivityResult under DISCOVER_PRINTER.
            Intent intent = new Intent(activity.getApplicationContext(), DeviceDiscoverActivity.class);
            intent.putExtra("DeviceType", "PRINTER");
            startActivityForResult(intent, DISCOVER_PRINTER);

        } else if (id == R.id.btTestPrinter) {

            testPrinterConnection();

        } else if (id == R.id.btTestTerminal) {

            testTerminalConnection();

        } else if (id == R.id.btTestLabelPrinter) {

            testLabelPrinterConnection();
        } else if (id == R.id.btSearchLabelPrinter) {

            // Same discovery screen asked for label printers; the pick returns under
            // DISCOVER_LABEL_PRINTER and fills only the address field.
            Intent intent = new Intent(activity.getApplicationContext(), DeviceDiscoverActivity.class);
            intent.putExtra("DeviceType", "LABEL_PRINTER");
            startActivityForResult(intent, DISCOVER_LABEL_PRINTER);

        } else if (id == R.id.btTestCashmatic) {

            testCashmaticLogin();
        }

    }

    /**
     * Builds the Cashmatic URL from the HTTPS switch and the IP field, then checks IP, username
     * and password in that order, alerting on the first one missing. An address without a colon
     * gets port 50301 appended, so a value already written as host and port is used as typed. The
     * login runs on a new thread; exceptions are ignored, and the outcome is read from isLoggedIn.
     */
    private void testCashmaticLogin() {
        String ipAddress = etCashmaticIP.getText().toString();
        String username = etCashmaticUsername.getText().toString();
        String password = etCashmaticPassword.getText().toString();
        String cashmaticUrl;
        if (!ipAddress.isEmpty()) {
            cashmaticUrl = swCashmaticEnableHTTPS.isChecked() ? "https://" : "http://";
            cashmaticUrl += ipAddress;
            if (!ipAddress.contains(":")) {
                cashmaticUrl += ":50301";
            }
            if (username.isEmpty()) {
                showSimpleAlert("Please insert username");
            } else if (password.isEmpty()) {
                showSimpleAlert("Please insert password");
            } else {
                showProgressDialog(getString(R.string.StateConnecting));
                String finalCashmaticUrl = cashmaticUrl;
                new Thread(() -> {
                    CashmaticTerminal cashmaticTerminal = new CashmaticTerminal(username, password, finalCashmaticUrl);
                    try {
                        cashmaticTerminal.Login(getActivity());
                    } catch (Exception ignored) {

                    }

                    // The dialog and the alerts are posted to the UI thread because this code runs
                    // on the worker thread.
                    activity.runOnUiThread(this::hideProgressDialog);
                    if (cashmaticTerminal.isLoggedIn()) {
                        activity.runOnUiThread(() -> showSimpleAlert(getString(R.string.GeneralConnectionEstablished)));
                    } else {
                        activity.runOnUiThread(() -> showSimpleAlert(getString(R.string.GeneralConnectionFailed)));
                    }
                }).start();
            }
        } else {
            showSimpleAlert("Please insert IP Address");
        }
    }

    /**
     * Applies the tenant headers before the test when a tenant ID is typed, so the test request
     * carries them. The store ID is passed as text, or as null when the field is empty, and both
     * callbacks close the progress dialog and show the returned text.
     */
    private void testWSConnection() {

        if (!etTenantId.getText().toString().isEmpty()) {
            State.Instance.setTenantHeaders(etTenantId.getText().toString());
        }
        if (!etDataSource.getText().toString().isEmpty()) {
            String userData = !etStoreId.getText().toString().isEmpty() ? etStoreId.getText().toString() : null;
            showProgressDialog(getString(R.string.StateConnecting));
            State.Instance.testWSConnection(activity, etDataSource.getText().toString(), userData, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
                    hideProgressDialog();
                    showSimpleAlert((String) responseObject);
                }

                @Override
                public void onError(String errorMessage) {
                    hideProgressDialog();
                    showSimpleAlert(errorMessage);
                }
            });

        } else {
            showSimpleAlert(getString(R.string.SettingsFragmentInsertWSAddress));
        }
    }

    /**
     * Every alert on this screen uses the app name as its title and has no button action.
     */
    private void showSimpleAlert(String text) {
        Util.showSimpleAlert(activity, getString(R.string.app_name), text, null);
    }

    /**
     * Fiscal printers are tested asynchronously through State. Non-fiscal printers are tested by
     * EpsonNonFiscalPrinter in the background.
     */
    private void testPrinterConnection() {

        if (!etPrinterAddress.getText().toString().isEmpty()) {

            // The progress dialog opens before the fiscal or non-fiscal branch, and each branch
            // closes it when its result comes back.
            showProgressDialog(getString(R.string.StateConnecting));

            if (rbFiscal.isChecked()) {
                State.Instance.testFiscalPrinterConnection(activity, etPrinterAddress.getText().toString(), new OnRequestListener() {

                    @Override
                    public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
                        hideProgressDialog();
                        showSimpleAlert((String) responseObject);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        hideProgressDialog();
                        showSimpleAlert(errorMessage);
                    }
                });

            } else {
                // The address is prefixed before it is read, so the printer object gets the TCP or
                // BT form and the field on screen also shows that prefix afterwards. The series
                // passed is the spinner position, which indexes PrinterData.
                setNonFiscalPrinterAddressPrefix();
                final String printerAddress = etPrinterAddress.getText().toString();
                final Integer printerSeries = spPrinterSeries.getSelectedItemPosition();

                EpsonNonFiscalPrinter epson = new EpsonNonFiscalPrinter(activity.getApplicationContext(), printerAddress, printerSeries);

                // The connection test goes over the network, so it runs off the UI thread and its
                // result is shown back on it.
                ThreadHelper.runInBackground(new OperationListener() {
                    // Holds the background result until onFinish runs; it stays false if
                    // testConnection throws or returns false.
                    boolean isTestOk;

                    @Override
                    public void executedOperation() {
                        isTestOk = epson.testConnection();
                    }

                    @Override
                    public void onFinish(Exception exception) {
                        hideProgressDialog();
                        if (isTestOk) {
                            showSimpleAlert(getString(R.string.GeneralConnectionEstablished));
                        } else {
                            showSimpleAlert(getString(R.string.GeneralConnectionFailed));
                        }
                    }
                });
            }
        } else {
            showSimpleAlert(getString(R.string.SettingsFragmentInsertPrinterAddress));
        }
    }

    /**
     * The test is a real electronic payment of 0.01 sent to the typed terminal IP and ID, on the
     * port taken from Settings; the IP is checked before the ID. An approved transaction shows
     * Test OK, and a declined one shows the terminal's message. Alerts go through runOnUiThread so
     * they reach the UI thread whichever thread runs the callback.
     */
    private void testTerminalConnection() {
        if (!etTerminalIp.getText().toString().isEmpty()) {
            if (!etTerminalId.getText().toString().isEmpty()) {
                showProgressDialog(getString(R.string.StateConnecting));
                TransactionHandler.Instance.sendElectronicPayment(activity, 0.01, etTerminalIp.getText().toString(),
                        Settings.Instance.terminalPort, etTerminalId.getText().toString(), new OnRequestListener() {
                            @Override
                            public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
                                hideProgressDialog();
                                ElectronicPaymentResponse paymentResponse = (ElectronicPaymentResponse) responseObject;
                                if (paymentResponse.IsTransactionOK) {
                                    activity.runOnUiThread(() -> showSimpleAlert("Test OK!"));
                                } else {
                                    activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Test FAILED!", paymentResponse.TransactionMessage));
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                hideProgressDialog();
                                activity.runOnUiThread(() -> showSimpleAlert("Error: " + errorMessage));
                            }
                        });
            } else {
                showSimpleAlert(getString(R.string.SettingsFragmentInsertTerminalId));
            }
        } else {
            showSimpleAlert(getString(R.string.SettingsFragmentInsertTerminalIp));
        }
    }

    /**
     * The address is required, but the port is optional. An empty port passes null to
     * ZebraLabelPrinter, while a non-empty one must pass Util.isValidPort before it is parsed.
     */
    private void testLabelPrinterConnection() {

        String address = etLabelPrinterAddress.getText().toString();
        String port    = etLabelPrinterPort.getText().toString();

        if (address.isEmpty()) {
            showSimpleAlert(getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralLabelPrinterAddress)));
            return;
        }

        Integer validPortNumber = null;

        if (!port.isEmpty()) {

            if (!Util.isValidPort(port)) {
                showSimpleAlert(getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralLabelPrinterPort)));
                return;
            } else {
                validPortNumber = Util.tryParseInteger(port);
            }
        }

        // The dialog is shown only after both checks pass, so the early returns above never leave
        // a dialog open.
        showProgressDialog(getString(R.string.StateConnecting));

        Integer finalValidPortNumber = validPortNumber;

        // onFinish treats a null exception as a working connection and otherwise shows and logs
        // the exception message. A failure inside onFinish itself is shown and logged the same
        // way.
        ThreadHelper.runInBackground(new OperationListener() {
            @Override
            public void executedOperation() throws Exception {
                ZebraLabelPrinter.testConnection(activity.getApplicationContext(), address, finalValidPortNumber);
            }

            @Override
            public void onFinish(Exception exception) {
                try {
                    hideProgressDialog();

                    if (exception == null) {
                        showSimpleAlert(getString(R.string.GeneralConnectionEstablished));
                    } else {
                        showSimpleAlert(exception.getMessage());
                        Util.logException(exception);
                    }
                } catch (Exception ex) {
                    showSimpleAlert(ex.getMessage());
                    Util.logException(ex);
                }
            }
        });
    }

    /**
     * Shows a password dialog whose OK button is rewired in onShow, because the builder's own
     * handler would close the dialog even on a wrong password. Only the matching password unlocks
     * the fields and closes it; a wrong one shows a toast and keeps it open. Touching outside does
     * not cancel it.
     */
    private void requestPassword() {

        View viewInflated = activity.getLayoutInflater().inflate(R.layout.alert_dialog_edit_text, null);

        final EditText editText = viewInflated.findViewById(R.id.editText);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(viewInflated);
        builder.setTitle(getString(R.string.GeneralInsertPassword));
        builder.setPositiveButton(getString(R.string.GeneralOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(getString(R.string.GeneralCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alert = builder.create();

        // While the text field has focus, the dialog window asks for the keyboard to stay visible;
        // losing focus hides it again.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    closeKeyboard(v);
                }
            }
        });

        editText.requestFocus();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(editText.getText().toString().equals(DATA_SOURCE_EDIT_PASSWORD)) {
                            editText.clearFocus();
                            setDataSourceEditPermission(true);
                            isDataSourceEditEnabled = true;
                            alert.dismiss();
                        } else {
                            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralWrongPassword), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * The data source field is unlocked only when no user is logged in. Store ID, cash register,
     * tenant and logistic mode follow the flag in every case.
     */
    private void setDataSourceEditPermission(boolean isEnabled) {
        if(!isUserLoggedIn) {
            tvDataSource.setEnabled(isEnabled);
            etDataSource.setEnabled(isEnabled);
        }
        tvStoreId.setEnabled(isEnabled);
        etStoreId.setEnabled(isEnabled);
        tvCashRegister.setEnabled(isEnabled);
        etCashRegister.setEnabled(isEnabled);
        tvTenantId.setEnabled(isEnabled);
        etTenantId.setEnabled(isEnabled);
        swLogisticMode.setEnabled(isEnabled);
    }

    /**
     * Writes every control back only if areSettingsValid passes, and that check may add the TCP or
     * BT prefix to the printer address that is then saved. commit writes synchronously, so
     * Settings.loadSettings right after sees the new values. With a logged-in user the printer is
     * reinitialised; without one, the screen closes after the toast.
     */
    private void saveSettings() {

        if (areSettingsValid()) {

            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("dataSource_preference", etDataSource.getText().toString());
            // areSettingsValid has already confirmed that both fields parse as integers, so
            // Integer.valueOf does not fail here.
            editor.putInt("storeId_preference", Integer.valueOf(etStoreId.getText().toString()));
            editor.putInt("cashRegister_preference", Integer.valueOf(etCashRegister.getText().toString()));
            editor.putBoolean("logisticMode_preference", swLogisticMode.isChecked());
            editor.putBoolean("enablePrinter_preference", swEnablePrinter.isChecked());
            editor.putBoolean("enablePrinterLineText_preference", swEnablePrinterLineText.isChecked());
            editor.putBoolean("cashmaticOptionsEnabled_preference", swEnableCashmatic.isChecked());
            editor.putBoolean("cashmaticUseHTTPS_preference", swCashmaticEnableHTTPS.isChecked());

            // Ticket mode is saved as "2" when on and "0" when off, the two values
            // loadDataInControls recognises.
            String printTicketMode = swPrintTicket.isChecked() ? "2" : "0";
            editor.putString("printTicketMode_preference", printTicketMode);
            editor.putString("printerAddress_preference", etPrinterAddress.getText().toString());
            editor.putInt("printerType_preference", !rbFiscal.isChecked() ? 1 : 0);
            editor.putInt("printerSeries_preference", spPrinterSeries.getSelectedItemPosition());
            editor.putInt("printerFont_preference", spPrinterFont.getSelectedItemPosition());
            editor.putInt("fiscalDocumentType_preference", !rbFiscalDocumentReceipt.isChecked() ? 1 : 0);

            // Camera maps to 0, internal to 1 and external to 2; with none checked, 0 is saved.
            int scannerType = 0;
            if (rbCameraScanner.isChecked()) {
                scannerType = 0;
            } else if (rbInternalScanner.isChecked()) {
                scannerType = 1;
            } else if (rbExternalScanner.isChecked()) {
                scannerType = 2;
            }
            editor.putInt("scannerType_preference", scannerType);
            editor.putString("terminalIp_preference", etTerminalIp.getText().toString());
            editor.putString("terminalId_preference", etTerminalId.getText().toString());
            editor.putBoolean("requestJobDesc_preference", swRequestJobDescription.isChecked());
            editor.putBoolean("enablePaymentTerminal_preference", swEnablePaymentTerminal.isChecked());
            editor.putBoolean("enableLablePrinter_preference", swEnableLabelPrinter.isChecked());
            editor.putString("labelPrinterAddress_preference", etLabelPrinterAddress.getText().toString());
            editor.putString("labelPrinterPort_preference", etLabelPrinterPort.getText().toString());
            editor.putString("", etTenantId.getText().toString());

            editor.putString("cashmaticIPAddress_preference", etCashmaticIP.getText().toString());
            editor.putString("cashmaticUsername_preference", etCashmaticUsername.getText().toString());
            editor.putString("cashmaticPassword_preference", etCashmaticPassword.getText().toString());
            editor.putBoolean("secondaryScreen_preference", swEnableSecondaryDisplay.isChecked());
            editor.putString("adsVideoPath_preference", tvFilePath.getText().toString());
            editor.putString("adsVideoName_preference", tvFileName.getText().toString());
            editor.putString("defaultDiningTable_preference", btDefaultTable.getText().toString());
            // The table ID is written when a table has actually loaded, and cleared with the name.
            if (State.Instance.defaultDiningTable != null) {
                editor.putInt("defaultDiningTableId_preference", State.Instance.defaultDiningTable.DiningTableId);
            } else if (btDefaultTable.getText().length() == 0) {
                editor.putInt("defaultDiningTableId_preference", 0);
            }
            editor.commit();

            Settings.Instance.loadSettings(activity.getApplicationContext());

            if(isUserLoggedIn) {
                Settings.Instance.initPrinter(activity.getApplicationContext());
            }

            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralSavedSuccessfully), Toast.LENGTH_SHORT);

            if(!isUserLoggedIn) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. The order is: data
     * source not blank, store ID and cash register parse as integers, label printer address when
     * the label printer is on, label port when filled, and terminal IP and ID when the terminal is
     * on and the device is not PAX. The label port is checked even when the label printer is off.
     */
    private boolean areSettingsValid() {
        if (etDataSource.getText().toString().trim().isEmpty()) {
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralStoreId)), Toast.LENGTH_SHORT);
            return false;
        }
        if (Util.tryParseInteger(etStoreId.getText().toString()) == null) {
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralStoreId)), Toast.LENGTH_SHORT);
            return false;
        }
        if (Util.tryParseInteger(etCashRegister.getText().toString()) == null) {
            Util.showToastMessage(activity.getApplicationContext(), getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralCashRegister)), Toast.LENGTH_SHORT);
            return false;
        }

        if (swEnableLabelPrinter.isChecked()) {

            if (etLabelPrinterAddress.getText().toString().isEmpty()) {
                Util.showToastMessage(activity.getApplicationContext(), getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralLabelPrinterAddress)), Toast.LENGTH_SHORT);
                return false;
            }
        }

        String port = etLabelPrinterPort.getText().toString();

        if (!port.isEmpty()) {
            if (!Util.isValidPort(port)) {
                Util.showToastMessage(activity.getApplicationContext(), getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralLabelPrinterPort)), Toast.LENGTH_SHORT);
                return false;
            }
        }

        // Runs as part of validation, so the prefixed address is what saveSettings reads next.
        if (rbNonFiscal.isChecked()) {
            setNonFiscalPrinterAddressPrefix();
        }

        if (swEnablePaymentTerminal.isChecked() && !State.Instance.isPAXDevice) {

            if (etTerminalIp.getText().toString().isEmpty()) {
                Util.showToastMessage(activity.getApplicationContext(), getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralTerminalIp)), Toast.LENGTH_SHORT);
                return false;
            }
            if (etTerminalId.getText().toString().isEmpty()) {
                Util.showToastMessage(activity.getApplicationContext(), getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralTerminalId)), Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a connection prefix to a bare non-fiscal printer address. A value containing a dot
     * becomes TCP: plus the value, and one with a colon but no dot becomes BT: plus the value.
     * Addresses already starting with TCP or BT, empty text, and values with neither character
     * stay unchanged; because the dot is checked first, a value with both gets TCP.
     */
    private void setNonFiscalPrinterAddressPrefix() {
        String printerAddress = etPrinterAddress.getText().toString();
        if (!printerAddress.isEmpty()) {
            if (!printerAddress.startsWith("TCP") && !printerAddress.startsWith("BT")) {
                if (printerAddress.contains(".")) {
                    // it's IP Address
                    etPrinterAddress.setText("TCP:" + printerAddress);
                } else if (printerAddress.contains(":")) {
                    // it's Mac Address
                    etPrinterAddress.setText("BT:" + printerAddress);
                }
            }
        }
    }

    /**
     * Printer and label printer picks fill their address fields only when the result is OK and
     * carries the expected extra. A picked video has its display name and URI string put on screen
     * for the next save.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            if (requestCode == DISCOVER_PRINTER) {
                PrinterInfo printerInfo = (PrinterInfo) intent.getSerializableExtra("PrinterInfo");
                if (printerInfo != null) {
                    handleSelectedPrinter(printerInfo);
                }
            } else if (requestCode == DISCOVER_LABEL_PRINTER) {
                DiscoveredPrinter printer = (DiscoveredPrinter) intent.getSerializableExtra("LabelPrinter");
                if (printer != null) {
                    handleSelectedLabelPrinter(printer);
                }
            }
        }

        if (requestCode == REQUEST_CODE_FILE && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                videoUri = intent.getData();
                if (videoUri != null) {
                    // Display the file name and full path
                    tvFileName.setText(getFileName(videoUri));
                    // The URI string, not a file path, is what saveSettings stores as the video
                    // path.
                    tvFilePath.setText(videoUri.toString());

                     // Takes a persistable read grant on the chosen document, so the stored URI
                     // can still be opened after the app restarts.
                     activity.getApplicationContext().getContentResolver().takePersistableUriPermission(
                             videoUri,
                             Intent.FLAG_GRANT_READ_URI_PERMISSION
                     );
                }
            }
        }
    }

    /**
     * Reads the display name column from the first row the content resolver returns. The result is
     * null when there is no row, and the cursor is closed in every case.
     */
    private String getFileName(Uri uri) {
        String result = null;
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Fills the printer address with the discovered target, then selects the first series whose
     * entry, with its last seven characters removed, occurs in the printer name. For example, a
     * 12-character series entry is matched by its first 5 characters. When nothing matches or the
     * name is null, the series stays as it was; a change of selection runs onItemSelected, which
     * resets the font list.
     */
    private void handleSelectedPrinter(PrinterInfo printerInfo) {

        etPrinterAddress.setText(printerInfo.target);

        // select the printer series
        for (String series : PrinterData.series) {
            String toSeek = series.substring(0, series.length() - 7);
            if (printerInfo.name != null && printerInfo.name.contains(toSeek)) {
                spPrinterSeries.setSelection(printerSeriesAdapter.getPosition(series));
                break;
            }
        }
    }

    /**
     * Only the address of the discovered label printer is used; the port field stays as it was.
     */
    private void handleSelectedLabelPrinter(DiscoveredPrinter printer) {

        etLabelPrinterAddress.setText(printer.address);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Creates a new dialog on every call and remembers only the newest one for hideProgressDialog.
     */
    private void showProgressDialog(String message) {
        progressDialog = new CustomProgressDialog(activity, message);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog has been shown or the reference was dropped in onDestroyView.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * With the reference dropped, a callback arriving after the view is gone finds no dialog, and
     * its hideProgressDialog call does nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog = null;
    }
}
