/*
 * Lists pending Satispay payments from the caller's list. Each row shows the customer name, the
 * amount, and accept and cancel buttons that forward the bound payment to PaymentActionListener.
 * The amount is AmountToPay divided by 100, and it is compared with the receipt total given at
 * construction to decide whether accept is enabled.
 */
package com.example.bbc.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.dataModels.SatispayPayment;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.Util;

import java.util.List;

public class SatispayPaymentAdapter extends RecyclerView.Adapter<SatispayPaymentAdapter.PaymentViewHolder> {

    /**
     * The caller's list is kept by reference, not copied; after changing it, the caller has to
     * notify the adapter.
     */
    private List<SatispayPayment> payments;
    private PaymentActionListener listener;
    /**
     * Fixed at construction. Each row's amount is compared with it to enable or disable accept.
     */
    private double totalReceiptValue;


    public interface PaymentActionListener {
        void onAcceptPayment(SatispayPayment payment);
        void onCancelPayment(SatispayPayment payment);
    }

    public SatispayPaymentAdapter(List<SatispayPayment> payments, double totalReceiptValue, PaymentActionListener listener) {
        this.payments = payments;
        this.listener = listener;
        this.totalReceiptValue = totalReceiptValue;
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pending_payment, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        SatispayPayment payment = payments.get(position);

        holder.customerName.setText(payment.CustomerName);
        // Example: an AmountToPay of 1250 is shown as 12.5, and accept is enabled only if
        // totalReceiptValue is 12.5.
        holder.amount.setText(Util.getPriceString(payment.AmountToPay / 100.0));
        // The disabled background is set first, so a recycled row that last showed a matching
        // payment loses the enabled look unless this payment matches too.
        holder.acceptButton.setBackgroundResource(R.drawable.accept_payment_button_disabled);
        // Only a payment matching the receipt total can be accepted
        if (payment.AmountToPay / 100.0 != totalReceiptValue){
            holder.acceptButton.setEnabled(false);
        }else{
            holder.acceptButton.setBackgroundResource(R.drawable.accept_payment_button);
            holder.acceptButton.setEnabled(true);
        }

        // Listeners are set again on every bind so that they capture the payment now in this row.
        holder.acceptButton.setOnClickListener(v -> listener.onAcceptPayment(payment));
        holder.cancelButton.setOnClickListener(v -> listener.onCancelPayment(payment));
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    public static class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView customerName;
        TextView amount;
        Button acceptButton;
        Button cancelButton;

        public PaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            customerName = itemView.findViewById(R.id.customer_name);
            amount = itemView.findViewById(R.id.amount);
            acceptButton = itemView.findViewById(R.id.btn_accept);
            cancelButton = itemView.findViewById(R.id.btn_cancel);
        }
    }
}
