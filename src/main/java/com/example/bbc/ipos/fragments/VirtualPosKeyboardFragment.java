/*
 * Numeric keypad fragment for a point-of-sale screen. Each button release is routed by its label
 * to one of four actions: build a price in euros, set a quantity, send a fixed or percentage
 * discount to a registered listener, or open the cash drawer. Typed characters build up in
 * currentInput, and handleDigit turns them into price, reading plain digits as cents until a
 * decimal point is typed. The multiply key moves the typed number into quantity and starts a fresh
 * price entry, and the subtotal key marks the next discount as a subtotal discount. Callers read
 * the entered values through getCurrentInput and reset the keypad with clearDisplay.
 */
package com.example.bbc.ipos.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.bbc.ipos.R;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.printers.EpsonFiscalPrinter;

import java.text.DecimalFormat;
import java.util.Locale;

public class VirtualPosKeyboardFragment extends Fragment {
    /**
     * Raw characters typed since the last reset, such as "125" or "12.5". The multiply and
     * discount keys parse it, and handleDigit caps its length.
     */
    private String currentInput = "";
    /**
     * Entered unit price in euros, recomputed on every digit; it is 0 until a digit arrives.
     */
    private double price = 0.0;
    /**
     * Set from the typed number by the multiply key and back to 1 on reset; any value other than 1
     * adds the "q x" prefix to the price display.
     */
    private double quantity = 1.0;
    /**
     * The last discount amounts sent to the listener. resetInput leaves them unchanged, so
     * getCurrentInput keeps reporting them until the next discount of the same kind.
     */
    private double discountValue = 0.0;
    private double discountPercent = 0.0;
    private  double subtotal = 0.0;
    private boolean afterFirstDigit = false;
    private boolean isDecimalMode = false;
    private boolean isDiscountForSubtotal = false;
    private boolean isQuantityMode = false;
    private TextView displayText;
    /**
     * A value of 1 means the next decimal digit is tenths, 2 means hundredths, and so on.
     */
    private int decimalPosition = 1; // Posizione decimale attuale
    /**
     * Receives each confirmed discount. For a fixed discount, value is in euros; when isPercent is
     * true it is a fraction, such as 0.1 for 10%. isSubtotalDiscount tells whether the subtotal
     * key was pressed first.
     */
    public interface OnDiscountAppliedListener {
        void onDiscountApplied(double value, boolean isPercent, boolean isSubtotalDiscount);
    }

    private OnDiscountAppliedListener discountListener;

    /**
     * Only one listener is kept, so a later call replaces it; null stops notifications because
     * applyDiscount checks for it.
     */
    public void setOnDiscountAppliedListener(OnDiscountAppliedListener listener) {
        this.discountListener = listener;
    }

