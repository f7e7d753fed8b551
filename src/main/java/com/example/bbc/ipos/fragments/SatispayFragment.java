/*
 * Polls the server every three seconds for pending payments and shows them in a list whose rows
 * can accept or cancel a payment; the receipt total is handed to the adapter. pendingPayments is
 * the list the adapter and the callbacks share: polls clear and refill it, a successful cancel
 * removes one entry, and each change is followed by notifyDataSetChanged. Flags keep polls from
 * overlapping, stop repeated cancels, and limit each run of failing polls to one error alert. A
 * successful accept returns the payment as the activity result and finishes the host activity,
 * while checkSatispayResponse turns every non-zero result code into an alert.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.adapters.SatispayPaymentAdapter;
import com.example.bbc.dataModels.SatispayPayment;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.GetPendingPaymentsResponse;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SatispayFragment extends Fragment {
    private RecyclerView rvPendingPayments;
    private SatispayPaymentAdapter paymentAdapter;
    /**
     * This same instance is given to the adapter and is only changed in place, never reassigned.
     */
    private List<SatispayPayment> pendingPayments = new ArrayList<>();
    /**
     * Set when a poll request starts and cleared in both of its callbacks, so a tick that finds a
     * request still outstanding is skipped.
     */
    private boolean isLoading = false;
    private ScheduledExecutorService scheduler;
    private boolean cancelPaymentLoading = false;
    /**
     * True after a poll whose result code was non-zero, so only the first failure in a row shows
     * an alert.
     */
    private boolean isErrorShown = false;

    /**
     * Passed to the adapter; the no-argument constructor leaves it at 0.0.
     */
    private double totalReceiptValue;

    public SatispayFragment() {
    }

    public SatispayFragment(double totalReceiptValue) {
        this.totalReceiptValue = totalReceiptValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_satispay, container, false);

        rvPendingPayments = view.findViewById(R.id.rvPendingPayments);
        paymentAdapter = new SatispayPaymentAdapter(pendingPayments, totalReceiptValue, new SatispayPaymentAdapter.PaymentActionListener() {
            @Override
            public void onAcceptPayment(SatispayPayment payment) {
                acceptPayment(payment);
            }

            @Override
            public void onCancelPayment(SatispayPayment payment) {
                cancelPayment(payment);
            }
        });
        rvPendingPayments.setLayoutManager(new LinearLayoutManager(getContext()));
        rvPendingPayments.setAdapter(paymentAdapter);

        // Polling starts with each view creation, on a new scheduler that onDestroyView shuts
        // down.
        startPeriodicTask();

        return view;
    }

    private void startPeriodicTask() {
        // One thread runs the task at once and then every three seconds. scheduleAtFixedRate never
        // overlaps runs of the same task, and an exception thrown out of run would stop all later
        // runs.
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                loadPendingPayments(new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object response, State.RequestType id) {
                        // This is the list loadPendingPayments has already copied into
                        // pendingPayments, so this second clear and refill gives the same contents
                        // before the redraw.
                        List<SatispayPayment> payments = (List<SatispayPayment>) response;
                        pendingPayments.clear();
                        pendingPayments.addAll(payments);
                        paymentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String errMsg) {
                        Log.e("Satispay", "Error: " + errMsg);
                    }
                });
            }
        }, 0, 3, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdown cancels the future runs of the periodic task; a run already in progress is
        // allowed to finish.
        scheduler.shutdown();
    }

    private void loadPendingPayments(final OnRequestListener listener) {
        if (isLoading) return;
        isLoading = true;

        // When the fragment is detached, no request is sent and the listener is not called.
        if (!isAdded()) {
            return;
        }

        State.Instance.getSatispayPendingPayments(getActivity(), new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType id) {
                GetPendingPaymentsResponse pendingPaymentsResponse = (GetPendingPaymentsResponse) response;
                // A failing code shows its alert once; the polls after it that fail show none
                // until one succeeds.
                if (pendingPaymentsResponse.ResultCode != 0 && isErrorShown) {
                    listener.onError("No pending payments found.");
                } else if (SatispayFragment.checkSatispayResponse(getActivity(), pendingPaymentsResponse.ResultCode)) {
                    List<SatispayPayment> payments = pendingPaymentsResponse.satispayPayments;
                    pendingPayments.clear();
                    pendingPayments.addAll(payments);
                    listener.onSuccessfulResponse(payments, State.RequestType.ADD_CONTACT);
                } else {
                    listener.onError("No pending payments found.");
                }
                // Example: result codes 9, 9, 0, 9 on successive polls give an alert, then no
                // alert, then a list refresh, then an alert again, because this flag is true after
                // each 9 and false after the 0.
                isErrorShown = pendingPaymentsResponse.ResultCode != 0;
                isLoading = false;
            }

            @Override
            public void onError(String errMsg) {
                // A transport failure passes its message on and, unlike a non-zero code, leaves
                // isErrorShown unchanged.
                listener.onError(errMsg);
                isLoading = false;
            }
        });
    }

    private void acceptPayment(SatispayPayment payment) {
        State.Instance.acceptSatispayPayment(getActivity(), payment.Id, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType id) {
                try {
                    // The reply is read as JSON text; invalid JSON or a missing or non-numeric
                    // ResultCode throws JSONException and ends in the alert below.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int resultCode = jsonObject.getInt("ResultCode");

                    if (checkSatispayResponse(getActivity(), resultCode)) {
                        // Success: Go back to the previous fragment and close the current one
                        Activity activity = getActivity();
                        // If the fragment is already detached, getActivity returns null and no
                        // result is set.
                        if (activity != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("satispayPayment", payment);
                            activity.setResult(Activity.RESULT_OK, resultIntent);
                            activity.finish();  // Close the current activity (which will also close the fragment)
                        }
                    }
                } catch (JSONException e) {
                    Log.e("SatispayFragment", "Error parsing response", e);
                    Util.showSimpleAlert(getActivity(), "Error", "Invalid response from server.");
                }
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    private void cancelPayment(SatispayPayment payment) {
        // Only one cancel request runs at a time. The flag is cleared on every callback path:
        // success, parse failure and error alike.
        if (cancelPaymentLoading) return;
        cancelPaymentLoading = true;
        State.Instance.cancelSatispayPayment(getActivity(), payment.Id, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType id) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int resultCode = jsonObject.getInt("ResultCode");

                    if (checkSatispayResponse(getActivity(), resultCode)) {
                        // Removes only the first entry whose Id equals the cancelled one. If a
                        // poll has already replaced the list without that entry, nothing is
                        // removed and the list is only redrawn. A non-zero code skips this and
                        // leaves the list as it was.
                        for (int i = 0; i < pendingPayments.size(); i++) {
                            if (pendingPayments.get(i).Id.equals(payment.Id)) {
                                pendingPayments.remove(i);  // Remove at index i
                                break;  // Exit the loop after removing to avoid unnecessary iterations
                            }
                        }

                        paymentAdapter.notifyDataSetChanged();
                    }
                    cancelPaymentLoading = false;
                } catch (JSONException e) {
                    cancelPaymentLoading = false;
                    Log.e("SatispayFragment", "Error parsing response", e);
                    Util.showSimpleAlert(getActivity(), "Error", "Invalid response from server.");
                }
            }

            @Override
            public void onError(String errMsg) {
                cancelPaymentLoading = false;
            }
        });
    }

    /**
     * Returns true only for code 0; every other code shows exactly one alert and returns false.
     * Example: 9 shows Satispay Connection Error, while 3 is not in the map and falls back to
     * Satispay Unexpected Error. Codes 7 and 10 share one message, and the map is rebuilt on each
     * call.
     */
    public static boolean checkSatispayResponse(Activity activity, int resultCode) {
        Map<Integer, String> errorMessages = new HashMap<>();
        errorMessages.put(6, "Satispay Not Configured Error");
        errorMessages.put(7, "Satispay Internal Error");
        errorMessages.put(8, "Satispay Authentication Error");
        errorMessages.put(9, "Satispay Connection Error");
        errorMessages.put(10, "Satispay Internal Error");
        errorMessages.put(11, "Satispay Unexpected Error");

        if (resultCode == 0) {
            // Success, no need to show an error
            return true;
        }

        // Get the error message based on the result code or provide a default message
        String errorMessage = errorMessages.getOrDefault(resultCode, "Satispay Unexpected Error");

        // Show the error alert with the appropriate message
        Util.showSimpleAlert(activity, "Error", errorMessage);

        // Return false for any non-zero result code
        return false;
    }
}
