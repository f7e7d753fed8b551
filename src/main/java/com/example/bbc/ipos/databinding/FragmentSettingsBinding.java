package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

/**
 * Holds one typed, non-null reference for each view with an ID in the settings layout, plus the
 * layout's root. Instances exist only through bind or inflate, so every field is set once and
 * never null afterwards.
 */
public final class FragmentSettingsBinding implements ViewBinding {
    /**
     * Kept private so callers reach the root only through getRoot. It is the same object that was
     * passed to bind, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final Button btChooseFile;

    public final Button btDefaultTable;

    public final Button btEditDataSource;

    public final Button btRemove;

    public final Button btRemoveDefaultTable;

    public final Button btSearchLabelPrinter;

    public final Button btSearchPrinter;

    public final Button btTestCashmatic;

    public final Button btTestDataSource;

    public final Button btTestLabelPrinter;

    public final Button btTestPrinter;

    public final Button btTestTerminal;

    public final EditText etCashRegister;

    public final EditText etCashmaticIPAddress;

    public final EditText etCashmaticPassword;

    public final EditText etCashmaticUsername;

    public final EditText etDataSource;

    public final EditText etLabelPrinterAddress;

    public final EditText etLabelPrinterPort;

    public final EditText etPrinterAddress;

    public final EditText etStoreId;

    public final EditText etTenantId;

    public final EditText etTerminalId;

    public final EditText etTerminalIp;

    public final Switch logisticSwitch;

    public final RadioButton rbCameraScanner;

    public final RadioButton rbExternal;

    public final RadioButton rbFiscal;

    public final RadioButton rbFiscalDocumentInvoice;

    public final RadioButton rbFiscalDocumentReceipt;

    public final RadioButton rbNonFiscal;

    public final RadioButton rbReaderScanner;

    public final Spinner spPrinterFont;

    public final Spinner spPrinterSeries;

    public final ScrollView svSettings;

    public final SwitchCompat swCashmaticEnableHTTPS;

    public final SwitchCompat swEnableCashmatic;

    public final SwitchCompat swEnableLabelPrinter;

    public final SwitchCompat swEnablePaymentTerminal;

    public final SwitchCompat swEnablePrinter;

    public final SwitchCompat swEnablePrinterLineText;

    public final SwitchCompat swEnableSecondaryDisplay;

    public final SwitchCompat swPrintTicket;

    public final SwitchCompat swRequestJobDescription;

    public final TableLayout tlSettings;

    public final TableRow trCashmatic;

    public final TableRow trCashmaticEnableHTTPS;

    public final TableRow trCashmaticTest;

    public final TableRow trDefaultTable;

    public final TableRow trDefaultTableName;

    public final TableRow trEnablePaymentTerminal;

    public final TableRow trEnablePrinter;

    public final TableRow trEnablePrinterLineText;

    public final TableRow trFileExplorer;

    public final TableRow trFileExplorerbtn;

    public final TableRow trFiscalDocument;

    public final TableRow trFiscalDocumentType;

    public final TableRow trLabelCashmaticIP;

    public final TableRow trLabelCashmaticPassword;

    public final TableRow trLabelCashmaticUsername;

    public final TableRow trLabelPrinterAddress;

    public final TableRow trLabelPrinterPort;

    public final TableRow trPrintTicket;

    public final TableRow trPrinterAddress;

    public final TableRow trPrinterButtons;

    public final TableRow trPrinterFont;

    public final TableRow trPrinterSeries;

    public final TableRow trPrinterType;

    public final TableRow trRequestJobDescription;

    public final TableRow trScanner;

    public final TableRow trScannerType;

    public final TableRow trSecondaryDisplay;

    public final TableRow trTerminalId;

    public final TableRow trTerminalIp;

    public final TableRow trTestLabelPrinter;

    public final TableRow trTestTerminal;

    public final TextView tvAdvanced;

    public final TextView tvCashRegister;

    public final TextView tvCashmatic;

    public final TextView tvCashmaticEnableHTTPS;

    public final TextView tvCashmaticIPAddress;

    public final TextView tvCashmaticPassword;

    public final TextView tvCashmaticUsername;

    public final TextView tvDataSource;

    public final TextView tvDefaultTable;

    public final TextView tvFileName;

    public final TextView tvFilePath;

    public final TextView tvFiscalDocument;

    public final TextView tvFiscalDocumentType;

    public final TextView tvFont;

    public final TextView tvLabelPrinter;

    public final TextView tvLabelPrinterAddress;

    public final TextView tvLabelPrinterPort;

    public final TextView tvPaymentTerminal;

    public final TextView tvPrintTicket;

    public final TextView tvPrinter;

    public final TextView tvPrinterAddress;

    public final TextView tvPrinterLineText;

    public final TextView tvPrinterSeries;

    public final TextView tvPrinterType;

    public final TextView tvRequestJobDescription;

    public final TextView tvScanner;

    public final TextView tvScannerType;

    public final TextView tvSecondaryDisplay;

    public final TextView tvStoreId;

    public final TextView tvTenantId;

    public final TextView tvTerminalId;

    public final TextView tvTerminalIp;

    public final TextView tvVersion;

    /**
     * Private so that no instance can skip the null checks in bind. It only stores each argument
     * in its matching field and checks nothing itself.
     */
    private FragmentSettingsBinding(ConstraintLayout rootView, Button btChooseFile,
                                    Button btDefaultTable, Button btEditDataSource, Button btRemove, Button btRemoveDefaultTable,
                                    Button btSearchLabelPrinter, Button btSearchPrinter, Button btTestCashmatic, Button btTestDataSource,
                                    Button btTestLabelPrinter, Button btTestPrinter, Button btTestTerminal, EditText etCashRegister,
                                    EditText etCashmaticIPAddress, EditText etCashmaticPassword, EditText etCashmaticUsername,
                                    EditText etDataSource, EditText etLabelPrinterAddress, EditText etLabelPrinterPort,
                                    EditText etPrinterAddress, EditText etStoreId, EditText etTenantId,
                                    EditText etTerminalId, EditText etTerminalIp, Switch logisticSwitch,
                                    RadioButton rbCameraScanner, RadioButton rbExternal, RadioButton rbFiscal,
                                    RadioButton rbFiscalDocumentInvoice, RadioButton rbFiscalDocumentReceipt, RadioButton rbNonFiscal,
                                    RadioButton rbReaderScanner, Spinner spPrinterFont, Spinner spPrinterSeries,
                                    ScrollView svSettings, SwitchCompat swCashmaticEnableHTTPS,
                                    SwitchCompat swEnableCashmatic, SwitchCompat swEnableLabelPrinter,
                                    SwitchCompat swEnablePaymentTerminal, SwitchCompat swEnablePrinter,
                                    SwitchCompat swEnablePrinterLineText, SwitchCompat swEnableSecondaryDisplay,
                                    SwitchCompat swPrintTicket, SwitchCompat swRequestJobDescription,
                                    TableLayout tlSettings, TableRow trCashmatic, TableRow trCashmaticEnableHTTPS,
                                    TableRow trCashmaticTest, TableRow trDefaultTable, TableRow trDefaultTableName,
                                    TableRow trEnablePaymentTerminal, TableRow trEnablePrinter, TableRow trEnablePrinterLineText,
                                    TableRow trFileExplorer, TableRow trFileExplorerbtn, TableRow trFiscalDocument,
                                    TableRow trFiscalDocumentType, TableRow trLabelCashmaticIP, TableRow trLabelCashmaticPassword,
                                    TableRow trLabelCashmaticUsername, TableRow trLabelPrinterAddress, TableRow trLabelPrinterPort,
                                    TableRow trPrintTicket, TableRow trPrinterAddress, TableRow trPrinterButtons,
                                    TableRow trPrinterFont, TableRow trPrinterSeries, TableRow trPrinterType,
                                    TableRow trRequestJobDescription, TableRow trScanner, TableRow trScannerType,
                                    TableRow trSecondaryDisplay, TableRow trTerminalId, TableRow trTerminalIp,
                                    TableRow trTestLabelPrinter, TableRow trTestTerminal, TextView tvAdvanced,
                                    TextView tvCashRegister, TextView tvCashmatic, TextView tvCashmaticEnableHTTPS,
                                    TextView tvCashmaticIPAddress, TextView tvCashmaticPassword, TextView tvCashmaticUsername,
                                    TextView tvDataSource, TextView tvDefaultTable, TextView tvFileName,
                                    TextView tvFilePath, TextView tvFiscalDocument, TextView tvFiscalDocumentType,
                                    TextView tvFont, TextView tvLabelPrinter, TextView tvLabelPrinterAddress,
                                    TextView tvLabelPrinterPort, TextView tvPaymentTerminal, TextView tvPrintTicket,
                                    TextView tvPrinter, TextView tvPrinterAddress, TextView tvPrinterLineText,
                                    TextView tvPrinterSeries, TextView tvPrinterType, TextView tvRequestJobDescription,
                                    TextView tvScanner, TextView tvScannerType, TextView tvSecondaryDisplay,
                                    TextView tvStoreId, TextView tvTenantId, TextView tvTerminalId,
                                    TextView tvTerminalIp, TextView tvVersion) {
        this.rootView = rootView;
        this.btChooseFile = btChooseFile;
        this.btDefaultTable = btDefaultTable;
        this.btEditDataSource = btEditDataSource;
        this.btRemove = btRemove;
        this.btRemoveDefaultTable = btRemoveDefaultTable;
        this.btSearchLabelPrinter = btSearchLabelPrinter;
        this.btSearchPrinter = btSearchPrinter;
        this.btTestCashmatic = btTestCashmatic;
        this.btTestDataSource = btTestDataSource;
        this.btTestLabelPrinter = btTestLabelPrinter;
        this.btTestPrinter = btTestPrinter;
        this.btTestTerminal = btTestTerminal;
        this.etCashRegister = etCashRegister;
        this.etCashmaticIPAddress = etCashmaticIPAddress;
        this.etCashmaticPassword = etCashmaticPassword;
        this.etCashmaticUsername = etCashmaticUsername;
        this.etDataSource = etDataSource;
        this.etLabelPrinterAddress = etLabelPrinterAddress;
        this.etLabelPrinterPort = etLabelPrinterPort;
        this.etPrinterAddress = etPrinterAddress;
        this.etStoreId = etStoreId;
        this.etTenantId = etTenantId;
        this.etTerminalId = etTerminalId;
        this.etTerminalIp = etTerminalIp;
        this.logisticSwitch = logisticSwitch;
        this.rbCameraScanner = rbCameraScanner;
        this.rbExternal = rbExternal;
        this.rbFiscal = rbFiscal;
        this.rbFiscalDocumentInvoice = rbFiscalDocumentInvoice;
        this.rbFiscalDocumentReceipt = rbFiscalDocumentReceipt;
        this.rbNonFiscal = rbNonFiscal;
        this.rbReaderScanner = rbReaderScanner;
        this.spPrinterFont = spPrinterFont;
        this.spPrinterSeries = spPrinterSeries;
        this.svSettings = svSettings;
        this.swCashmaticEnableHTTPS = swCashmaticEnableHTTPS;
        this.swEnableCashmatic = swEnableCashmatic;
        this.swEnableLabelPrinter = swEnableLabelPrinter;
        this.swEnablePaymentTerminal = swEnablePaymentTerminal;
        this.swEnablePrinter = swEnablePrinter;
        this.swEnablePrinterLineText = swEnablePrinterLineText;
        this.swEnableSecondaryDisplay = swEnableSecondaryDisplay;
        this.swPrintTicket = swPrintTicket;
        this.swRequestJobDescription = swRequestJobDescription;
        this.tlSettings = tlSettings;
        this.trCashmatic = trCashmatic;
        this.trCashmaticEnableHTTPS = trCashmaticEnableHTTPS;
        this.trCashmaticTest = trCashmaticTest;
        this.trDefaultTable = trDefaultTable;
        this.trDefaultTableName = trDefaultTableName;
        this.trEnablePaymentTerminal = trEnablePaymentTerminal;
        this.trEnablePrinter = trEnablePrinter;
        this.trEnablePrinterLineText = trEnablePrinterLineText;
        this.trFileExplorer = trFileExplorer;
        this.trFileExplorerbtn = trFileExplorerbtn;
        this.trFiscalDocument = trFiscalDocument;
        this.trFiscalDocumentType = trFiscalDocumentType;
        this.trLabelCashmaticIP = trLabelCashmaticIP;
        this.trLabelCashmaticPassword = trLabelCashmaticPassword;
        this.trLabelCashmaticUsername = trLabelCashmaticUsername;
        this.trLabelPrinterAddress = trLabelPrinterAddress;
        this.trLabelPrinterPort = trLabelPrinterPort;
        this.trPrintTicket = trPrintTicket;
        this.trPrinterAddress = trPrinterAddress;
        this.trPrinterButtons = trPrinterButtons;
        this.trPrinterFont = trPrinterFont;
        this.trPrinterSeries = trPrinterSeries;
        this.trPrinterType = trPrinterType;
        this.trRequestJobDescription = trRequestJobDescription;
        this.trScanner = trScanner;
        this.trScannerType = trScannerType;
        this.trSecondaryDisplay = trSecondaryDisplay;
        this.trTerminalId = trTerminalId;
        this.trTerminalIp = trTerminalIp;
        this.trTestLabelPrinter = trTestLabelPrinter;
        this.trTestTerminal = trTestTerminal;
        this.tvAdvanced = tvAdvanced;
        this.tvCashRegister = tvCashRegister;
        this.tvCashmatic = tvCashmatic;
        this.tvCashmaticEnableHTTPS = tvCashmaticEnableHTTPS;
        this.tvCashmaticIPAddress = tvCashmaticIPAddress;
        this.tvCashmaticPassword = tvCashmaticPassword;
        this.tvCashmaticUsername = tvCashmaticUsername;
        this.tvDataSource = tvDataSource;
        this.tvDefaultTable = tvDefaultTable;
        this.tvFileName = tvFileName;
        this.tvFilePath = tvFilePath;
        this.tvFiscalDocument = tvFiscalDocument;
        this.tvFiscalDocumentType = tvFiscalDocumentType;
        this.tvFont = tvFont;
        this.tvLabelPrinter = tvLabelPrinter;
        this.tvLabelPrinterAddress = tvLabelPrinterAddress;
        this.tvLabelPrinterPort = tvLabelPrinterPort;
        this.tvPaymentTerminal = tvPaymentTerminal;
        this.tvPrintTicket = tvPrintTicket;
        this.tvPrinter = tvPrinter;
        this.tvPrinterAddress = tvPrinterAddress;
        this.tvPrinterLineText = tvPrinterLineText;
        this.tvPrinterSeries = tvPrinterSeries;
        this.tvPrinterType = tvPrinterType;
        this.tvRequestJobDescription = tvRequestJobDescription;
        this.tvScanner = tvScanner;
        this.tvScannerType = tvScannerType;
        this.tvSecondaryDisplay = tvSecondaryDisplay;
        this.tvStoreId = tvStoreId;
        this.tvTenantId = tvTenantId;
        this.tvTerminalId = tvTerminalId;
        this.tvTerminalIp = tvTerminalIp;
        this.tvVersion = tvVersion;
    }

