/*
 * Collects one or more payments against the shopping cart total and hands them back to the calling
 * screen as the activity result. On start it loads payment types into the shared State cache if
 * needed and, when the cart has no payments yet, opens AddPaymentActivity at once. Each payment
 * that activity returns goes through handleSelectedPayment, which updates the adapter list,
 * recomputes the totals and may finish the flow by itself. Finishing runs through processPayments,
 * which for a credit note paid with a return voucher (BR) first creates the voucher on the server.
 * Deleting, adding or replacing a payment also syncs the open dining table when there is one.
 */
package com.example.bbc.ipos.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.adapters.AddedPaymentsAdapter;
import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.CreateVoucherRequest;
import com.example.bbc.dataModels.CreateVoucherResponse;
import com.example.bbc.dataModels.Payment;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.ListViewEventListener;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.SatispayFragment;
import com.example.bbc.modules.CustomerDisplayManager;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both buttons and as the list event listener whose
 * onDeleteButtonClick handles the delete action of a payment row.
 */
public class PaymentActivity extends BaseAppCompatActivity implements View.OnClickListener, ListViewEventListener {

    TextView tvTotalValue;
    RecyclerView rvAddedPayments;
    FloatingActionButton fabAddPayment;
    TextView tvRemainingToPay;
    Button btPrintReceipt;
    AddedPaymentsAdapter adapter;
    String receiptType;
    /**
     * Amount to cover; it stays 0 unless ReceiptType is "ShoppingCart", and it is always positive
     * for credit notes.
     */
    double totalValue;
    /**
     * Not kept by hand: refreshTotals reloads it from the adapter's sum each time it runs.
     */
    double paidValue;
    boolean paymentCompleted;
    int paidSplitPayments = 0;
    String ticketType;
    double remainingValue = 0;

