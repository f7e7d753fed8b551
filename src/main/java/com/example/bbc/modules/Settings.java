/*
 * Holds the app's configuration in one shared Settings object. loadSettings copies values from the
 * default SharedPreferences into instance fields and into static fields that every instance
 * shares, and it also records device facts on State.Instance. initializeSettings writes back each
 * key it knows with its stored value or a default, commits, and then reloads into Instance, so
 * after it runs those keys are all present. isNewApp uses the presence of the data-source key to
 * tell a first start. The canSendElectronicPayment and canUseLabelPrinter checks only read loaded
 * fields, so their answers depend on a prior load, and initPrinter separately builds the printer
 * through PrinterFactory.
 */
package com.example.bbc.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.example.bbc.dataModels.StoreSetup_Result;
import com.example.bbc.dataModels.UserValidationResponse;
import com.example.bbc.interfaces.Printer;
import com.example.bbc.printers.PrinterFactory;
import com.example.bbc.utility.Util;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Only non-transient instance fields are serialized: printer is transient and the static
 * Cashmatic, video, tenant and dining-table values belong to the class, so a deserialized copy has
 * a null printer and sees whatever static values are current.
 */
public class Settings implements Serializable {

  /**
   * *****************.PREFERENCE.KEYS.**********
   */
  public static final String DATA_SOURCE_KEY = "dataSource_preference";
  public static final String GOOGLE_MAPS_KEY = "googleMaps_preference";
  public static final String PASSWORD_KEY = "password_preference";
  public static final String USERNAME_KEY = "username_preference";
  public static final String STORE_ID_KEY = "storeId_preference";
  public static final String USER_ID_KEY = "userId_preference";
  public static final String CASH_REGISTER_KEY = "cashRegister_preference";
  public static final String PRINTER_ADDRESS_KEY = "printerAddress_preference";
  public static final String FISCAL_DOCUMENT_TYPE_KEY = "fiscalDocumentType_preference";
  public static final String ENABLE_PRINTER_KEY = "enablePrinter_preference";
  public static final String ENABLE_PRINTER_LINE_TEXT_KEY =
      "enablePrinterLineText_preference";
  public static final String PRINTER_TYPE_KEY = "printerType_preference";
  public static final String PRINTER_SERIES_KEY = "printerSeries_preference";
  public static final String PRINTER_FONT_KEY = "printerFont_preference";
  public static final String PRINTER_BARCODE_TYPE = "printerBarcodeType_preference";
  public static final String SCANNER_TYPE_KEY = "scannerType_preference";
  public static final String REQ_JOB_DESC_KEY = "requestJobDesc_preference";
  public static final String LOGISTIC_MODE_KEY = "logisticMode_preference";
  public static final String AVAILABLE_MODULES_KEY = "availableModules_preference";
  public static final String ENABLE_LABLE_PRINTER_KEY = "enableLablePrinter_preference";
  public static final String ENABLE_TICKET_KEY = "printTicketMode_preference";
  public static final String TENANT_ID = "";
  public static final String CASHMATIC_ENABLED_KEY = "cashmaticOptionsEnabled_preference";
  public static final String CASHMATIC_USE_HTTPS_KEY = "cashmaticUseHTTPS_preference";
  public static final String CASHMATIC_IP_ADDRESS = "cashmaticIPAddress_preference";
  public static final String CASHMATIC_USERNAME = "cashmaticUsername_preference";
  public static final String CASHMATIC_PASSWORD = "cashmaticPassword_preference";
  public static final String ENABLE_PAYMENT_TERMINAL_KEY = "enablePaymentTerminal_preference";
  public static final String TERMINAL_IP_KEY = "terminalIp_preference";
  public static final String TERMINAL_ID_KEY = "terminalId_preference";
  public static final String LABEL_PRINTER_ADDRESS = "labelPrinterAddress_preference";
  public static final String LABEL_PRINTER_PORT = "labelPrinterPort_preference";
  public static final String ENABLE_SECONDARY_SCREEN = "secondaryScreen_preference";
  public static final String ADS_VIDEO_PATH = "adsVideoPath_preference";
  public static final String ADS_VIDEO_NAME = "adsVideoName_preference";
  public static final String DEFAULT_DINING_TABLE = "defaultDiningTable_preference";
  public static final String DEFAULT_DINING_TABLE_ID = "defaultDiningTableId_preference";

  /**
   * Shared object that initializeSettings always reloads into, whichever instance it is called on;
   * loadSettings on any instance also copies printTicketMode onto it.
   */
  public static Settings Instance = new Settings();
  public StoreSetup_Result storeSetup;
  public UserValidationResponse userSettings;

  // Store information
  public Integer cashRegister;

