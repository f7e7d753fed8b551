/*
 * Builds one Payment for the cart being paid and hands it back as this activity's result. onCreate
 * reads the totals, the earlier payments and the ticket type from the intent, sets up the
 * split-method spinner and part buttons, and calls offerAmount to prefill the paid field from
 * State.Instance.shoppingCart. A tap on a payment type reaches onPaymentTypeSelected, which
 * returns a payment at once or first starts another screen or the card terminal; every route ends
 * in createPayment and returnPayment. The type picked before launching the cash machine or
 * Satispay screen is kept in a field, because the launcher callback receives only the activity
 * result.
 */
package com.example.bbc.ipos.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;

import com.example.bbc.adapters.PaymentTypesAdapter;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.dataModels.Payment;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.SatispayPayment;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.VoucherInfo;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.databinding.ActivityAddPaymentBinding;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.modules.TransactionHandler;
import com.example.bbc.utility.Util;

import java.util.ArrayList;

/**
 * Lets the cashier pick a payment type and the amount paid with it, and returns the new Payment
 * to PaymentActivity. Voucher types go through VoucherActivity and, with the cash machine enabled,
 * cash types through the cash machine screen first, and with the card terminal enabled, card (EFT) types
 * through the terminal, Satispay through its pending payments (SatispayActivity); every other type is returned with the typed amount.
 * The amount offered follows the cart's payment method: one part of the total in equal parts, the
 * chosen rows' amount for chosen items, else what is left to pay.
 */
public class AddPaymentActivity extends BaseAppCompatActivity implements PaymentTypesAdapter.PaymentTypeSelectedListener {

    ActivityAddPaymentBinding binding;
    PaymentTypesAdapter adapter;
    /**
     * Cart total from the "TotalValue" extra; it sets the header and the equal-parts split.
     */
    double totalValue;
    /**
     * Amount still due before this payment, from "RemainingValue" (0 when absent); it caps the
     * offered amount and gives each payment's Rest.
     */
    double remainingValue;
    /**
     * Payments already made, forwarded to the voucher screen as "CurrentPayments".
     */
    ArrayList<Payment> payments;
    /**
     * Ticket type from the caller; "CreditNote" keeps voucher types off the voucher screen, and
     * the value also goes to the adapter.
     */
    String ticketType;
    /**
     * Set in onPaymentTypeSelected just before the cash machine is launched, because
     * cashmaticLauncher's callback gets only the activity result.
     */
    PaymentType cashmaticPaymentType;

    /**
     * Launchers are registered as field initializers because the Activity Result API requires
     * registration before the activity is started; a cancelled or data-less result adds nothing
     * and leaves this screen open.
     */
    ActivityResultLauncher<Intent> voucherLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                PaymentType paymentType = (PaymentType) result.getData().getSerializableExtra("PaymentType");
                VoucherInfo voucherInfo = (VoucherInfo) result.getData().getSerializableExtra("VoucherInfo");