    /**
     * Registered as a field initializer because the result API requires registration before the
     * activity is started.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), result -> {
            // The network check runs before the result code. When offline the user is told so, and
            // a payment returned by AddPaymentActivity, which may already be collected, is still
            // added to the list.
            if (!State.isNetworkAvailable(getApplicationContext())) {
                Util.showSimpleAlert(this, "Error", "No internet connection");
            }
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    Payment payment = (Payment) data.getSerializableExtra("Payment");
                    handleSelectedPayment(payment, true);
                }
            }
        });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            ticketType = intent.getStringExtra("TicketType");
            receiptType = intent.getStringExtra("ReceiptType");
            if (receiptType == null) {
                receiptType = "ShoppingCart";
            }
            // Credit notes carry a negative net value, so the absolute value is used, e.g. -12.50
            // becomes 12.50 to collect.
            if (receiptType.equals("ShoppingCart")) {
                totalValue = State.Instance.shoppingCart.netValue;
                if (ticketType.equals("CreditNote")) {
                    totalValue = Math.abs(totalValue);
                }
            }
        }

        // The order matters: setAdapter needs the bound RecyclerView, refreshTotals needs the
        // adapter, and loadPaymentTypes comes last because it may launch the payment picker right
        // away.
        bindControls();
        setAdapter();
        setListeners();
        refreshTotals();
        loadPaymentTypes();
    }

    private void bindControls() {
        tvTotalValue = findViewById(R.id.tvTotalValue);
        rvAddedPayments = findViewById(R.id.rvAddedPayments);
        fabAddPayment = findViewById(R.id.fabAddPayment);
        tvRemainingToPay = findViewById(R.id.tvTotalToPay);
        btPrintReceipt = findViewById(R.id.btPrintReceipt);
    }

    private void setAdapter() {
        adapter = new AddedPaymentsAdapter(this, ticketType);
        rvAddedPayments.setLayoutManager(new LinearLayoutManager(this));
        rvAddedPayments.setAdapter(adapter);
    }

    private void setListeners() {
        fabAddPayment.setOnClickListener(this);
        btPrintReceipt.setOnClickListener(this);
    }

    /**
     * State.Instance.payments is a cache shared across screens, so the request runs only when it
     * is empty; on error only a toast is shown and the picker is not opened.
     */
    private void loadPaymentTypes() {
        if (State.Instance.payments.size() == 0) {
            State.Instance.loadPaymentTypes(this, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
                    if (responseObject instanceof List) {
                        List payments = (List) responseObject;
                        State.Instance.payments.addAll(payments);
                        afterPaymentsLoaded();
                    }
                }

                @Override
                public void onError(String message) {
                    Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
                }
            });
        } else {
            afterPaymentsLoaded();
        }
    }

    /**
     * The picker opens automatically only for a cart without payments; a cart that already holds
     * payments waits for the user to press the add button.
     */
    private void afterPaymentsLoaded() {
        if (State.Instance.shoppingCart.payments.size() != 0) {
            return;
        }

        requestPayment();
    }

    /**
     * The printReceipt flag lets a caller add a payment without printing the separate fiscal
     * receipt for split payments.
     */
    private void handleSelectedPayment(Payment payment, boolean printReceipt) {
        if (payment.OperationType.equals("ADD")) {
            adapter.addPayment(payment);
        } else if (payment.OperationType.equals("REPLACE")) {
            adapter.replacePayment(payment);
        }
        adapter.notifyDataSetChanged();
        if (State.Instance.currentDiningTable != null) {
            updateDiningTable();
        }
        refreshTotals();
        if (State.Instance.shoppingCart.splitPaymentsPrintSeparateFiscalReceipts && Settings.Instance.printer != null && printReceipt) {
            printPartialReceipt(payment);
        }

        // Both sides are rounded to cents first, so a float sum such as 19.999999 against a total
        // of 20.00 counts as covered.
        boolean cartCoveredWithPayments = Math.round(paidValue * 100.0) / 100.0 >= Math.round(totalValue * 100.0) / 100.0;

        if (cartCoveredWithPayments) {
            if (CustomerDisplayManager.getInstance() != null) {
                if (CustomerDisplayManager.getInstance().getPresentation() != null) {
                    CustomerDisplayManager.getInstance().getPresentation().clearCustomerDisplay();
                }
            }
        }

        boolean changeWarning = paidValue > totalValue;
        boolean isSplitPayment = State.Instance.shoppingCart.paymentMethod == ShoppingCart.PayMethod.EQUAL_PARTS;

        // Since && binds tighter than ||, there are three cases: a CASHMATIC payment that covers
        // the cart; any payment whose category contains EFT outside equal-part splits, even if not
        // covered; or a covered cart with a non-BR payment, no split and no change due. Paying 50
        // on a total of 42.30 gives change, so the user must confirm with the print button.
        if ((Objects.equals(payment.Name.toUpperCase(), "CASHMATIC") && cartCoveredWithPayments)
            || (payment.PaymentType.CategoryCode.contains("EFT") && !isSplitPayment)
            || cartCoveredWithPayments
            && !payment.PaymentType.Code.equals("BR")
            && !isSplitPayment
            && !changeWarning) {
            processPayments();
        }

    }
    /**
     * Looks up the "MENU" item on the server; when the response is empty a local placeholder with
     * the same codes is used instead.
     */
    private void printPartialReceipt(Payment payment) {
        State.Instance.loadBarcodeInfo(this, "MENU", new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
                WSBarcodeInfo genericItemBarcodeInfo;
                if (responseObject != null) {
                    genericItemBarcodeInfo = (WSBarcodeInfo) responseObject;
                } else {
                    genericItemBarcodeInfo = GenerateGenericBarcodeInfoForMenu();
                }
                printGenericItemReceipt(payment, genericItemBarcodeInfo);
            }
            @Override
            public void onError(String message) {
                Log.e("Error", message);
            }
        });
    }

    private WSBarcodeInfo GenerateGenericBarcodeInfoForMenu() {
        WSBarcodeInfo genericItemBarcodeInfo = new WSBarcodeInfo();
        genericItemBarcodeInfo.ProductId = "MENU";
        genericItemBarcodeInfo.Code = "MENU";
        genericItemBarcodeInfo.Name = "MENU";
        genericItemBarcodeInfo.Barcode = "MENU";
        return genericItemBarcodeInfo;
    }

    /**
     * Builds a throwaway cart, separate from State's cart, with one item priced at the payment
     * amount and that payment alone, so the receipt shows only this share. The progress dialog is
     * dismissed on success and on error alike.
     */
    private void printGenericItemReceipt(Payment payment, WSBarcodeInfo genericItemBarcodeInfo) {
        ShoppingCart shoppingCart = new ShoppingCart();
        genericItemBarcodeInfo.SalePrice = payment.Amount;
        shoppingCart.addItem(genericItemBarcodeInfo, 1d);
        shoppingCart.cartItems.get(0).grossUnitValue = shoppingCart.cartItems.get(0).netRowValue = payment.Amount;
        shoppingCart.payments.add(payment);
        CustomProgressDialog progressDialog = new CustomProgressDialog(PaymentActivity.this, getString(R.string.StatePrinting));
        progressDialog.delayedShow();
        Settings.Instance.printer.printShoppingCartReceipt(this, shoppingCart, new OnPrintListener() {
            @Override
            public void onSuccess() {
                progressDialog.delayedDismiss();
            }

            @Override
            public void onError(String message) {
                progressDialog.delayedDismiss();
            }
        });
    }

    /**
     * Example: a total of 30 with 20 paid shows "To pay: 10" and keeps adding enabled; paying
     * exactly 30 falls into the change branch with a change of 0 and enables printing.
     */
    private void refreshTotals() {
        tvTotalValue.setText(getString(R.string.GeneralTotal) + ": " + Util.getPriceString(totalValue));
        paidValue = adapter.getTotalPaidValue();
        if (paidValue < totalValue) {
            double remainingToPay = totalValue - paidValue;
            tvRemainingToPay.setText(getString(R.string.GeneralToPay) + ": " + Util.getPriceString(remainingToPay));
            enableMorePayments(true);
        } else {
            double change = paidValue - totalValue;
            tvRemainingToPay.setText(getString(R.string.GeneralChange) + ": " + Util.getPriceString(change));
            enableMorePayments(false);
        }
    }

    /**
     * The add and print buttons are always in opposite states, so printing can only be pressed
     * once the total is covered.
     */
    private void enableMorePayments(boolean enable) {
        fabAddPayment.setEnabled(enable);
        btPrintReceipt.setEnabled(!enable);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.fabAddPayment) {
            requestPayment();
        } else if (id == R.id.btPrintReceipt) {
            processPayments();
        }
    }

    /**
     * Only the first BR payment is used, and a voucher is made only for credit notes; any other
     * case returns straight to the cart.
     */
    private void processPayments() {
        List<Payment> payments = adapter.getPayments();
        Payment returnVoucherPayment = null;
        for (Payment payment : payments) {
            if (payment.PaymentType.Code.equals(PaymentType.PaymentTypeString.BR)) {
                returnVoucherPayment = payment;
                break;
            }
        }
        if (ticketType.equals("CreditNote") && returnVoucherPayment != null){
            createReturnVoucher(returnVoucherPayment);
        } else {
            returnToShoppingCart();
        }
    }

    /**
     * The amount of the BR payment is sent with generator code "CN". Only an "OK" result copies
     * the voucher data into that payment and closes the screen; any failure shows an alert and
     * keeps the user here.
     */
    private void createReturnVoucher(Payment returnVoucherPayment) {
        CreateVoucherRequest request = new CreateVoucherRequest();
        request.VoucherGeneratorCode = "CN";
        request.Amount = returnVoucherPayment.Amount;
        request.StoreId = Settings.Instance.storeId;
        request.CashRegister = Settings.Instance.cashRegister;
        State.Instance.createVoucher(this, request, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
                CreateVoucherResponse response = (CreateVoucherResponse) responseObject;
                if (response != null && response.ResultCode.equals("OK")) {
                    returnVoucherPayment.VoucherInfo = response.VoucherInfo;
                    returnVoucherPayment.VoucherCode = response.VoucherInfo.VoucherCode;
                    returnVoucherPayment.VoucherGeneratorId = response.VoucherInfo.Generator.VoucherGeneratorId;
                    returnToShoppingCart();
                } else {
                    String message = response == null ? getString(R.string.CouldNotCreateReturnVoucher) : response.ResultMessage;
                    Util.showSimpleAlert(PaymentActivity.this, getString(R.string.GeneralError), message);
                }
            }

            @Override
            public void onError(String message) {
                Util.showSimpleAlert(PaymentActivity.this, getString(R.string.GeneralError), getString(R.string.CouldNotCreateReturnVoucher));
            }
        });
    }

    /**
     * The list is copied into an ArrayList so it can go in the intent as a Serializable extra.
     * Change is paid minus total, e.g. 50 - 42.30 = 7.70.
     */
    private void returnToShoppingCart() {
        Intent result = new Intent();
        result.putExtra("Payments", new ArrayList<>(adapter.getPayments()));
        result.putExtra("TotalPaid", paidValue);
        result.putExtra("Change", paidValue - totalValue);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * AddPaymentActivity gets the full total, what is left (42.30 total with 20 paid gives 22.30)
     * and the payments already taken.
     */
    private void requestPayment() {
        ArrayList<Payment> paidPayments = new ArrayList<>(adapter.getPayments());
        Intent intent = new Intent(this, AddPaymentActivity.class);
        intent.putExtra("TotalValue", totalValue);
        intent.putExtra("RemainingValue", totalValue - paidValue);
        intent.putExtra("Payments", paidPayments);
        intent.putExtra("TicketType", ticketType);
        activityResultLauncher.launch(intent);
    }

    @Override
    public void onDeleteButtonClick(int position) {
        Payment paymentToDelete = adapter.getPayment(position);
        if (paymentToDelete.PaymentType.CategoryCode.equals("EFT") && paymentToDelete.PaymentType.Code.equals("EPSTP")) {
            voidPayment(position, paymentToDelete);
        } else if (paymentToDelete.PaymentType.CategoryCode.equals("EFT")) {
            Util.showYesNoAlert(this, getString(R.string.GeneralWarning),
                getString(R.string.PaymentActivityConfirmElectronicPaymentCancel),
                (dialog, which) -> removePayment(position),
                (dialog, which) -> {
                });
        } else {
            removePayment(position);
        }
    }

    /**
     * The row goes only when the ResultCode parsed from the response passes checkSatispayResponse;
     * a JSON error or a request error leaves the payment in the list.
     */
    private void voidPayment(int position, Payment payment) {
        State.Instance.voidSatispayPayment(this, payment.PaymentType.SatispayPayment.Id, payment.PaymentType.SatispayPayment.AmountToPay, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {


                try {
                    JSONObject responseJson = new JSONObject(responseObject.toString());
                    int resultCode = responseJson.getInt("ResultCode");

                    if (SatispayFragment.checkSatispayResponse(PaymentActivity.this, resultCode)) {
                        removePayment(position);
                    }
                } catch (JSONException ignored) {
                }


            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Removal is refused when offline. With a dining table open, the table is synced before the
     * payment leaves the list.
     */
    private void removePayment(int position) {
        if (!State.isNetworkAvailable(getApplicationContext())) {
            // The alert goes through runOnUiThread because this method can also be reached from
            // the network callback in voidPayment.
            runOnUiThread(() -> Util.showSimpleAlert(PaymentActivity.this, "Error", "No internet connection"));
            return;
        }
        if (State.Instance.currentDiningTable != null) {
            updateDiningTable();
        }
        adapter.removePayment(position);
        adapter.notifyDataSetChanged();
        // Recomputing the totals after a removal can enable the add button again and disable
        // printing.
        refreshTotals();
    }

    /**
     * The request is sent and not waited on; both callbacks are empty, so a failed sync is not
     * reported.
     */
    private void updateDiningTable() {
        State.Instance.updateDiningTable(this, State.Instance.currentDiningTable, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object responseObject, State.RequestType requestType) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @Override
    public void onPause() {
        // Syncs the open dining table each time the screen leaves the foreground.
        if (State.Instance.currentDiningTable != null) {
            updateDiningTable();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Going back finishes without calling setResult, so the caller receives RESULT_CANCELED and
     * none of the payments collected here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
