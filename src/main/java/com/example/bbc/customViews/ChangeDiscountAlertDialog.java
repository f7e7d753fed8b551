/*
 * Builds a dialog for editing one shopping cart item's price through three linked fields: net
 * price, discount percentage and discount value. Each field's text watcher parses its own input,
 * cuts a third decimal digit, and rewrites the other two fields from the item's gross unit value.
 * Three shared flags are cleared during a rewrite so that the watchers' own setText calls do not
 * trigger each other. The caller hands over the dialog's positive button through setPositiveButton
 * so the watchers can enable or disable it. Afterwards the three getters read the fields back,
 * returning null when a field is empty or unparseable.
 */
package com.example.bbc.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

public class ChangeDiscountAlertDialog extends AlertDialog.Builder {
    /**
     * Only read here: the gross unit value drives every recalculation, and the barcode info fills
     * the name and code labels.
     */
    private final ShoppingCartItem item;

    private TextView tvProductName;
    private TextView tvProductCode;
    private TextView tvDiscountPercentage;
    private TextView tvDiscountValue;
    private EditText etPrice;
    private EditText etDiscountPercentage;
    private EditText etDiscountValue;

    private Button positiveButton;

    // Guards that stop the text watchers from reacting to each other's updates
    private boolean etPriceCheckValueChange = true;
    /**
     * All three flags are always cleared together when a watcher starts its work and restored
     * together on every exit path, so they act as one lock.
     */
    private boolean etDiscountPercentageCheckValueChange = true;
    private boolean etDiscountValueCheckValueChange = true;

    /**
     * Title and view are set in the constructor, so the fields and listeners exist before the
     * caller calls create or show on the builder.
     */
    public ChangeDiscountAlertDialog(Context context, ShoppingCartItem item) {
        super(context);

        this.item = item;

        setTitle(R.string.ChangeDiscountAlertTitle);

        setView();
    }

    /**
     * bindControls must run first because every later step uses the bound fields. The layout is
     * inflated without a parent because the dialog attaches it when setView hands it to the
     * builder.
     */
    private void setView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View alertDialogView = inflater.inflate(R.layout.alert_dialog_change_discount, null);

        bindControls(alertDialogView);
        setTextViewsText();
        loadDataInControls();
        setListeners();

