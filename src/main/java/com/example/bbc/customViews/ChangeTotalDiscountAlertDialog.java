/*
 * Builds a dialog with three linked fields (new subtotal, discount percentage and discount
 * amount), with hints seeded from the cart's subtotal and current total discount. Typing in any
 * one field runs its TextWatcher, which trims the input to two decimals, parses it, clamps it into
 * range and rewrites the other two fields from the fixed original subtotal. The three boolean
 * flags are shared by all watchers: each watcher clears all of them while it writes, so its own
 * writes do not fire the other watchers, and sets them back on every path before it returns. The
 * caller hands in the dialog's positive button through setPositiveButton so the price watcher can
 * enable or disable it, and then reads the results through the three getters.
 */
package com.example.bbc.customViews;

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

import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

/**
 * A Builder rather than the dialog itself; the content view is inflated and wired in the
 * constructor, so each builder instance owns one set of fields.
 */
public class ChangeTotalDiscountAlertDialog extends AlertDialog.Builder {

    private TextView tvTotalPrice;
    private EditText etTotalPrice;
    private EditText etDiscountPercentage;
    private EditText etDiscountValue;


    private TextView tvDiscountPercentage;
    private TextView tvDiscountValue;

    // Guard flags that stop the watchers from reacting to programmatic text changes
    private boolean etPriceCheckValueChange = true;
    private boolean etDiscountPercentageCheckValueChange = true;
    private boolean etDiscountValueCheckValueChange = true;
    /**
     * Copied once from the cart's subtotal and never changed; every watcher computes from this
     * base, not from what is currently typed in etTotalPrice.
     */
    private double totalPrice;

    /**
     * Stays null until setPositiveButton is called; the price watcher checks for null before
     * toggling it, and it is the only watcher that touches the button.
     */
    private Button positiveButton;
    private ShoppingCart shoppingCart;

    /**
     * Reads shoppingCart.subTotal at once, so the cart must be non-null here.
     */
    public ChangeTotalDiscountAlertDialog(Context context, ShoppingCart shoppingCart) {
        super(context);
        this.totalPrice = shoppingCart.subTotal;
        this.shoppingCart = shoppingCart;
        this.setTitle("Apply discount on total");
        setView();
    }

    /**
     * Fields are bound first because every later step uses them; the finished view is then handed
     * to the builder's own setView(View), which this no-argument overload wraps.
     */
    private void setView() {
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the builder, not a parent layout, hosts the view.
        View view = factory.inflate(R.layout.alert_dialog_change_total_discount, null);

        bindControls(view);
        setTextViewsText();
        loadDataInControls();
        setListeners();

        this.setView(view);
    }

    private void bindControls(View view) {

        this.tvTotalPrice = view.findViewById(R.id.tvTotalPrice);
        this.etTotalPrice = view.findViewById(R.id.etTotalPrice);


        this.tvDiscountPercentage = view.findViewById(R.id.tvDiscountPercentage);
        this.tvDiscountValue = view.findViewById(R.id.tvDiscountValue);

        this.etDiscountPercentage = view.findViewById(R.id.etDiscountPercentage);
        this.etDiscountValue = view.findViewById(R.id.etDiscountValue);
    }

    private void setTextViewsText() {
        // append keeps the label text from the layout and only adds a unit suffix.
        this.tvDiscountPercentage.append(" %");
        this.tvDiscountValue.append(" " + State.Instance.defaultCurrencySymbol);
    }

    private void loadDataInControls() {
        this.tvTotalPrice.setText("Subtotal :");
        // Only hints are set, so all three fields start empty and each getter returns null until
        // the user types.
        this.etTotalPrice.setHint(Util.getPriceString(this.totalPrice));
        this.etDiscountPercentage.setHint("0 %");

        double disPercentage = 0.0d;
        // Guards against dividing by a zero subtotal, which leaves the hint at 0; e.g. subtotal
        // 200 with totalDiscount 30 gives 15.
        if (this.totalPrice > 0) {
            disPercentage = (shoppingCart.totalDiscount / this.totalPrice) * 100;
        }
        this.etDiscountPercentage.setHint(Util.doubleToStringUnsigned(disPercentage) + " %");
        this.etDiscountValue.setHint(Util.getPriceString(shoppingCart.totalDiscount));
    }

