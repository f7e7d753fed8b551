/*
 * Shows the payments already added to the current shopping cart as RecyclerView rows. Each row has
 * a name, the paid amount and a delete button, and cash payments in equal-parts mode also show the
 * rest amount. The adapter keeps no list of its own: every count, bind and edit goes straight to
 * State.Instance.shoppingCart.payments, so the rows show whatever is in that shared list at the
 * next refresh. Deletion is handed to the listener with the row position, and the helper methods
 * add, replace, remove and total payments on that same list.
 */
package com.example.bbc.adapters;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.dataModels.Payment;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.interfaces.ListViewEventListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.List;

public class AddedPaymentsAdapter extends RecyclerView.Adapter<AddedPaymentsAdapter.ViewHolder> {
    /**
     * Receives delete-button clicks with the position of the clicked row.
     */
    ListViewEventListener listener;
    String ticketType;

    public AddedPaymentsAdapter(ListViewEventListener listener, String ticketType) {
        this.listener = listener;
        this.ticketType = ticketType;
    }

    @Override
    public int getItemCount() {
        // Read live from the shared cart, so the count follows changes made elsewhere once the
        // view is notified.
        return State.Instance.shoppingCart.payments.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_cell_added_payment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        try {
            // Any exception in this block, such as a position beyond the list, is logged in the
            // catch, and the row stays partly bound instead of crashing the list.
            Payment currentPayment = State.Instance.shoppingCart.payments.get(position);
            holder.tvPaymentName.setText(currentPayment.Name);

            holder.tvPaidValue.setText(Util.getPriceString(currentPayment.Amount));

            // The rest row appears only when the payment type code is CASH and the cart is split
            // into equal parts; in every other case both the label and the value are hidden.
            if (currentPayment.PaymentType.Code.equals("CASH")
                && State.Instance.shoppingCart.paymentMethod == ShoppingCart.PayMethod.EQUAL_PARTS) {

                holder.tvRestLabel.setVisibility(View.VISIBLE);
                holder.tvRestValue.setVisibility(View.VISIBLE);

                Log.d("PaymentsAdapter", "Rest"+ currentPayment.Rest);

                holder.tvRestValue.setText(Util.getPriceString(currentPayment.Rest));
            } else {
                holder.tvRestLabel.setVisibility(View.GONE);
                holder.tvRestValue.setVisibility(View.GONE);
            }

            // The lambda captures the position at bind time and passes it to the listener.
            holder.btDelete.setOnClickListener(view -> listener.onDeleteButtonClick(position));
        }
        catch (Exception exception) {
            Util.logException(exception);
        }
    }

    public void addPayment(Payment payment) {
        State.Instance.shoppingCart.payments.add(payment);
        // Only one item is added, yet the whole list is rebound.
        this.notifyDataSetChanged();
    }

    public void replacePayment(Payment payment) {
        // Finds the first payment whose PaymentTypeId matches the incoming payment's
        // PaymentType.PosPaymentTypeId, copies the amount, type, name, PAN, STAN and ticket into
        // it in place, and stops; with no match nothing changes, and the view is not notified
        // here.
        for (Payment itemPayment : State.Instance.shoppingCart.payments) {
            if (itemPayment.PaymentTypeId.equals(payment.PaymentType.PosPaymentTypeId)) {
                itemPayment.Amount = payment.Amount;

                itemPayment.PaymentTypeId = payment.PaymentTypeId;
                itemPayment.PaymentType = payment.PaymentType;
                itemPayment.Name = payment.Name;
				itemPayment.PAN = payment.PAN;
                itemPayment.STAN = payment.STAN;
                itemPayment.Ticket = payment.Ticket;
                break;
            }
        }
    }

    public List<Payment> getPayments() {
        // Returns the cart's own list, so changes made through it act on the cart.
        return State.Instance.shoppingCart.payments;
    }

    public Payment getPayment(int position) {
        return State.Instance.shoppingCart.payments.get(position);
    }

    public void removePayment(int position) {
        // Changes the shared list without notifying the view, so the rows update only after the
        // caller refreshes them.
        State.Instance.shoppingCart.payments.remove(position);
    }

    public double getTotalPaidValue() {
        // Sums Amount over all payments: for example, 12.50 and 7.50 give 20.0, and an empty cart
        // gives 0.
        double totalAmount = 0;
        for (Payment payment : State.Instance.shoppingCart.payments) {
            totalAmount += payment.Amount;
        }

        return totalAmount;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button btDelete;
        TextView tvPaymentName, tvPaidValue, tvRestValue, tvRestLabel;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.btDelete = itemView.findViewById(R.id.btDelete);
            this.tvPaymentName = itemView.findViewById(R.id.tvPaymentName);
            this.tvPaidValue = itemView.findViewById(R.id.tvPaidValue);
            this.tvRestValue = itemView.findViewById(R.id.tvRestValue);
            this.tvRestLabel = itemView.findViewById(R.id.tvRestLabel);
        }
    }
}
