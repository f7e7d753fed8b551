/*
 * Gives callers typed, named access to the views of the settings layout, so each widget is reached
 * through a field instead of being searched for again. inflate builds the tree from
 * R.layout.fragment_settings and passes its root to bind; bind can also be called on a tree that
 * already exists. bind looks up 109 views by ID in a fixed order and throws at the first one it
 * cannot find. Only when all of them are present does it cast the root to ConstraintLayout and
 * call the private constructor, which stores everything in final fields. getRoot hands back that
 * same root object.
 */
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
 * Implements ViewBinding and narrows its getRoot to return ConstraintLayout, so callers that need
 * the concrete root type avoid a cast. The class is final and its one constructor is private, so
 * an instance exists only through bind, called directly or from either inflate. bind passes the
 * constructor only values it has checked, so none of the 109 public view fields is ever null. An
 * instance keeps strong references to every bound view, and each view keeps its Context reachable,
 * so holding the binding holds the whole tree and that Context as well.
 */
public final class FragmentSettingsBinding implements ViewBinding {
    /**
     * The top view of the bound tree, typed ConstraintLayout because bind casts the View it
     * receives to that type before construction. Unlike the child views, which are public fields,
     * it is private and reached only through getRoot. It is the very object bind was given, not a
     * copy, so adding it to a parent or changing its children through getRoot acts on the same
     * tree that the other fields point into.
     */
    private final ConstraintLayout rootView;

    /**
     * First of the fields, which are kept in case-sensitive ASCII order of their names. The
     * constructor parameters, the assignments and the lookups in bind all use that same order;
     * uppercase sorts before lowercase, so etCashRegister comes before etCashmaticIPAddress. This
     * one is bound as Button, so the view carrying this ID may be a Button or any subclass of it.
     * A view of any other class under this ID makes bind throw ClassCastException.
     */
    public final Button btChooseFile;

    /**
     * Like every public field here it is final, so the reference cannot be pointed at another view
     * after construction. The Button it refers to stays fully mutable: its text, enabled state,
     * visibility and click listener can all be changed through this field by any code holding the
     * binding.
     */
    public final Button btDefaultTable;

    public final Button btEditDataSource;

    /**
     * btRemove and btRemoveDefaultTable are separate IDs and separate fields. The shorter name is
     * a prefix of the longer one, and in ASCII order a prefix sorts first, so btRemove is the
     * fourth lookup in bind and btRemoveDefaultTable the fifth.
     */
    public final Button btRemove;

    public final Button btRemoveDefaultTable;

    public final Button btSearchLabelPrinter;

    public final Button btSearchPrinter;

    public final Button btTestCashmatic;

    public final Button btTestDataSource;

    public final Button btTestLabelPrinter;

    public final Button btTestPrinter;

    /**
     * Last of the twelve Button fields and the twelfth lookup in bind. A layout missing only this
     * button still runs eleven complete, successful searches before the exception names it.
     */
    public final Button btTestTerminal;

    /**
     * First of twelve EditText fields, lookups 13 to 24. EditText extends TextView, so a subclass
     * such as AutoCompleteTextView is accepted under this ID, while a plain TextView fails the
     * cast in bind. This class never sets or reads the field's text; whatever it holds comes from
     * the layout or from other code.
     */
    public final EditText etCashRegister;

    public final EditText etCashmaticIPAddress;

    /**
     * Bound as a plain EditText. Whether its characters are masked comes from its attributes in
     * the layout, not from anything this class does, and getText on it returns the typed content
     * as an Editable like any other EditText.
     */
    public final EditText etCashmaticPassword;

    public final EditText etCashmaticUsername;

    public final EditText etDataSource;

    public final EditText etLabelPrinterAddress;

    /**
     * Bound as EditText, so its content is text. Nothing in this class limits it to digits or to a
     * range of values; any such limit comes from the layout's input attributes or from the code
     * that reads and converts the text.
     */
    public final EditText etLabelPrinterPort;

    public final EditText etPrinterAddress;

    public final EditText etStoreId;

    public final EditText etTenantId;

    public final EditText etTerminalId;

    /**
     * Last EditText field and the 24th lookup. etTenantId, etTerminalId and etTerminalIp sit in
     * that order because n sorts before r and d before p, so these adjacent IDs are tried in name
     * order, whatever their order on screen.
     */
    public final EditText etTerminalIp;

    /**
     * The only field typed android.widget.Switch; all the other switches are SwitchCompat.
     * SwitchCompat extends CompoundButton, not Switch, so the two cannot stand in for each other:
     * a SwitchCompat under this ID, or a platform Switch under one of the sw IDs, makes the cast
     * in bind throw ClassCastException. Its name has no short type prefix, so in ASCII order it
     * falls between the et and rb fields and is the 25th lookup.
     */
    public final Switch logisticSwitch;

    /**
     * First of seven RadioButton fields, lookups 26 to 32. Each is bound on its own and no
     * RadioGroup is bound. Whether checking one of them unchecks another therefore depends on how
     * the layout nests them, not on this class.
     */
    public final RadioButton rbCameraScanner;

    /**
     * Reading a choice among these buttons means calling isChecked on each one, since the binding
     * exposes no group object with getCheckedRadioButtonId. A listener set through
     * setOnCheckedChangeListener on this field reports only this button's own state changes.
     */
    public final RadioButton rbExternal;

    public final RadioButton rbFiscal;

    public final RadioButton rbFiscalDocumentInvoice;

    public final RadioButton rbFiscalDocumentReceipt;

    public final RadioButton rbNonFiscal;

    public final RadioButton rbReaderScanner;

    /**
     * First of two Spinner fields, lookups 33 and 34. This class sets no adapter, so the items
     * come either from the layout or from code that sets an adapter later. With neither, the
     * spinner has no items and getSelectedItem returns null.
     */
    public final Spinner spPrinterFont;

    public final Spinner spPrinterSeries;

    /**
     * The 35th lookup. It is itself a descendant of the root, and every lookup starts from the
     * root. How deep a view sits under this scroll view, or anywhere else in the tree, therefore
     * makes no difference to whether bind finds it.
     */
    public final ScrollView svSettings;

    /**
     * First of nine SwitchCompat fields from androidx.appcompat, lookups 36 to 44. A subclass of
     * SwitchCompat is accepted under these IDs, but a platform Switch is not, because the two
     * classes share only CompoundButton as a common ancestor.
     */
    public final SwitchCompat swCashmaticEnableHTTPS;

