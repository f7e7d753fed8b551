/*
 * Lets the cashier enter a voucher code, check it with the server, show its details and hand it
 * back to the calling activity as a payment. onCreate reads the payment context from the launching
 * intent, binds the views and disables the use button. A code typed with Enter, submitted with the
 * check button or returned by the barcode scanner goes to checkVoucherCode. An Active result is
 * stored in voucherInfo, printed by createVoucherReceipt and enables the use button. useVoucher
 * then applies the rules in canUseVoucher, may ask to clear the lottery code, and
 * processPaymentType returns the voucher's payment type and info with RESULT_OK.
 */
package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.bbc.dataModels.Payment;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.ValidateVoucherRequest;
import com.example.bbc.dataModels.ValidateVoucherResponse;
import com.example.bbc.dataModels.VoucherGenerator;
import com.example.bbc.dataModels.VoucherInfo;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;

public class VoucherActivity extends BaseAppCompatActivity
{
    /**
     * Starts as the type chosen by the caller and only sets the title; processPaymentType replaces
     * it with the type named by the voucher's generator before returning it.
     */
    PaymentType paymentType;
    /**
     * Payments already on the sale, scanned in canUseVoucher so the same voucher code cannot be
     * added twice.
     */
    ArrayList<Payment> currentPayments;
    /**
     * Set only when the last server response had status Active. A later failed check does not
     * clear it, but checkVoucherCode disables the use button first, so a stale voucher cannot be
     * used.
     */
    VoucherInfo voucherInfo;
    /**
     * Amount still to pay, compared in canUseVoucher with the voucher amount for non-scalable
     * vouchers.
     */
    double remainingValue = 0;
    /**
     * Compared with "Receipt" in useVoucher to decide whether the lottery-code prompt applies.
     */
    String ticketType;

    TextView tvVoucherCode;
    Button btCheckBarcode;
    Button btBarcodeScanner, btUseVoucher;
    TextView tmlVoucher;

    /**
     * Request code passed to the scanner and matched again in onActivityResult.
     */
    int SCAN_VOUCHER_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        InitializeVariables();

        bindControls();
        setListeners();

