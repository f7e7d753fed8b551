/*
 * Shows a two-entry report menu that opens the receipts or the commissions screen, plus a
 * close-day button. Depending on whether a fiscal printer is set and a payment terminal is
 * enabled, that button asks for confirmation and then prints a Z report, settles the terminal, or
 * both. The report names are added in onCreate and the list adapter is built over that same list
 * in onCreateView, so the list is filled before the view exists. Settlement goes through closePos,
 * which either launches another app by intent or sends an asynchronous closeSession request whose
 * result comes back as an alert on the UI thread.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.CommissionsActivity;
import com.example.bbc.ipos.activities.ReceiptsActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.modules.TransactionHandler;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ReportsFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView lvReports;
    Button btCloseFiscalDay;

    /**
     * Row labels in the order onItemClick relies on: index 0 opens receipts and index 1 opens
     * commissions.
     */
    List<String> reportTypes = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    Activity activity;
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cached once and then used as the context for the adapter, every
        // dialog and the settlement callbacks.
        activity = getActivity();
        activity.setTitle(R.string.GeneralReports);
        fillReportTypesList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reports, container, false);
        bindControls();
        setAdapters();
        setListeners();

        // The button is shown whatever the configuration; the click handler decides which action,
        // if any, is offered.
        btCloseFiscalDay.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * getString needs the fragment attached, which holds in onCreate. Swapping these two lines
     * would swap which screen each row opens.
     */
    private void fillReportTypesList() {
        reportTypes.add(getString(R.string.GeneralReceipts));
        reportTypes.add(getString(R.string.GeneralCommissions));
    }

    /*
     *  View - Binding, Adpaters and Listeners.
     *
     */

    private void bindControls() {
        lvReports = view.findViewById(R.id.lvReports);
        btCloseFiscalDay = view.findViewById(R.id.btFiscalPrinterZReport);
    }

    private void setAdapters() {
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, reportTypes);
        lvReports.setAdapter(adapter);
    }

    private void setListeners() {
        lvReports.setOnItemClickListener(this);
        btCloseFiscalDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two flags pick one of four dialogs: both set offers print-and-settle,
                // printer only offers the Z report, terminal only offers settlement, and neither
                // shows an error.
                boolean printerConnected = Settings.Instance.printer != null;
                boolean isPaxEnabled = Settings.Instance.isPaymentTerminalEnabled;
                if (printerConnected && isPaxEnabled) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.CloseDay)
                            .setMessage(R.string.CloseBoth)
                            .setPositiveButton(R.string.CloseBothConfirmation, (dialog, which) -> {
                                // The Z report is requested before settlement; if closePos throws,
                                // the report has already been sent and the failure is shown.
                                Settings.Instance.printer.printZReport(activity);
                                try {
                                    closePos();
                                } catch (Exception e) {
                                    // A failure from closePos is shown in an alert.
                                    Util.showSimpleAlert(activity, getString(R.string.GeneralError), e.getMessage());
                                }
                                // On the closeSession route the request is still pending when this
                                // dialog closes; its outcome arrives later as a separate alert.
                                dialog.dismiss();
                            })
                            .setNegativeButton(R.string.GeneralCancel, (dialog, which) -> dialog.dismiss())
                            .setCancelable(true)
                            .setOnCancelListener(dialog -> {
                                dialog.dismiss();
                            }).show();
                } else if (printerConnected) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.FiscalPrinterZReport)
                            .setMessage(R.string.FiscalPrinterZReportConfirmation)
                            .setPositiveButton(R.string.GeneralYes, (dialog, which) -> {
                                Settings.Instance.printer.printZReport(activity);
                                dialog.dismiss();
                            })
                            .setNegativeButton(R.string.GeneralNo, (dialog, which) -> dialog.dismiss())
                            .show();
                } else if (isPaxEnabled) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.ExecutePaxTerminalSettlement)
                            .setMessage(R.string.ExecutePaxTerminalSettlementConfirmation)
                            .setPositiveButton(R.string.GeneralYes, (dialog, which) -> {
                                try {
                                    closePos();
                                } catch (Exception e) {
                                    Util.showSimpleAlert(activity, getString(R.string.GeneralError), e.getMessage());
                                }
                                dialog.dismiss();
                            })
                            .setNegativeButton(R.string.GeneralNo, (dialog, which) -> dialog.dismiss())
                            .show();
                } else {
                    // This dialog has no buttons and closes only when it is cancelled.
                    new AlertDialog.Builder(activity)
                            .setTitle("Error")
                            .setMessage(R.string.NotConnectedPOSorPrinter)
                            .setCancelable(true)
                            .setOnCancelListener(dialog -> {
                                dialog.dismiss();
                            }).show();
                }
            }
        });
    }

    /**
     * isPAXDevice picks the route: a device flagged this way hands settlement to another app
     * through an intent, and any other device sends closeSession through TransactionHandler. An
     * exception from either route, such as ActivityNotFoundException when no app handles the
     * intent, reaches the caller's catch block.
     */
    private void closePos() throws Exception {
        if (State.Instance.isPAXDevice) executePaxTerminalSettlement();
        else executeTerminalSettlement();
    }

    private void executePaxTerminalSettlement() {
        String appResultUri =
                new Uri.Builder()
                        .scheme("demopax")
                        .authority("service")
                        .build()
                        .toString();
        Uri.Builder uriBuilder =
                new Uri.Builder()
                        .scheme("pax")
                        .authority("service")
                        .appendQueryParameter(
                                "callerPackage", "com.example.bbc.iposrestaurant")
                        .appendQueryParameter(
                                "serviceOperation", "CLOSE_SESSION")
                        .appendQueryParameter(
                                "terminalId", Settings.Instance.terminalId)
                        .appendQueryParameter(
                                "uri", appResultUri);

        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        // NEW_TASK together with CLEAR_TASK starts the target in a fresh task and clears any
        // existing task it would join.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void executeTerminalSettlement() throws Exception {
        TransactionHandler.Instance.closeSession(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType id) {
                // The response is only turned into text for the success alert; its contents are
                // not checked here.
                String status = response.toString();
                // Both alerts are built on the UI thread through runOnUiThread, whichever thread
                // delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.showSimpleAlert(activity,
                                getString(R.string.GeneralSucceed),
                                status);
                    }
                });
            }

            @Override
            public void onError(String errMsg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.showSimpleAlert(activity,
                                getString(R.string.GeneralError),
                                errMsg);
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of reportTypes; any other position does nothing.
        if (position == 0)
            startActivity(new Intent(activity, ReceiptsActivity.class));
        else if (position == 1)
            startActivity(new Intent(activity, CommissionsActivity.class));
    }


}
