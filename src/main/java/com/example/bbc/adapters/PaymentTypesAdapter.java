/*
 * Shows the selectable payment types as buttons and reports the tapped one to a listener. On
 * construction it filters the global State payment types by the ticket type, then moves cash to
 * the first slot and EP1 to the second. Each bind sets the button label, an optional 80 by 80
 * pixel icon below the text and a green background for EP1, and wraps the click in a debounced
 * listener. The filtered list is a separate ArrayList holding the same PaymentType objects as
 * State.
 */
package com.example.bbc.adapters;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.DebouncedClickListener;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypesAdapter extends RecyclerView.Adapter<PaymentTypesAdapter.ViewHolder> {
    List<PaymentType> paymentTypes = new ArrayList<>();
    PaymentTypeSelectedListener listener;
    /**
     * The value "CreditNote" switches filtering to refund mode; any other value uses normal sale
     * mode.
     */
    String ticketType;

    public PaymentTypesAdapter(PaymentTypeSelectedListener listener, String ticketType) {
        this.listener = listener;
        this.ticketType = ticketType;
        // Filtering must run before reordering, since reordering works on the filtered list.
        loadEnabledPayments();
        reorderPaymentTypes();
    }

    @Override
    public int getItemCount() {
        return paymentTypes.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        try {
            PaymentType paymentType = paymentTypes.get(position);

            if (paymentType.ImageIcon != null) {
                // PaymentType's own helper turns the stored icon data into a Bitmap.
                Bitmap bitmapIcon = paymentType.getImageIconAsBitmap(paymentType.ImageIcon);

                // Größe anpassen, z.B.
                int width = 80;  // Breite in Pixeln
                int height = 80; // Höhe in Pixeln
                // Scales to a fixed 80 by 80 pixels without filtering, whatever the source size.
                Bitmap resizedBitmapIcon = Bitmap.createScaledBitmap(bitmapIcon, width, height, false);

                Drawable icon = new BitmapDrawable(holder.itemView.getResources(), resizedBitmapIcon);
                // setCompoundDrawables draws the drawable within its bounds, so the bounds are set
                // to the intrinsic size first; the icon then sits below the label.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                holder.btnPaymentType.setCompoundDrawables(null, null, null, icon);
                holder.btnPaymentType.setCompoundDrawablePadding(10);
                holder.btnPaymentType.setPadding(0, 18, 0, 18);
            }

            if(paymentType.Code.equals("EP1")) {
                holder.btnPaymentType.setBackgroundColor(Color.parseColor("#37C378"));
            }

            holder.btnPaymentType.setText(paymentType.Name);
            // The wrapped lambda passes the PaymentType bound to this row to the listener.
            holder.btnPaymentType.setOnClickListener(new DebouncedClickListener(view -> listener.onPaymentTypeSelected(paymentType)));


        }
        catch (Exception exception) {
            // Any exception while binding is logged, so one bad row does not stop the list.
            Util.logException(exception);
        }
    }

    /**
     * Rebuilds the list from State.Instance.payments. For a credit note, a type is kept only if
     * its code equals PaymentTypeString.CASH, BR or NOT_PAID and IsRefundEnabled is true;
     * otherwise a type is kept when IsEnabled is true. A null flag counts as false. This method
     * neither reorders nor notifies the view, so calling it later leaves the list in State order.
     */
    public void loadEnabledPayments() {
        paymentTypes.clear();
        for (PaymentType payment : State.Instance.payments) {
            if (!ticketType.equals("CreditNote")) {
                if (payment.IsEnabled != null && payment.IsEnabled)
                {
                    paymentTypes.add(payment);
                }
            } else {
                if((payment.Code.equals(PaymentType.PaymentTypeString.CASH) || payment.Code.equals(PaymentType.PaymentTypeString.BR) || payment.Code.equals(PaymentType.PaymentTypeString.NOT_PAID))
                && payment.IsRefundEnabled != null && payment.IsRefundEnabled)
                    paymentTypes.add(payment);
            }
        }
    }

    /**
     * Example: [A, CASH, B, EP1] becomes [A, B] after the removals, then [CASH, A, B], then [CASH,
     * EP1, A, B]. If several entries share a code, the last one found is the one moved. When a
     * code is not found, null is passed to remove and the list stays unchanged.
     */
    private void reorderPaymentTypes() {
        PaymentType cashObject = null;
        PaymentType ep1Object = null;

        for (PaymentType paymentType : paymentTypes) {
            if (paymentType.Code.equals("CASH")) {
                cashObject = paymentType;
            }
            if (paymentType.Code.equals("EP1")) {
                ep1Object = paymentType;
            }
        }

        paymentTypes.remove(cashObject);
        paymentTypes.remove(ep1Object);

        if (cashObject != null) {
            paymentTypes.add(0, cashObject); // Platz 1 (Index 0)
        }
        if (ep1Object != null) {
            // If cash is absent, EP1 still goes to index 1 when at least one other type is left;
            // alone it is the only entry.
            paymentTypes.add(Math.min(1, paymentTypes.size()), ep1Object); // Platz 2 (Index 1)
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button btnPaymentType;
        TextView tvPaymentType;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            btnPaymentType = itemView.findViewById(R.id.btnPaymentType);
        }
    }

    public interface PaymentTypeSelectedListener {
        void onPaymentTypeSelected(PaymentType paymentType);
    }
}