    /**
     * As with the other SwitchCompat fields, its state is read with isChecked and watched with
     * setOnCheckedChangeListener, both inherited from CompoundButton. This class registers no
     * listener on it and never changes its checked state.
     */
    public final SwitchCompat swEnableCashmatic;

    public final SwitchCompat swEnableLabelPrinter;

    public final SwitchCompat swEnablePaymentTerminal;

    public final SwitchCompat swEnablePrinter;

    public final SwitchCompat swEnablePrinterLineText;

    public final SwitchCompat swEnableSecondaryDisplay;

    public final SwitchCompat swPrintTicket;

    /**
     * Last SwitchCompat field and the 44th lookup; tlSettings follows as the 45th.
     */
    public final SwitchCompat swRequestJobDescription;

    /**
     * The only TableLayout field. The TableRow fields are looked up from the root, not from this
     * table, so each row is found by its ID whether or not it actually sits inside this
     * TableLayout.
     */
    public final TableLayout tlSettings;

    /**
     * First of 31 TableRow fields, lookups 46 to 76. Each view must be a TableRow or a subclass of
     * it. TableRow extends LinearLayout, but the cast runs downward, so a plain LinearLayout
     * carrying one of these IDs still fails the cast in bind.
     */
    public final TableRow trCashmatic;

    public final TableRow trCashmaticEnableHTTPS;

    public final TableRow trCashmaticTest;

    public final TableRow trDefaultTable;

    public final TableRow trDefaultTableName;

    public final TableRow trEnablePaymentTerminal;

    public final TableRow trEnablePrinter;

    public final TableRow trEnablePrinterLineText;

    public final TableRow trFileExplorer;

    /**
     * Its lowercase suffix follows the whole of trFileExplorer, which is a prefix of this name. It
     * is therefore the 55th lookup, directly after trFileExplorer at 54th. Renaming either one
     * changes only where it falls in the sort, not whether bind requires it.
     */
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

    /**
     * Last TableRow field and the 76th lookup; the 33 TextView lookups come after it.
     */
    public final TableRow trTestTerminal;

    /**
     * First of 33 TextView fields, lookups 77 to 109. TextView is the widest child type used here:
     * Button, EditText, RadioButton, Switch and SwitchCompat all extend it. A view of any of those
     * kinds placed under a tv ID therefore still passes the cast, and code holding it sees only
     * the TextView API.
     */
    public final TextView tvAdvanced;

    public final TextView tvCashRegister;

    public final TextView tvCashmatic;

    public final TextView tvCashmaticEnableHTTPS;

    public final TextView tvCashmaticIPAddress;

    public final TextView tvCashmaticPassword;

    public final TextView tvCashmaticUsername;

    public final TextView tvDataSource;

    public final TextView tvDefaultTable;

    /**
     * The text of the TextView fields is never set by this class. Each shows what the layout gave
     * it until other code calls setText through the field.
     */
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

    /**
     * Last field and the 109th and final lookup; once it is found, bind builds the binding. A
     * layout that lacks only this view pays for all 108 earlier searches before the exception
     * names it.
     */
    public final TextView tvVersion;

