/*
 * Builds and sends non-fiscal receipts, kitchen order tickets and card-payment slips on an Epson
 * printer through the ePOS2 library's command buffer. Each public print method stores the caller's
 * activity and listener in shared fields. It then queues text, style, symbol and cut commands
 * through the inner EpsonPrinter wrapper, starting with beginReceipt and ending with
 * connectAndPrint, which connects, sends the buffer, ends the transaction and disconnects. Results
 * reach the listener on the UI thread from connectAndPrint, from the receive listener the library
 * calls after a job, or from each method's catch block, which turns any failure into onError.
 * Kitchen tickets compare the cart with a list of already printed items, so later tickets show
 * only additions, quantity changes and cancellations.
 */
package com.example.bbc.printers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.dataModels.Movement;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.PrintedItem;
import com.example.bbc.dataModels.PrinterData;
import com.example.bbc.dataModels.PrinterStatus;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.VoucherInfo;
import com.example.bbc.interfaces.GetPrinterStatusListener;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.Printer;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class EpsonNonFiscalPrinter implements Printer {
    private static final String TAG = "EpsonNonFiscalPrinter";

    /**
     * Wraps one ePOS2 printer object and its target address. Its helpers queue commands into the
     * library's buffer and nothing reaches the device until print() runs inside connectAndPrint.
     * As a non-static inner class it reads the outer context, activity and onPrintListener fields,
     * so those must be set before its print path runs.
     */
    public class EpsonPrinter implements Serializable {
        /**
         * Appended by addTextAndNL, and also queued on its own by callers to add blank lines
         * between receipt sections.
         */
        String newLine = "\n";
        //region Variables
        com.epson.epos2.printer.Printer printer;
        /**
         * Address handed to printer.connect; it is fixed when the object is built, so a changed
         * address setting needs a new EpsonNonFiscalPrinter.
         */
        String target;

        /**
         * Module width and height passed to addBarcode for every barcode this object prints.
         */
        int barcodeWidth = 2;
        int barcodeHeight = 48;

        /**
         * Line width in characters used by getProductString and getReturnString to pad text to the
         * right edge. It stays 48 unless setPrinterColumns finds an entry for the configured
         * series and font.
         */
        int printerColumns = 48;

        //endregion

        //region Constructor
        private EpsonPrinter(ReceiveListener listener) throws Epos2Exception {
            // The outer constructors assign context before creating this object, which is why
            // context is already usable here.
            printer = new com.epson.epos2.printer.Printer(Settings.Instance.printerSeries, 0, context);
            target = Settings.Instance.printerAddress;
            printer.setReceiveEventListener(listener);
        }

        /**
         * A null series falls back to the series in Settings, while the address is always the one
         * passed in.
         */
        private EpsonPrinter(String printerAddress, Integer printerSeries, ReceiveListener listener) throws Epos2Exception {
            if (printerSeries == null) {
                printer = new com.epson.epos2.printer.Printer(Settings.Instance.printerSeries, 0, context);
            } else {
                printer = new com.epson.epos2.printer.Printer(printerSeries, 0, context);
            }
            target = printerAddress;
            printer.setReceiveEventListener(listener);
        }
        //endregion


        //region Methods
        private void setPrinterColumns() {
            // Looks up the column count in PrinterData.fonts, a table indexed first by printer
            // series and then by font index. When the font index is outside that series' array the
            // previous printerColumns value is kept, for example 48 on a fresh object.
            int font = Settings.Instance.printerFont;
            int[] fontArray = PrinterData.fonts[Settings.Instance.printerSeries];
            if (fontArray.length > font) {
                printerColumns = fontArray[font];
            }
        }

        /**
         * The font setting is stored zero-based and passed to addTextFont plus one; addSymbol
         * relies on calling this again to restore the configured font after switching to font 1.
         */
        private void setFont() throws Epos2Exception {
            int printerFontCode = Settings.Instance.printerFont;
            printer.addTextFont(printerFontCode + 1);
        }

        private void setTextSize(int width, int height) throws Epos2Exception {
            printer.addTextSize(width, height);
        }

        /**
         * Same status read as the private getStatus; it is queried fresh from the library on each
         * call and not cached.
         */
        public PrinterStatusInfo getPrinterStatus() {
            return printer.getStatus();
        }

        /**
         * Arguments follow the changeTextStyle order (reverse, ul, em, color): bold sets only em,
         * setDeletedItem sets only reverse, and setNormalText clears all four.
         */
        private void setBoldText() throws Epos2Exception {
            printer.addTextStyle(0, 0, 1, 0);
        }

        private void setDeletedItem() throws Epos2Exception {
            printer.addTextStyle(1, 0, 0, 0);
        }

        private void setNormalText() throws Epos2Exception {
            printer.addTextStyle(0, 0, 0, 0);
        }

        /**
         * Alignment applies to every line queued after it until changed, so helpers that center or
         * right-align content switch back with alignToLeft.
         */
        private void alignToCenter() throws Epos2Exception {
            printer.addTextAlign(1);
        }

        private void alignToLeft() throws Epos2Exception {
            printer.addTextAlign(0);
        }

        private void alignToRight() throws Epos2Exception {
            printer.addTextAlign(2);
        }

        private void changeTextSize(int width, int height) throws Epos2Exception {
            printer.addTextSize(width, height);
        }

        private void changeTextStyle(int reverse, int ul, int em, int color) throws Epos2Exception {
            printer.addTextStyle(reverse, ul, em, color);
        }

        /**
         * Queues a paper cut; endReceipt and the payment slip methods add it last so each job ends
         * with its own cut.
         */
        private void addCutFeed() throws Epos2Exception {
            printer.addCut(1);
        }

        private void addTextAndNL(String text) throws Epos2Exception {
            printer.addText(text + newLine);
        }

        private void addText(String text) throws Epos2Exception {
            printer.addText(text);
        }

        /**
         * Prints one line per string in order; an empty list queues nothing.
         */
        private void addArray(List<String> stringList) throws Epos2Exception {
            for (String s : stringList) {
                addTextAndNL(s);
            }
        }

        private void beginReceipt() throws Epos2Exception {
            // drops what a job that failed before its disconnect left in the buffer
            printer.clearCommandBuffer();
            setPrinterColumns();
            setFont();
        }

        /**
         * Headers are centered, then alignment returns to left so the item lines that follow start
         * at the left margin.
         */
        private void addHeaders(List<String> headers) throws Epos2Exception {

            alignToCenter();
            addArray(headers);
            alignToLeft();
        }

        private void addFooter(List<String> footerLines) throws Epos2Exception {

            alignToCenter();
            addArray(footerLines);
            alignToLeft();
        }

        /**
         * Leaves alignment set to right; the item helpers that follow call alignToLeft themselves
         * before printing.
         */
        private void addCurrency() throws Epos2Exception {

            alignToRight();
            addTextAndNL(State.Instance.defaultCurrencyCode);
        }

        /**
         * The discount is negated before formatting, so a discount of 1.5 is passed to the price
         * column as -1.5.
         */
        private void addDiscount(Double discount) throws Epos2Exception {

            alignToLeft();
            addTextToLeftAndPriceToRight("  " + context.getString(R.string.GeneralDiscount), discount * -1);
        }

        /**
         * A quantity line such as "2 x 3" is printed only when the absolute quantity differs from
         * 1, and the line total is quantity times unit price. For a refund with quantity -2 and
         * unit price 3, the extra line uses the absolute quantity 2 while the total passed on is
         * -6.
         */
        private void addProduct(String productName, Double quantity, Double unitPrice) throws Epos2Exception {

            alignToLeft();
            double absQuantity = Math.abs(quantity);
            if (absQuantity != 1) {
                addTextAndNL(Util.doubleToStringUnsigned(absQuantity) + " x " + Util.doubleToStringUnsigned(unitPrice));
            }

            addTextToLeftAndPriceToRight(productName, quantity * unitPrice);
        }

        /**
         * Prints the arrow-framed return banner and then the product with its possibly negative
         * quantity.
         */
        private void addRefundItem(String returnText, String productName, double quantity, double unitPrice) throws Epos2Exception {
            addReturnText(returnText);
            addProduct(productName, quantity, unitPrice);
        }

        private void addReturnText(String returnText) throws Epos2Exception {
            alignToLeft();
            addTextAndNL(getReturnString(returnText));

        }

        /**
         * Unlike addProduct this compares the raw quantity, so a quantity of 1 prints only the
         * name and any other value first prints a "quantity x" line.
         */
        private void addProductWithoutPrice(String productName, Double quantity) throws Epos2Exception {

            alignToLeft();
            if (quantity != 1) {
                addTextAndNL(Util.doubleToStringUnsigned(quantity) + " x");
            }
            addTextAndNL(productName);
        }

        /**
         * Pads the text and price into one line of printerColumns characters.
         */
        private void addTextToLeftAndPriceToRight(String textToLeft, Double price) throws Epos2Exception {
            addTextAndNL(getProductString(textToLeft, price));
        }

        /**
         * The total line is queued at double height, then size returns to normal for the payment
         * line, which repeats the net value, and for a change line fixed at 0.
         */
        private void addTotal(String totalText, String paymentType, Double netValue) throws Epos2Exception {
            changeTextSize(1, 2);
            addTextToLeftAndPriceToRight(totalText, netValue);

            changeTextSize(1, 1);
            addText(newLine);
            addTextToLeftAndPriceToRight(paymentType, netValue);

            addTextToLeftAndPriceToRight(context.getString(R.string.GeneralCHANGE), 0d);
        }

        /**
         * Same layout as addTotal but with labels only, for receipts that show no amounts.
         */
        private void addTotalWithoutPrice(String totalText, String paymentType) throws Epos2Exception {

            alignToLeft();

            changeTextSize(1, 2);
            addTextAndNL(totalText);

            changeTextSize(1, 1);
            addText(newLine);
            addTextAndNL(paymentType);

            addTextAndNL(context.getString(R.string.GeneralCHANGE));
        }

        private void addContactFiscalCode(String fiscalCode) throws Epos2Exception {

            alignToLeft();
            addTextAndNL(context.getString(R.string.GeneralFiscalCode) + " " + fiscalCode);
        }

        /**
         * Centers the barcode, with the third and fourth addBarcode arguments fixed and size from
         * barcodeWidth and barcodeHeight, then ends the line and returns to left alignment.
         */
        private void addBarcode(String code, int barcodeType) throws Epos2Exception {

            alignToCenter();
            printer.addBarcode(
                    code,
                    barcodeType,
                    2,
                    0,
                    barcodeWidth,
                    barcodeHeight
            );
            addText(newLine);
            alignToLeft();
        }

        /**
         * Prints the code as a centered 2D symbol, then the same code in font 1 with a space after
         * every character for human reading. setFont then restores the configured font for the
         * rest of the job.
         */
        private void addSymbol(String code) throws Epos2Exception {
            alignToCenter();
            printer.addSymbol(
                    code,
                    3,
                    -2,
                    5,
                    5,
                    5
            );
            addText(newLine);

            // For a code "AB12" the readable line becomes " A B 1 2 ", with a leading space and a
            // space after each character.
            StringBuilder transactionHumanReadable = new StringBuilder(" ");
            for (int i = 0; i < code.length(); i++) {
                transactionHumanReadable.append(code.charAt(i));
                transactionHumanReadable.append(" ");
            }
            printer.addTextFont(1);
            addText(transactionHumanReadable.toString());
            setFont();

            alignToLeft();
        }

        /**
         * The date is taken at the moment the command is queued, not when the job is sent.
         */
        private void addTransactionAndDate(String transactionNumberText) throws Epos2Exception {

            alignToLeft();
            addTextAndNL(transactionNumberText);
            addTextAndNL(Util.dateToNormalLongDateString(new Date()));
        }

        /**
         * Adds a centered blank line and the cut; every full receipt ends with this before
         * connectAndPrint.
         */
        private void endReceipt() throws Epos2Exception {
            alignToCenter();
            addText(newLine);
            alignToLeft();
            addCutFeed();
        }

        /**
         * Returns false when the configured series is listed in
         * PrinterData.InsufficientPaperWidthPrintersIndex and true otherwise, including when that
         * list is empty.
         */
        private boolean isShoppingCartBarcodeEnabled() {

            for (int seriesIndex : PrinterData.InsufficientPaperWidthPrintersIndex) {
                if (seriesIndex == Settings.Instance.printerSeries) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Reserves 10 columns for the price and 1 extra, truncates the name to what is left, and
         * fills the gap with spaces so the price ends at the right edge.
         */
        private String getProductString(String productName, Double price) {
            int receiptColumns = printerColumns;
            int priceMaxLength = 10;
            int copiesMaxLength = 1;
            // With 48 columns the name may take up to 48 - 10 - 1 = 37 characters.
            int productNameMaxLength = (receiptColumns - priceMaxLength) - copiesMaxLength;

            String priceString = Util.doubleToStringUnsigned(price);

            if (productName.length() > productNameMaxLength) {
                productName = productName.substring(0, productNameMaxLength);
            }
            // For example, a 5-character name and a 4-character price on 48 columns leave 39
            // spaces, giving a line exactly 48 characters long.
            int spaceNumber = receiptColumns - (productName.length() + priceString.length());

            char[] chars = new char[spaceNumber];
            Arrays.fill(chars, ' ');
            String emptySpaces = new String(chars);

            return productName + emptySpaces + priceString;
        }

        /**
         * Centers the return text between two 9-character arrow runs, using half of the spare
         * width on each side.
         */
        private String getReturnString(String returnText) {
            int pipMaxLength = 9;
            // With 48 columns and a 10-character text, missingPips is 48 - (10 + 18) = 20, so 10
            // spaces go on each side and the line fills all 48 columns; an odd remainder loses one
            // column to integer division.
            int missingPips = printerColumns - (returnText.length() + (pipMaxLength * 2));
            String emptySpaces = "";
            // When one column or fewer is spare, the arrows touch the text with no padding.
            if (missingPips > 1) {
                int missingPips2 = missingPips / 2;
                char[] chars = new char[missingPips2];
                Arrays.fill(chars, ' ');
                emptySpaces = new String(chars);
            }
            return "> > > > >" + emptySpaces + returnText + emptySpaces + "< < < < <";
        }

        /**
         * Opens the connection to target with a 15-second timeout, given in milliseconds.
         */
        private void connect() throws Epos2Exception {
            printer.connect(target, 15 * 1000);
        }

        private void beginTransaction() throws Epos2Exception {
            printer.beginTransaction();
        }

        private void endTransaction() throws Epos2Exception {
            printer.endTransaction();
        }

        private PrinterStatusInfo getStatus() {
            return printer.getStatus();
        }

        /**
         * Sends the queued buffer with a 5000-millisecond timeout; the library reports the job's
         * outcome through the receive listener.
         */
        private void print() throws Epos2Exception {
            printer.sendData(5000);
        }

        /**
         * Retries disconnect after any Epos2Exception, sleeping one second first when the status
         * is 6, which getEposExceptionText names ERR_PROCESSING. Once disconnect succeeds the
         * command buffer is cleared so the next job starts empty.
         */
        private void disconnect() throws Epos2Exception {
            for (int i = 0; ; i++) {
                try {
                    printer.disconnect();
                    break;
                } catch (Epos2Exception e) {
                    // printer still processing: wait before retrying
                    if (e.getErrorStatus() == 6) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ee) {
                        }
                    }
                    // Attempts run for i from 0 to 9, so the tenth failure is rethrown to the
                    // caller.
                    if (i < 9) {
                        continue;
                    }
                    throw e;
                }
            }

            printer.clearCommandBuffer();
        }

        //endregion

        private void connectAndPrint() throws Exception {
            // result is set right after connect succeeds, so the finally block ends the
            // transaction and disconnects only when a connection was opened.
            boolean result = false;
            // The weak reference lets the posted success callback skip the listener if the
            // activity has been collected or is finishing.
            WeakReference<Activity> weakActivityRef = new WeakReference<>(activity);
            Handler handler = new Handler(Looper.getMainLooper());

            try {
                connect();
                result = true;
                // Even after a successful connect, the job is refused unless the status shows
                // connection value 1 and error status 0. The refusal is raised as status 6 so it
                // follows the same catch path as library errors.
                PrinterStatusInfo status = getStatus();
                if (status.getConnection() != 1 || status.getErrorStatus() != 0) {
                    throw new Epos2Exception(6);
                }
                // The queued buffer is sent inside a transaction.
                beginTransaction();
                print();
                endTransaction();

                // Success is posted to the main looper rather than called directly.
                handler.post(() -> {
                    Activity localActivity = weakActivityRef.get();
                    if (localActivity != null && !localActivity.isFinishing()) {
                        onPrintListener.onSuccess();
                    }
                });

                // A shared flag in State records whether the last job through this method failed;
                // it is set to true in the catch block below.
                State.Instance.isOrderPrintError = false;
            } catch (Epos2Exception e) {
                Log.e("eroare", String.valueOf(e.getErrorStatus()));

                State.Instance.isOrderPrintError = true;

                // Rethrown as a plain Exception with the error's text, which the calling print
                // method reports through its own catch block.
                throw new Exception(getEposExceptionText(e.getErrorStatus()));
            } finally {
                // Failures in this cleanup are swallowed so the original exception, if any, is the
                // one that reaches the caller.
                if (result) {
                    try {
                        endTransaction();
                    } catch (Exception ignored) {
                    }

                    try {
                        disconnect();
                    } catch (Epos2Exception ignored) {
                    }
                }
            }
        }

        /**
         * Turns an Epos2Exception status into a name for the error message; unknown values come
         * back as their decimal text, for example 99 becomes "99".
         */
        private String getEposExceptionText(int state) {
            String return_text;
            switch (state) {
                case 1:
                    return_text = "ERR_PARAM";
                    break;
                case 2:
                    return_text = "ERR_CONNECT";
                    break;
                case 3:
                    return_text = "ERR_TIMEOUT";
                    break;
                case 4:
                    return_text = "ERR_MEMORY";
                    break;
                case 5:
                    return_text = "ERR_ILLEGAL";
                    break;
                case 6:
                    return_text = "ERR_PROCESSING";
                    break;
                case 7:
                    return_text = "ERR_NOT_FOUND";
                    break;
                case 8:
                    return_text = "ERR_IN_USE";
                    break;
                case 9:
                    return_text = "ERR_TYPE_INVALID";
                    break;
                case 10:
                    return_text = "ERR_DISCONNECT";
                    break;
                case 11:
                    return_text = "ERR_ALREADY_OPENED";
                    break;
                case 12:
                    return_text = "ERR_ALREADY_USED";
                    break;
                case 13:
                    return_text = "ERR_BOX_COUNT_OVER";
                    break;
                case 14:
                    return_text = "ERR_BOX_CLIENT_OVER";
                    break;
                case 15:
                    return_text = "ERR_UNSUPPORTED";
                    break;
                case 255:
                    return_text = "ERR_FAILURE";
                    break;
                default:
                    return_text = String.format("%d", state);
                    break;
            }
            return return_text;
        }

        /**
         * True only when the library reports connection value 1 and error status 0.
         */
        private boolean isPrinterConnected() {
            PrinterStatusInfo status = getStatus();
            return status.getConnection() == 1
                    && status.getErrorStatus() == 0;
        }
    }

    //region Variables
    public EpsonPrinter epsonPrinter;
    private final Context context;
    /**
     * Activity of the current print call, used to run listener callbacks on its UI thread; the
     * print methods reset it to null on failure.
     */
    private Activity activity;
    /**
     * Listener of the current print call, read later by connectAndPrint and by receiveListener, so
     * a new print call replaces the target of any pending callback.
     */
    private OnPrintListener onPrintListener;
    /**
     * Cancelled items found by the last printExistingOrder run; the same list instance is cleared
     * and refilled on each run and handed out by getLastDeletedItems.
     */
    private List<PrintedItem> lastDeletedItems = new ArrayList<>();
    /**
     * Cart items whose quantity differs from what was last printed, refilled like
     * lastDeletedItems.
     */
    private List<ShoppingCartItem> lastQuantityModifiedItems = new ArrayList<>();
    /**
     * Running total of deductible medical-device lines, reset at the start of each
     * calculateMedicalDeviceTotal call.
     */
    private Double totalMedicalDevicesValue = 0d;
    /**
     * Fiscal expense type codes counted by calculateMedicalDeviceTotal.
     */
    private final String FISCALEXPENSETYPE_AD = "AD";
    private final String FISCALEXPENSETYPE_AA = "AA";


    //endregion

    //region Receive Listener
    private final ReceiveListener receiveListener = new ReceiveListener() {
        // Called by the library when a sent job finishes. Code 13, named PRINTING by getCodeText,
        // means the job is still running and is ignored. Any other code disconnects and then
        // reports success for code 0 or an error carrying the code's name.
        @Override
        public void onPtrReceive(final com.epson.epos2.printer.Printer printerObj, final int code, PrinterStatusInfo status, final String printJobId) {
            if (code == 13) {//the printer is still printing, nothing to do yet
                return;
            }
            try {
                // If disconnect throws, the connection was already closed after sending, which
                // told the success: only an error is still told.
                epsonPrinter.disconnect();
                // Callbacks run on the stored activity's UI thread, so activity must still be set
                // when the library calls back.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            onPrintListener.onSuccess();
                        } else {
                            onPrintListener.onError("Print error: " + getCodeText(code));
                        }
                    }
                });
            } catch (Epos2Exception ex) {
                if (code != 0) activity.runOnUiThread(() -> onPrintListener.onError("Print error: " + getCodeText(code)));
            }
            Log.e("disconnect", "a mers");
        }
    };

    /**
     * Maps a receive-callback code to its name for the error text; unknown codes, for example 40,
     * come back as their decimal string.
     */
    private static String getCodeText(int code) {
        String return_text;
        switch (code) {

            case 0:
                return_text = "PRINT_SUCCESS";
                break;
            case 1:
                return_text = "ERR_TIMEOUT";
                break;
            case 2:
                return_text = "ERR_NOT_FOUND";
                break;
            case 3:
                return_text = "ERR_AUTORECOVER";
                break;
            case 4:
                return_text = "ERR_COVER_OPEN";
                break;
            case 5:
                return_text = "ERR_CUTTER";
                break;
            case 6:
                return_text = "ERR_MECHANICAL";
                break;
            case 7:
                return_text = "ERR_EMPTY";
                break;
            case 8:
                return_text = "ERR_UNRECOVERABLE";
                break;
            case 255:
                return_text = "ERR_FAILURE";
                break;
            case 45:
                return_text = "RETRY";
                break;
            case 9:
                return_text = "ERR_SYSTEM";
                break;
            case 10:
                return_text = "ERR_PORT";
                break;
            case 13:
                return_text = "PRINTING";
                break;
            case 12:
                return_text = "ERR_JOB_NOT_FOUND";
                break;
            case 14:
                return_text = "ERR_SPOOLER";
                break;
            case 15:
                return_text = "ERR_BATTERY_LOW";
                break;
            case 16:
                return_text = "ERR_TOO_MANY_REQUESTS";
                break;
            case 17:
                return_text = "ERR_REQUEST_ENTITY_TOO_LARGE";
                break;
            case 18:
                return_text = "CODE_CANCELED";
                break;
            case 19:
                return_text = "ERR_NO_MICR_DATA";
                break;
            case 20:
                return_text = "ERR_ILLEGAL_LENGTH";
                break;
            case 21:
                return_text = "ERR_NO_MAGNETIC_DATA";
                break;
            case 22:
                return_text = "ERR_RECOGNITION";
                break;
            case 23:
                return_text = "ERR_READ";
                break;
            case 24:
                return_text = "ERR_NOISE_DETECTED";
                break;
            case 25:
                return_text = "ERR_PAPER_JAM";
                break;
            case 26:
                return_text = "ERR_PAPER_PULLED_OUT";
                break;
            case 27:
                return_text = "ERR_CANCEL_FAILED";
                break;
            case 28:
                return_text = "ERR_PAPER_TYPE";
                break;
            case 29:
                return_text = "ERR_WAIT_INSERTION";
                break;
            case 30:
                return_text = "ERR_ILLEGAL";
                break;
            case 31:
                return_text = "ERR_INSERTED";
                break;
            case 32:
                return_text = "ERR_WAIT_REMOVAL";
                break;
            case 33:
                return_text = "ERR_DEVICE_BUSY";
                break;
            case 34:
                return_text = "ERR_IN_USE";
                break;
            case 35:
                return_text = "ERR_CONNECT";
                break;
            case 36:
                return_text = "ERR_DISCONNECT";
                break;
            case 37:
                return_text = "ERR_MEMORY";
                break;
            case 38:
                return_text = "ERR_PROCESSING";
                break;
            case 39:
                return_text = "ERR_PARAM";
                break;
            case 41:
                return_text = "ERR_DIFFERENT_MODEL";
                break;
            case 42:
                return_text = "ERR_DIFFERENT_VERSION";
                break;
            case 43:
                return_text = "ERR_DATA_CORRUPTED";
                break;
            default:
                return_text = String.format("%d", code);
                break;
        }
        return return_text;
    }

    //endregion

    //region Constructor
    public EpsonNonFiscalPrinter(Context context) {
        // context is set before the wrapper is built because the wrapper's constructor reads it.
        // If construction throws, epsonPrinter stays null and every print method reports "Error
        // occurred".
        this.context = context;
        try {
            epsonPrinter = new EpsonPrinter(receiveListener);
        } catch (Epos2Exception ex) {
            Log.e(TAG, "EpsonNonFiscalPrinter: error instantiating printer", ex);
        }
    }

    /**
     * Same as the default constructor, but with an explicit address and an optional series
     * override.
     */
    public EpsonNonFiscalPrinter(Context context, String printerAddres, Integer printerSeries) {
        this.context = context;
        try {
            epsonPrinter = new EpsonPrinter(printerAddres, printerSeries, receiveListener);
        } catch (Epos2Exception ex) {
            Log.e(TAG, "EpsonNonFiscalPrinter: error instantiating printer", ex);
        }
    }
    //endregion

    //region Methods

    @Override
    public void getFiscalPrinterSerialNumber(Context context) {

    }

    /**
     * Prints a sales receipt: headers, currency, sold items with discounts, then returned items,
     * totals, optional fiscal code, transaction line, medical-device notice, footer and the
     * transaction symbol, sent in one job.
     */
    @Override
    public void printShoppingCartReceipt(Activity activity, ShoppingCart shoppingCart, final OnPrintListener onPrintListener) {
        this.activity = activity;
        this.onPrintListener = onPrintListener;

        // epsonPrinter is null when constructing the printer object failed.
        if (epsonPrinter == null) {
            // activity is cleared on every failure path; the error itself is reported through the
            // local activity parameter.
            this.activity = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPrintListener.onError("Error occurred");
                }
            });
            return;
        }

        try {
            epsonPrinter.beginReceipt();
            epsonPrinter.addHeaders(State.Instance.headerLines);
            epsonPrinter.addCurrency();

            List<ShoppingCartItem> itemsToRefund = new ArrayList<>();
            // Items with a positive quantity print as sales at gross unit value. Items with zero
            // or negative quantity are held back so that all returns appear together after the
            // sales.
            for (ShoppingCartItem item : shoppingCart.cartItems) {
                if (item.quantity > 0) {
                    StringBuilder productNameDM = new StringBuilder();
                    // The "(DM) " marker is added only for optical-client stores and items flagged
                    // as medical devices; a null flag counts as not flagged.
                    if (Settings.Instance.storeSetup.IsOpticalClient && item.barcodeInfo.MedicalDevice != null && item.barcodeInfo.MedicalDevice) {
                        productNameDM.append("(DM) ");
                    }
                    productNameDM.append(item.barcodeInfo.Name);
                    epsonPrinter.addProduct(productNameDM.toString(), item.quantity, item.grossUnitValue);
                    if (item.discountValue > 0d) {
                        epsonPrinter.addDiscount(item.discountValue);
                    }
                    // A second line under each sold item prints the item's barcodeInfo.Product
                    // value.
                    epsonPrinter.addTextAndNL(item.barcodeInfo.Product);
                } else {
                    itemsToRefund.add(item);
                }
            }

            // Returns use the net unit price and the raw negative quantity, so their line totals
            // print through addProduct as negative amounts.
            for (ShoppingCartItem item : itemsToRefund) {
                double price = item.getNetUnitPrice();
                epsonPrinter.addRefundItem(activity.getString(R.string.GeneralReceiptReturnText), item.barcodeInfo.Name, item.quantity, price);
                if (item.barcodeInfo.Barcode != null) {
                    epsonPrinter.addTextAndNL(item.barcodeInfo.Barcode);
                }
            }

            // Uses the name of the first payment only, so the cart must hold at least one payment;
            // the amount shown is the cart's net value.
            epsonPrinter.addTotal(context.getString(R.string.GeneralTOTAL), shoppingCart.payments.get(0).Name, shoppingCart.netValue);
            // The fiscal code comes from the shopping cart held in State, not from the
            // shoppingCart argument.
            if (State.Instance.shoppingCart.contact != null) {
                if (State.Instance.shoppingCart.contact.FiscalCode != null) {
                    epsonPrinter.addContactFiscalCode(State.Instance.shoppingCart.contact.FiscalCode);
                }
            }
            epsonPrinter.addText(epsonPrinter.newLine);
            epsonPrinter.addTransactionAndDate(activity.getString(R.string.GeneralReceiptTrNumber, State.Instance.newTransactionNumber, Settings.Instance.cashRegister));
            // The medical-device total is recomputed for this cart and its notice is printed only
            // when that total is nonzero.
            if (Settings.Instance.storeSetup.IsOpticalClient) {
                calculateMedicalDeviceTotal(shoppingCart);
                addMedicalDeviceTotalsMessagesToList();
            }
            epsonPrinter.addText(epsonPrinter.newLine);

            epsonPrinter.addFooter(State.Instance.footerLines);

            epsonPrinter.addText(epsonPrinter.newLine);
            // The symbol encodes State.Instance.transactionBarcode.
            epsonPrinter.addSymbol(State.Instance.transactionBarcode);
            epsonPrinter.endReceipt();

            epsonPrinter.connectAndPrint();
        } catch (Exception ex) {
            this.activity = null;
            Log.e(TAG, "printShoppingCartReceipt: error printing", ex);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPrintListener.onError(ex.getMessage());
                }
            });
        }
    }

    /**
     * Prints a kitchen ticket for one preparation zone. An empty printedItemList means a first
     * ticket: the whole cart is printed and then recorded as printed. Otherwise only the
     * differences from the printed list are printed.
     */
    public void printOrderByPreparetionZone(Activity activity, List<ShoppingCartItem> cartItemList, List<PrintedItem> printedItemList, String tableName, String tableLocacionName, String preparationZoneName, final OnPrintListener onPrintListener) {
        this.activity = activity;
        this.onPrintListener = onPrintListener;

        if (epsonPrinter == null) {
            this.activity = null;
            // Unlike the other print methods, this error is reported directly on the calling
            // thread instead of through runOnUiThread.
            onPrintListener.onError("Error occurred");
            return;
        }

        try {
            CreateOrderHeader(cartItemList, tableName, tableLocacionName, printedItemList, preparationZoneName);

            if (printedItemList.isEmpty()) {
                printNewOrderAndAddPrintedItems(cartItemList, printedItemList);
            } else {
                printExistingOrderAndUpdatePrintedItems(cartItemList, printedItemList);
            }
        } catch (Exception ex) {
            this.activity = null;
            Log.e(TAG, "printShoppingCartReceipt: error printing", ex);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPrintListener.onError(ex.getMessage());
                }
            });
        }
    }

    /**
     * Starts the buffer and queues the zone name at triple size, then the date, table and room
     * names in bold, and the course number. The course number is the highest printedOrderNumber in
     * the printed list, or 1 when the list is empty.
     */
    private void CreateOrderHeader(List<ShoppingCartItem> cartItemList, String tableName, String tableLocacionName, List<PrintedItem> printedItemList, String preparationZoneName) throws Epos2Exception {
        epsonPrinter.beginReceipt();

        epsonPrinter.setTextSize(3, 3);
        epsonPrinter.addTextAndNL(preparationZoneName);

        epsonPrinter.setTextSize(1, 1);
        epsonPrinter.addTextAndNL("-------------------------------------------------");
        epsonPrinter.addTextAndNL("Data: " + Util.dateToNormalLongDateString(new Date()));
        epsonPrinter.addTextAndNL("-------------------------------------------------");
        epsonPrinter.addText("Tavolo:       ");
        epsonPrinter.setBoldText();
        epsonPrinter.addTextAndNL(tableName);
        epsonPrinter.setNormalText();

        epsonPrinter.addText("Sala:         ");
        epsonPrinter.setBoldText();
        epsonPrinter.addTextAndNL(tableLocacionName);
        epsonPrinter.setNormalText();

        epsonPrinter.addTextAndNL("-------------------------------------------------");
        epsonPrinter.setBoldText();
        epsonPrinter.addTextAndNL("* Portata " + getMaxPrintedOrderNumber(printedItemList) + " *");
        epsonPrinter.setNormalText();
    }

    /**
     * Prints the full ticket and only after connectAndPrint returns adds every cart item to
     * printedItemList, so a failed send leaves the list unchanged.
     */
    private void printNewOrderAndAddPrintedItems(List<ShoppingCartItem> cartItemList, List<PrintedItem> printedItemList) throws Exception {
        printNewOrder(cartItemList);
        printOrderFooter(cartItemList);
        // The order number is computed again from the list before the new items are added, so it
        // matches the number printed in the header.
        addPrintedItemsFromCart(cartItemList, printedItemList, getMaxPrintedOrderNumber(printedItemList));
    }

    /**
     * Lines are queued at double size, and only items with a positive quantity are printed.
     */
    private void printNewOrder(List<ShoppingCartItem> cartItemList) throws Epos2Exception {
        epsonPrinter.setTextSize(2, 2);
        for (ShoppingCartItem item : cartItemList) {
            if (item.quantity > 0) {
                StringBuilder productNameDM = new StringBuilder();
                productNameDM.append(item.barcodeInfo.Name);

                // The quantity is a double joined into the text, so 2 prints as "2.0 X name".
                String fullText = item.quantity + " X " + productNameDM;
                epsonPrinter.addTextAndNL(fullText);
                if (item.Notes != null) {
                    epsonPrinter.addTextAndNL("- " + item.Notes);
                }
                epsonPrinter.addText(epsonPrinter.newLine);
            }
        }
    }

    /**
     * Queues the totals, a separator and the transaction symbol, ends the receipt and sends it.
     * Both kitchen paths finish here.
     */
    private void printOrderFooter(List<ShoppingCartItem> cartItemList) throws Exception {
        epsonPrinter.setTextSize(1, 1);
        epsonPrinter.addText(epsonPrinter.newLine);
        // The piece count sums every cart quantity, including zero or negative ones that
        // printNewOrder skips.
        epsonPrinter.addTextAndNL("Totale Pezzi: " + calculateTotalQuantity(cartItemList));
        epsonPrinter.addTextAndNL("Totale Ordine: " + getSelectedItemsTotal(cartItemList));
        epsonPrinter.addTextAndNL("-------------------------------------------------");
        epsonPrinter.addSymbol(State.Instance.transactionBarcode);
        epsonPrinter.endReceipt();
        Log.e("conectare si printarea", "acum e la coonect and print");
        epsonPrinter.connectAndPrint();
    }

    /**
     * Records each cart item, whatever its quantity, with its id, quantity, zone and name so later
     * tickets can be compared against it.
     */
    private void addPrintedItemsFromCart(List<ShoppingCartItem> cartItemList, List<PrintedItem> printedItemList, int maxPrintedOrderNumber) {
        for (ShoppingCartItem cartItem : cartItemList) {
            PrintedItem printedItem = new PrintedItem();
            printedItem.printedItemId = cartItem.CartItemId;
            printedItem.printedQuantity = cartItem.quantity;
            printedItem.preparationZoneId = cartItem.barcodeInfo.PreparationZoneId;
            printedItem.productName = cartItem.barcodeInfo.Name;
            // The order number is added to the value a new PrintedItem starts with.
            printedItem.printedOrderNumber += maxPrintedOrderNumber;
            printedItemList.add(printedItem);
        }
    }

    /**
     * Unlike the new-order path, this path does not change printedItemList after printing.
     */
    private void printExistingOrderAndUpdatePrintedItems(List<ShoppingCartItem> cartItemList, List<PrintedItem> printedItemList) throws Exception {
        printExistingOrder(cartItemList, printedItemList);
        printOrderFooter(cartItemList);
    }

    /**
     * For quantities 2, 1 and -1 the sum is 2.0.
     */
    private double calculateTotalQuantity(List<ShoppingCartItem> cartItemList) {
        return cartItemList.stream().mapToDouble(item -> item.quantity).sum();
    }

    /**
     * For printed order numbers 1, 2 and 2 the result is 2; an empty list gives 1.
     */
    private int getMaxPrintedOrderNumber(List<PrintedItem> printedItemList) {
        return printedItemList.stream().mapToInt(item -> item.printedOrderNumber).max().orElse(1);
    }

    /**
     * Returns the live list that the next printExistingOrder call clears and refills, not a copy.
     */
    public List<PrintedItem> getLastDeletedItems() {
        return lastDeletedItems;
    }

    public List<ShoppingCartItem> getLastQuantityModifiedItems() {
        return lastQuantityModifiedItems;
    }

    /**
     * Compares cart and printed items by UUID: cart ids not yet printed are new, printed ids no
     * longer in the cart are deleted, and matching ids whose quantities differ are modified. For
     * printed {A:2, B:1} and cart {A:3, C:1}, B is deleted, A is modified and C is new.
     */
    private void printExistingOrder(List<ShoppingCartItem> cartItemList, List<PrintedItem> printedItemList) throws Epos2Exception {
        List<PrintedItem> allDeletedItems = new ArrayList<>();
        List<ShoppingCartItem> newItemsToAdd = new ArrayList<>();

        Set<UUID> printedItemIds = new HashSet<>();
        for (PrintedItem printedItem : printedItemList) {
            printedItemIds.add(printedItem.printedItemId);
        }

        // The id sets make each membership test a hash lookup instead of a scan of the other list.
        for (ShoppingCartItem cartItem : cartItemList) {
            if (!printedItemIds.contains(cartItem.CartItemId)) {
                newItemsToAdd.add(cartItem);
            }
        }

        Set<UUID> cartItemIds = new HashSet<>();
        for (ShoppingCartItem cartItem : cartItemList) {
            cartItemIds.add(cartItem.CartItemId);
        }

        // Clear the previous list of deleted items
        lastDeletedItems.clear();
        // Deleted items are kept as PrintedItem because only the printed record still has their
        // name and quantity.
        for (PrintedItem printedItem : printedItemList) {
            if (!cartItemIds.contains(printedItem.printedItemId)) {
                allDeletedItems.add(printedItem);
            }
        }
        lastDeletedItems.addAll(allDeletedItems);

        List<ShoppingCartItem> allQuantityModifiedItems = new ArrayList<>();
        lastQuantityModifiedItems.clear();
        // Double.compare treats equal quantities as unchanged, so only a real change such as 2 to
        // 3 adds the cart item.
        for (PrintedItem printedItem : printedItemList) {
            for (ShoppingCartItem cartItem : cartItemList) {
                if (printedItem.printedItemId.equals(cartItem.CartItemId) && Double.compare(printedItem.printedQuantity, cartItem.quantity) != 0) {
                    allQuantityModifiedItems.add(cartItem);
                }
            }
        }
        lastQuantityModifiedItems.addAll(allQuantityModifiedItems);
        // Sections print in a fixed order: cancellations, then quantity changes, then new items,
        // all before the shared footer.
        if (!allDeletedItems.isEmpty()) {
            printDeletedOrder(allDeletedItems);
        }

        if (!allQuantityModifiedItems.isEmpty()) {
            printQuantityModifications(allQuantityModifiedItems, printedItemList);
        }

        if (!newItemsToAdd.isEmpty()) {
            printNewOrder(newItemsToAdd);
        }
    }


    /**
     * Lines are queued at double size and size returns to normal afterwards; deleted records with
     * a non-positive printed quantity print nothing.
     */
    private void printDeletedOrder(List<PrintedItem> allDeletedItems) throws Epos2Exception {
        epsonPrinter.setTextSize(2, 2);
        for (PrintedItem printedItem : allDeletedItems) {
            if (printedItem.printedQuantity > 0) {
                StringBuilder productNameDM = new StringBuilder();
                productNameDM.append(printedItem.productName);

                // A deleted record with quantity 2 prints "ANNULLATO -2.0 X name".
                String fullText = "ANNULLATO -" + printedItem.printedQuantity + " X " + productNameDM;
                epsonPrinter.addTextAndNL(fullText);
                epsonPrinter.addText(epsonPrinter.newLine);
            }
        }
        epsonPrinter.setTextSize(1, 1);
    }

    /**
     * For each changed cart item with a positive quantity, the difference from the printed
     * quantity is printed: an increase as an added amount, a decrease with the cancellation
     * prefix.
     */
    private void printQuantityModifications(List<ShoppingCartItem> allQuantityModifiedItems, List<PrintedItem> printedItemList) throws Epos2Exception {
        epsonPrinter.setTextSize(2, 2);
        for (ShoppingCartItem cartItem : allQuantityModifiedItems) {
            if (cartItem.quantity > 0) {
                StringBuilder productNameDM = new StringBuilder();
                productNameDM.append(cartItem.barcodeInfo.Name);

                String fullText = "";
                PrintedItem matchedPrintedItem = null;
                for (PrintedItem printedItem : printedItemList) {
                    if (printedItem.printedItemId.equals(cartItem.CartItemId)) {
                        matchedPrintedItem = printedItem;
                        break;
                    }
                }
                // a reduced quantity is printed as a negative cancelled amount
                Double value = cartItem.quantity - matchedPrintedItem.printedQuantity;
                // Going from 2 printed to 3 gives 1.0 and prints "1.0 X name"; going from 3 to 1
                // gives -2.0 and prints "ANNULLATO -2.0 X name".
                if (value > 0) {
                    fullText = value + " X " + productNameDM;
                } else {
                    fullText = "ANNULLATO " + value + " X " + productNameDM;
                }
                epsonPrinter.addTextAndNL(fullText);
                epsonPrinter.addText(epsonPrinter.newLine);
            }
        }
        epsonPrinter.setTextSize(1, 1);
    }

    /**
     * Sums netRowValue for every cart item and formats it with two decimals in the default locale,
     * for example 12.5 and 3.25 give 15.75.
     */
    private String getSelectedItemsTotal(List<ShoppingCartItem> cartItemList) {
        double total = 0.0;

        for (ShoppingCartItem cartItem : cartItemList) {
            total += cartItem.netRowValue;
        }

        return String.format("%.2f", total);
    }


    // medicaldevices
    private void calculateMedicalDeviceTotal(ShoppingCart shoppingCart) {
        // Reset first so the total reflects only the cart passed in.
        totalMedicalDevicesValue = 0d;
        for (ShoppingCartItem item : shoppingCart.cartItems) {
            // Items without a fiscal expense type id are skipped before the code is compared.
            if (item.fiscalExpenseTypeId != null) {
                // Only rows coded AD or AA add their net row value to the deductible total.
                if (item.fiscalExpenseTypeCode.equals(FISCALEXPENSETYPE_AD) || item.fiscalExpenseTypeCode.equals(FISCALEXPENSETYPE_AA)) {
                    totalMedicalDevicesValue = totalMedicalDevicesValue + item.netRowValue;
                }
            }
        }
    }

    private void addMedicalDeviceTotalsMessagesToList() throws Epos2Exception {

        // Nothing is queued when no qualifying rows were found or when they sum to exactly zero.
        if (totalMedicalDevicesValue != 0d) {
            // The text is itself a line break, so with the appended newline this queues two line
            // breaks.
            epsonPrinter.addTextAndNL("\n");

            epsonPrinter.addTextAndNL("------------------------------");
            epsonPrinter.addTextAndNL("(DM)=DISPOSITIVO MEDICO");
            epsonPrinter.addTextAndNL("Prod. con marcatura CE");
            epsonPrinter.addTextAndNL("dir. 93/42/CEE e ss.mm");
            epsonPrinter.addTextAndNL("------------------------------");

            epsonPrinter.addTextAndNL("Valore tot. detraibile nella");
            epsonPrinter.addTextAndNL(String.format("dich. dei redditi: %s %s", Util.doubleToStringUnsigned(totalMedicalDevicesValue), State.Instance.defaultCurrencyCode));
            epsonPrinter.addTextAndNL("------------------------------");
        }
    }


    /**
     * Prints the payment terminal's ticket twice, first as the client copy and then as the store
     * copy with a signature line. Each copy is cut and sent as a separate job.
     */
    @Override
    public void printElectronicPaymentReceipt(Activity activity, ElectronicPaymentResponse electronicPaymentResponse, final OnPrintListener onPrintListener) {
        this.activity = activity;
        this.onPrintListener = onPrintListener;

        // A missing ticket text is reported the same way as a missing printer.
        if (epsonPrinter == null || electronicPaymentResponse.Ticket == null) {
            this.activity = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPrintListener.onError("Error occurred");
                }
            });
            return;
        }

        try {
            // The ticket is split on CRLF pairs, so each part prints as its own line.
            String[] splitedReceipt = electronicPaymentResponse.Ticket.split("\r\n");
            epsonPrinter.beginReceipt();

            // beginReceipt runs only once, before the loop. The disconnect at the end of each
            // connectAndPrint clears the buffer, so the second pass queues only its own copy. A
            // failure in the first copy exits the loop, and the store copy is not printed.
            for (int index = 0; index < 2; index++) {
                epsonPrinter.addText(epsonPrinter.newLine);
                epsonPrinter.alignToLeft();

                if (index == 1) {
                    epsonPrinter.addTextAndNL(activity.getString(R.string.PrinterStoreCopy));
                } else {
                    epsonPrinter.addTextAndNL(activity.getString(R.string.PrinterClientCopy));
                }

                epsonPrinter.addText(epsonPrinter.newLine);

                for (String line : splitedReceipt) {
                    epsonPrinter.addTextAndNL(line);
                }

                epsonPrinter.addText(epsonPrinter.newLine);

                if (index == 1) {
                    epsonPrinter.addTextAndNL(activity.getString(R.string.PrinterCustomerSignature));
                    epsonPrinter.addText(epsonPrinter.newLine);
                }

                epsonPrinter.addTransactionAndDate(activity.getString(R.string.GeneralReceiptTrNumber, State.Instance.newTransactionNumber, Settings.Instance.cashRegister));

                epsonPrinter.addText(epsonPrinter.newLine);
                epsonPrinter.addCutFeed();
                epsonPrinter.connectAndPrint();
            }
        } catch (Exception ex) {
            this.activity = null;
            Log.e(TAG, "printElectronicPaymentReceipt: error printing", ex);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPrintListener.onError(ex.getMessage());
                }
            });
        }
    }

    /**
     * Prints a short slip for a payment that did not complete, using selected lines of the
     * terminal ticket with the terminal id, PAN, STAN and the amount, in one job.
     */
    public void printElectronicPaymentError(Activity activity, ElectronicPaymentResponse electronicPaymentResponse, Double totalValue, final OnPrintListener onPrintListener) {
        this.activity = activity;
        this.onPrintListener = onPrintListener;

        if (epsonPrinter == null || electronicPaymentResponse.Ticket == null) {
            this.activity = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPrintListener.onError("Error occurred");
                }
            });
            return;
        }

        try {
            String[] splitedReceipt = electronicPaymentResponse.Ticket.split("\r\n");
            epsonPrinter.beginReceipt();

            epsonPrinter.addText(epsonPrinter.newLine);
            epsonPrinter.alignToLeft();

            epsonPrinter.changeTextSize(1, 2);
            // Each ticket line is printed only if the split produced enough lines, so a short
            // ticket skips it instead of failing.
            if (splitedReceipt.length > 3) {
                epsonPrinter.addTextAndNL(splitedReceipt[3]);
            }

            epsonPrinter.changeTextSize(1, 1);
            if (splitedReceipt.length > 9) {
                epsonPrinter.addTextAndNL(splitedReceipt[9]);
            }

            //add terminal id
            epsonPrinter.addTextAndNL("TML: " + Settings.Instance.terminalId);

            //add pan
            if (electronicPaymentResponse.Pan != null) {
                epsonPrinter.addTextAndNL("PAN: " + electronicPaymentResponse.Pan);

            } else {
                epsonPrinter.addTextAndNL("PAN: ");
            }
            //add scad. (fixed placeholder)
            epsonPrinter.addTextAndNL("SCAD. xx/xx/xx");

            //add stan
            if (electronicPaymentResponse.Stan != null) {
                epsonPrinter.addTextAndNL("STAN: " + electronicPaymentResponse.Stan);
            } else {
                epsonPrinter.addTextAndNL("STAN: ");
            }

            epsonPrinter.addText(epsonPrinter.newLine);
            epsonPrinter.addTextAndNL(State.Instance.defaultCurrencyCode + " " + totalValue.toString());

            epsonPrinter.addText(epsonPrinter.newLine);
            // The emphasis argument is set for the framed line and cleared right after it.
            epsonPrinter.changeTextStyle(0, 0, 1, 0);

            if (splitedReceipt.length > 25) {
                epsonPrinter.addTextAndNL("************************");
                epsonPrinter.addTextAndNL(splitedReceipt[25]);
                epsonPrinter.addTextAndNL("************************");
            }

            epsonPrinter.changeTextStyle(0, 0, 0, 0);
            epsonPrinter.addText(epsonPrinter.newLine);
            epsonPrinter.addCutFeed();
            epsonPrinter.connectAndPrint();
        } catch (Exception ex) {
            this.activity = null;
            Log.e(TAG, "printElectronicPaymentReceipt: error printing", ex);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPrintListener.onError(ex.getMessage());
                }
            });
        }
    }


    public void printInvoice(Activity activity, ShoppingCart shoppingCart, OnPrintListener onPrintListener) {

    }

    @Override
    public void printInvoice(Activity activity, ShoppingCart shoppingCart, OnPrintListener onPrintListener, Contact selectedContact, Receipt gtReceipt, boolean withItems) {
    }

    @Override
    public void printZReport(Activity activity) {

    }

    /**
     * Prints a gift receipt: headers, currency, the positive-quantity movements without prices,
     * total and payment labels without amounts, optional fiscal code, transaction line, footer and
     * the receipt's own symbol, in one job.
     */
    @Override
    public void printShoppingCartGiftReceipt(final Activity activity, Receipt gtReceipt, List<Movement> movements, PaymentType paymentType, final OnPrintListener onPrintListener) {
        this.activity = activity;
        this.onPrintListener = onPrintListener;

        if (epsonPrinter == null) {
            this.activity = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPrintListener.onError("Error occurred");
                }
            });
            return;
        }

        try {
            epsonPrinter.beginReceipt();
            epsonPrinter.addHeaders(State.Instance.headerLines);
            epsonPrinter.addCurrency();

            for (Movement movement : movements) {
                // Movements with zero or negative quantity are left off the gift receipt.
                if (movement.Quantity > 0) {
                    epsonPrinter.addProductWithoutPrice(movement.BarcodeInfo.Name, movement.Quantity);
                }
            }

            epsonPrinter.addText(epsonPrinter.newLine);
            epsonPrinter.addTotalWithoutPrice(activity.getString(R.string.GeneralTOTAL), paymentType.Name);

            // Unlike the sales receipt, the fiscal code is read from the receipt passed in and is
            // skipped when empty as well as when null.
            if (gtReceipt.FiscalCode != null && !(gtReceipt.FiscalCode.isEmpty())) {
                epsonPrinter.addContactFiscalCode(gtReceipt.FiscalCode);
            }

            epsonPrinter.addText(epsonPrinter.newLine);
            epsonPrinter.addTransactionAndDate(activity.getString(R.string.GeneralReceiptTrNumber, State.Instance.newTransactionNumber, Settings.Instance.cashRegister));
            epsonPrinter.addText(epsonPrinter.newLine);

            epsonPrinter.addFooter(State.Instance.footerLines);
            epsonPrinter.addText(epsonPrinter.newLine);
            // The symbol encodes the receipt's ReceiptBarcode instead of the current transaction
            // barcode.
            epsonPrinter.addSymbol(gtReceipt.ReceiptBarcode);

            epsonPrinter.endReceipt();

            epsonPrinter.connectAndPrint();

        } catch (Exception ex) {
            this.activity = null;
            Log.e(TAG, "printGiftReceipt: error printing", ex);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPrintListener.onError(ex.getMessage());
                }
            });
        }
    }

    /**
     * Reads status through the wrapper with the same test as EpsonPrinter.isPrinterConnected, so
     * it needs a non-null epsonPrinter.
     */
    private boolean isPrinterConnected() {
        PrinterStatusInfo status = epsonPrinter.getStatus();
        return status.getConnection() == 1
                && status.getErrorStatus() == 0;
    }

    @Override
    public void printShoppingCartRefund(Activity activity, ShoppingCart shoppingCart, OnPrintListener onPrintListener) {
        // Reports the error synchronously on the calling thread, without touching the printer.
        onPrintListener.onError("Print not implemented yet.");
    }

    @Override
    public void printVoucherNonFiscal(Activity activity, VoucherInfo voucherInfo, String voucherLiteral, OnPrintListener onPrintListener) {
        onPrintListener.onError("Print not implemented yet.");
    }

    @Override
    public void isPrinterIdle(final Activity activity, GetPrinterStatusListener getPrinterStatusListener) {
        // Reports idle unconditionally, without querying the printer.
        PrinterStatus printerStatus = new PrinterStatus();
        printerStatus.isPrinterStateIdle = true;

        getPrinterStatusListener.onFinish(printerStatus);
    }

    /**
     * Connects only when the status does not already show a working connection, and ignores
     * connect errors. The result is read from a second status check, and the printer is then
     * disconnected.
     */
    public boolean testConnection() {
        if (epsonPrinter == null) {
            activity = null;
            return false;
        }

        try {
            try {
                if (!isPrinterConnected()) {
                    epsonPrinter.connect();
                }
                Log.e("testul de conexiune", "Testul de conexiune a mers");
            } catch (Epos2Exception ex1) {

            }
            // The outcome comes from this status read, not from whether connect threw.
            boolean connected = isPrinterConnected();
            epsonPrinter.disconnect();
            return connected;
        } catch (Exception ex) {
            // Any other failure, including disconnect giving up after its retries, makes the test
            // report false even if the status check passed.
            return false;
        }
    }
    //endregion
}