  // Local modules settings information
  public boolean isLogisticModeEnabled;

  // Printer settings
  public boolean isPrinterEnabled;
  public String printerAddress;
  public Integer printerType;
  public Integer printerSeries;
  public Integer printerFont;
  public String printTicketMode;
  public transient Printer printer;
  public String printerBarcodeType;

  public boolean isPrinterLineTextEnabled;

  // Terminal settings
  public String terminalIp;
  /**
   * Never read from preferences by loadSettings, so it keeps this value unless a caller assigns it
   * directly.
   */
  public String terminalPort = "12346";
  public String terminalId;

  // User information
  public String userId;
  public String username;
  public String password;

  // data source settings
  public String dataServiceURL;
  /** Scheme and host of the address look-up (Google geocoding). */
  public String googleMapsURL;
  /**
   * loadSettings does not load this, so it stays null until assigned, and canSendElectronicPayment
   * returns false while it is null or empty.
   */
  public String terminalWS;
  public Integer storeId;

  // Scanner settings
  public Integer scannerType;
  /**
   * Like terminalPort, this has no preference key and is never changed by loadSettings.
   */
  public Integer scannerId = 1;
  public boolean requestJobDescription;

  // Invoice settings
  public Integer fiscalDocumentType;

  // Local modules visibility settings
  public Set<String> availableModules;

  public String typeCode;

  // Cashmatic API
  public static boolean isCashmaticHTTPSEnabled;
  /**
   * Static, so each loadSettings call on any instance overwrites the value that all instances see.
   */
  public static String cashmaticIpAddress;
  public static String cashmaticUsername;
  public static String cashmaticPassword;

  // Payment terminal
  public boolean isPaymentTerminalEnabled;

  public boolean isLabelApp = false;

  // Secondary screen
  public static String adsVideoPath;
  public static String adsVideoName;
  public boolean isSecondaryScreenEnabled;
  // Label printer
  public boolean isLabelPrinterEnabled;
  public String labelPrinterAddress;
  public String labelPrinterPort;

  // Static information
  public static String tenantId;
  public static String defaultDiningTable;
  public static int defaultDiningTableId;

  /**
   * Reads each value with its default when the key is absent. If a key holds a different type, the
   * typed getters throw ClassCastException, and the catch below then leaves the failing field and
   * every later one at its previous value.
   */
  public void loadSettings(Context context) {
    try {
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

      dataServiceURL = sharedPrefs.getString(DATA_SOURCE_KEY, "backend.example/dev");
      googleMapsURL = sharedPrefs.getString(GOOGLE_MAPS_KEY, "https://maps.googleapis.com");
      // The Integer fields stay null until this runs; after a successful load they are never null,
      // because getInt always returns a primitive.
      storeId = sharedPrefs.getInt(STORE_ID_KEY, 1);
      cashRegister = sharedPrefs.getInt(CASH_REGISTER_KEY, 1);
      isLogisticModeEnabled = sharedPrefs.getBoolean(LOGISTIC_MODE_KEY, false);

      // Defaults to true here, but initializeSettings stores false for a missing key, so on a
      // fresh install that went through initializeSettings this loads false.
      isPrinterEnabled = sharedPrefs.getBoolean(ENABLE_PRINTER_KEY, true);
      printerAddress = sharedPrefs.getString(PRINTER_ADDRESS_KEY, "");
      printerType = sharedPrefs.getInt(PRINTER_TYPE_KEY, 0);
      printerSeries = sharedPrefs.getInt(PRINTER_SERIES_KEY, 0);
      printerFont = sharedPrefs.getInt(PRINTER_FONT_KEY, 0);
      fiscalDocumentType = sharedPrefs.getInt(FISCAL_DOCUMENT_TYPE_KEY, 0);

      terminalIp = sharedPrefs.getString(TERMINAL_IP_KEY, "");
      terminalId = sharedPrefs.getString(TERMINAL_ID_KEY, "");

      scannerType = sharedPrefs.getInt(SCANNER_TYPE_KEY, 0);

      // These three default to null rather than empty, unlike the other strings, so callers must
      // null-check them.
      username = sharedPrefs.getString(USERNAME_KEY, null);
      userId = sharedPrefs.getString(USER_ID_KEY, null);
      password = sharedPrefs.getString(PASSWORD_KEY, null);
      requestJobDescription = sharedPrefs.getBoolean(REQ_JOB_DESC_KEY, false);

      // The default is a new empty set, so availableModules is never null after a successful load.
      availableModules = sharedPrefs.getStringSet(AVAILABLE_MODULES_KEY, new HashSet<String>());
      isPrinterLineTextEnabled = sharedPrefs.getBoolean(ENABLE_PRINTER_LINE_TEXT_KEY, false);
      isPaymentTerminalEnabled = sharedPrefs.getBoolean(ENABLE_PAYMENT_TERMINAL_KEY, false);
      isLabelPrinterEnabled = sharedPrefs.getBoolean(ENABLE_LABLE_PRINTER_KEY, false);
      labelPrinterAddress = sharedPrefs.getString(LABEL_PRINTER_ADDRESS, "");
      labelPrinterPort = sharedPrefs.getString(LABEL_PRINTER_PORT, "");
      printTicketMode = sharedPrefs.getString(ENABLE_TICKET_KEY, "0");
      // Copies the value onto the shared Instance so it is current there even when this load runs
      // on a different object.
      Instance.printTicketMode = printTicketMode;

      printerBarcodeType = sharedPrefs.getString(PRINTER_BARCODE_TYPE, "");

      tenantId = sharedPrefs.getString(TENANT_ID, "");

      // Cashmatic settings
      isCashmaticHTTPSEnabled = sharedPrefs.getBoolean(CASHMATIC_USE_HTTPS_KEY, false);
      cashmaticIpAddress = sharedPrefs.getString(CASHMATIC_IP_ADDRESS, "");
      cashmaticUsername = sharedPrefs.getString(CASHMATIC_USERNAME, "");
      cashmaticPassword = sharedPrefs.getString(CASHMATIC_PASSWORD, "");

      // Secondary screen
      isSecondaryScreenEnabled = sharedPrefs.getBoolean(ENABLE_SECONDARY_SCREEN, false);
      adsVideoPath = sharedPrefs.getString(ADS_VIDEO_PATH, "");
      adsVideoName = sharedPrefs.getString(ADS_VIDEO_NAME, "");

      // Default dining table
      defaultDiningTable = sharedPrefs.getString(DEFAULT_DINING_TABLE, "");
      defaultDiningTableId = sharedPrefs.getInt(DEFAULT_DINING_TABLE_ID, 0);

      // Device checks run on every load and are stored on the shared State object, not on this
      // one.
      State.Instance.isZebraDevice = isZebraDevice();
      State.Instance.isPAXDevice = isPAXDevice();
      State.Instance.deviceManufacturer = getDeviceManufacturer();
    } catch (Exception ex) {
      // Shows the exception message as a short toast and otherwise swallows the failure, so the
      // caller cannot tell that loading stopped partway.
      Util.showToastMessage(context, ex.getMessage(), Toast.LENGTH_SHORT);
    }
  }