    /**
     * Private, and called only from bind after every lookup has returned non-null, so it stores
     * its 110 arguments without checking them. The parameters match the fields in order and type.
     * Many neighbours share a type, so swapping two Button or TextView arguments in the call still
     * compiles but silently binds each field to the other's view. The call in bind and this list
     * must therefore stay aligned by name. Counting the implicit this, the list uses 111 of the
     * 255 parameter slots the JVM allows per method.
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
        // Stored as given. bind has already cast it to ConstraintLayout, so the field's type holds
        // without any further check here.
        this.rootView = rootView;
        // Each final field must be assigned exactly once on every path through the constructor, or
        // the class does not compile. Adding a view therefore means adding a field, a parameter,
        // an assignment here and an argument in bind's call, all at the same ASCII position.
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
        // Last assignment. The fields are final and this does not escape the constructor, so under
        // the Java memory model any thread that later obtains this object sees all 110 fields set.
        // The views themselves may still be touched only from the thread that created their
        // hierarchy.
        this.tvVersion = tvVersion;
    }

    /**
     * Binds an already-built tree and never returns null: it either returns a binding whose fields
     * are all set or throws. A NullPointerException names the first missing ID, and a
     * ClassCastException means a found view or the root has the wrong class. rootView must be
     * non-null, or the first findViewById call throws a NullPointerException that names no ID.
     * bind never checks which layout the tree came from, so any tree that holds views of the right
     * classes under all 109 IDs, with a ConstraintLayout root, binds.
     */
    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View rootView) {
        // Every view in the settings layout is required. Each ID is stored in id before its lookup,
        // and the nesting stops at the first null, so the later IDs are never searched.
        // findViewById searches the root and all its descendants and returns the first match. If
        // two views share an ID, only the first one found is bound.
        int id = R.id.btChooseFile;
        // The assignment casts the result to Button. If a view with this ID exists but is not a
        // Button, the cast throws ClassCastException right here, before the null check and before
        // any later lookup, and the missing-view message at the end is never built.
        Button btChooseFile = rootView.findViewById(R.id.btChooseFile);
        // Each if opens one more level of nesting, 109 levels in all, and only the innermost one
        // returns. Falling out of any level skips past all the closing braces straight to the
        // throw at the end.
        if (btChooseFile != null) {
            // id is set before the lookup, not after it, and that order is what lets the throw
            // name this view. With the order reversed, a failed lookup would leave id holding the
            // previous view's ID, and the message would name a view that had been found.
            id = R.id.btDefaultTable;
            // Lookups run in name order, not layout order. When several views are missing, the one
            // reported is the one whose field name sorts first among them, which need not be the
            // first of them in the layout.
            Button btDefaultTable = rootView.findViewById(R.id.btDefaultTable);
            if (btDefaultTable != null) {
                id = R.id.btEditDataSource;
                Button btEditDataSource = rootView.findViewById(R.id.btEditDataSource);
                if (btEditDataSource != null) {
                    id = R.id.btRemove;
                    Button btRemove = rootView.findViewById(R.id.btRemove);
                    if (btRemove != null) {
                        id = R.id.btRemoveDefaultTable;
                        Button btRemoveDefaultTable = rootView.findViewById(R.id.btRemoveDefaultTable);
                        if (btRemoveDefaultTable != null) {
                            id = R.id.btSearchLabelPrinter;
                            Button btSearchLabelPrinter = rootView.findViewById(R.id.btSearchLabelPrinter);
                            if (btSearchLabelPrinter != null) {
                                id = R.id.btSearchPrinter;
                                Button btSearchPrinter = rootView.findViewById(R.id.btSearchPrinter);
                                if (btSearchPrinter != null) {
                                    id = R.id.btTestCashmatic;
                                    Button btTestCashmatic = rootView.findViewById(R.id.btTestCashmatic);
                                    if (btTestCashmatic != null) {
                                        id = R.id.btTestDataSource;
                                        Button btTestDataSource = rootView.findViewById(R.id.btTestDataSource);
                                        if (btTestDataSource != null) {
                                            id = R.id.btTestLabelPrinter;
                                            Button btTestLabelPrinter = rootView.findViewById(R.id.btTestLabelPrinter);
                                            if (btTestLabelPrinter != null) {
                                                id = R.id.btTestPrinter;
                                                Button btTestPrinter = rootView.findViewById(R.id.btTestPrinter);
                                                if (btTestPrinter != null) {
                                                    id = R.id.btTestTerminal;
                                                    Button btTestTerminal = rootView.findViewById(R.id.btTestTerminal);
                                                    if (btTestTerminal != null) {
                                                        id = R.id.etCashRegister;
                                                        // First EditText lookup, the 13th call. The same
                                                        // generic findViewById now casts to EditText because
                                                        // the declared type of the variable changed; the
                                                        // cast target comes from that declaration, not from
                                                        // the ID.
                                                        EditText etCashRegister = rootView.findViewById(R.id.etCashRegister);
                                                        if (etCashRegister != null) {
                                                            id = R.id.etCashmaticIPAddress;
                                                            EditText etCashmaticIPAddress = rootView.findViewById(R.id.etCashmaticIPAddress);
                                                            if (etCashmaticIPAddress != null) {
                                                                id = R.id.etCashmaticPassword;
                                                                EditText etCashmaticPassword = rootView.findViewById(R.id.etCashmaticPassword);
                                                                if (etCashmaticPassword != null) {
                                                                    id = R.id.etCashmaticUsername;
                                                                    EditText etCashmaticUsername = rootView.findViewById(R.id.etCashmaticUsername);
                                                                    if (etCashmaticUsername != null) {
                                                                        id = R.id.etDataSource;
                                                                        EditText etDataSource = rootView.findViewById(R.id.etDataSource);
                                                                        if (etDataSource != null) {
                                                                            id = R.id.etLabelPrinterAddress;
                                                                            EditText etLabelPrinterAddress = rootView.findViewById(R.id.etLabelPrinterAddress);
                                                                            if (etLabelPrinterAddress != null) {
                                                                                id = R.id.etLabelPrinterPort;
                                                                                EditText etLabelPrinterPort = rootView.findViewById(R.id.etLabelPrinterPort);
                                                                                if (etLabelPrinterPort != null) {
                                                                                    id = R.id.etPrinterAddress;
                                                                                    EditText etPrinterAddress = rootView.findViewById(R.id.etPrinterAddress);
                                                                                    if (etPrinterAddress != null) {
                                                                                        id = R.id.etStoreId;
                                                                                        EditText etStoreId = rootView.findViewById(R.id.etStoreId);
                                                                                        if (etStoreId != null) {
                                                                                            id = R.id.etTenantId;
                                                                                            EditText etTenantId = rootView.findViewById(R.id.etTenantId);
                                                                                            if (etTenantId != null) {
                                                                                                id = R.id.etTerminalId;
                                                                                                EditText etTerminalId = rootView.findViewById(R.id.etTerminalId);
                                                                                                if (etTerminalId != null) {
                                                                                                    id = R.id.etTerminalIp;
                                                                                                    EditText etTerminalIp = rootView.findViewById(R.id.etTerminalIp);
                                                                                                    if (etTerminalIp != null) {
                                                                                                        id = R.id.logisticSwitch;
                                                                                                        // The 25th lookup, cast to the platform Switch. A
                                                                                                        // ClassCastException here leaves id already set to
                                                                                                        // this view's ID. id is read only by the throw at
                                                                                                        // the end, which this exception bypasses, so that
                                                                                                        // value is simply discarded.
                                                                                                        Switch logisticSwitch = rootView.findViewById(R.id.logisticSwitch);
                                                                                                        if (logisticSwitch != null) {
                                                                                                            id = R.id.rbCameraScanner;
                                                                                                            // RadioButton extends CompoundButton, which extends
                                                                                                            // Button, but each cast runs downward only. A
                                                                                                            // RadioButton under a bt ID passes that Button cast,
                                                                                                            // while a plain Button under an rb ID fails here.
                                                                                                            RadioButton rbCameraScanner = rootView.findViewById(R.id.rbCameraScanner);
                                                                                                            if (rbCameraScanner != null) {
                                                                                                                id = R.id.rbExternal;
                                                                                                                RadioButton rbExternal = rootView.findViewById(R.id.rbExternal);
                                                                                                                if (rbExternal != null) {
                                                                                                                    id = R.id.rbFiscal;
                                                                                                                    RadioButton rbFiscal = rootView.findViewById(R.id.rbFiscal);
                                                                                                                    if (rbFiscal != null) {
                                                                                                                        id = R.id.rbFiscalDocumentInvoice;
                                                                                                                        RadioButton rbFiscalDocumentInvoice = rootView.findViewById(R.id.rbFiscalDocumentInvoice);
                                                                                                                        if (rbFiscalDocumentInvoice != null) {
                                                                                                                            id = R.id.rbFiscalDocumentReceipt;
                                                                                                                            RadioButton rbFiscalDocumentReceipt = rootView.findViewById(R.id.rbFiscalDocumentReceipt);
                                                                                                                            if (rbFiscalDocumentReceipt != null) {
                                                                                                                                id = R.id.rbNonFiscal;
                                                                                                                                RadioButton rbNonFiscal = rootView.findViewById(R.id.rbNonFiscal);
                                                                                                                                if (rbNonFiscal != null) {
                                                                                                                                    id = R.id.rbReaderScanner;
                                                                                                                                    RadioButton rbReaderScanner = rootView.findViewById(R.id.rbReaderScanner);
                                                                                                                                    if (rbReaderScanner != null) {
                                                                                                                                        id = R.id.spPrinterFont;
                                                                                                                                        // Spinner is an AdapterView, not a TextView. None of
                                                                                                                                        // the text or button views bound in this method can
                                                                                                                                        // stand in for it under this ID.
                                                                                                                                        Spinner spPrinterFont = rootView.findViewById(R.id.spPrinterFont);
                                                                                                                                        if (spPrinterFont != null) {
                                                                                                                                            id = R.id.spPrinterSeries;
                                                                                                                                            Spinner spPrinterSeries = rootView.findViewById(R.id.spPrinterSeries);
                                                                                                                                            if (spPrinterSeries != null) {
                                                                                                                                                id = R.id.svSettings;
                                                                                                                                                // The 35th lookup. A scroll view's content can
                                                                                                                                                // extend past its visible height, but bind still
                                                                                                                                                // finds views outside the visible area, because the
                                                                                                                                                // search walks the view tree, not the screen.
                                                                                                                                                ScrollView svSettings = rootView.findViewById(R.id.svSettings);
                                                                                                                                                if (svSettings != null) {
                                                                                                                                                    id = R.id.swCashmaticEnableHTTPS;
                                                                                                                                                    // First SwitchCompat lookup, the 36th. From here to
                                                                                                                                                    // the 44th lookup a platform Switch under one of
                                                                                                                                                    // these IDs fails the cast, just as a SwitchCompat
                                                                                                                                                    // failed at logisticSwitch.
                                                                                                                                                    SwitchCompat swCashmaticEnableHTTPS = rootView.findViewById(R.id.swCashmaticEnableHTTPS);
                                                                                                                                                    if (swCashmaticEnableHTTPS != null) {
                                                                                                                                                        id = R.id.swEnableCashmatic;
                                                                                                                                                        SwitchCompat swEnableCashmatic = rootView.findViewById(R.id.swEnableCashmatic);
                                                                                                                                                        if (swEnableCashmatic != null) {
                                                                                                                                                            id = R.id.swEnableLabelPrinter;
                                                                                                                                                            SwitchCompat swEnableLabelPrinter = rootView.findViewById(R.id.swEnableLabelPrinter);
                                                                                                                                                            if (swEnableLabelPrinter != null) {
                                                                                                                                                                id = R.id.swEnablePaymentTerminal;
                                                                                                                                                                SwitchCompat swEnablePaymentTerminal = rootView.findViewById(R.id.swEnablePaymentTerminal);
                                                                                                                                                                if (swEnablePaymentTerminal != null) {
                                                                                                                                                                    id = R.id.swEnablePrinter;
                                                                                                                                                                    SwitchCompat swEnablePrinter = rootView.findViewById(R.id.swEnablePrinter);
                                                                                                                                                                    if (swEnablePrinter != null) {
                                                                                                                                                                        id = R.id.swEnablePrinterLineText;
                                                                                                                                                                        SwitchCompat swEnablePrinterLineText = rootView.findViewById(R.id.swEnablePrinterLineText);
                                                                                                                                                                        if (swEnablePrinterLineText != null) {
                                                                                                                                                                            id = R.id.swEnableSecondaryDisplay;
                                                                                                                                                                            SwitchCompat swEnableSecondaryDisplay = rootView.findViewById(R.id.swEnableSecondaryDisplay);
                                                                                                                                                                            if (swEnableSecondaryDisplay != null) {
                                                                                                                                                                                id = R.id.swPrintTicket;
                                                                                                                                                                                SwitchCompat swPrintTicket = rootView.findViewById(R.id.swPrintTicket);
                                                                                                                                                                                if (swPrintTicket != null) {
                                                                                                                                                                                    id = R.id.swRequestJobDescription;
                                                                                                                                                                                    SwitchCompat swRequestJobDescription = rootView.findViewById(R.id.swRequestJobDescription);
                                                                                                                                                                                    if (swRequestJobDescription != null) {
                                                                                                                                                                                        id = R.id.tlSettings;
                                                                                                                                                                                        // TableLayout and TableRow both extend LinearLayout,
                                                                                                                                                                                        // yet neither can replace the other here, because
                                                                                                                                                                                        // each cast accepts only the named class or its
                                                                                                                                                                                        // subclasses.
                                                                                                                                                                                        TableLayout tlSettings = rootView.findViewById(R.id.tlSettings);
                                                                                                                                                                                        if (tlSettings != null) {
                                                                                                                                                                                            id = R.id.trCashmatic;
                                                                                                                                                                                            // The search returns views whatever their
                                                                                                                                                                                            // visibility, so a TableRow set to GONE or INVISIBLE
                                                                                                                                                                                            // is still found and bound. Only a view absent from
                                                                                                                                                                                            // the tree counts as missing.
                                                                                                                                                                                            TableRow trCashmatic = rootView.findViewById(R.id.trCashmatic);
                                                                                                                                                                                            if (trCashmatic != null) {
                                                                                                                                                                                                id = R.id.trCashmaticEnableHTTPS;
                                                                                                                                                                                                TableRow trCashmaticEnableHTTPS = rootView.findViewById(R.id.trCashmaticEnableHTTPS);
                                                                                                                                                                                                if (trCashmaticEnableHTTPS != null) {
                                                                                                                                                                                                    id = R.id.trCashmaticTest;
                                                                                                                                                                                                    TableRow trCashmaticTest = rootView.findViewById(R.id.trCashmaticTest);
                                                                                                                                                                                                    if (trCashmaticTest != null) {
                                                                                                                                                                                                        id = R.id.trDefaultTable;
                                                                                                                                                                                                        TableRow trDefaultTable = rootView.findViewById(R.id.trDefaultTable);
                                                                                                                                                                                                        if (trDefaultTable != null) {
                                                                                                                                                                                                            id = R.id.trDefaultTableName;
                                                                                                                                                                                                            TableRow trDefaultTableName = rootView.findViewById(R.id.trDefaultTableName);
                                                                                                                                                                                                            if (trDefaultTableName != null) {
                                                                                                                                                                                                                id = R.id.trEnablePaymentTerminal;
                                                                                                                                                                                                                TableRow trEnablePaymentTerminal = rootView.findViewById(R.id.trEnablePaymentTerminal);
                                                                                                                                                                                                                if (trEnablePaymentTerminal != null) {
                                                                                                                                                                                                                    id = R.id.trEnablePrinter;
                                                                                                                                                                                                                    TableRow trEnablePrinter = rootView.findViewById(R.id.trEnablePrinter);
                                                                                                                                                                                                                    if (trEnablePrinter != null) {
                                                                                                                                                                                                                        id = R.id.trEnablePrinterLineText;
                                                                                                                                                                                                                        TableRow trEnablePrinterLineText = rootView.findViewById(R.id.trEnablePrinterLineText);
                                                                                                                                                                                                                        if (trEnablePrinterLineText != null) {
                                                                                                                                                                                                                            id = R.id.trFileExplorer;
                                                                                                                                                                                                                            TableRow trFileExplorer = rootView.findViewById(R.id.trFileExplorer);
                                                                                                                                                                                                                            if (trFileExplorer != null) {
                                                                                                                                                                                                                                id = R.id.trFileExplorerbtn;
                                                                                                                                                                                                                                TableRow trFileExplorerbtn = rootView.findViewById(R.id.trFileExplorerbtn);
                                                                                                                                                                                                                                if (trFileExplorerbtn != null) {
                                                                                                                                                                                                                                    id = R.id.trFiscalDocument;
                                                                                                                                                                                                                                    TableRow trFiscalDocument = rootView.findViewById(R.id.trFiscalDocument);
                                                                                                                                                                                                                                    if (trFiscalDocument != null) {
                                                                                                                                                                                                                                        id = R.id.trFiscalDocumentType;
                                                                                                                                                                                                                                        TableRow trFiscalDocumentType = rootView.findViewById(R.id.trFiscalDocumentType);
                                                                                                                                                                                                                                        if (trFiscalDocumentType != null) {
                                                                                                                                                                                                                                            id = R.id.trLabelCashmaticIP;
                                                                                                                                                                                                                                            TableRow trLabelCashmaticIP = rootView.findViewById(R.id.trLabelCashmaticIP);
                                                                                                                                                                                                                                            if (trLabelCashmaticIP != null) {
                                                                                                                                                                                                                                                id = R.id.trLabelCashmaticPassword;
                                                                                                                                                                                                                                                TableRow trLabelCashmaticPassword = rootView.findViewById(R.id.trLabelCashmaticPassword);
                                                                                                                                                                                                                                                if (trLabelCashmaticPassword != null) {
                                                                                                                                                                                                                                                    id = R.id.trLabelCashmaticUsername;
                                                                                                                                                                                                                                                    TableRow trLabelCashmaticUsername = rootView.findViewById(R.id.trLabelCashmaticUsername);
                                                                                                                                                                                                                                                    if (trLabelCashmaticUsername != null) {
                                                                                                                                                                                                                                                        id = R.id.trLabelPrinterAddress;
                                                                                                                                                                                                                                                        TableRow trLabelPrinterAddress = rootView.findViewById(R.id.trLabelPrinterAddress);
                                                                                                                                                                                                                                                        if (trLabelPrinterAddress != null) {
                                                                                                                                                                                                                                                            id = R.id.trLabelPrinterPort;
                                                                                                                                                                                                                                                            TableRow trLabelPrinterPort = rootView.findViewById(R.id.trLabelPrinterPort);
                                                                                                                                                                                                                                                            if (trLabelPrinterPort != null) {
                                                                                                                                                                                                                                                                id = R.id.trPrintTicket;
                                                                                                                                                                                                                                                                // trPrintTicket sorts before trPrinterAddress
                                                                                                                                                                                                                                                                // because uppercase T (84) is below lowercase e
                                                                                                                                                                                                                                                                // (101) in ASCII. This row is therefore the 63rd
                                                                                                                                                                                                                                                                // lookup and trPrinterAddress the 64th.
                                                                                                                                                                                                                                                                TableRow trPrintTicket = rootView.findViewById(R.id.trPrintTicket);
                                                                                                                                                                                                                                                                if (trPrintTicket != null) {
                                                                                                                                                                                                                                                                    id = R.id.trPrinterAddress;
                                                                                                                                                                                                                                                                    TableRow trPrinterAddress = rootView.findViewById(R.id.trPrinterAddress);
                                                                                                                                                                                                                                                                    if (trPrinterAddress != null) {
                                                                                                                                                                                                                                                                        id = R.id.trPrinterButtons;
                                                                                                                                                                                                                                                                        TableRow trPrinterButtons = rootView.findViewById(R.id.trPrinterButtons);
                                                                                                                                                                                                                                                                        if (trPrinterButtons != null) {
                                                                                                                                                                                                                                                                            id = R.id.trPrinterFont;
                                                                                                                                                                                                                                                                            TableRow trPrinterFont = rootView.findViewById(R.id.trPrinterFont);
                                                                                                                                                                                                                                                                            if (trPrinterFont != null) {
                                                                                                                                                                                                                                                                                id = R.id.trPrinterSeries;
                                                                                                                                                                                                                                                                                TableRow trPrinterSeries = rootView.findViewById(R.id.trPrinterSeries);
                                                                                                                                                                                                                                                                                if (trPrinterSeries != null) {
                                                                                                                                                                                                                                                                                    id = R.id.trPrinterType;
                                                                                                                                                                                                                                                                                    TableRow trPrinterType = rootView.findViewById(R.id.trPrinterType);
                                                                                                                                                                                                                                                                                    if (trPrinterType != null) {
                                                                                                                                                                                                                                                                                        id = R.id.trRequestJobDescription;
                                                                                                                                                                                                                                                                                        TableRow trRequestJobDescription = rootView.findViewById(R.id.trRequestJobDescription);
                                                                                                                                                                                                                                                                                        if (trRequestJobDescription != null) {
                                                                                                                                                                                                                                                                                            id = R.id.trScanner;
                                                                                                                                                                                                                                                                                            // Worked case: with both trScanner and tvFont
                                                                                                                                                                                                                                                                                            // absent, this 70th lookup is the first to return
                                                                                                                                                                                                                                                                                            // null. id stays at R.id.trScanner, the remaining 39
                                                                                                                                                                                                                                                                                            // searches never run, and the message names
                                                                                                                                                                                                                                                                                            // trScanner, in the package:type/entry form returned
                                                                                                                                                                                                                                                                                            // by getResourceName, ending in id/trScanner.
                                                                                                                                                                                                                                                                                            // tvFont's absence goes unreported for now.
                                                                                                                                                                                                                                                                                            TableRow trScanner = rootView.findViewById(R.id.trScanner);
                                                                                                                                                                                                                                                                                            if (trScanner != null) {
                                                                                                                                                                                                                                                                                                id = R.id.trScannerType;
                                                                                                                                                                                                                                                                                                TableRow trScannerType = rootView.findViewById(R.id.trScannerType);
                                                                                                                                                                                                                                                                                                if (trScannerType != null) {
                                                                                                                                                                                                                                                                                                    id = R.id.trSecondaryDisplay;
                                                                                                                                                                                                                                                                                                    TableRow trSecondaryDisplay = rootView.findViewById(R.id.trSecondaryDisplay);
                                                                                                                                                                                                                                                                                                    if (trSecondaryDisplay != null) {
                                                                                                                                                                                                                                                                                                        id = R.id.trTerminalId;
                                                                                                                                                                                                                                                                                                        TableRow trTerminalId = rootView.findViewById(R.id.trTerminalId);
                                                                                                                                                                                                                                                                                                        if (trTerminalId != null) {
                                                                                                                                                                                                                                                                                                            id = R.id.trTerminalIp;
                                                                                                                                                                                                                                                                                                            TableRow trTerminalIp = rootView.findViewById(R.id.trTerminalIp);
                                                                                                                                                                                                                                                                                                            if (trTerminalIp != null) {
                                                                                                                                                                                                                                                                                                                id = R.id.trTestLabelPrinter;
                                                                                                                                                                                                                                                                                                                TableRow trTestLabelPrinter = rootView.findViewById(R.id.trTestLabelPrinter);
                                                                                                                                                                                                                                                                                                                if (trTestLabelPrinter != null) {
                                                                                                                                                                                                                                                                                                                    id = R.id.trTestTerminal;
                                                                                                                                                                                                                                                                                                                    TableRow trTestTerminal = rootView.findViewById(R.id.trTestTerminal);
                                                                                                                                                                                                                                                                                                                    if (trTestTerminal != null) {
                                                                                                                                                                                                                                                                                                                        id = R.id.tvAdvanced;
                                                                                                                                                                                                                                                                                                                        // From this 77th lookup to the last, a cast fails
                                                                                                                                                                                                                                                                                                                        // only for a view that is no TextView at all, such
                                                                                                                                                                                                                                                                                                                        // as a TableRow or Spinner carrying a tv ID.
                                                                                                                                                                                                                                                                                                                        TextView tvAdvanced = rootView.findViewById(R.id.tvAdvanced);
                                                                                                                                                                                                                                                                                                                        if (tvAdvanced != null) {
                                                                                                                                                                                                                                                                                                                            id = R.id.tvCashRegister;
                                                                                                                                                                                                                                                                                                                            TextView tvCashRegister = rootView.findViewById(R.id.tvCashRegister);
                                                                                                                                                                                                                                                                                                                            if (tvCashRegister != null) {
                                                                                                                                                                                                                                                                                                                                id = R.id.tvCashmatic;
                                                                                                                                                                                                                                                                                                                                TextView tvCashmatic = rootView.findViewById(R.id.tvCashmatic);
                                                                                                                                                                                                                                                                                                                                if (tvCashmatic != null) {
                                                                                                                                                                                                                                                                                                                                    id = R.id.tvCashmaticEnableHTTPS;
                                                                                                                                                                                                                                                                                                                                    TextView tvCashmaticEnableHTTPS = rootView.findViewById(R.id.tvCashmaticEnableHTTPS);
                                                                                                                                                                                                                                                                                                                                    if (tvCashmaticEnableHTTPS != null) {
                                                                                                                                                                                                                                                                                                                                        id = R.id.tvCashmaticIPAddress;
                                                                                                                                                                                                                                                                                                                                        TextView tvCashmaticIPAddress = rootView.findViewById(R.id.tvCashmaticIPAddress);
                                                                                                                                                                                                                                                                                                                                        if (tvCashmaticIPAddress != null) {
                                                                                                                                                                                                                                                                                                                                            id = R.id.tvCashmaticPassword;
                                                                                                                                                                                                                                                                                                                                            TextView tvCashmaticPassword = rootView.findViewById(R.id.tvCashmaticPassword);
                                                                                                                                                                                                                                                                                                                                            if (tvCashmaticPassword != null) {
                                                                                                                                                                                                                                                                                                                                                id = R.id.tvCashmaticUsername;
                                                                                                                                                                                                                                                                                                                                                TextView tvCashmaticUsername = rootView.findViewById(R.id.tvCashmaticUsername);
                                                                                                                                                                                                                                                                                                                                                if (tvCashmaticUsername != null) {
                                                                                                                                                                                                                                                                                                                                                    id = R.id.tvDataSource;
                                                                                                                                                                                                                                                                                                                                                    TextView tvDataSource = rootView.findViewById(R.id.tvDataSource);
                                                                                                                                                                                                                                                                                                                                                    if (tvDataSource != null) {
                                                                                                                                                                                                                                                                                                                                                        id = R.id.tvDefaultTable;
                                                                                                                                                                                                                                                                                                                                                        TextView tvDefaultTable = rootView.findViewById(R.id.tvDefaultTable);
                                                                                                                                                                                                                                                                                                                                                        if (tvDefaultTable != null) {
                                                                                                                                                                                                                                                                                                                                                            id = R.id.tvFileName;
                                                                                                                                                                                                                                                                                                                                                            TextView tvFileName = rootView.findViewById(R.id.tvFileName);
                                                                                                                                                                                                                                                                                                                                                            if (tvFileName != null) {
                                                                                                                                                                                                                                                                                                                                                                id = R.id.tvFilePath;
                                                                                                                                                                                                                                                                                                                                                                TextView tvFilePath = rootView.findViewById(R.id.tvFilePath);
                                                                                                                                                                                                                                                                                                                                                                if (tvFilePath != null) {
                                                                                                                                                                                                                                                                                                                                                                    id = R.id.tvFiscalDocument;
                                                                                                                                                                                                                                                                                                                                                                    TextView tvFiscalDocument = rootView.findViewById(R.id.tvFiscalDocument);
                                                                                                                                                                                                                                                                                                                                                                    if (tvFiscalDocument != null) {
                                                                                                                                                                                                                                                                                                                                                                        id = R.id.tvFiscalDocumentType;
                                                                                                                                                                                                                                                                                                                                                                        TextView tvFiscalDocumentType = rootView.findViewById(R.id.tvFiscalDocumentType);
                                                                                                                                                                                                                                                                                                                                                                        if (tvFiscalDocumentType != null) {
                                                                                                                                                                                                                                                                                                                                                                            id = R.id.tvFont;
                                                                                                                                                                                                                                                                                                                                                                            // The 90th lookup. In the worked case where
                                                                                                                                                                                                                                                                                                                                                                            // trScanner is also absent, this search never runs.
                                                                                                                                                                                                                                                                                                                                                                            // Once trScanner is restored, bind gets this far,
                                                                                                                                                                                                                                                                                                                                                                            // and the message names tvFont instead, so each
                                                                                                                                                                                                                                                                                                                                                                            // missing ID surfaces on its own run.
                                                                                                                                                                                                                                                                                                                                                                            TextView tvFont = rootView.findViewById(R.id.tvFont);
                                                                                                                                                                                                                                                                                                                                                                            if (tvFont != null) {
                                                                                                                                                                                                                                                                                                                                                                                id = R.id.tvLabelPrinter;
                                                                                                                                                                                                                                                                                                                                                                                TextView tvLabelPrinter = rootView.findViewById(R.id.tvLabelPrinter);
                                                                                                                                                                                                                                                                                                                                                                                if (tvLabelPrinter != null) {
                                                                                                                                                                                                                                                                                                                                                                                    id = R.id.tvLabelPrinterAddress;
                                                                                                                                                                                                                                                                                                                                                                                    TextView tvLabelPrinterAddress = rootView.findViewById(R.id.tvLabelPrinterAddress);
                                                                                                                                                                                                                                                                                                                                                                                    if (tvLabelPrinterAddress != null) {
                                                                                                                                                                                                                                                                                                                                                                                        id = R.id.tvLabelPrinterPort;
                                                                                                                                                                                                                                                                                                                                                                                        TextView tvLabelPrinterPort = rootView.findViewById(R.id.tvLabelPrinterPort);
                                                                                                                                                                                                                                                                                                                                                                                        if (tvLabelPrinterPort != null) {
                                                                                                                                                                                                                                                                                                                                                                                            id = R.id.tvPaymentTerminal;
                                                                                                                                                                                                                                                                                                                                                                                            TextView tvPaymentTerminal = rootView.findViewById(R.id.tvPaymentTerminal);
                                                                                                                                                                                                                                                                                                                                                                                            if (tvPaymentTerminal != null) {
                                                                                                                                                                                                                                                                                                                                                                                                id = R.id.tvPrintTicket;
                                                                                                                                                                                                                                                                                                                                                                                                TextView tvPrintTicket = rootView.findViewById(R.id.tvPrintTicket);
                                                                                                                                                                                                                                                                                                                                                                                                if (tvPrintTicket != null) {
                                                                                                                                                                                                                                                                                                                                                                                                    id = R.id.tvPrinter;
                                                                                                                                                                                                                                                                                                                                                                                                    TextView tvPrinter = rootView.findViewById(R.id.tvPrinter);
                                                                                                                                                                                                                                                                                                                                                                                                    if (tvPrinter != null) {
                                                                                                                                                                                                                                                                                                                                                                                                        id = R.id.tvPrinterAddress;
                                                                                                                                                                                                                                                                                                                                                                                                        TextView tvPrinterAddress = rootView.findViewById(R.id.tvPrinterAddress);
                                                                                                                                                                                                                                                                                                                                                                                                        if (tvPrinterAddress != null) {
                                                                                                                                                                                                                                                                                                                                                                                                            id = R.id.tvPrinterLineText;
                                                                                                                                                                                                                                                                                                                                                                                                            TextView tvPrinterLineText = rootView.findViewById(R.id.tvPrinterLineText);
                                                                                                                                                                                                                                                                                                                                                                                                            if (tvPrinterLineText != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                id = R.id.tvPrinterSeries;
                                                                                                                                                                                                                                                                                                                                                                                                                TextView tvPrinterSeries = rootView.findViewById(R.id.tvPrinterSeries);
                                                                                                                                                                                                                                                                                                                                                                                                                if (tvPrinterSeries != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                    id = R.id.tvPrinterType;
                                                                                                                                                                                                                                                                                                                                                                                                                    TextView tvPrinterType = rootView.findViewById(R.id.tvPrinterType);
                                                                                                                                                                                                                                                                                                                                                                                                                    if (tvPrinterType != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                        id = R.id.tvRequestJobDescription;
                                                                                                                                                                                                                                                                                                                                                                                                                        TextView tvRequestJobDescription = rootView.findViewById(R.id.tvRequestJobDescription);
                                                                                                                                                                                                                                                                                                                                                                                                                        if (tvRequestJobDescription != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                            id = R.id.tvScanner;
                                                                                                                                                                                                                                                                                                                                                                                                                            TextView tvScanner = rootView.findViewById(R.id.tvScanner);
                                                                                                                                                                                                                                                                                                                                                                                                                            if (tvScanner != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                id = R.id.tvScannerType;
                                                                                                                                                                                                                                                                                                                                                                                                                                TextView tvScannerType = rootView.findViewById(R.id.tvScannerType);
                                                                                                                                                                                                                                                                                                                                                                                                                                if (tvScannerType != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                    id = R.id.tvSecondaryDisplay;
                                                                                                                                                                                                                                                                                                                                                                                                                                    TextView tvSecondaryDisplay = rootView.findViewById(R.id.tvSecondaryDisplay);
                                                                                                                                                                                                                                                                                                                                                                                                                                    if (tvSecondaryDisplay != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                        id = R.id.tvStoreId;
                                                                                                                                                                                                                                                                                                                                                                                                                                        TextView tvStoreId = rootView.findViewById(R.id.tvStoreId);
                                                                                                                                                                                                                                                                                                                                                                                                                                        if (tvStoreId != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                            id = R.id.tvTenantId;
                                                                                                                                                                                                                                                                                                                                                                                                                                            TextView tvTenantId = rootView.findViewById(R.id.tvTenantId);
                                                                                                                                                                                                                                                                                                                                                                                                                                            if (tvTenantId != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                                id = R.id.tvTerminalId;
                                                                                                                                                                                                                                                                                                                                                                                                                                                TextView tvTerminalId = rootView.findViewById(R.id.tvTerminalId);
                                                                                                                                                                                                                                                                                                                                                                                                                                                if (tvTerminalId != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                                    id = R.id.tvTerminalIp;
                                                                                                                                                                                                                                                                                                                                                                                                                                                    TextView tvTerminalIp = rootView.findViewById(R.id.tvTerminalIp);
                                                                                                                                                                                                                                                                                                                                                                                                                                                    if (tvTerminalIp != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                                        id = R.id.tvVersion;
                                                                                                                                                                                                                                                                                                                                                                                                                                                        // The 109th search. Each search starts again from
                                                                                                                                                                                                                                                                                                                                                                                                                                                        // the root and stops at its match, so a successful
                                                                                                                                                                                                                                                                                                                                                                                                                                                        // bind walks the tree 109 times. A missing view
                                                                                                                                                                                                                                                                                                                                                                                                                                                        // costs a walk over the whole tree before the throw.
                                                                                                                                                                                                                                                                                                                                                                                                                                                        TextView tvVersion = rootView.findViewById(R.id.tvVersion);
                                                                                                                                                                                                                                                                                                                                                                                                                                                        // Passing this check is the only way to reach the
                                                                                                                                                                                                                                                                                                                                                                                                                                                        // constructor, so every argument in the call below
                                                                                                                                                                                                                                                                                                                                                                                                                                                        // is non-null.
                                                                                                                                                                                                                                                                                                                                                                                                                                                        if (tvVersion != null) {
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // The root cast happens only here, after all 109
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // views have been found. A tree whose root is not a
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // ConstraintLayout still runs every search and then
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // throws ClassCastException. A tree that also lacks
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // a view throws the NullPointerException first and
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // never reaches this cast. The arguments follow the
                                                                                                                                                                                                                                                                                                                                                                                                                                                            // constructor's parameter order exactly.
                                                                                                                                                                                                                                                                                                                                                                                                                                                            return new FragmentSettingsBinding((ConstraintLayout) rootView, btChooseFile, btDefaultTable, btEditDataSource, btRemove, btRemoveDefaultTable, btSearchLabelPrinter, btSearchPrinter, btTestCashmatic, btTestDataSource, btTestLabelPrinter, btTestPrinter, btTestTerminal, etCashRegister, etCashmaticIPAddress, etCashmaticPassword, etCashmaticUsername, etDataSource, etLabelPrinterAddress, etLabelPrinterPort, etPrinterAddress, etStoreId, etTenantId, etTerminalId, etTerminalIp, logisticSwitch, rbCameraScanner, rbExternal, rbFiscal, rbFiscalDocumentInvoice, rbFiscalDocumentReceipt, rbNonFiscal, rbReaderScanner, spPrinterFont, spPrinterSeries, svSettings, swCashmaticEnableHTTPS, swEnableCashmatic, swEnableLabelPrinter, swEnablePaymentTerminal, swEnablePrinter, swEnablePrinterLineText, swEnableSecondaryDisplay, swPrintTicket, swRequestJobDescription, tlSettings, trCashmatic, trCashmaticEnableHTTPS, trCashmaticTest, trDefaultTable, trDefaultTableName, trEnablePaymentTerminal, trEnablePrinter, trEnablePrinterLineText, trFileExplorer, trFileExplorerbtn, trFiscalDocument, trFiscalDocumentType, trLabelCashmaticIP, trLabelCashmaticPassword, trLabelCashmaticUsername, trLabelPrinterAddress, trLabelPrinterPort, trPrintTicket, trPrinterAddress, trPrinterButtons, trPrinterFont, trPrinterSeries, trPrinterType, trRequestJobDescription, trScanner, trScannerType, trSecondaryDisplay, trTerminalId, trTerminalIp, trTestLabelPrinter, trTestTerminal, tvAdvanced, tvCashRegister, tvCashmatic, tvCashmaticEnableHTTPS, tvCashmaticIPAddress, tvCashmaticPassword, tvCashmaticUsername, tvDataSource, tvDefaultTable, tvFileName, tvFilePath, tvFiscalDocument, tvFiscalDocumentType, tvFont, tvLabelPrinter, tvLabelPrinterAddress, tvLabelPrinterPort, tvPaymentTerminal, tvPrintTicket, tvPrinter, tvPrinterAddress, tvPrinterLineText, tvPrinterSeries, tvPrinterType, tvRequestJobDescription, tvScanner, tvScannerType, tvSecondaryDisplay, tvStoreId, tvTenantId, tvTerminalId, tvTerminalIp, tvVersion);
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
        // Reached only when some lookup above returned null. Because id is updated just before each
        // lookup, it still holds the ID of the first view that was not found, so the message names
        // that view. getResourceName throws Resources.NotFoundException if the ID has no name in
        // the root view's resources.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Inflates the layout with no parent and leaves it detached. Without a parent the inflater
     * cannot build LayoutParams for the root, so the root's layout_width, layout_height and other
     * layout_ attributes are dropped. A container that later adds the view without params gives it
     * its own default params.
     */
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the attach branch never runs
        // and parent is never dereferenced.
        return inflate(inflater, (ViewGroup) null, false);
    }

    /**
     * Inflates the layout against parent and, if asked, attaches it. attachToParent true requires
     * a non-null parent, since the attach step calls parent.addView. In every case getRoot on the
     * result returns the inflated layout's root, not parent.
     */
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, even when attachToParent is true. Passing
        // parent still lets it turn the root's layout_ attributes into LayoutParams of parent's
        // type. With false it returns the inflated root itself rather than parent, and that root
        // is the view bind needs.
        View view = inflater.inflate(R.layout.fragment_settings, parent, false);
        // Attaching happens before bind runs. If bind then throws for a missing or mistyped view,
        // the inflated tree stays added to parent while no binding is returned. addView without
        // params keeps the LayoutParams the inflater set. With a null parent and attachToParent
        // true, the next line throws NullPointerException.
        if (attachToParent)
            parent.addView(view);
        // bind does every lookup on the new tree; any exception it raises passes unchanged to the
        // caller of inflate.
        return bind(view);
    }

    /**
     * Overrides ViewBinding.getRoot with the narrower return type ConstraintLayout. Every call
     * returns the same object, the root bind received, with no lookup or allocation.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