    private void setListeners() {
        this.etTotalPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etPriceCheckValueChange) {
                    etPriceCheckValueChange = false;
                    etDiscountPercentageCheckValueChange = false;
                    etDiscountValueCheckValueChange = false;

                    Double price = totalPrice;
                    Double discountPercentageValue;
                    Double discountValue;

                    // Enabled up front for any edit; the invalid-input paths below disable it
                    // again.
                    if (positiveButton != null) {
                        positiveButton.setEnabled(true);
                    }

                    String etPriceValue = s.toString();
                    if (etPriceValue.isEmpty()) {
                        etDiscountPercentage.setText("");
                        etDiscountValue.setText("");
                    } else {
                        // Trims the typed text and writes it back while the flag is already
                        // cleared, so the rewrite does not re-enter this watcher; e.g. "12.345"
                        // becomes "12.34".
                        etPriceValue = checkNumberOfDecimalPlaces(etPriceValue);
                        etTotalPrice.setText(null);
                        etTotalPrice.append(etPriceValue);
                        price = 0.0d;
                        try {
                            // Double.valueOf throws for text such as "." or "-"; the catch
                            // restores the three flags itself because its early return skips the
                            // reset at the end, and without that reset no watcher would react
                            // again.
                            price = Double.valueOf(etPriceValue);
                        } catch (Exception e) {
                            Util.showToastMessage(getContext(), getContext().getString(R.string.GeneralInvalidInput), Toast.LENGTH_SHORT);

                            if (positiveButton != null) {
                                positiveButton.setEnabled(false);
                            }
                            etDiscountPercentage.setText("");
                            etDiscountValue.setText("");
                            etPriceCheckValueChange = true;
                            etDiscountPercentageCheckValueChange = true;
                            etDiscountValueCheckValueChange = true;
                            return;
                        }

                        if (price >= 0) {
                            if (totalPrice >= price) {
                                // Equal to 100 * (T - p) / T; e.g. T = 200 and p = 150 gives 100 /
                                // (200 / 50) = 25 % and a discount of 50, and p equal to T gives
                                // 100 / Infinity = 0 %.
                                discountPercentageValue = 100 / (totalPrice / (totalPrice - price));
                                discountValue = totalPrice - price;

                                etDiscountPercentage.setText(Util.doubleToStringUnsigned(discountPercentageValue));
                                etDiscountValue.setText(Util.doubleToStringUnsigned(discountValue));
                            } else {
                                // A price above the subtotal is clamped back to it with a zero
                                // discount; e.g. T = 200 and a typed 250 gives 200, 0 and 0.
                                etTotalPrice.setText(null);
                                etTotalPrice.setText(Util.doubleToStringUnsigned(totalPrice));
                                etDiscountPercentage.setText(Util.doubleToStringUnsigned(0d));
                                etDiscountValue.setText(Util.doubleToStringUnsigned(0d));
                            }

                        } else {
                            // A negative price disables the button and clears both discount
                            // fields.
                            if (positiveButton != null) {
                                positiveButton.setEnabled(false);
                            }
                            etDiscountPercentage.setText("");
                            etDiscountValue.setText("");
                        }
                    }
                    etPriceCheckValueChange = true;
                    etDiscountPercentageCheckValueChange = true;
                    etDiscountValueCheckValueChange = true;
                }
            }
        });

        this.etDiscountPercentage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The price field's flag is cleared too, so the new price written below does not
                // re-enter its watcher.
                if (etDiscountPercentageCheckValueChange) {
                    etPriceCheckValueChange = false;
                    etDiscountPercentageCheckValueChange = false;
                    etDiscountValueCheckValueChange = false;
                    // An emptied percentage clears the price and amount too, so each getter then
                    // returns null for those fields.
                    String value = s.toString();
                    if (value.isEmpty()) {
                        etTotalPrice.setText("");
                        etDiscountValue.setText("");
                    } else {
                        value = checkNumberOfDecimalPlaces(value);
                        etDiscountPercentage.setText(null);
                        etDiscountPercentage.append(value);
                        double percentage = 0.0d;
                        try {
                            percentage = Double.valueOf(value);
                        } catch (Exception e) {
                            Util.showToastMessage(getContext(), getContext().getString(R.string.GeneralInvalidInput), Toast.LENGTH_SHORT);

                            etTotalPrice.setText("");
                            etDiscountValue.setText("");
                            etPriceCheckValueChange = true;
                            etDiscountPercentageCheckValueChange = true;
                            etDiscountValueCheckValueChange = true;
                            return;
                        }

                        // The amount is rounded to two decimals before the price is derived from
                        // it, so price plus amount equals the subtotal; e.g. T = 80 and 12.5 %
                        // gives an amount of 10.0 and a price of 70.0.
                        if (percentage >= 0 && percentage <= 100) {
                            double discountValue = Util.roundToDecimals((totalPrice * percentage / 100), 2);
                            etTotalPrice.setText(Util.doubleToStringUnsigned(totalPrice - discountValue));
                            etDiscountValue.setText(Util.doubleToStringUnsigned(discountValue));
                        } else if (percentage < 0) {
                            etTotalPrice.setText(Util.doubleToStringUnsigned(totalPrice));
                            etDiscountPercentage.setText(null);
                            etDiscountPercentage.setText(Util.doubleToStringUnsigned(0d));
                            etDiscountValue.setText(Util.doubleToStringUnsigned(0d));
                        } else {
                            etTotalPrice.setText(Util.doubleToStringUnsigned(0d));
                            etDiscountPercentage.setText(null);
                            etDiscountPercentage.setText(Util.doubleToStringUnsigned(100d));
                            etDiscountValue.setText(Util.doubleToStringUnsigned(totalPrice));
                        }
                    }
                    etPriceCheckValueChange = true;
                    etDiscountPercentageCheckValueChange = true;
                    etDiscountValueCheckValueChange = true;
                }
            }
        });

        this.etDiscountValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDiscountValueCheckValueChange) {
                    etPriceCheckValueChange = false;
                    etDiscountPercentageCheckValueChange = false;
                    etDiscountValueCheckValueChange = false;
                    // An emptied amount clears the price and percentage, like the other watchers
                    // do for their own fields.
                    String valueStr = s.toString();
                    if (valueStr.isEmpty()) {
                        etTotalPrice.setText("");
                        etDiscountPercentage.setText("");
                    } else {
                        valueStr = checkNumberOfDecimalPlaces(valueStr);
                        etDiscountValue.setText(null);
                        etDiscountValue.append(valueStr);
                        double value = 0.0d;
                        try {
                            value = Double.valueOf(valueStr);
                        } catch (Exception e) {
                            Util.showToastMessage(getContext(), getContext().getString(R.string.GeneralInvalidInput), Toast.LENGTH_SHORT);

                            etTotalPrice.setText("");
                            etDiscountPercentage.setText("");
                            etPriceCheckValueChange = true;
                            etDiscountPercentageCheckValueChange = true;
                            etDiscountValueCheckValueChange = true;
                            return;
                        }

                        if (value >= 0 && value <= totalPrice) {
                            // Here the percentage is derived without rounding; e.g. T = 200 and an
                            // amount of 30 gives 15 % and a price of 170.
                            double percentage = (value / totalPrice) * 100;
                            etTotalPrice.setText(Util.doubleToStringUnsigned(totalPrice - value));
                            etDiscountPercentage.setText(Util.doubleToStringUnsigned(percentage));
                        } else if (value < 0) {
                            etTotalPrice.setText(Util.doubleToStringUnsigned(totalPrice));
                            etDiscountPercentage.setText(Util.doubleToStringUnsigned(0d));
                            etDiscountValue.setText(Util.doubleToStringUnsigned(0d));
                        } else {
                            etTotalPrice.setText(Util.doubleToStringUnsigned(0d));
                            etDiscountPercentage.setText(Util.doubleToStringUnsigned(100d));
                            etDiscountValue.setText(Util.doubleToStringUnsigned(totalPrice));
                        }
                    }
                    etPriceCheckValueChange = true;
                    etDiscountPercentageCheckValueChange = true;
                    etDiscountValueCheckValueChange = true;
                }
            }
        });
    }

    // Drops the last typed character when the input would exceed two decimal places
    private String checkNumberOfDecimalPlaces(String string) {
        // Strings shorter than three characters are returned unchanged. Only one trailing
        // character is dropped per call, which matches one keystroke; e.g. "3.141" becomes "3.14".
        if (string.length() < 3) {
            return string;
        }
        int indexPoint = string.indexOf(".");
        if (indexPoint != -1) {
            int length = string.length();
            if (length - (indexPoint + 1) > 2) {
                string = string.substring(0, string.length() - 1);
            }
        }
        return string;
    }

    /**
     * The button belongs to the dialog built from this builder, so it can only be passed in after
     * that dialog exists; until then the price watcher skips the toggle.
     */
    public void setPositiveButton(Button positiveButton) {
        this.positiveButton = positiveButton;
    }

    /**
     * Reads the field as it stands after any clamping, and returns null for empty or unparsable
     * text; otherwise it returns the value passed through Util.formatDoubleToTwoDecimalPlaces.
     */
    public Double getNewPrice() {
        final String priceStr = this.etTotalPrice.getText().toString();
        if (priceStr.isEmpty()) {
            return null;
        }
        try {
            return Util.formatDoubleToTwoDecimalPlaces(Double.valueOf(priceStr));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same rules as getNewPrice, applied to the percentage field.
     */
    public Double getDiscountPercentage() {
        final String percentageStr = this.etDiscountPercentage.getText().toString();
        if (percentageStr.isEmpty()) {
            return null;
        }
        try {
            return Util.formatDoubleToTwoDecimalPlaces(Double.valueOf(percentageStr));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same rules as getNewPrice, applied to the amount field.
     */
    public Double getDiscountValue() {
        final String valueStr = this.etDiscountValue.getText().toString();
        if (valueStr.isEmpty()) {
            return null;
        }
        try {
            return Util.formatDoubleToTwoDecimalPlaces(Double.valueOf(valueStr));
        } catch (Exception e) {
            return null;
        }
    }
}