        // The use button stays off until a code validates as Active.
        setButtonStatus(false);
    }

    private void InitializeVariables()
    {
        Intent myIntent = getIntent();
        if (myIntent != null)
        {
            // The extra keys must match what the caller puts in; the title below reads
            // paymentType.Name, so the PaymentType extra must be present.
            paymentType = (PaymentType)myIntent.getSerializableExtra("PaymentType");
            currentPayments = (ArrayList<Payment>)myIntent.getSerializableExtra("CurrentPayments");
            // The cast unboxes a Double, so the caller must supply RemainingValue as a Double.
            remainingValue = (double)myIntent.getSerializableExtra("RemainingValue");
            ticketType = myIntent.getStringExtra("TicketType");

            setTitle(paymentType.Name);
        }
    }

    private void setButtonStatus(boolean active)
    {
        btUseVoucher.setEnabled(active);
    }

    private void bindControls()
    {
        tvVoucherCode = findViewById(R.id.tvVoucherCode);
        btCheckBarcode = findViewById(R.id.btCheckBarcode);
        btBarcodeScanner = findViewById(R.id.btBarcodeScanner);
        tmlVoucher = findViewById(R.id.tmlVoucher);
        btUseVoucher = findViewById(R.id.btUseVoucher);
    }

    private void setListeners()
    {
        btBarcodeScanner.setOnClickListener(v ->
        {
            Intent intent = new Intent(VoucherActivity.this, BarcodeScannerActivity.class);
            intent.putExtra("ParentActivity", VoucherActivity.class.getSimpleName());
            // The scanned code comes back through onActivityResult under the key "VoucherCode".
            startActivityForResult(intent, SCAN_VOUCHER_CODE);
        });

        btCheckBarcode.setOnClickListener(v -> checkVoucherCode());

        btUseVoucher.setOnClickListener(v -> useVoucher());

        tvVoucherCode.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Acting only on ACTION_DOWN makes one Enter press run a single check rather than
                // one on key down and another on key up; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    checkVoucherCode();
                    return true;
                }
                return false;
            }
        });
    }

    private void useVoucher()
    {
        if(canUseVoucher())
        {
            // The prompt applies only when all of these hold: a lottery code is set, the voucher's
            // sale payment category is not EFT, BANK or VOUCHER, and the ticket type is "Receipt".
            // Yes clears the shared lottery code and continues; No leaves the screen open with
            // nothing changed.
            if(State.Instance.lotteryCode != null && !State.Instance.lotteryCode.isEmpty() &&
                    (!voucherInfo.SalePaymentCategory.equals(PaymentType.PaymentCategory.EFT) &&
                            !voucherInfo.SalePaymentCategory.equals(PaymentType.PaymentCategory.BANK) &&
                            !voucherInfo.SalePaymentCategory.equals(PaymentType.PaymentCategory.VOUCHER)) &&
                            ticketType.equals("Receipt"))
            {
                Util.showYesNoAlert(this, getString(R.string.GeneralNotAllowed), getString(R.string.ConfirmDeleteLotteryCodePaymentCategoryCode),
                    (dialog, which) -> {
                        State.Instance.lotteryCode = null;

                        processPaymentType();
                    },
                    (dialog, which) -> {});
            }
            else
            {
                processPaymentType();
            }
        }
    }

    private void processPaymentType()
    {
        // todo: case when doesn't come Generator object
        String voucherPaymentTypeCode = PaymentType.PaymentTypeString.GIFT;
        // GIFT is the fallback when the generator carries no POS payment type code.
        if(voucherInfo.Generator.PosPaymentTypeCode != null)
        {
            voucherPaymentTypeCode = voucherInfo.Generator.PosPaymentTypeCode;
        }

        PaymentType paymentTypeSelected = PaymentType.getPaymentType(voucherPaymentTypeCode);
        // If the code maps to no known payment type, nothing happens: no message, no result and
        // the screen stays open.
        if(paymentTypeSelected != null)
        {
            paymentType = paymentTypeSelected;

            // The caller receives the resolved PaymentType and the full VoucherInfo; finish closes
            // this screen after the result is set.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("PaymentType", paymentType);
            returnIntent.putExtra("VoucherInfo", voucherInfo);
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    /**
     * Runs the checks in order and stops at the first one that fails, showing its alert. For
     * example, with a voucher amount of 50 and remainingValue 30, a non-scalable voucher is
     * rejected and a scalable one passes that check.
     */
    private boolean canUseVoucher()
    {
        if(voucherInfo == null || voucherInfo.VoucherCode == null)
        {
            String message = getString(R.string.VoucherInvalidForPayment);
            Util.showSimpleAlert(this, getString(R.string.InvalidVoucher), message);
            return false;
        }

        if(currentPayments != null)
        {
            for (Payment payment : currentPayments)
            {
                if (payment.VoucherCode != null &&
                        payment.VoucherCode.equals(voucherInfo.VoucherCode))
                {
                    String message = getString(R.string.VoucherAlreadyAdded);
                    Util.showSimpleAlert(this, getString(R.string.GeneralNotAllowed), message);
                    return false;
                }
            }
        }

        // A non-cumulative voucher is always refused here, whatever the other payments are.
        if (!voucherInfo.Generator.Cumulative)
        {
            String message = getString(R.string.VoucherNonCumulative);
            Util.showSimpleAlert(this, getString(R.string.GeneralNotAllowed), message);
            return false;
        }

        if (!voucherInfo.Generator.IsScalable && voucherInfo.Amount > remainingValue)
        {
            String message = getString(R.string.VoucherValueGreaterThanValueToPay);
            Util.showSimpleAlert(this, getString(R.string.GeneralNotAllowed), message);
            return false;
        }

        // Only generators of type FIN are accepted as payment.
        if(voucherInfo.Generator.getVoucherType() != VoucherGenerator.VoucherTypeEnum.FIN)
        {
            String message = getString(R.string.VoucherInvalidForPayment);
            Util.showSimpleAlert(this, getString(R.string.GeneralNotAllowed), message);
            return false;
        }

        return true;
    }

    private void checkVoucherCode()
    {
        String voucherCode = tvVoucherCode.getText().toString().trim();
        // An empty or blank field is ignored, and the button state stays as it was.
        if(voucherCode.isEmpty())
        {
            return;
        }

        // Disabled before the request, so a voucher accepted earlier cannot be used while this
        // code is checked or after it fails.
        setButtonStatus(false);

        ValidateVoucherRequest request = new ValidateVoucherRequest();
        request.VoucherCode = tvVoucherCode.getText().toString();

        State.Instance.validateVoucher(this, request, new OnRequestListener()
        {
            @Override
            public void onSuccessfulResponse(Object messageContent, State.RequestType requestType)
            {
                ValidateVoucherResponse response = (ValidateVoucherResponse)messageContent;

                // Any result code other than "OK" shows the code and message, and the use button
                // stays disabled.
                if(!response.ResultCode.equals("OK"))
                {
                    Util.showSimpleAlert(VoucherActivity.this, getString(R.string.GeneralError), response.ResultCode + "-" + response.ResultMessage);
                    return;
                }

                VoucherInfo.VoucherStatus voucherStatus = response.VoucherInfo.getStatus();
                if(voucherStatus == VoucherInfo.VoucherStatus.Active)
                {
                    voucherInfo = response.VoucherInfo;
                    createVoucherReceipt(voucherInfo);
                    setButtonStatus(true);
                    return;
                }

                // Every status other than Active maps to a warning that includes the typed code;
                // unknown statuses fall back to the server's code and message.
                switch (voucherStatus)
                {
                    // todo: de tratat cazuri cand voucherul deja a fost pus in lista si se poate de n ori
                    case Inactive:
                        Util.showSimpleAlert(VoucherActivity.this, getString(R.string.GeneralWarning), getString(R.string.VoucherInactive, voucherCode));
                        break;

                    case Used:
                        Util.showSimpleAlert(VoucherActivity.this, getString(R.string.GeneralWarning), getString(R.string.GeneralVoucherUsed, voucherCode));
                        break;

                    case ValidityNotStarted:
                        Util.showSimpleAlert(VoucherActivity.this, getString(R.string.GeneralWarning), getString(R.string.VoucherValidityNotStarted, voucherCode));
                        break;

                    case Expired:
                        Util.showSimpleAlert(VoucherActivity.this, getString(R.string.GeneralWarning), getString(R.string.VoucherExpired, voucherCode));
                        break;

                    case MaxUseCountExceeded:
                        Util.showSimpleAlert(VoucherActivity.this, getString(R.string.GeneralWarning), getString(R.string.VoucherMaxUsed, voucherCode));
                        break;

                    case Disabled:
                        Util.showSimpleAlert(VoucherActivity.this, getString(R.string.GeneralWarning), getString(R.string.VoucherDisabled, voucherCode));
                        break;

                    default:
                        Util.showSimpleAlert(VoucherActivity.this, getString(R.string.GeneralWarning), response.ResultCode + "-" + response.ResultMessage);
                }
            }

            @Override
            public void onError(String errorMessage)
            {
                // A null or empty error text is replaced by the default error message.
                Util.showSimpleAlert(VoucherActivity.this, getString(R.string.GeneralError), errorMessage == null || errorMessage.isEmpty() ? getString(R.string.ErrorDefaultMessage) : errorMessage);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // A scan counts only if it returns RESULT_OK with data; the code is then put in the field
        // and checked as if it had been typed.
        if (requestCode == SCAN_VOUCHER_CODE && resultCode == RESULT_OK && intent != null)
        {
            String voucherCode = (String)intent.getSerializableExtra("VoucherCode");
            tvVoucherCode.setText(voucherCode);
            checkVoucherCode();
        }
    }

    /**
     * Rebuilds the details text from scratch. Output order: the status line (code, status,
     * activation date) only when status is known, the validity range only when an end date exists,
     * then the amount line, then the generator's message. A missing start date prints as empty.
     */
    private void createVoucherReceipt(VoucherInfo voucherInfo)
    {
        tmlVoucher.setText("");

        String validityStartDate = voucherInfo.ValidityStartDate != null ? Util.dateToShortDateString(voucherInfo.ValidityStartDate) : "";
        String activationTime = voucherInfo.ActivationTime != null? Util.dateToShortDateString(voucherInfo.ActivationTime): "";

        if(voucherInfo.getStatus() != null)
        {
            String line1 = String.format(getString(R.string.VoucherSettingsLine1),
                    voucherInfo.VoucherCode, voucherInfo.getStatus().toString(), activationTime);
            tmlVoucher.append(line1);
        }

        // Built here but appended after the optional validity line, so it always comes after it.
        String line3 = String.format(getString(R.string.VoucherSettingsLine3), voucherInfo.VoucherCode, voucherInfo.CurrencyId,
                Util.doubleToStringWithTwoDecimalPlaces(voucherInfo.Amount));


        if(voucherInfo.ValidityEndDate != null)
        {
            String validityEndDate = Util.dateToShortDateString(voucherInfo.ValidityEndDate);
            String line2 = String.format(getString(R.string.VoucherSettingsLine2), validityStartDate, validityEndDate);
            tmlVoucher.append("\n");
            tmlVoucher.append(line2);
        }

        tmlVoucher.append("\n");
        tmlVoucher.append(line3);
        tmlVoucher.append("\n");

        tmlVoucher.append(voucherInfo.Generator.Message);
    }
}
