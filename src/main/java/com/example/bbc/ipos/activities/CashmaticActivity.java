/*
 * Runs a cash payment on a Cashmatic terminal and reports the outcome to the calling activity.
 * onCreate converts the requested amount to cents and builds the terminal URL. A background task
 * then either cancels and re-requests a transaction begun in the last five minutes, or calls
 * LoginAndExchangeAmount, and afterwards polls the active transaction every 200 ms. Each poll and
 * each last-transaction lookup feeds updateValues, which reads the terminal's stored transaction
 * info, refreshes the screen and decides when to finish with RESULT_OK or RESULT_CANCELED. The
 * shared isFinished flag stops polling, and Back and Cancel also shut down the executor.
 */
package com.example.bbc.ipos.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.bbc.dataModels.CashmaticLastTransactionResponse;
import com.example.bbc.dataModels.CashmaticResponse;
import com.example.bbc.dataModels.CashmaticTransactionResponse;
import com.example.bbc.interfaces.CashmaticCancelTransactionCallback;
import com.example.bbc.interfaces.CashmaticLastTransactionCallback;
import com.example.bbc.interfaces.CashmaticTransactionCallback;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.Settings;
import com.example.bbc.utility.CashmaticTerminal;
import com.example.bbc.utility.Stopwatch;
import com.example.bbc.utility.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CashmaticActivity extends AppCompatActivity {
    /**
     * Measures how long the current login token has been in use; the poll loop renews the token
     * once this passes 14 minutes and then restarts the stopwatch.
     */
    private final Stopwatch loginTime = new Stopwatch();
    public boolean isFinished = false;
    CashmaticTerminal terminal;
    SharedPreferences sharedPref;
    private TextView notDispensedWarning, requestedView, insertedView, restToInsertView, notDispensedView, notDispensedLabel, restToInsertLabel;
    private ImageView restToInsertImage, restNotDispensedImage, warningImage;
    private Button cancelButton, okButton;
    private ConstraintLayout resttoInsertLayout;
    private ConstraintLayout notDispensedLayout;
    /**
     * Cleared when login or transaction start fails, so the poll loop never runs while the error
     * dialog is shown.
     */
    private boolean canStartPolling = true;
    /**
     * Requested amount in whole cents, the unit the terminal calls receive.
     */
    private double totalValue;
    private static final String CURRENCY_SYMBOL = "€";
    private String url = "";
    private static final String defaultPort = "50301";
    /**
     * Amounts in euros, derived from the terminal's cents divided by 100. They are kept between
     * updateValues calls, so later checks such as getCurrentTransaction's inserted != 0 and
     * ReturnToPaymentMenu see the last values read.
     */
    private double inserted = 0;
    private double requested = 0;
    private double restToInsert = 0;
    private double restToDispense = 0;
    private double notDispensed = 0;
    private boolean IsPriorTransactionCancelled = false;
    ExecutorService executorService;

    {
        // Background work runs here so that onBackPressed and the cancel flow can stop polling
        // with shutdownNow, which interrupts the running poll loop.
        executorService = Executors.newFixedThreadPool(4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashmatic);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        bindControls();
        SharedPreferences.Editor editor;
        // getPreferences is private to this activity, so the stored transaction start time is
        // shared only between launches of this screen.
        sharedPref = getPreferences(MODE_PRIVATE);
        editor = sharedPref.edit();
        // The extra is in euros. Multiplying by 100 and rounding gives whole cents, so 3.99
        // becomes 399 and any floating-point error in the product is absorbed.
        totalValue = Math.round(getIntent().getDoubleExtra("totalValue", 0) * 100);
        // The URL must be built before the terminal is constructed with it.
        CreateUrl();
        terminal = new CashmaticTerminal(Settings.cashmaticUsername, Settings.cashmaticPassword, url);
        Thread thread = new Thread(() -> {
            try {
                boolean priorTransactionHandled = false;

                // Zero means no earlier transaction start has been stored.
                var lastTransaction= sharedPref.getLong("CASHMATIC_LAST_TRANSACTION_START", 0);
                if (lastTransaction!= 0) {
                    long diff = System.currentTimeMillis() - lastTransaction;
                    double secondsWithDecimal = (double) diff / 1000;
                    double minutes = secondsWithDecimal / 60;
                    // A start less than five minutes ago is treated as possibly still open, so it
                    // is cancelled and the amount requested again instead of starting a second
                    // transaction. For example, 180000 ms ago gives 180 s, which is 3.0 minutes.
                    if(minutes<5){
                        terminal.Login(this);

                        try {
                            // On a successful cancel, the callback itself requests the new amount.
                            CancelOldTransaction((int) totalValue);
                            IsPriorTransactionCancelled = true;
                        } catch (Exception ex) {
                            // no active operation on the terminal means there is nothing to cancel
                            if (ex.getMessage().contains("No operation active")) {
                            } else throw new Exception(ex);
                        }
                        // Reached both after a cancel and when the terminal reports no active
                        // operation; in either case the login-and-start call below is skipped.
                        priorTransactionHandled = true;
                    }
                }

                if (!priorTransactionHandled)
                    terminal.LoginAndExchangeAmount(this, (int) totalValue);
            } catch (Exception e) {
                Log.e("Cashmatic", "Error while logging in and starting transaction");
                canStartPolling = false;

                // Dialogs must be shown on the UI thread; dismissing this one returns
                // RESULT_CANCELED to the caller.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.showSimpleAlert(CashmaticActivity.this, CashmaticActivity.this.getString(R.string.GeneralError), "Error while logging in and starting transaction:" + e.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = getIntent();
                                setResult(RESULT_CANCELED, intent);
                                finish();
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
            // Runs in the same task right after the login step, so polling starts only after the
            // transaction request has been made.
            if (canStartPolling) {

                try {
                    // Recorded before polling, so a relaunch within five minutes takes the
                    // cancel-and-restart path above.
                    editor.putLong("CASHMATIC_LAST_TRANSACTION_START", System.currentTimeMillis());
                    editor.apply();
                    loginTime.start();
                    while (!isFinished) {
                        // After more than 14 minutes since login or the last renewal, the token is
                        // renewed and the stopwatch restarts from zero.
                        if (loginTime.getElapsedMinutes() > 14) {
                            loginTime.stop();
                            terminal.RenewToken(CashmaticActivity.this);
                            loginTime.reset();
                            loginTime.start();
                        }
                        // Polls about five times a second until isFinished is set by a completed,
                        // cancelled or partly dispensed transaction, or by Back.
                        TimeUnit.MILLISECONDS.sleep(200);
                        getCurrentTransaction();
                    }
                    loginTime.stop();
                } catch (Exception e) {
                }
            }
        });
        executorService.submit(thread);
    }


    private void CreateUrl() {
        url = (Settings.isCashmaticHTTPSEnabled ? "https://" : "http://") + Settings.cashmaticIpAddress;
        if (!Settings.cashmaticIpAddress.contains(":"))
            url += ":" + defaultPort;
    }


    private void bindControls() {
        restToInsertImage = findViewById(R.id.ivCashmaticRestToInsert);
        restNotDispensedImage = findViewById(R.id.ivCashmaticRestNotDispensed);
        warningImage = findViewById(R.id.ivCashmaticWarningSign);
        requestedView = findViewById(R.id.tvRequested);
        insertedView = findViewById(R.id.tvInserted);
        restToInsertView = findViewById(R.id.tvRestToInsert);
        notDispensedView = findViewById(R.id.tvNotDispensed);
        notDispensedWarning = findViewById(R.id.tvCashmaticWarning);
        notDispensedLabel = findViewById(R.id.tvNotDispensedHeader);
        restToInsertLabel = findViewById(R.id.tvRestToInsertText);
        cancelButton = findViewById(R.id.btCashmaticCancel);
        okButton = findViewById(R.id.btOk);
        notDispensedLayout = findViewById(R.id.clCashmaticNotDispensed);
        resttoInsertLayout = findViewById(R.id.clLeftToInsert);
    }

    /**
     * Asks the terminal for the active transaction; the callback first lets updateValues refresh
     * from the terminal's stored info. An id of 0 once money has been counted means the
     * transaction has ended, so polling stops and the last transaction is fetched for the final
     * figures. An id of 0 before any money is seen is ignored, because inserted is still 0.
     */
    public void getCurrentTransaction() {
        terminal.GetActiveTransaction(this, new CashmaticTransactionCallback() {
            @Override
            public void onSuccessResponse(CashmaticTransactionResponse result) {
                updateValues(false);
                if (result.data != null) {
                    if (result.data.id == 0) {
                        if (inserted != 0) {
                            isFinished = true;
                            GetLastTransaction();
                        }

                    }

                }
            }
        });
    }

    /**
     * Uses terminal.activeTransactionInfo when it is present with a nonzero id. Otherwise it falls
     * back to lastTransactionInfo with code 0. With isCancelled true, the last-transaction branch
     * always exits as cancelled unless some change was left undispensed.
     */
    public void updateValues(boolean isCancelled) {

        if (terminal.activeTransactionInfo == null && terminal.lastTransactionInfo == null) {
            return;
        } else if (terminal.activeTransactionInfo != null && terminal.activeTransactionInfo.data.id != 0) {
            requested = Double.valueOf(terminal.activeTransactionInfo.data.requested) / 100;
            inserted = Double.valueOf(terminal.activeTransactionInfo.data.inserted) / 100;
            // Terminal values are cents. For example, requested 1000 and inserted 1500 give
            // restToInsert -5.00, which triggers the switch below to showing change to dispense.
            restToInsert = Double.valueOf(terminal.activeTransactionInfo.data.requested - terminal.activeTransactionInfo.data.inserted) / 100;
            restToDispense = Double.valueOf(terminal.activeTransactionInfo.data.dispensed) / 100;
            notDispensed = Double.valueOf(terminal.activeTransactionInfo.data.notDispensed) / 100;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestedView.setText(String.format("%s %s", Util.doubleToStringWithTwoDecimalPlaces(requested), CURRENCY_SYMBOL));
                    insertedView.setText(String.format("%s %s", Util.doubleToStringWithTwoDecimalPlaces(inserted), CURRENCY_SYMBOL));
                    restToInsertView.setText(String.format("%s %s", Util.doubleToStringWithTwoDecimalPlaces(restToInsert), CURRENCY_SYMBOL));
                    notDispensedView.setText(String.format("%s %s", Util.doubleToStringWithTwoDecimalPlaces(notDispensed), CURRENCY_SYMBOL));
                }
            });

            // Zero or negative means the requested amount is covered, so Cancel is hidden and the
            // row shows the dispensed amount instead.
            if (restToInsert <= 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelButton.setVisibility(View.INVISIBLE);
                        restToInsertLabel.setText(R.string.CashmaticRestToDispense);
                        restToInsertView.setText(String.format("%s %s", Util.doubleToStringWithTwoDecimalPlaces(restToDispense), CURRENCY_SYMBOL));
                        restToInsertImage.setImageResource(R.drawable.restodaerogare);
                    }
                });
            }

        } else if (terminal.lastTransactionInfo != null && terminal.lastTransactionInfo.code == 0) {
            restToDispense = Double.valueOf(terminal.lastTransactionInfo.data.dispensed) / 100;
            notDispensed = Double.valueOf(terminal.lastTransactionInfo.data.notDispensed) / 100;
            // Built here so the UI runnables capture fixed strings rather than fields a later call
            // reassigns.
            String dispensedString = Util.doubleToStringWithTwoDecimalPlaces(restToDispense);
            String notDispensedString = Util.doubleToStringWithTwoDecimalPlaces(notDispensed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelButton.setVisibility(View.INVISIBLE);
                    cancelButton.postInvalidate();
                    restToInsertLabel.setText(R.string.CashmaticRestToDispense);
                    restToInsertImage.setImageResource(R.drawable.restodaerogare);
                    restToInsertView.setText(String.format("%s %s", dispensedString, CURRENCY_SYMBOL));
                }
            });
            // When the terminal could not pay out all the change, polling stops and the screen
            // does not exit. It shows the warning and the OK button instead.
            if (notDispensed > 0) {
                isFinished = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restToInsertLabel.setText(R.string.CashmaticRestDispensed);
                        notDispensedView.setText(String.format("%s %s", notDispensedString, CURRENCY_SYMBOL));
                        notDispensedView.setVisibility(View.VISIBLE);
                        notDispensedLayout.setVisibility(View.VISIBLE);
                        warningImage.setVisibility(View.VISIBLE);
                        restNotDispensedImage.setVisibility(View.VISIBLE);
                        notDispensedLabel.setVisibility(View.VISIBLE);
                        notDispensedWarning.setVisibility(View.VISIBLE);
                        okButton.setVisibility(View.VISIBLE);
                    }
                });
            } else if (!isCancelled) {
                // inserted and requested are the last values read from the active transaction,
                // since this branch does not update them. A full payment returns RESULT_OK; a
                // shortfall, for example 5.00 inserted of 10.00, exits as cancelled.
                if (inserted >= requested) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            restToInsertLabel.setText(R.string.CashmaticRestDispensed);
                            resttoInsertLayout.setBackgroundResource(R.drawable.cashmatic_resttodispense_background);
                        }
                    });

                    ExitOKTransaction(inserted);
                } else {
                    ExitCancelledTransaction();
                }
            } else { // isCancelled
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restToInsertLabel.setText(R.string.CashmaticRestDispensed);
                        cancelButton.invalidate();
                        restToInsertLabel.invalidate();
                        restToInsertImage.invalidate();
                        restToInsertView.invalidate();
                    }
                });
                ExitCancelledTransaction();

            }
        }
    }


    /**
     * Pauses two seconds so the final figures stay visible, blocking the calling thread. It then
     * returns the inserted amount in euros as the totalValue extra.
     */
    private void ExitOKTransaction(Double totalValue) {
        try {
            TimeUnit.SECONDS.sleep(2);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        Intent intent = getIntent();
        intent.putExtra("totalValue", totalValue);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Shows a toast at once, then finishes five seconds later on the main thread with
     * cashmaticPayment 0 in the result.
     */
    private void ExitCancelledTransaction() {
        runOnUiThread(() -> {
            Toast.makeText(CashmaticActivity.this, CashmaticActivity.this.getString(R.string.GeneralTransactionCancelled), Toast.LENGTH_LONG).show();
        });
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = getIntent();
            intent.putExtra("cashmaticPayment", 0);
            setResult(RESULT_CANCELED, intent);
            finish();
        }, 5000);

    }


    /**
     * Used when polling sees the transaction end; it passes false so a full payment can still exit
     * with RESULT_OK.
     */
    public void GetLastTransaction() {
        terminal.GetLastTransaction(this, new CashmaticLastTransactionCallback() {
            @Override
            public void onSuccessResponse(CashmaticLastTransactionResponse result) {
                updateValues(false);
            }
        });
    }


    /**
     * Used only by the cancel flow. It passes true so the outcome is reported as cancelled, and
     * runs updateValues on a fresh thread.
     */
    public void GetLastTransactionAfterCancel() {
        terminal.GetLastTransaction(this, new CashmaticLastTransactionCallback() {
            @Override
            public void onSuccessResponse(CashmaticLastTransactionResponse result) {
                Thread thread = new Thread(() -> {
                    updateValues(true);
                });
                thread.start();
            }
        });
    }

    /**
     * Cancels whatever the terminal has open. On success it requests totalValue again, then the
     * callback waits two seconds.
     */
    public void CancelOldTransaction(int amount) throws Exception {
        terminal.CancelTransactionAsync(this, new CashmaticCancelTransactionCallback() {
            @Override
            public void onSuccessResponse(CashmaticResponse result) {
                terminal.ExchangeAmountAsync(CashmaticActivity.this, (int) totalValue);
                try {
                    TimeUnit.SECONDS.sleep(2);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Cancel flow. shutdownNow first interrupts the poll loop, which ends at its next sleep, and
     * the cancel is then sent on its own thread. After a successful cancel it waits one second,
     * then fetches the last transaction for the final figures.
     */
    public void CancelTransactionAndGetLastTransaction(View view) {
        executorService.shutdownNow();

        Thread thread = new Thread(() -> {
            try {
                terminal.CancelTransactionAsync(this, new CashmaticCancelTransactionCallback() {
                    @Override
                    public void onSuccessResponse(CashmaticResponse result) {
                        // Also stops the poll loop in case the interrupt did not end it.
                        isFinished = true;
                        try {
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        GetLastTransactionAfterCancel();
                    }
                });
            } catch (Exception e) {
                Log.e("Cashmatic", "Error while logging in and starting transaction" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.showSimpleAlert(CashmaticActivity.this, CashmaticActivity.this.getString(R.string.GeneralError), "Error while cancelling transaction:" + e.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = getIntent();
                                setResult(RESULT_CANCELED, intent);
                                finish();
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

        });
        thread.start();

    }

    /**
     * Compares the last known euro amounts: requested 10.00 with inserted 10.00 exits OK, while
     * 9.50 inserted exits cancelled.
     */
    public void ReturnToPaymentMenu(View view) {
        if (requested <= inserted) {
            ExitOKTransaction(inserted);
        } else
            ExitCancelledTransaction();
    }

    @Override
    public void onBackPressed() {
        // Stops polling before leaving. No result is set here, so unless one was set earlier the
        // caller receives Android's default RESULT_CANCELED.
        isFinished = true;
        executorService.shutdownNow();
        super.onBackPressed();
    }
}
