/*
 * Holds typed references to the views of the activity_payment layout: a Button, a
 * FloatingActionButton, a RecyclerView and three TextViews under a ConstraintLayout root. Both
 * inflate overloads end in bind. bind looks up each child by id in a fixed order and builds the
 * instance only if all six are found; otherwise it throws with the name of the first missing id.
 * Fields are final and set once in the private constructor.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityPaymentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button btPrintReceipt;
    @NonNull
    public final FloatingActionButton fabAddPayment;
    @NonNull
    public final RecyclerView rvAddedPayments;
    @NonNull
    public final TextView tvAddedPayments;
    @NonNull
    public final TextView tvTotalToPay;
    @NonNull
    public final TextView tvTotalValue;

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityPaymentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater,null,false);
    }

    public static ActivityPaymentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // Attachment is done by hand after inflation, so bind receives the layout root itself.
        // parent must be non-null whenever attachToRoot is true, or addView throws a
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_payment, parent,false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityPaymentBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so when the block is left early it still holds the id
        // that was not found.
        int id;
        // Breaking out of this labeled block skips the constructor and falls through to the error
        // path below. Reaching the return means all six views exist.
        missingId: {
            id = R.id.btPrintReceipt;
            // findViewById searches the root and its descendants. A view that has this id but
            // another type fails with ClassCastException at this assignment, rather than raising
            // the missing-id error.
            Button btPrintReceipt = rootView.findViewById(id);
            if (btPrintReceipt == null) {
                break missingId;
            }
            id = R.id.fabAddPayment;
            FloatingActionButton fabAddPayment = rootView.findViewById(id);
            if (fabAddPayment == null) {
                break missingId;
            }
            id = R.id.rvAddedPayments;
            RecyclerView rvAddedPayments = rootView.findViewById(id);
            if (rvAddedPayments == null) {
                break missingId;
            }
            id = R.id.tvAddedPayments;
            TextView tvAddedPayments = rootView.findViewById(id);
            if (tvAddedPayments == null) {
                break missingId;
            }
            id = R.id.tvTotalToPay;
            TextView tvTotalToPay = rootView.findViewById(id);
            if (tvTotalToPay == null) {
                break missingId;
            }
            id = R.id.tvTotalValue;
            TextView tvTotalValue = rootView.findViewById(id);
            if (tvTotalValue == null) {
                break missingId;
            }
            return new ActivityPaymentBinding((ConstraintLayout) rootView, btPrintReceipt, fabAddPayment,
                    rvAddedPayments, tvAddedPayments, tvTotalToPay, tvTotalValue);
        }
        // The numeric id is turned into its resource name so the message identifies the layout
        // entry. For example, a layout lacking only tvTotalValue passes the five earlier lookups
        // and reports that name here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ActivityPaymentBinding(@NonNull ConstraintLayout rootView, @NonNull Button btPrintReceipt,
            @NonNull FloatingActionButton fabAddPayment, @NonNull RecyclerView rvAddedPayments,
            @NonNull TextView tvAddedPayments, @NonNull TextView tvTotalToPay, @NonNull TextView tvTotalValue) {
        this.rootView = rootView;
        this.btPrintReceipt = btPrintReceipt;
        this.fabAddPayment = fabAddPayment;
        this.rvAddedPayments = rvAddedPayments;
        this.tvAddedPayments = tvAddedPayments;
        this.tvTotalToPay = tvTotalToPay;
        this.tvTotalValue = tvTotalValue;
    }
}