  /**
   * Replaces any earlier printer. If the factory returns null, the serial-number request is
   * skipped and printer stays null.
   */
  public void initPrinter(Context context) {
    printer = PrinterFactory.getPrinter(context);
    if (printer != null) printer.getFiscalPrinterSerialNumber(context);
  }

  public boolean canSendElectronicPayment() {
    // True only when the terminal flag is set and terminalWS, terminalIp and terminalId are all
    // non-null and non-empty. For example, with the flag set and terminalIp and terminalId filled
    // but terminalWS null, the result is false.
    if (isPaymentTerminalEnabled
        && terminalWS != null
        && !terminalWS.isEmpty()
        && terminalIp != null
        && !terminalIp.isEmpty()
        && terminalId != null
        && !terminalId.isEmpty()) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isZebraDevice() {
    // Case-sensitive substring match on the build manufacturer, so either vendor string appearing
    // anywhere in it counts.
    return android.os.Build.MANUFACTURER.contains("Zebra Technologies")
            || android.os.Build.MANUFACTURER.contains("Motorola Solutions");
  }

  private boolean isPAXDevice() {
    return false;
  }

  private String getDeviceManufacturer()
  {
    return android.os.Build.MANUFACTURER;
  }

  /**
   * Keys such as GOOGLE_MAPS_KEY, USERNAME_KEY, CASHMATIC_USE_HTTPS_KEY and ENABLE_TICKET_KEY are
   * not written here, so if absent they stay absent and loadSettings falls back to its own
   * defaults for them.
   */
  public void initializeSettings(Context context) {
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    SharedPreferences.Editor editor = sharedPrefs.edit();

    // Each put writes back the stored value, or the default when the key is missing. Existing
    // choices are therefore kept and only missing keys are filled.
    editor.putString(
            DATA_SOURCE_KEY, sharedPrefs.getString(DATA_SOURCE_KEY, "backend.example/dev"));
    editor.putInt(STORE_ID_KEY, sharedPrefs.getInt(STORE_ID_KEY, 1));
    editor.putBoolean(LOGISTIC_MODE_KEY, sharedPrefs.getBoolean(LOGISTIC_MODE_KEY, false));
    editor.putInt(CASH_REGISTER_KEY, sharedPrefs.getInt(CASH_REGISTER_KEY, 1));
    // The default is false here, while loadSettings assumes true; because the key is now always
    // written, this false wins on a fresh install.
    editor.putBoolean(ENABLE_PRINTER_KEY, sharedPrefs.getBoolean(ENABLE_PRINTER_KEY, false));
    editor.putString(PRINTER_ADDRESS_KEY, sharedPrefs.getString(PRINTER_ADDRESS_KEY, ""));
    editor.putInt(PRINTER_TYPE_KEY, sharedPrefs.getInt(PRINTER_TYPE_KEY, 0));
    editor.putInt(PRINTER_SERIES_KEY, sharedPrefs.getInt(PRINTER_SERIES_KEY, 0));
    editor.putInt(PRINTER_FONT_KEY, sharedPrefs.getInt(PRINTER_FONT_KEY, 0));
    editor.putString(TERMINAL_IP_KEY, sharedPrefs.getString(TERMINAL_IP_KEY, ""));
    editor.putString(TERMINAL_ID_KEY, sharedPrefs.getString(TERMINAL_ID_KEY, ""));
    editor.putInt(FISCAL_DOCUMENT_TYPE_KEY, sharedPrefs.getInt(FISCAL_DOCUMENT_TYPE_KEY, 0));

    editor.putInt(SCANNER_TYPE_KEY, sharedPrefs.getInt(SCANNER_TYPE_KEY, 0));
    editor.putBoolean(REQ_JOB_DESC_KEY, sharedPrefs.getBoolean(REQ_JOB_DESC_KEY, false));

    editor.putStringSet(
            AVAILABLE_MODULES_KEY,
            sharedPrefs.getStringSet(AVAILABLE_MODULES_KEY, new HashSet<String>()));

    editor.putString(TENANT_ID, sharedPrefs.getString(TENANT_ID, ""));

    editor.putBoolean(
            ENABLE_PRINTER_LINE_TEXT_KEY,
            sharedPrefs.getBoolean(ENABLE_PRINTER_LINE_TEXT_KEY, false));

    editor.putString(CASHMATIC_IP_ADDRESS, sharedPrefs.getString(CASHMATIC_IP_ADDRESS, ""));
    editor.putString(CASHMATIC_USERNAME, sharedPrefs.getString(CASHMATIC_USERNAME, ""));
    editor.putString(CASHMATIC_PASSWORD, sharedPrefs.getString(CASHMATIC_PASSWORD, ""));

    editor.putBoolean(
            ENABLE_PAYMENT_TERMINAL_KEY,
            sharedPrefs.getBoolean(ENABLE_PAYMENT_TERMINAL_KEY, false));

    editor.putBoolean(
            ENABLE_LABLE_PRINTER_KEY, sharedPrefs.getBoolean(ENABLE_LABLE_PRINTER_KEY, false));
    editor.putString(LABEL_PRINTER_ADDRESS, sharedPrefs.getString(LABEL_PRINTER_ADDRESS, ""));
    editor.putString(LABEL_PRINTER_PORT, sharedPrefs.getString(LABEL_PRINTER_PORT, ""));

    editor.putString(PRINTER_BARCODE_TYPE, sharedPrefs.getString(PRINTER_BARCODE_TYPE, ""));

    editor.putString(ADS_VIDEO_PATH, sharedPrefs.getString(ADS_VIDEO_PATH, ""));

    editor.putBoolean(
            ENABLE_SECONDARY_SCREEN, sharedPrefs.getBoolean(ENABLE_SECONDARY_SCREEN, false));

    editor.putString(ADS_VIDEO_NAME, sharedPrefs.getString(ADS_VIDEO_NAME, ""));

    editor.putString(DEFAULT_DINING_TABLE, sharedPrefs.getString(DEFAULT_DINING_TABLE, ""));
    editor.putInt(DEFAULT_DINING_TABLE_ID, sharedPrefs.getInt(DEFAULT_DINING_TABLE_ID, 0));

    // commit writes synchronously, so the reload below reads the values just filled in.
    editor.commit();
    // Reloads into Instance rather than into this object, so a non-shared receiver's fields are
    // left untouched.
    Instance.loadSettings(context);
  }

  public boolean isNewApp(Context context) {
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Only the data-source key is checked. Because initializeSettings always writes it, this
    // returns false once initializeSettings has run.
    return !sharedPrefs.contains(DATA_SOURCE_KEY);
  }

  public boolean canUseLabelPrinter() {
    // The short-circuit means labelPrinterAddress is dereferenced only when the flag is set.
    // loadSettings defaults the address to empty, so a loaded but unset address gives false.
    return isLabelPrinterEnabled && !labelPrinterAddress.isEmpty();
  }
}
