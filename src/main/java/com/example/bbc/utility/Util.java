package com.example.bbc.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.bbc.ipos.R;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers: URL cleaning, dialogs and toasts, number and date formatting and parsing.
 * Numbers are written with a '.' decimal separator and no grouping (e.g. 1234.5 -> "1234.50"), so
 * the text can be parsed back and sent to the fiscal printer as it is.
 */
public class Util {
    private static final String TAG = "Util";

    private static final String SHORT_DATE_FORMAT = "dd-MM-yyyy";
    private static final String NORMAL_LONG_DATE_FORMAT = "dd/MM/yyyy HH:mm";
    private static final String TIME_FORMAT = "HH:mm";
    private static final String YYMMDD_FORMAT = "yyMMdd";
    private static final String YYYYMMDD_FORMAT = "yyyy-MM-dd";

    // Characters kept as they are: letters, digits and the URL syntax the OData queries use
    // (: / ? = & $ ( ) , ; . - _ ~ * ! @).
    private static final String URL_ALLOWED_CHARACTERS = "-._~:/?@!$&()*,;=";

    /**
     * Percent-encodes (UTF-8) what is not allowed in a URL, leaving its syntax alone: spaces,
     * quotes, %, #, +, &lt; &gt; { } | \ ^ ` [ ], control and non-ASCII characters. E.g.
     * "Contacts?$filter=substringof('Rossi M',LastName)" becomes
     * "Contacts?$filter=substringof(%27Rossi%20M%27,LastName)".
     */
    public static String replaceURLIllegalCharacters(String url) {
        StringBuilder builder = new StringBuilder();
        // Works on UTF-8 bytes, so a non-ASCII character becomes one escape per byte, e.g. "é" ->
        // "%C3%A9".
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Java bytes are signed. The mask gives 0..255, so 0xC3 is not read as -61.
            int c = b & 0xFF;
            // Letters and digits are tested by range, so only ASCII ones are kept as they are.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || URL_ALLOWED_CHARACTERS.indexOf(c) >= 0) {
                builder.append((char) c);
            } else {
                // '%' is escaped too, so text that is already encoded gets encoded again: "%20" ->
                // "%2520".
                builder.append('%').append(String.format(Locale.US, "%02X", c));
            }
        }
        return builder.toString();
    }

    // Dialogs

    public static void showSimpleAlert(Context context, String title, String message) {
        showSimpleAlert(context, title, message, null);
    }

    /**
     * okListener may be null; the OK button then only closes the dialog.
     */
    public static void showSimpleAlert(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.GeneralOk, okListener)
                .show();
    }

    public static void showToastMessage(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Two-button alert that can only be closed with its buttons.
     */
    public static void showCustomAlert(Activity activity, String title, String message,
                                       String positiveText, DialogInterface.OnClickListener positiveListener,
                                       String negativeText, DialogInterface.OnClickListener negativeListener) {
        showCustomAlert(activity, title, message, false, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static void showCustomAlert(Activity activity, String title, String message, boolean cancelable,
                                       String positiveText, DialogInterface.OnClickListener positiveListener,
                                       String negativeText, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * Three-button alert (positive, negative, neutral) that can only be closed with its buttons.
     */
    public static void showCustomAlert(Activity activity, String title, String message,
                                       String positiveText, DialogInterface.OnClickListener positiveListener,
                                       String negativeText, DialogInterface.OnClickListener negativeListener,
                                       String neutralText, DialogInterface.OnClickListener neutralListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setNeutralButton(neutralText, neutralListener)
                .show();
    }

    /**
     * Error alert with Retry and Cancel; otherListener (may be null) runs on Cancel.
     */
    public static void showRetryActionAlert(Activity activity, String title, String message,
                                            DialogInterface.OnClickListener retryListener,
                                            DialogInterface.OnClickListener otherListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.GeneralRetry, retryListener)
                .setNegativeButton(R.string.GeneralCancel, otherListener)
                .show();
    }

    public static void showYesNoAlert(Activity activity, String title, String message,
                                      DialogInterface.OnClickListener yesListener,
                                      DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.GeneralYes, yesListener)
                .setNegativeButton(R.string.GeneralNo, noListener)
                .show();
    }

    public interface OnInputListener {
        void onInput(String value);
    }

    public interface OnQuantitySelectedListener {
        void onQuantitySelected(Double quantity);
    }

    /**
     * Asks for a value in an input dialog. inputType is an InputType combination; decimals limits
     * the digits typed after the decimal separator. OK passes the typed text to inputListener,
     * Cancel runs onCancel (may be null).
     */
    public static void requestInputFromUser(Activity activity, String title, int inputType, int decimals, String initialValue,
                                            OnInputListener inputListener, Runnable onCancel) {
        final EditText input = new EditText(activity);
        input.setInputType(inputType);
        // The filter is added only for decimal input, and requestQuantity sets that flag only when
        // decimals is above 0.
        if ((inputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0) {
            input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(decimals)});
        }
        if (initialValue != null) {
            input.setText(initialValue);
            // Selecting the prefilled text lets the first keystroke replace it.
            input.setSelectAllOnFocus(true);
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.GeneralOk, (d, which) -> inputListener.onInput(input.getText().toString()))
                .setNegativeButton(R.string.GeneralCancel, (d, which) -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .create();
        // Set after create and before show, so the keyboard opens together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        // Focus is requested after show, once the field is attached.
        input.requestFocus();
    }

    /**
     * Asks for a quantity with up to decimalPlaces decimals (0 = whole numbers). The parsed value
     * goes to quantityListener; Cancel, or text that is not a number, runs onCancel.
     */
    public static void requestQuantityForProduct(Activity activity, int decimalPlaces,
                                                 OnQuantitySelectedListener quantityListener, Runnable onCancel) {
        requestQuantity(activity, decimalPlaces, null, onCancel, quantityListener);
    }

    /**
     * As above, with the field prefilled with initialQuantity.
     */
    public static void requestQuantityForProduct(Activity activity, Integer decimalPlaces, int initialQuantity, Runnable onCancel,
                                                 OnQuantitySelectedListener quantityListener) {
        // The initial quantity is written without trailing zeros, e.g. 3 -> "3".
        requestQuantity(activity, decimalPlaces, doubleToStringWithDynamicDecimalPlaces((double) initialQuantity, decimalPlaces),
                onCancel, quantityListener);
    }

    private static void requestQuantity(Activity activity, int decimals, String initialValue, Runnable onCancel,
                                        OnQuantitySelectedListener quantityListener) {
        int inputType = InputType.TYPE_CLASS_NUMBER;
        if (decimals > 0) {
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        requestInputFromUser(activity, activity.getString(R.string.GeneralQuantity), inputType, decimals, initialValue,
                value -> {
                    // Rounded to the field's decimals; a comma is accepted, e.g. "2,5" -> 2.5.
                    Double quantity = tryParseDouble(value, decimals);
                    if (quantity != null) {
                        quantityListener.onQuantitySelected(quantity);
                    } else if (onCancel != null) {
                        onCancel.run();
                    }
                }, onCancel);
    }

    /**
     * Rejects typed text with more than the given number of digits after '.' or ','.
     */
    private static class DecimalDigitsInputFilter implements InputFilter {
        private final int decimals;

        DecimalDigitsInputFilter(int decimals) {
            this.decimals = decimals;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would be after the edit, so insertions and replacements are
            // both checked on the result.
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length());
            // The later of '.' and ',' is used, e.g. in "1.2,34" the two digits after ',' are
            // counted.
            int separator = Math.max(result.indexOf('.'), result.indexOf(','));
            if (separator >= 0 && result.length() - separator - 1 > decimals) {
                // Returning "" rejects the edit and keeps the old text. Returning null accepts the
                // edit unchanged.
                return "";
            }
            return null;
        }
    }

    // Numbers

    /**
     * The value rounded half up to decimals, as plain text with a '.' separator. NaN and
     * infinities are written as Java writes them.
     */
    private static BigDecimal toScale(double value, int decimals) {
        // BigDecimal.valueOf goes through Double.toString, so 2.345 is taken as 2.345 and rounds
        // to 2.35, not to the 2.34 its binary value would give.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP);
    }

    private static boolean isFinite(double value) {
        // BigDecimal.valueOf throws NumberFormatException for NaN and infinities, so the callers
        // check this first.
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /**
     * Amount with two decimals and the currency symbol, e.g. 4.5 -> "4.50 €".
     */
    public static String getPriceString(double value) {
        // Keeps the sign, e.g. -4.5 -> "-4.50" followed by the symbol.
        return doubleToStringUnsigned(value) + " " + State.Instance.defaultCurrencySymbol;
    }

    /**
     * Two decimals, e.g. 50 -> "50.00", -1.5 -> "-1.50".
     */
    public static String doubleToStringWithTwoDecimalPlaces(Double value) {
        // value must not be null, since it is unboxed here.
        return doubleToStringUnsigned(value);
    }

    /**
     * Up to decimalPlaces decimals, without trailing zeros, e.g. (2.0, 3) -> "2", (1.25, 3) -> "1.25".
     */
    public static String doubleToStringWithDynamicDecimalPlaces(Double value, int decimalPlaces) {
        // value must not be null. NaN and infinities come back as "NaN", "Infinity" and
        // "-Infinity".
        if (!isFinite(value)) {
            return String.valueOf(value);
        }
        BigDecimal rounded = toScale(value, decimalPlaces);
        // A zero result is written "0" directly, e.g. (0.004, 2). toPlainString avoids exponent
        // form, e.g. 100.0 -> "100", not "1E+2".
        return rounded.signum() == 0 ? "0" : rounded.stripTrailingZeros().toPlainString();
    }

    /**
     * Two decimals without the currency symbol, keeping the sign, e.g. 12.5 -> "12.50",
     * -3 -> "-3.00"; text that Double.valueOf reads back.
     */
    public static String doubleToStringUnsigned(double value) {
        if (!isFinite(value)) {
            return String.valueOf(value);
        }
        // toPlainString never uses an exponent, e.g. 1.0E7 -> "10000000.00".
        return toScale(value, 2).toPlainString();
    }

    /**
     * The value rounded half up to two decimals, e.g. 2.345 -> 2.35.
     */
    public static double formatDoubleToTwoDecimalPlaces(double value) {
        return roundToDecimals(value, 2);
    }

    public static double roundToDecimals(double value, int decimals) {
        if (!isFinite(value)) {
            return value;
        }
        // HALF_UP rounds away from zero, e.g. -2.345 -> -2.35.
        return toScale(value, decimals).doubleValue();
    }

    /**
     * The number in the text ('.' or ',' as decimal separator) rounded to decimals, or null when
     * it is not a number.
     */
    public static Double tryParseDouble(String value, int decimals) {
        try {
            // Null text throws at trim, which is caught, so it also gives null. Double.parseDouble
            // also reads "1e3" as 1000.0, and "NaN", which comes back unrounded. Grouped text such
            // as "1.234,5" gives null.
            return roundToDecimals(Double.parseDouble(value.trim().replace(',', '.')), decimals);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The integer in the text, or null when it is not one.
     */
    public static Integer tryParseInteger(String value) {
        try {
            // Text out of int range, such as "3000000000", gives null, as does null text.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static int tryParseInteger(String value, int defaultValue) {
        Integer result = tryParseInteger(value);
        return result != null ? result : defaultValue;
    }

    /**
     * True for a TCP port number, 1 to 65535.
     */
    public static boolean isValidPort(String port) {
        Integer portNumber = tryParseInteger(port);
        // Leading zeros are accepted, e.g. "080" is port 80.
        return portNumber != null && portNumber >= 1 && portNumber <= 65535;
    }

    /**
     * The text padded on the left with padChar up to length, e.g. ("7", 3, '0') -> "007"; longer
     * text is left as it is.
     */
    public static String padLeft(String text, int length, char padChar) {
        StringBuilder builder = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            builder.append(padChar);
        }
        return builder.append(text).toString();
    }

    /**
     * The text of the first &lt;tag&gt;…&lt;/tag&gt; element in the XML, or defaultValue when there
     * is none, e.g. ("&lt;addInfo&gt;&lt;zRepNumber&gt;12&lt;/zRepNumber&gt;&lt;/addInfo&gt;",
     * "zRepNumber", null) -> "12".
     */
    public static String getValueFromTag(String xml, String tag, String defaultValue) {
        // The optional \s group allows attributes but not a longer name, so tag "zRep" does not
        // match <zRepNumber>. The non-greedy match ends at the first closing tag and spans line
        // breaks. A self-closing <tag/> is not found. Entities are returned undecoded.
        Matcher matcher = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL)
                .matcher(xml);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return defaultValue;
    }

    /**
     * The symbol of an ISO 4217 currency code, e.g. "EUR" -> "€".
     */
    public static String getCurrencySymbol(String currencyCode) {
        // Null or unknown codes throw. The symbol follows the default locale.
        return Currency.getInstance(currencyCode).getSymbol();
    }

    /**
     * Closing lines of a printed ticket: the store's receipt footer, the transaction number on
     * this cash register (when transactionNumber is above 0) and the current date and time.
     */
    public static String[] getTicketFooter(Context context, int transactionNumber) {
        // A copy, so adding lines leaves State.Instance.footerLines unchanged.
        List<String> lines = new ArrayList<>(State.Instance.footerLines);
        // At 0 or below, no transaction line is printed.
        if (transactionNumber > 0) {
            lines.add(context.getString(R.string.GeneralReceiptTrNumber, transactionNumber, Settings.Instance.cashRegister));
        }
        lines.add(dateToNormalLongDateString(new Date()));
        return lines.toArray(new String[0]);
    }

    // Dates

    private static String formatDate(Date date, String pattern) {
        // A new formatter on every call, as SimpleDateFormat keeps state while it formats.
        // Locale.US keeps the digits ASCII; the default time zone applies.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * e.g. "25-12-2024".
     */
    public static String dateToShortDateString(Date date) {
        return formatDate(date, SHORT_DATE_FORMAT);
    }

    /**
     * The date of a "dd-MM-yyyy" text (as dateToShortDateString writes it), or null when the text
     * is not one.
     */
    public static Date shortDateStringToDate(String text) {
        try {
            // Parsing is lenient, so "32-12-2024" gives 01-01-2025. Text after the date is
            // ignored, so "25-12-2024 18:30" parses.
            return new SimpleDateFormat(SHORT_DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The same day at 00:00.
     */
    public static Date formatDateToShortDate(Date date) {
        // The round trip through text drops the time of day, in the default time zone.
        return shortDateStringToDate(dateToShortDateString(date));
    }

    /**
     * e.g. "25/12/2024 18:30".
     */
    public static String dateToNormalLongDateString(Date date) {
        return formatDate(date, NORMAL_LONG_DATE_FORMAT);
    }

    /**
     * e.g. "18:30".
     */
    public static String dateToTimeString(Date date) {
        return formatDate(date, TIME_FORMAT);
    }

    /**
     * e.g. "241225", digits only (used in barcodes).
     */
    public static String dateToYYMMDDString(Date date) {
        return formatDate(date, YYMMDD_FORMAT);
    }

    /**
     * e.g. "2024-12-25" (used in OData datetime literals).
     */
    public static String dateToYYYYMMDDString(Date date) {
        return formatDate(date, YYYYMMDD_FORMAT);
    }

    /**
     * The date moved by amount units of calendarField (a Calendar field, e.g. Calendar.MONTH).
     */
    public static Date getCalculatedDate(Date date, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add adjusts the larger fields and clamps a day that does not exist, e.g. 31 Jan
        // + 1 MONTH -> 28 or 29 Feb.
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    // Files and logging

    public static void createDirectoryIfNotExists(File parent, String name) {
        File directory = new File(parent, name);
        if (!directory.exists()) {
            // Also creates missing parent directories.
            directory.mkdirs();
        }
    }

    /**
     * Writes the exception to the log and reports it to Crashlytics as a non-fatal.
     */
    public static void logException(Exception exception) {
        // getMessage may be null, which logs "logException: null"; the stack trace is logged in
        // full either way.
        Log.e(TAG, "logException: " + exception.getMessage(), exception);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
}