    /**
     * Builds a binding over a view tree that is already inflated. The tree must contain every
     * required ID, and its root must be a ConstraintLayout. It never returns null: a missing view
     * throws NullPointerException, and a view of the wrong class throws ClassCastException.
     */
    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View rootView) {
        // Every view in the settings layout is required. Each ID is stored in i before its lookup,
        // and the nesting stops at the first null, so the later IDs are never searched.
        // findViewById searches the root and all its descendants and returns the first match. If
        // two views share an ID, only the first one found is bound.
        int i = R.id.btChooseFile;
        // Each cast is checked only against the widget class named here. If the layout declares
        // this ID on a view of another type, a ClassCastException is thrown rather than the
        // missing-view NullPointerException.
        Button button1 = (Button) rootView.findViewById(R.id.btChooseFile);
        if (button1 != null) {
            i = R.id.btDefaultTable;
            Button button2 = (Button) rootView.findViewById(R.id.btDefaultTable);
            if (button2 != null) {
                i = R.id.btEditDataSource;
                Button button3 = (Button) rootView.findViewById(R.id.btEditDataSource);
                if (button3 != null) {
                    i = R.id.btRemove;
                    Button button4 = (Button) rootView.findViewById(R.id.btRemove);
                    if (button4 != null) {
                        i = R.id.btRemoveDefaultTable;
                        Button button5 = (Button) rootView.findViewById(R.id.btRemoveDefaultTable);
                        if (button5 != null) {
                            i = R.id.btSearchLabelPrinter;
                            Button button6 = (Button) rootView.findViewById(R.id.btSearchLabelPrinter);
                            if (button6 != null) {
                                i = R.id.btSearchPrinter;
                                Button button7 = (Button) rootView.findViewById(R.id.btSearchPrinter);
                                if (button7 != null) {
                                    i = R.id.btTestCashmatic;
                                    Button button8 = (Button) rootView.findViewById(R.id.btTestCashmatic);
                                    if (button8 != null) {
                                        i = R.id.btTestDataSource;
                                        Button button9 = (Button) rootView.findViewById(R.id.btTestDataSource);
                                        if (button9 != null) {
                                            i = R.id.btTestLabelPrinter;
                                            Button button10 = (Button) rootView.findViewById(R.id.btTestLabelPrinter);
                                            if (button10 != null) {
                                                i = R.id.btTestPrinter;
                                                Button button11 = (Button) rootView.findViewById(R.id.btTestPrinter);
                                                if (button11 != null) {
                                                    i = R.id.btTestTerminal;
                                                    Button button12 = (Button) rootView.findViewById(R.id.btTestTerminal);
                                                    if (button12 != null) {
                                                        i = R.id.etCashRegister;
                                                        EditText editText1 = (EditText) rootView.findViewById(R.id.etCashRegister);
                                                        if (editText1 != null) {
                                                            i = R.id.etCashmaticIPAddress;
                                                            EditText editText2 = (EditText) rootView.findViewById(R.id.etCashmaticIPAddress);
                                                            if (editText2 != null) {
                                                                i = R.id.etCashmaticPassword;
                                                                EditText editText3 = (EditText) rootView.findViewById(R.id.etCashmaticPassword);
                                                                if (editText3 != null) {
                                                                    i = R.id.etCashmaticUsername;
                                                                    EditText editText4 = (EditText) rootView.findViewById(R.id.etCashmaticUsername);
                                                                    if (editText4 != null) {
                                                                        i = R.id.etDataSource;
                                                                        EditText editText5 = (EditText) rootView.findViewById(R.id.etDataSource);
                                                                        if (editText5 != null) {
                                                                            i = R.id.etLabelPrinterAddress;
                                                                            EditText editText6 = (EditText) rootView.findViewById(R.id.etLabelPrinterAddress);
                                                                            if (editText6 != null) {
                                                                                i = R.id.etLabelPrinterPort;
                                                                                EditText editText7 = (EditText) rootView.findViewById(R.id.etLabelPrinterPort);
                                                                                if (editText7 != null) {
                                                                                    i = R.id.etPrinterAddress;
                                                                                    EditText editText8 = (EditText) rootView.findViewById(R.id.etPrinterAddress);
                                                                                    if (editText8 != null) {
                                                                                        i = R.id.etStoreId;
                                                                                        EditText editText9 = (EditText) rootView.findViewById(R.id.etStoreId);
                                                                                        if (editText9 != null) {
                                                                                            i = R.id.etTenantId;
                                                                                            EditText editText10 = (EditText) rootView.findViewById(R.id.etTenantId);
                                                                                            if (editText10 != null) {
                                                                                                i = R.id.etTerminalId;
                                                                                                EditText editText11 = (EditText) rootView.findViewById(R.id.etTerminalId);
                                                                                                if (editText11 != null) {
                                                                                                    i = R.id.etTerminalIp;
                                                                                                    EditText editText12 = (EditText) rootView.findViewById(R.id.etTerminalIp);
                                                                                                    if (editText12 != null) {
                                                                                                        i = R.id.logisticSwitch;
                                                                                                        // This lookup expects android.widget.Switch, not the
                                                                                                        // SwitchCompat used by the sw fields. If the layout
                                                                                                        // changes this view's class, the cast here and the
                                                                                                        // field type must change with it.
                                                                                                        Switch switch_ = (Switch) rootView.findViewById(R.id.logisticSwitch);
                                                                                                        if (switch_ != null) {
                                                                                                            i = R.id.rbCameraScanner;
                                                                                                            RadioButton radioButton1 = (RadioButton) rootView.findViewById(R.id.rbCameraScanner);
                                                                                                            if (radioButton1 != null) {
                                                                                                                i = R.id.rbExternal;
                                                                                                                RadioButton radioButton2 = (RadioButton) rootView.findViewById(R.id.rbExternal);
                                                                                                                if (radioButton2 != null) {
                                                                                                                    i = R.id.rbFiscal;
                                                                                                                    RadioButton radioButton3 = (RadioButton) rootView.findViewById(R.id.rbFiscal);
                                                                                                                    if (radioButton3 != null) {
                                                                                                                        i = R.id.rbFiscalDocumentInvoice;
                                                                                                                        RadioButton radioButton4 = (RadioButton) rootView.findViewById(R.id.rbFiscalDocumentInvoice);
                                                                                                                        if (radioButton4 != null) {
                                                                                                                            i = R.id.rbFiscalDocumentReceipt;
                                                                                                                            RadioButton radioButton5 = (RadioButton) rootView.findViewById(R.id.rbFiscalDocumentReceipt);
                                                                                                                            if (radioButton5 != null) {
                                                                                                                                i = R.id.rbNonFiscal;
                                                                                                                                RadioButton radioButton6 = (RadioButton) rootView.findViewById(R.id.rbNonFiscal);
                                                                                                                                if (radioButton6 != null) {
                                                                                                                                    i = R.id.rbReaderScanner;
                                                                                                                                    RadioButton radioButton7 = (RadioButton) rootView.findViewById(R.id.rbReaderScanner);
                                                                                                                                    if (radioButton7 != null) {
                                                                                                                                        i = R.id.spPrinterFont;
                                                                                                                                        Spinner spinner1 = (Spinner) rootView.findViewById(R.id.spPrinterFont);
                                                                                                                                        if (spinner1 != null) {
                                                                                                                                            i = R.id.spPrinterSeries;
                                                                                                                                            Spinner spinner2 = (Spinner) rootView.findViewById(R.id.spPrinterSeries);
                                                                                                                                            if (spinner2 != null) {
                                                                                                                                                i = R.id.svSettings;
                                                                                                                                                // The scroll view and the table layout are looked up
                                                                                                                                                // as descendants of the root, like every other view.
                                                                                                                                                // Their nesting in the layout is not checked, only
                                                                                                                                                // that each ID exists somewhere under the root.
                                                                                                                                                ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.svSettings);
                                                                                                                                                if (scrollView != null) {
                                                                                                                                                    i = R.id.swCashmaticEnableHTTPS;
                                                                                                                                                    // SwitchCompat is the AndroidX widget. The layout
                                                                                                                                                    // must declare these IDs with that class or a
                                                                                                                                                    // subclass, or the cast fails.
                                                                                                                                                    SwitchCompat switchCompat1 = (SwitchCompat) rootView.findViewById(R.id.swCashmaticEnableHTTPS);
                                                                                                                                                    if (switchCompat1 != null) {
                                                                                                                                                        i = R.id.swEnableCashmatic;
                                                                                                                                                        SwitchCompat switchCompat2 = (SwitchCompat) rootView.findViewById(R.id.swEnableCashmatic);
                                                                                                                                                        if (switchCompat2 != null) {
                                                                                                                                                            i = R.id.swEnableLabelPrinter;
                                                                                                                                                            SwitchCompat switchCompat3 = (SwitchCompat) rootView.findViewById(R.id.swEnableLabelPrinter);
                                                                                                                                                            if (switchCompat3 != null) {
                                                                                                                                                                i = R.id.swEnablePaymentTerminal;
                                                                                                                                                                SwitchCompat switchCompat4 = (SwitchCompat) rootView.findViewById(R.id.swEnablePaymentTerminal);
                                                                                                                                                                if (switchCompat4 != null) {
                                                                                                                                                                    i = R.id.swEnablePrinter;
                                                                                                                                                                    SwitchCompat switchCompat5 = (SwitchCompat) rootView.findViewById(R.id.swEnablePrinter);
                                                                                                                                                                    if (switchCompat5 != null) {
                                                                                                                                                                        i = R.id.swEnablePrinterLineText;
                                                                                                                                                                        SwitchCompat switchCompat6 = (SwitchCompat) rootView.findViewById(R.id.swEnablePrinterLineText);
                                                                                                                                                                        if (switchCompat6 != null) {
                                                                                                                                                                            i = R.id.swEnableSecondaryDisplay;
                                                                                                                                                                            SwitchCompat switchCompat7 = (SwitchCompat) rootView.findViewById(R.id.swEnableSecondaryDisplay);
                                                                                                                                                                            if (switchCompat7 != null) {
                                                                                                                                                                                i = R.id.swPrintTicket;
                                                                                                                                                                                SwitchCompat switchCompat8 = (SwitchCompat) rootView.findViewById(R.id.swPrintTicket);
                                                                                                                                                                                if (switchCompat8 != null) {
                                                                                                                                                                                    i = R.id.swRequestJobDescription;
                                                                                                                                                                                    SwitchCompat switchCompat9 = (SwitchCompat) rootView.findViewById(R.id.swRequestJobDescription);
                                                                                                                                                                                    if (switchCompat9 != null) {
                                                                                                                                                                                        i = R.id.tlSettings;
                                                                                                                                                                                        TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.tlSettings);
                                                                                                                                                                                        if (tableLayout != null) {
                                                                                                                                                                                            i = R.id.trCashmatic;
                                                                                                                                                                                            TableRow tableRow1 = (TableRow) rootView.findViewById(R.id.trCashmatic);
                                                                                                                                                                                            if (tableRow1 != null) {
                                                                                                                                                                                                i = R.id.trCashmaticEnableHTTPS;
                                                                                                                                                                                                TableRow tableRow2 = (TableRow) rootView.findViewById(R.id.trCashmaticEnableHTTPS);
                                                                                                                                                                                                if (tableRow2 != null) {
                                                                                                                                                                                                    i = R.id.trCashmaticTest;
                                                                                                                                                                                                    TableRow tableRow3 = (TableRow) rootView.findViewById(R.id.trCashmaticTest);
                                                                                                                                                                                                    if (tableRow3 != null) {
                                                                                                                                                                                                        i = R.id.trDefaultTable;
                                                                                                                                                                                                        TableRow tableRow4 = (TableRow) rootView.findViewById(R.id.trDefaultTable);
                                                                                                                                                                                                        if (tableRow4 != null) {
                                                                                                                                                                                                            i = R.id.trDefaultTableName;
                                                                                                                                                                                                            TableRow tableRow5 = (TableRow) rootView.findViewById(R.id.trDefaultTableName);
                                                                                                                                                                                                            if (tableRow5 != null) {
                                                                                                                                                                                                                i = R.id.trEnablePaymentTerminal;
                                                                                                                                                                                                                TableRow tableRow6 = (TableRow) rootView.findViewById(R.id.trEnablePaymentTerminal);
                                                                                                                                                                                                                if (tableRow6 != null) {
                                                                                                                                                                                                                    i = R.id.trEnablePrinter;
                                                                                                                                                                                                                    TableRow tableRow7 = (TableRow) rootView.findViewById(R.id.trEnablePrinter);
                                                                                                                                                                                                                    if (tableRow7 != null) {
                                                                                                                                                                                                                        i = R.id.trEnablePrinterLineText;
                                                                                                                                                                                                                        TableRow tableRow8 = (TableRow) rootView.findViewById(R.id.trEnablePrinterLineText);
                                                                                                                                                                                                                        if (tableRow8 != null) {
                                                                                                                                                                                                                            i = R.id.trFileExplorer;
                                                                                                                                                                                                                            TableRow tableRow9 = (TableRow) rootView.findViewById(R.id.trFileExplorer);
                                                                                                                                                                                                                            if (tableRow9 != null) {
                                                                                                                                                                                                                                i = R.id.trFileExplorerbtn;
                                                                                                                                                                                                                                TableRow tableRow10 = (TableRow) rootView.findViewById(R.id.trFileExplorerbtn);
                                                                                                                                                                                                                                if (tableRow10 != null) {
                                                                                                                                                                                                                                    i = R.id.trFiscalDocument;
                                                                                                                                                                                                                                    TableRow tableRow11 = (TableRow) rootView.findViewById(R.id.trFiscalDocument);
                                                                                                                                                                                                                                    if (tableRow11 != null) {
                                                                                                                                                                                                                                        i = R.id.trFiscalDocumentType;
                                                                                                                                                                                                                                        TableRow tableRow12 = (TableRow) rootView.findViewById(R.id.trFiscalDocumentType);
                                                                                                                                                                                                                                        if (tableRow12 != null) {
                                                                                                                                                                                                                                            i = R.id.trLabelCashmaticIP;
                                                                                                                                                                                                                                            TableRow tableRow13 = (TableRow) rootView.findViewById(R.id.trLabelCashmaticIP);
                                                                                                                                                                                                                                            if (tableRow13 != null) {
                                                                                                                                                                                                                                                i = R.id.trLabelCashmaticPassword;
                                                                                                                                                                                                                                                TableRow tableRow14 = (TableRow) rootView.findViewById(R.id.trLabelCashmaticPassword);
                                                                                                                                                                                                                                                if (tableRow14 != null) {
                                                                                                                                                                                                                                                    i = R.id.trLabelCashmaticUsername;
                                                                                                                                                                                                                                                    TableRow tableRow15 = (TableRow) rootView.findViewById(R.id.trLabelCashmaticUsername);
                                                                                                                                                                                                                                                    if (tableRow15 != null) {
                                                                                                                                                                                                                                                        i = R.id.trLabelPrinterAddress;
                                                                                                                                                                                                                                                        TableRow tableRow16 = (TableRow) rootView.findViewById(R.id.trLabelPrinterAddress);
                                                                                                                                                                                                                                                        if (tableRow16 != null) {
                                                                                                                                                                                                                                                            i = R.id.trLabelPrinterPort;
                                                                                                                                                                                                                                                            TableRow tableRow17 = (TableRow) rootView.findViewById(R.id.trLabelPrinterPort);
                                                                                                                                                                                                                                                            if (tableRow17 != null) {
                                                                                                                                                                                                                                                                i = R.id.trPrintTicket;
                                                                                                                                                                                                                                                                TableRow tableRow18 = (TableRow) rootView.findViewById(R.id.trPrintTicket);
                                                                                                                                                                                                                                                                if (tableRow18 != null) {
                                                                                                                                                                                                                                                                    i = R.id.trPrinterAddress;
                                                                                                                                                                                                                                                                    TableRow tableRow19 = (TableRow) rootView.findViewById(R.id.trPrinterAddress);
                                                                                                                                                                                                                                                                    if (tableRow19 != null) {
                                                                                                                                                                                                                                                                        i = R.id.trPrinterButtons;
                                                                                                                                                                                                                                                                        TableRow tableRow20 = (TableRow) rootView.findViewById(R.id.trPrinterButtons);
                                                                                                                                                                                                                                                                        if (tableRow20 != null) {
                                                                                                                                                                                                                                                                            i = R.id.trPrinterFont;
                                                                                                                                                                                                                                                                            TableRow tableRow21 = (TableRow) rootView.findViewById(R.id.trPrinterFont);
                                                                                                                                                                                                                                                                            if (tableRow21 != null) {
                                                                                                                                                                                                                                                                                i = R.id.trPrinterSeries;
                                                                                                                                                                                                                                                                                TableRow tableRow22 = (TableRow) rootView.findViewById(R.id.trPrinterSeries);
                                                                                                                                                                                                                                                                                if (tableRow22 != null) {
                                                                                                                                                                                                                                                                                    i = R.id.trPrinterType;
                                                                                                                                                                                                                                                                                    TableRow tableRow23 = (TableRow) rootView.findViewById(R.id.trPrinterType);
                                                                                                                                                                                                                                                                                    if (tableRow23 != null) {
                                                                                                                                                                                                                                                                                        i = R.id.trRequestJobDescription;
                                                                                                                                                                                                                                                                                        TableRow tableRow24 = (TableRow) rootView.findViewById(R.id.trRequestJobDescription);
                                                                                                                                                                                                                                                                                        if (tableRow24 != null) {
                                                                                                                                                                                                                                                                                            i = R.id.trScanner;
                                                                                                                                                                                                                                                                                            TableRow tableRow25 = (TableRow) rootView.findViewById(R.id.trScanner);
                                                                                                                                                                                                                                                                                            if (tableRow25 != null) {
                                                                                                                                                                                                                                                                                                i = R.id.trScannerType;
                                                                                                                                                                                                                                                                                                TableRow tableRow26 = (TableRow) rootView.findViewById(R.id.trScannerType);
                                                                                                                                                                                                                                                                                                if (tableRow26 != null) {
                                                                                                                                                                                                                                                                                                    i = R.id.trSecondaryDisplay;
                                                                                                                                                                                                                                                                                                    TableRow tableRow27 = (TableRow) rootView.findViewById(R.id.trSecondaryDisplay);
                                                                                                                                                                                                                                                                                                    if (tableRow27 != null) {
                                                                                                                                                                                                                                                                                                        i = R.id.trTerminalId;
                                                                                                                                                                                                                                                                                                        TableRow tableRow28 = (TableRow) rootView.findViewById(R.id.trTerminalId);
                                                                                                                                                                                                                                                                                                        if (tableRow28 != null) {
                                                                                                                                                                                                                                                                                                            i = R.id.trTerminalIp;
                                                                                                                                                                                                                                                                                                            TableRow tableRow29 = (TableRow) rootView.findViewById(R.id.trTerminalIp);
                                                                                                                                                                                                                                                                                                            if (tableRow29 != null) {
                                                                                                                                                                                                                                                                                                                i = R.id.trTestLabelPrinter;
                                                                                                                                                                                                                                                                                                                TableRow tableRow30 = (TableRow) rootView.findViewById(R.id.trTestLabelPrinter);
                                                                                                                                                                                                                                                                                                                if (tableRow30 != null) {
                                                                                                                                                                                                                                                                                                                    i = R.id.trTestTerminal;
                                                                                                                                                                                                                                                                                                                    TableRow tableRow31 = (TableRow) rootView.findViewById(R.id.trTestTerminal);
                                                                                                                                                                                                                                                                                                                    if (tableRow31 != null) {
                                                                                                                                                                                                                                                                                                                        i = R.id.tvAdvanced;
                                                                                                                                                                                                                                                                                                                        TextView textView1 = (TextView) rootView.findViewById(R.id.tvAdvanced);
                                                                                                                                                                                                                                                                                                                        if (textView1 != null) {
                                                                                                                                                                                                                                                                                                                            i = R.id.tvCashRegister;
                                                                                                                                                                                                                                                                                                                            TextView textView2 = (TextView) rootView.findViewById(R.id.tvCashRegister);
                                                                                                                                                                                                                                                                                                                            if (textView2 != null) {
                                                                                                                                                                                                                                                                                                                                i = R.id.tvCashmatic;
                                                                                                                                                                                                                                                                                                                                TextView textView3 = (TextView) rootView.findViewById(R.id.tvCashmatic);
                                                                                                                                                                                                                                                                                                                                if (textView3 != null) {
                                                                                                                                                                                                                                                                                                                                    i = R.id.tvCashmaticEnableHTTPS;
                                                                                                                                                                                                                                                                                                                                    TextView textView4 = (TextView) rootView.findViewById(R.id.tvCashmaticEnableHTTPS);
                                                                                                                                                                                                                                                                                                                                    if (textView4 != null) {
                                                                                                                                                                                                                                                                                                                                        i = R.id.tvCashmaticIPAddress;
                                                                                                                                                                                                                                                                                                                                        TextView textView5 = (TextView) rootView.findViewById(R.id.tvCashmaticIPAddress);
                                                                                                                                                                                                                                                                                                                                        if (textView5 != null) {
                                                                                                                                                                                                                                                                                                                                            i = R.id.tvCashmaticPassword;
                                                                                                                                                                                                                                                                                                                                            TextView textView6 = (TextView) rootView.findViewById(R.id.tvCashmaticPassword);
                                                                                                                                                                                                                                                                                                                                            if (textView6 != null) {
                                                                                                                                                                                                                                                                                                                                                i = R.id.tvCashmaticUsername;
                                                                                                                                                                                                                                                                                                                                                TextView textView7 = (TextView) rootView.findViewById(R.id.tvCashmaticUsername);
                                                                                                                                                                                                                                                                                                                                                if (textView7 != null) {
                                                                                                                                                                                                                                                                                                                                                    i = R.id.tvDataSource;
                                                                                                                                                                                                                                                                                                                                                    TextView textView8 = (TextView) rootView.findViewById(R.id.tvDataSource);
                                                                                                                                                                                                                                                                                                                                                    if (textView8 != null) {
                                                                                                                                                                                                                                                                                                                                                        i = R.id.tvDefaultTable;
                                                                                                                                                                                                                                                                                                                                                        TextView textView9 = (TextView) rootView.findViewById(R.id.tvDefaultTable);
                                                                                                                                                                                                                                                                                                                                                        if (textView9 != null) {
                                                                                                                                                                                                                                                                                                                                                            i = R.id.tvFileName;
                                                                                                                                                                                                                                                                                                                                                            TextView textView10 = (TextView) rootView.findViewById(R.id.tvFileName);
                                                                                                                                                                                                                                                                                                                                                            if (textView10 != null) {
                                                                                                                                                                                                                                                                                                                                                                i = R.id.tvFilePath;
                                                                                                                                                                                                                                                                                                                                                                TextView textView11 = (TextView) rootView.findViewById(R.id.tvFilePath);
                                                                                                                                                                                                                                                                                                                                                                if (textView11 != null) {
                                                                                                                                                                                                                                                                                                                                                                    i = R.id.tvFiscalDocument;
                                                                                                                                                                                                                                                                                                                                                                    TextView textView12 = (TextView) rootView.findViewById(R.id.tvFiscalDocument);
                                                                                                                                                                                                                                                                                                                                                                    if (textView12 != null) {
                                                                                                                                                                                                                                                                                                                                                                        i = R.id.tvFiscalDocumentType;
                                                                                                                                                                                                                                                                                                                                                                        TextView textView13 = (TextView) rootView.findViewById(R.id.tvFiscalDocumentType);
                                                                                                                                                                                                                                                                                                                                                                        if (textView13 != null) {
                                                                                                                                                                                                                                                                                                                                                                            i = R.id.tvFont;
                                                                                                                                                                                                                                                                                                                                                                            TextView textView14 = (TextView) rootView.findViewById(R.id.tvFont);
                                                                                                                                                                                                                                                                                                                                                                            if (textView14 != null) {
                                                                                                                                                                                                                                                                                                                                                                                i = R.id.tvLabelPrinter;
                                                                                                                                                                                                                                                                                                                                                                                TextView textView15 = (TextView) rootView.findViewById(R.id.tvLabelPrinter);
                                                                                                                                                                                                                                                                                                                                                                                if (textView15 != null) {
                                                                                                                                                                                                                                                                                                                                                                                    i = R.id.tvLabelPrinterAddress;
                                                                                                                                                                                                                                                                                                                                                                                    TextView textView16 = (TextView) rootView.findViewById(R.id.tvLabelPrinterAddress);
                                                                                                                                                                                                                                                                                                                                                                                    if (textView16 != null) {
                                                                                                                                                                                                                                                                                                                                                                                        i = R.id.tvLabelPrinterPort;
                                                                                                                                                                                                                                                                                                                                                                                        TextView textView17 = (TextView) rootView.findViewById(R.id.tvLabelPrinterPort);
                                                                                                                                                                                                                                                                                                                                                                                        if (textView17 != null) {
                                                                                                                                                                                                                                                                                                                                                                                            i = R.id.tvPaymentTerminal;
                                                                                                                                                                                                                                                                                                                                                                                            TextView textView18 = (TextView) rootView.findViewById(R.id.tvPaymentTerminal);
                                                                                                                                                                                                                                                                                                                                                                                            if (textView18 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                i = R.id.tvPrintTicket;
                                                                                                                                                                                                                                                                                                                                                                                                TextView textView19 = (TextView) rootView.findViewById(R.id.tvPrintTicket);
                                                                                                                                                                                                                                                                                                                                                                                                if (textView19 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                    i = R.id.tvPrinter;
                                                                                                                                                                                                                                                                                                                                                                                                    TextView textView20 = (TextView) rootView.findViewById(R.id.tvPrinter);
                                                                                                                                                                                                                                                                                                                                                                                                    if (textView20 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                        i = R.id.tvPrinterAddress;
                                                                                                                                                                                                                                                                                                                                                                                                        TextView textView21 = (TextView) rootView.findViewById(R.id.tvPrinterAddress);
                                                                                                                                                                                                                                                                                                                                                                                                        if (textView21 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                            i = R.id.tvPrinterLineText;
                                                                                                                                                                                                                                                                                                                                                                                                            TextView textView22 = (TextView) rootView.findViewById(R.id.tvPrinterLineText);
                                                                                                                                                                                                                                                                                                                                                                                                            if (textView22 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                i = R.id.tvPrinterSeries;
                                                                                                                                                                                                                                                                                                                                                                                                                TextView textView23 = (TextView) rootView.findViewById(R.id.tvPrinterSeries);
                                                                                                                                                                                                                                                                                                                                                                                                                if (textView23 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                    i = R.id.tvPrinterType;
                                                                                                                                                                                                                                                                                                                                                                                                                    TextView textView24 = (TextView) rootView.findViewById(R.id.tvPrinterType);
                                                                                                                                                                                                                                                                                                                                                                                                                    if (textView24 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                        i = R.id.tvRequestJobDescription;
                                                                                                                                                                                                                                                                                                                                                                                                                        TextView textView25 = (TextView) rootView.findViewById(R.id.tvRequestJobDescription);
                                                                                                                                                                                                                                                                                                                                                                                                                        if (textView25 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                            i = R.id.tvScanner;
                                                                                                                                                                                                                                                                                                                                                                                                                            TextView textView26 = (TextView) rootView.findViewById(R.id.tvScanner);
                                                                                                                                                                                                                                                                                                                                                                                                                            if (textView26 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                i = R.id.tvScannerType;
                                                                                                                                                                                                                                                                                                                                                                                                                                TextView textView27 = (TextView) rootView.findViewById(R.id.tvScannerType);
                                                                                                                                                                                                                                                                                                                                                                                                                                if (textView27 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                    i = R.id.tvSecondaryDisplay;
                                                                                                                                                                                                                                                                                                                                                                                                                                    TextView textView28 = (TextView) rootView.findViewById(R.id.tvSecondaryDisplay);
                                                                                                                                                                                                                                                                                                                                                                                                                                    if (textView28 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                        i = R.id.tvStoreId;
                                                                                                                                                                                                                                                                                                                                                                                                                                        TextView textView29 = (TextView) rootView.findViewById(R.id.tvStoreId);
                                                                                                                                                                                                                                                                                                                                                                                                                                        if (textView29 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                            i = R.id.tvTenantId;
                                                                                                                                                                                                                                                                                                                                                                                                                                            TextView textView30 = (TextView) rootView.findViewById(R.id.tvTenantId);
                                                                                                                                                                                                                                                                                                                                                                                                                                            if (textView30 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                                i = R.id.tvTerminalId;
                                                                                                                                                                                                                                                                                                                                                                                                                                                TextView textView31 = (TextView) rootView.findViewById(R.id.tvTerminalId);
                                                                                                                                                                                                                                                                                                                                                                                                                                                if (textView31 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                                    i = R.id.tvTerminalIp;
                                                                                                                                                                                                                                                                                                                                                                                                                                                    TextView textView32 = (TextView) rootView.findViewById(R.id.tvTerminalIp);
                                                                                                                                                                                                                                                                                                                                                                                                                                                    if (textView32 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                                        i = R.id.tvVersion;
                                                                                                                                                                                                                                                                                                                                                                                                                                                        TextView textView33 = (TextView) rootView.findViewById(R.id.tvVersion);
                                                                                                                                                                                                                                                                                                                                                                                                                                                        if (textView33 != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // Reached only when all 122 lookups returned
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // non-null views. The root is cast to
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // ConstraintLayout here rather than checked up
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // front, so a root of another type fails with
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // ClassCastException only after every child was
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // found. The argument order must match the
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // constructor's parameter order exactly. Many
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // parameters share a type, so a swap would still
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // compile but would bind the wrong widget to a
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // field.
                                                                                                                                                                                                                                                                                                                                                                                                                                                            return new FragmentSettingsBinding((ConstraintLayout) rootView, button1, button2, button3, button4, button5, button6, button7, button8, button9, button10, button11, button12, editText1, editText2, editText3, editText4, editText5, editText6, editText7, editText8, editText9, editText10, editText11, editText12, switch_, radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6, radioButton7, spinner1, spinner2, scrollView, switchCompat1, switchCompat2, switchCompat3, switchCompat4, switchCompat5, switchCompat6, switchCompat7, switchCompat8, switchCompat9, tableLayout, tableRow1, tableRow2, tableRow3, tableRow4, tableRow5, tableRow6, tableRow7, tableRow8, tableRow9, tableRow10, tableRow11, tableRow12, tableRow13, tableRow14, tableRow15, tableRow16, tableRow17, tableRow18, tableRow19, tableRow20, tableRow21, tableRow22, tableRow23, tableRow24, tableRow25, tableRow26, tableRow27, tableRow28, tableRow29, tableRow30, tableRow31, textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, textView15, textView16, textView17, textView18, textView19, textView20, textView21, textView22, textView23, textView24, textView25, textView26, textView27, textView28, textView29, textView30, textView31, textView32, textView33);
                                                                                                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup above returned null. Because i is updated just before each
        // lookup, it still holds the ID of the first view that was not found, so the message names
        // that view. getResourceName throws Resources.NotFoundException if the ID has no name in
        // the root view's resources.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    /**
     * Inflates the settings layout with no parent. This is the same as calling the three-argument
     * form with a null parent and false.
     */
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is used, so the root's layout_ params from the layout file have no container
        // to apply to. The caller must attach or return the view itself.
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Inflates the settings layout and binds it in one step. The returned binding's root is the
     * inflated view, even when it has been added to parent.
     */
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never passed to the inflater. The parent is still given so the
        // layout's root can take layout params from it. Passing false makes inflate return the
        // layout's own root rather than the parent, which is what bind needs as its argument.
        View view = inflater.inflate(R.layout.fragment_settings, parent, false);
        // If attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException. With a null parent and false, the view is built without parent
        // layout params and is left detached.
        if (attachToParent)
            parent.addView(view);
        // bind throws if the layout is missing any required view. When attachToParent is true, the
        // view has already been added to parent by then and stays attached after the throw.
        return bind(view);
    }

    /**
     * Returns the view that bind received, now typed as ConstraintLayout. This is the view a
     * fragment shows, and it is the same object on every call.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