                // VoucherActivity lets only a scalable voucher exceed the remaining value, and such
                // a voucher pays only what is still due.
                Payment payment = createPayment(paymentType, Math.min(voucherInfo.Amount, remainingValue));
                // The voucher's code, its full info and its generator id go onto the payment; the
                // returned VoucherInfo must have Generator set, as its id is read here.
                payment.VoucherCode = voucherInfo.VoucherCode;
                payment.VoucherInfo = voucherInfo;
                payment.VoucherGeneratorId = voucherInfo.Generator.VoucherGeneratorId;
                returnPayment(payment);
            }
        });

    ActivityResultLauncher<Intent> cashmaticLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), result -> {
            // The cash machine reports the amount it took in "totalValue".
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // Defaults to 0 when the extra is missing. The payment takes exactly what was
                // inserted, so 20.00 inserted against 10.00 due gives Rest -10.00.
                double insertedValue = result.getData().getDoubleExtra("totalValue", 0);
                returnPayment(createPayment(cashmaticPaymentType, insertedValue));
            }
        });

    /**
     * Same role as cashmaticPaymentType, for the Satispay screen.
     */
    PaymentType satispayPaymentType;

    ActivityResultLauncher<Intent> satispayLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), result -> {
            // The accepted payment comes back under "satispayPayment", its amount in cents.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                SatispayPayment satispayPayment = (SatispayPayment) result.getData().getSerializableExtra("satispayPayment");
                // The accepted Satispay payment is attached to the payment type object that the
                // new Payment references.
                satispayPaymentType.SatispayPayment = satispayPayment;
                // Cents to currency units: an AmountToPay of 1250 becomes 12.50.
                returnPayment(createPayment(satispayPaymentType, satispayPayment.AmountToPay / 100.0));
            }
        });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAddPaymentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        totalValue = intent.getDoubleExtra("TotalValue", 0);
        remainingValue = intent.getDoubleExtra("RemainingValue", 0);
        payments = (ArrayList<Payment>) intent.getSerializableExtra("Payments");
        ticketType = intent.getStringExtra("TicketType");

        binding.tvTotalToPay.setText(getString(R.string.GeneralTotal) + ": " + Util.getPriceString(totalValue));
        binding.tvRemaining.setText(getString(R.string.GeneralToPay) + ": " + Util.getPriceString(remainingValue));
        // The cart is the shared State singleton, so a method or part count chosen here stays on
        // the cart after this screen closes.
        ShoppingCart cart = State.Instance.shoppingCart;
        binding.spinnerPaymentMethod.setAdapter(ArrayAdapter.createFromResource(this, R.array.SplitPaymentMethods, android.R.layout.simple_spinner_dropdown_item));
        // Spinner positions follow R.array.SplitPaymentMethods, which has to be in the same order
        // as the PayMethod values; a cart with no method shows position 0.
        binding.spinnerPaymentMethod.setSelection(paymentMethodIndex(cart));
        binding.spinnerPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its initial selection; a position equal to the cart's
                // current method is ignored, so nothing is reset or recomputed needlessly.
                if (position != paymentMethodIndex(cart)) {
                    cart.setPaymentMethod(ShoppingCart.PayMethod.fromInt(position));
                    offerAmount();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Text that is not a number counts as 1, so plus then gives 2 parts.
        binding.btnIncrement.setOnClickListener(v -> setSplitPayments(Util.tryParseInteger(binding.etSplitPaymentNumber.getText().toString(), 1) + 1));
        // Minus never goes below 2 parts: "5" gives 4, "2" stays 2, and unreadable text counts as
        // 3, giving 2.
        binding.btnDecrement.setOnClickListener(v -> setSplitPayments(Math.max(2, Util.tryParseInteger(binding.etSplitPaymentNumber.getText().toString(), 3) - 1)));
        offerAmount();

        // The adapter reports taps through onPaymentTypeSelected; types are laid out in two
        // columns.
        adapter = new PaymentTypesAdapter(this, ticketType);
        binding.rvPaymentTypes.setLayoutManager(new GridLayoutManager(this, 2));
        binding.rvPaymentTypes.setAdapter(adapter);
    }

    /**
     * Maps the cart's method to a spinner position; a null method counts as position 0.
     */
    private static int paymentMethodIndex(ShoppingCart cart) {
        return cart.getPaymentMethod() != null ? cart.getPaymentMethod().getValue() : 0;
    }

    /**
     * Stores the part count on the shared cart, then recomputes the offered amount.
     */
    private void setSplitPayments(int splitPayments) {
        State.Instance.shoppingCart.splitPayments = splitPayments;
        offerAmount();
    }

    /**
     * In equal parts each part is the total over the parts, rounded up to the cent so the parts
     * cover it (the last pays what is left); with chosen items the rows selected in the cart; else
     * what is left to pay. The rest is what is left after the amount offered.
     */
    private void offerAmount() {
        ShoppingCart cart = State.Instance.shoppingCart;
        double amount = remainingValue;
        boolean equalParts = cart.getPaymentMethod() == ShoppingCart.PayMethod.EQUAL_PARTS;
        binding.containerSplitPayment.setVisibility(equalParts ? View.VISIBLE : View.GONE);
        if (equalParts) {
            // A count below 1 means none has been chosen yet; the cart's number of cover charge
            // items becomes the default.
            if (cart.splitPayments < 1) {
                cart.splitPayments = cart.getNumberOfCoverChargeItems();
            }
            // Cents are divided as longs and rounded up: a total of 100.00 in 3 parts is (10000 +
            // 2) / 3 = 3334, so each part is 33.34 and the parts cover 100.02.
            double partValue = (Math.round(totalValue * 100) + cart.splitPayments - 1) / cart.splitPayments / 100.0;
            binding.etSplitPaymentNumber.setText(String.valueOf(cart.splitPayments));
            binding.tvSplitPaymentsValue.setText(getString(R.string.LabelPartValue) + ": " + Util.getPriceString(partValue));
            // Capping by what is due makes the last part smaller: after two parts of 33.34, 33.32
            // remains and is offered.
            amount = Math.min(partValue, remainingValue);
        } else if (cart.getPaymentMethod() == ShoppingCart.PayMethod.MULTIPLE_ACCOUNTS) {
            // Sums the net values of the rows ticked in the cart.
            double chosenValue = 0;
            for (ShoppingCartItem item : cart.cartItems) {
                if (item.IsChecked) {
                    chosenValue += item.netRowValue;
                }
            }
            // With no ticked rows, or a zero sum, the remaining value stays the offer.
            if (chosenValue > 0) {
                amount = chosenValue;
            }
        }
        binding.etPaidValue.setText(Util.doubleToStringWithTwoDecimalPlaces(amount));
        // The rest shown is what would still be due once the offered amount is paid.
        binding.tvRestValue.setText(Util.getPriceString(remainingValue - amount));
    }

    /**
     * Vouchers are routed first, before the typed amount is read, because the voucher screen sets
     * the amount; every other route needs a positive typed amount.
     */
    @Override
    public void onPaymentTypeSelected(PaymentType paymentType) {
        // A credit note pays a voucher type back with a new voucher (PaymentActivity creates it).
        if (paymentType.CategoryCode != null && paymentType.CategoryCode.equals(PaymentType.PaymentCategory.VOUCHER) && !"CreditNote".equals(ticketType)) {
            Intent intent = new Intent(this, VoucherActivity.class);
            intent.putExtra("PaymentType", paymentType);
            // Payments already made are passed on together with the amount due.
            intent.putExtra("CurrentPayments", payments);
            intent.putExtra("RemainingValue", remainingValue);
            intent.putExtra("TicketType", ticketType);
            voucherLauncher.launch(intent);
            return;
        }

        // A null parse result or an amount of zero or less stops here with a toast.
        Double paidValue = Util.tryParseDouble(binding.etPaidValue.getText().toString(), 2);
        if (paidValue == null || paidValue <= 0) {
            Util.showToastMessage(getApplicationContext(), getString(R.string.GeneralInvalidInput), Toast.LENGTH_SHORT);
            return;
        }

        // Cash goes through the cash machine only when its setting is on (off by default);
        // otherwise it is returned as a plain payment.
        if (PaymentType.PaymentCategory.CASH.equals(paymentType.CategoryCode)
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Settings.CASHMATIC_ENABLED_KEY, false)) {
            cashmaticPaymentType = paymentType;
            Intent intent = new Intent(this, CashmaticActivity.class);
            // The cash machine is given the typed amount, but the payment later uses the amount it
            // reports.
            intent.putExtra("totalValue", (double) paidValue);
            cashmaticLauncher.launch(intent);
            return;
        }

        // Satispay is matched by its type code, not its category, and is checked before the card
        // rule.
        if (PaymentType.PaymentTypeString.SATISPAY.equals(paymentType.Code)) {
            satispayPaymentType = paymentType;
            Intent intent = new Intent(this, SatispayActivity.class);
            intent.putExtra("totalValue", (double) paidValue);
            satispayLauncher.launch(intent);
            return;
        }

        // With the terminal disabled, a card type falls through and is returned with the typed
        // amount.
        if (PaymentType.PaymentCategory.EFT.equals(paymentType.CategoryCode) && Settings.Instance.isPaymentTerminalEnabled) {
            payByCard(paymentType, paidValue);
            return;
        }

        returnPayment(createPayment(paymentType, paidValue));
    }

    /**
     * The card terminal takes the amount; an approved payment is returned with the terminal's data
     * and its ticket printed, a declined one or an error is shown and nothing is added.
     */
    private void payByCard(PaymentType paymentType, double amount) {
        // Terminal address, port and id come from Settings; each answer is moved to the UI thread
        // before views or the result are touched.
        TransactionHandler.Instance.sendElectronicPayment(this, amount, Settings.Instance.terminalIp, Settings.Instance.terminalPort,
                Settings.Instance.terminalId, new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
                        ElectronicPaymentResponse response = (ElectronicPaymentResponse) responseObject;
                        runOnUiThread(() -> {
                            // A declined transaction goes through this listener's onError, so it
                            // shows the same alert with the terminal's message.
                            if (!response.IsTransactionOK) {
                                onError(response.TransactionMessage);
                                return;
                            }
                            // The payment takes the amount sent to the terminal, plus the
                            // terminal's ticket, STAN, PAN and the configured terminal id.
                            Payment payment = createPayment(paymentType, amount);
                            payment.Ticket = response.Ticket;
                            payment.STAN = response.Stan;
                            payment.PAN = response.Pan;
                            payment.TerminalId = Settings.Instance.terminalId;
                            // Printing needs both a ticket in the answer and a configured printer;
                            // returning the payment does not depend on the print outcome, and a
                            // print failure only shows a toast.
                            if (response.Ticket != null && Settings.Instance.printer != null) {
                                Settings.Instance.printer.printElectronicPaymentReceipt(AddPaymentActivity.this, response, new OnPrintListener() {
                                    public void onSuccess() {
                                    }

                                    public void onError(String message) {
                                        Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
                                    }
                                });
                            }
                            returnPayment(payment);
                        });
                    }

                    @Override
                    public void onError(String message) {
                        // On error the screen stays open, so another type can be chosen.
                        runOnUiThread(() -> Util.showSimpleAlert(AddPaymentActivity.this, getString(R.string.GeneralError), message));
                    }
                });
    }

    /**
     * Rest is what would remain after this payment, rounded to two decimals: 50.00 due and 20.00
     * paid gives 30.00. Every payment built here is marked "ADD".
     */
    private Payment createPayment(PaymentType paymentType, double amount) {
        Payment payment = new Payment();
        payment.OperationType = "ADD";
        payment.PaymentType = paymentType;
        payment.PaymentTypeId = paymentType.PosPaymentTypeId;
        payment.Name = paymentType.Name;
        payment.Amount = amount;
        payment.Rest = Util.formatDoubleToTwoDecimalPlaces(remainingValue - amount);
        return payment;
    }

    /**
     * The chosen rows are paid by this payment; the next one is offered the rest.
     */
    private void returnPayment(Payment payment) {
        // Unticking every row makes a later MULTIPLE_ACCOUNTS offer fall back to the remaining
        // value until rows are ticked again.
        for (ShoppingCartItem item : State.Instance.shoppingCart.cartItems) {
            item.IsChecked = false;
        }
        // The caller reads the new payment from the "Payment" extra of a RESULT_OK result.
        Intent result = new Intent();
        result.putExtra("Payment", payment);
        setResult(RESULT_OK, result);
        finish();
    }
}