    public VirtualPosKeyboardFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the fragment's arguments under ARG_PARAM1 and ARG_PARAM2.
     */
    public static VirtualPosKeyboardFragment newInstance(String param1, String param2) {
        VirtualPosKeyboardFragment fragment = new VirtualPosKeyboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poskeyboard, container, false);
        displayText = view.findViewById(R.id.displayText);
        setButtonListeners(view);
        return view;
    }

    private void setButtonListeners(View view) {
        int[] buttonIds = {
                R.id.btnClear, R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
                R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btnMultiply, R.id.btn9,
                R.id.btnComma, R.id.btnDiscountEuro, R.id.btnDiscountPercent, R.id.btnSubtotal, R.id.btn00,R.id.btnOpenDrawer
        };

        for (int id : buttonIds) {
            Button button = view.findViewById(id);
            // Each button gets its own pair of drawables: white while pressed, colorPrimaryDark
            // once released.
            GradientDrawable normalColor = new GradientDrawable();
            normalColor.setColor(Color.WHITE);
            GradientDrawable oro = new GradientDrawable();
            oro.setColor(getResources().getColor(R.color.colorPrimaryDark));


            // The action runs on release, not on press, and ACTION_CANCEL also restores the look
            // and runs the action. Returning true consumes every touch event, so the button's
            // normal click handling never runs.
            button.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        button.setBackground(normalColor);
                        button.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        button.setBackground(oro);
                        // Function keys go back to black text and digit keys to white, undoing the
                        // pressed-state colour.
                        if ((button.getId() == R.id.btnDiscountPercent) || (button.getId() == R.id.btnSubtotal) ||
                                (button.getId() == R.id.btnMultiply) || (button.getId() == R.id.btnDiscountEuro) || (button.getId() == R.id.btnClear) ||(button.getId() == R.id.btnOpenDrawer) )
                            button.setTextColor(Color.BLACK);
                        else
                            button.setTextColor(Color.WHITE);
                        // Dispatch goes by label text, so a layout label that matches no case in
                        // handleButtonPress is treated as a digit.
                        String buttonText = button.getText().toString();
                        handleButtonPress(buttonText);
                        break;
                }
                return true;
            });
        }
    }

    /**
     * Every press beeps first. Labels without a matching case go to handleDigit, which parses them
     * as an integer.
     */
    private void handleButtonPress(String buttonText) {
        State.Instance.playBeep();
        switch (buttonText) {
            case "%sc.":
                applyDiscount("percent");
                break;
            case "€sc.":
                applyDiscount("euro");
                break;
            case "Sbt":
                isDiscountForSubtotal = true;
                applySubtotalDiscount();
                break;
            // Only the first point counts, and on empty input a 0 is typed first, giving "0.".
            // Price then becomes the whole typed value: "12." gives 12.0, not the 0.12 that cent
            // mode gave, and later digits are added as decimals.
            case ".":
                if (!currentInput.contains(".")) {
                    if (currentInput.equals("")) {
                        handleDigit("0");
                    }
                    currentInput += ".";
                    price = Double.parseDouble(currentInput);
                    updateDisplay(currentInput);
                    isDecimalMode = true;
                }
                break;
            // The typed number, read as it stands and not as cents, becomes the quantity: typing 3
            // then x gives 3.0 and shows "3.0 x". With nothing typed, the previous quantity stays.
            // Input and decimal state are cleared so the next digits form the price.
            case "x":
                price = 0;
                decimalPosition = 1;
                isQuantityMode = true;
                isDecimalMode = false;
                if (!currentInput.isEmpty())
                    quantity = Double.parseDouble(currentInput);
                updateDisplay(String.format(Locale.US, "%s x", quantity));
                currentInput = "";
                break;
            case "CLR":
                clearDisplay();
                break;
            case "00":
                handleDigit("00");
                break;
            case "CASSETTO":
                // Nothing happens unless the configured printer is an EpsonFiscalPrinter.
                if (Settings.Instance.printer instanceof EpsonFiscalPrinter)
                    ((EpsonFiscalPrinter)Settings.Instance.printer).openDrawer(getActivity());
                break;
            default:
                handleDigit(buttonText);
                break;
        }
    }

    /**
     * Only marks the next discount and shows a prompt; the price and typed input stay as they are.
     */
    private void applySubtotalDiscount() {
        isDiscountForSubtotal = true;
        updateDisplay("SUBTOTAL ");
    }

    /**
     * Input stops growing once it holds more than 8 characters, so it reaches at most 9, or 10
     * when "00" is typed at 8.
     */
    private void handleDigit(String digit) {
        if (currentInput.length() > 8) {
            return;
        }
        int digitValue = Integer.parseInt(digit);
        currentInput += digit;
        // Gestisce l'input per numeri interi e decimali
        if (!afterFirstDigit) {
            price = 0.01 * digitValue;
            afterFirstDigit = true;
        }
        // In decimal mode each digit adds digit × 10^-decimalPosition: after "12." (price 12.0),
        // typing 5 gives 12.5, then 3 gives 12.53. DecimalFormat drops trailing zeros.
        if (isDecimalMode) {
            DecimalFormat df = new DecimalFormat("#.##########");
            double nextDecimalValue = 1.0 / Math.pow(10.0, decimalPosition);
            price += digitValue * nextDecimalValue;
            decimalPosition++;
            updateDisplay(String.format(Locale.US,"%s EUR", df.format(price)));
        } else {
            // Otherwise the whole input is read as cents, so "1", "12" and "125" give 0.01, 0.12
            // and 1.25. The quantity prefix appears only when quantity is not 1.
            price = Double.parseDouble(currentInput) / 100.0;
            if (quantity == 1) {
                updateDisplay(String.format(Locale.US,"%s EUR", price));
            }
            else {
                updateDisplay(String.format(Locale.US,"%s x %s EUR", quantity, price));
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateDisplay(String value) {
        displayText.setText(value);
    }

    /**
     * Resets all entry state, including the subtotal flag, but keeps the last discount amounts.
     */
    public void clearDisplay() {
        resetInput();
        updateDisplay("");
    }

    private void resetInput() {
        price = 0.0;
        quantity = 1.0;
        currentInput = "";
        decimalPosition = 1;
        isDecimalMode = false;
        afterFirstDigit = false;
        isQuantityMode = false;
        isDiscountForSubtotal = false;
    }

    /**
     * Does nothing while no digits are typed. A fixed discount reads the input as euros, not
     * cents, so "5" gives 5.00. A percentage goes to the listener as a fraction, so "10" gives
     * 0.1. The entry is then reset, which also clears the subtotal flag.
     */
    private void applyDiscount(String type) {
        if (currentInput.isEmpty()) return;
        if (type.equals("euro")) {
            discountValue = Double.parseDouble(currentInput);
            updateDisplay(String.format(Locale.US, "DISC %.2f EUR ", discountValue));
            if (discountListener != null) {
                discountListener.onDiscountApplied(discountValue, false, isDiscountForSubtotal);
            }
        } else if (type.equals("percent")) {
            discountPercent = Double.parseDouble(currentInput);
            updateDisplay(String.format(Locale.US, "DISC %.0f%% ", discountPercent));
            if (discountListener != null) {
                discountListener.onDiscountApplied(discountPercent / 100, true, isDiscountForSubtotal);
            }
        }
        resetInput();
        isDiscountForSubtotal = false;
    }

    /**
     * Returns a fresh snapshot that later key presses do not change.
     */
    public PosInputData getCurrentInput() {
        return new PosInputData(price, quantity, discountValue, discountPercent);
    }

    public static class PosInputData {
        public double price;
        public double quantity;
        public double discountValue;
        public double discountPercent;

        public PosInputData(double price, double quantity, double discountValue, double discountPercent) {
            this.price = price;
            this.quantity = quantity;
            this.discountValue = discountValue;
            this.discountPercent = discountPercent;
        }
    }
    /**
     * Argument keys used by newInstance.
     */
    private static final String ARG_PARAM1 = "ARG_PARAM1";
    private static final String ARG_PARAM2 = "ARG_PARAM2";
}