        setView(alertDialogView);
    }

    private void bindControls(View alertDialogView) {
        tvProductName = alertDialogView.findViewById(R.id.tvProductName);
        tvProductCode = alertDialogView.findViewById(R.id.tvProductCode);
        tvDiscountPercentage = alertDialogView.findViewById(R.id.tvDiscountPercentage);
        tvDiscountValue = alertDialogView.findViewById(R.id.tvDiscountValue);
        etPrice = alertDialogView.findViewById(R.id.etPrice);
        etDiscountPercentage = alertDialogView.findViewById(R.id.etDiscountPercentage);
        etDiscountValue = alertDialogView.findViewById(R.id.etDiscountValue);
    }

    private void setTextViewsText() {
        // Appends rather than replaces, so the label text from the layout keeps its wording and
        // only gains the unit suffix.
        tvDiscountPercentage.append(" %");
        tvDiscountValue.append(" " + State.Instance.defaultCurrencySymbol);
    }

    /**
     * Only hints are set, never text, so all three fields start empty, no watcher fires here, and
     * the getters return null for any field the user never typed in.
     */
    private void loadDataInControls() {
        final double netUnitPrice = item.getNetUnitPrice();
        final double unitDiscount = item.getUnitDiscount();

        final Double discountPercentage;
        if (unitDiscount > 0 && item.grossUnitValue != null) {
            // Same percentage formula as the price watcher, e.g. gross 80 and discount 20 give 100
            // / (80 / 20) = 25; without a gross value the hint shows 0 %.
            discountPercentage = 100 / (item.grossUnitValue / unitDiscount);
        } else {
            discountPercentage = 0.00;
        }

        etPrice.setHint(
                Util.getPriceString(netUnitPrice)
        );
        etDiscountPercentage.setHint(
                Util.doubleToStringUnsigned(discountPercentage) + " %"
        );
        etDiscountValue.setHint(
                Util.getPriceString(unitDiscount)
        );
        tvProductName.setText(item.barcodeInfo.Name);
        tvProductCode.setText(item.barcodeInfo.Code);
    }

    private void setListeners() {
        // Price edits derive the discount from gross minus price. For example, gross 80 and price
        // 60 give a value of 20 and a percentage of 100 / (80 / 20) = 25.
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                if (etPriceCheckValueChange == true) {

                    etPriceCheckValueChange = false;
                    etDiscountPercentageCheckValueChange = false;
                    etDiscountValueCheckValueChange = false;

                    final double grossUnitValue = (item.grossUnitValue == null) ? 0.00 : item.grossUnitValue;

                    // The button is enabled up front and only disabled again by the invalid-input
                    // paths below.
                    if (positiveButton != null ) {
                        positiveButton.setEnabled(true);
                    }
                    String etText = s.toString();

                    if (!etText.isEmpty()) {

                        // The trimmed text is written back with setText(null) plus append, so the
                        // cursor ends after the last character. The write is not seen by this
                        // watcher because the flags are currently false.
                        etText = checkNumberOfDecimalPlaces(etText);
                        etPrice.setText(null);
                        etPrice.append(etText);

                        Double newPrice = 0.00;
                        try {
                            // Text such as "." or "-" throws here. The catch shows a toast,
                            // disables the button, clears the other fields, and restores the flags
                            // before returning; if it skipped the restore, every watcher would
                            // stay muted.
                            newPrice = Double.valueOf(etText);
                        } catch (Exception ex) {
                            Util.showToastMessage(getContext(), getContext().getString(R.string.GeneralInvalidInput), Toast.LENGTH_SHORT);
                            if (positiveButton != null ) {
                                positiveButton.setEnabled(false);
                            }

                            etDiscountPercentage.setText("");
                            etDiscountValue.setText("");

                            etPriceCheckValueChange = true;
                            etDiscountPercentageCheckValueChange = true;
                            etDiscountValueCheckValueChange = true;
                            return;
                        }

                        // Written as a negated comparison so that NaN (the text "NaN" parses) is
                        // caught along with negative prices such as "-5".
                        if (!(newPrice >= 0.0)) {
                            if (positiveButton != null ) {
                                positiveButton.setEnabled(false);
                            }
                            etDiscountPercentage.setText("");
                            etDiscountValue.setText("");
                        }

                        else if (grossUnitValue >= newPrice) {
                            etDiscountPercentage.setText(
                                    Util.doubleToStringUnsigned(
                                            100 / (grossUnitValue / (grossUnitValue - newPrice))
                                    )
                            );

                            etDiscountValue.setText(
                                    Util.doubleToStringUnsigned(grossUnitValue - newPrice)
                            );
                        }
                        else {
                            etDiscountPercentage.setText(Util.doubleToStringUnsigned(0.00));
                            etDiscountValue.setText(Util.doubleToStringUnsigned(0.00));
                        }
                    }

                    else {
                        // Clearing the price also clears both derived fields, but the button stays
                        // enabled.
                        etDiscountPercentage.setText("");
                        etDiscountValue.setText("");
                    }

                    etPriceCheckValueChange = true;
                    etDiscountPercentageCheckValueChange = true;
                    etDiscountValueCheckValueChange = true;
                }
            }
        });

        // Percentage edits derive value and price. For example, 25 % of gross 80 gives a value of
        // 20.00 and a price of 60.
        etDiscountPercentage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                if (etDiscountPercentageCheckValueChange == true) {

                    etPriceCheckValueChange = false;
                    etDiscountPercentageCheckValueChange = false;
                    etDiscountValueCheckValueChange = false;

                    final double grossUnitValue = (item.grossUnitValue == null) ? 0.00 : item.grossUnitValue;

                    if (positiveButton != null ) {
                        positiveButton.setEnabled(true);
                    }

                    String etText = s.toString();


                    if (!etText.isEmpty()) {

                        etText = checkNumberOfDecimalPlaces(etText);
                        etDiscountPercentage.setText(null);
                        etDiscountPercentage.append(etText);

                        double newDiscount = 0.00;
                        try {
                            newDiscount = Double.valueOf(etText);
                        } catch (Exception ex) {
                            Util.showToastMessage(getContext(), getContext().getString(R.string.GeneralInvalidInput), Toast.LENGTH_SHORT);
                            if (positiveButton != null ) {
                                positiveButton.setEnabled(false);
                            }

                            etPrice.setText("");
                            etDiscountValue.setText("");
                            etPriceCheckValueChange = true;
                            etDiscountPercentageCheckValueChange = true;
                            etDiscountValueCheckValueChange = true;
                            return;
                        }


                        // Values outside 0 to 100 are clamped instead of rejected. NaN fails the
                        // test too and, not being below zero, lands in the 100 % branch.
                        if (!(newDiscount >= 0.0 && newDiscount <= 100.0)) {

                            if (newDiscount < 0) {
                                etPrice.setText(Util.doubleToStringUnsigned(grossUnitValue));

                                // The edited field itself is rewritten with setText(null) plus
                                // append, so the clamped value replaces the typed one with the
                                // cursor at the end.
                                etDiscountPercentage.setText(null);
                                etDiscountPercentage.append(Util.doubleToStringUnsigned(0.00));

                                etDiscountValue.setText(Util.doubleToStringUnsigned(0.00));
                            } else {
                                // Above 100 %, for example 150 with gross 80, the fields become
                                // price 0, 100 % and value 80.
                                etPrice.setText(Util.doubleToStringUnsigned(0.00));

                                etDiscountPercentage.setText(null);
                                etDiscountPercentage.append(Util.doubleToStringUnsigned(100.0));

                                etDiscountValue.setText(Util.doubleToStringUnsigned(grossUnitValue));
                            }
                        }
                        else {
                            // The value is rounded to two decimals before the subtraction, so
                            // price and value always add up to gross. For example, 33 % of 10
                            // gives 3.3 and 6.7.
                            final double discountValue = Util.roundToDecimals(grossUnitValue * newDiscount / 100, 2);
                            etPrice.setText(Util.doubleToStringUnsigned(grossUnitValue - discountValue));
                            etDiscountValue.setText(Util.doubleToStringUnsigned(discountValue));

                        }
                    }
                    else {
                        etPrice.setText("");
                        etDiscountValue.setText("");
                    }

                    etPriceCheckValueChange = true;
                    etDiscountPercentageCheckValueChange = true;
                    etDiscountValueCheckValueChange = true;
                }
            }
        });

        // Value edits derive price and percentage. For example, gross 80 and value 20 give a price
        // of 60 and a percentage of 100 / (80 / 20) = 25.
        etDiscountValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDiscountValueCheckValueChange == true) {

                    etPriceCheckValueChange = false;
                    etDiscountPercentageCheckValueChange = false;
                    etDiscountValueCheckValueChange = false;

                    final double grossUnitValue = (item.grossUnitValue == null) ? 0.00 : item.grossUnitValue;

                    if (positiveButton != null ) {
                        positiveButton.setEnabled(true);
                    }

                    String etText = s.toString();

                    if (!etText.isEmpty()) {

                        etText = checkNumberOfDecimalPlaces(etText);
                        etDiscountValue.setText(null);
                        etDiscountValue.append(etText);

                        double newDiscount = 0.00;
                        try {
                            newDiscount = Double.valueOf(etText);
                        } catch (Exception ex) {
                            Util.showToastMessage(getContext(), getContext().getString(R.string.GeneralInvalidInput), Toast.LENGTH_SHORT);

                            if (positiveButton != null ) {
                                positiveButton.setEnabled(false);
                            }
                            etPrice.setText("");
                            etDiscountPercentage.setText("");
                            etPriceCheckValueChange = true;
                            etDiscountPercentageCheckValueChange = true;
                            etDiscountValueCheckValueChange = true;
                            return;
                        }


                        // The allowed range is 0 to gross, so with no gross value (treated as 0)
                        // any positive discount is clamped to the 100 % case.
                        if (!(newDiscount >= 0.0 && newDiscount <= grossUnitValue)) {

                            if (newDiscount < 0) {
                                etPrice.setText(Util.doubleToStringUnsigned(grossUnitValue));

                                etDiscountPercentage.setText(Util.doubleToStringUnsigned(0.00));

                                etDiscountValue.setText(null);
                                etDiscountValue.append(Util.doubleToStringUnsigned(0.00));
                            } else {
                                // A value above gross, for example 100 with gross 80, becomes
                                // price 0, 100 % and a value equal to gross.
                                etPrice.setText(Util.doubleToStringUnsigned(0.00));

                                etDiscountPercentage.setText(Util.doubleToStringUnsigned(100.0));

                                etDiscountValue.setText(null);
                                etDiscountValue.append(Util.doubleToStringUnsigned(grossUnitValue));
                            }
                        } else {
                            // Unlike the percentage watcher, no rounding is applied here, so the
                            // price is gross minus the typed value exactly.
                            etPrice.setText(
                                    Util.doubleToStringUnsigned(grossUnitValue - newDiscount)
                            );
                            etDiscountPercentage.setText(
                                    Util.doubleToStringUnsigned(
                                            100 / (grossUnitValue / newDiscount)
                                    )
                            );
                        }
                    } else {
                        // Clearing the value clears price and percentage as well, while the button
                        // stays enabled.
                        etPrice.setText("");
                        etDiscountPercentage.setText("");
                    }

                    etPriceCheckValueChange = true;
                    etDiscountPercentageCheckValueChange = true;
                    etDiscountValueCheckValueChange = true;
                }
            }
        });
    }

    /**
     * Removes only the last character when more than two digits follow the first dot, which fits
     * typing one character at a time. For example, "1.234" becomes "1.23", but a pasted "1.2345"
     * only becomes "1.234".
     */
    private String checkNumberOfDecimalPlaces(final String etText) {
        // Text shorter than three characters cannot hold three decimals, so it is returned as is.
        if (etText.length() < 3){ //"*.**"
            return etText;
        }
        final int index = etText.indexOf(".");
        if(index != -1 && etText.length() - (index + 1) > 2) {
            return etText.substring(0, etText.length() - 1);
        }
        return etText;
    }

    /**
     * Until this is called, the watchers' enable and disable calls are skipped by their null
     * checks.
     */
    public void setPositiveButton(Button btn) {
        positiveButton = btn;
    }

    /**
     * Reads the price field's text, not its hint. It returns null when the field is empty or its
     * text does not parse, and otherwise passes the parsed value through
     * Util.formatDoubleToTwoDecimalPlaces.
     */
    public Double getNewPrice() {
        final String etText = etPrice.getText().toString();
        if (etText.isEmpty()) {
            return null;
        }
        try {
            return Util.formatDoubleToTwoDecimalPlaces(Double.valueOf(etText));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same empty-or-unparseable null rule as getNewPrice, applied to the percentage field, which
     * the watchers keep within 0 to 100.
     */
    public Double getDiscountPercentage() {
        final String etText = etDiscountPercentage.getText().toString();
        if (etText.isEmpty()) {
            return null;
        }
        try {
            return Util.formatDoubleToTwoDecimalPlaces(Double.valueOf(etText));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same null rule, applied to the discount value field, which the watchers keep within 0 to the
     * item's gross unit value.
     */
    public Double getDiscountValue() {
        final String etText = etDiscountValue.getText().toString();
        if (etText.isEmpty()) {
            return null;
        }
        try {
            return Util.formatDoubleToTwoDecimalPlaces(Double.valueOf(etText));
        } catch (Exception ex) {
            return null;
        }
    }
}
