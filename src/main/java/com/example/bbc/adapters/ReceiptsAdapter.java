/*
 * Feeds a ListView-style list of receipts, reading State.Instance.receipts on every call, so the
 * count and the rows follow whatever the shared state holds when the list redraws. getView reuses
 * recycled rows through a ViewHolder stored in the view tag. Each row shows the receipt and
 * register number, the time, either the contact's names or a short date, the invoice number when
 * present, the signed total, and the dining table name and zone. Tables are found by id in
 * State.Instance.diningTables through getDiningTableById.
 */
package com.example.bbc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

public class ReceiptsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    /**
     * Set only in the constructor, so every row of one adapter takes the same branch: contact
     * names, or a short date in the first-name field.
     */
    boolean showContactName;

    /**
     * Caches a row's text views so that recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView tvNumber, tvCreateTime, tvFirstName, tvLastName, tvInvoiceNumberLabel, tvInvoiceNumber,
                tvTotal, tvTableName, tvTableZone;

        ViewHolder(View v) {
            tvNumber = v.findViewById(R.id.tvNumber);
            tvCreateTime = v.findViewById(R.id.tvCreateTime);
            tvFirstName = v.findViewById(R.id.tvFirstName);
            tvLastName = v.findViewById(R.id.tvLastName);
            tvInvoiceNumberLabel = v.findViewById(R.id.tvInvoiceNumberLabel);
            tvInvoiceNumber = v.findViewById(R.id.tvInvoiceNumber);
            tvTotal = v.findViewById(R.id.tvTotal);
            tvTableName = v.findViewById(R.id.tvTableName);
            tvTableZone = v.findViewById(R.id.tvTableZone);
        }
    }

    public ReceiptsAdapter(Context context, boolean showContactName) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showContactName = showContactName;
    }

    /**
     * Reads the shared list at every call, so the list must be notified after
     * State.Instance.receipts changes.
     */
    @Override
    public int getCount() {
        return State.Instance.receipts.size();
    }

    @Override
    public Receipt getItem(int position) {
        return State.Instance.receipts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReceiptsAdapter.ViewHolder holder;
        // A row is inflated only when nothing is recycled. The holder is kept in the tag so later
        // calls can reuse it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_cell_receipts, parent, false);
            holder = new ReceiptsAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReceiptsAdapter.ViewHolder) convertView.getTag();
        }

        // Any exception while filling the row is reported; the recycled view keeps the values it
        // last held.
        try {

            Receipt receipt = State.Instance.receipts.get(position);
            // Example: receipt 42 on register 3 shows "#42/C3"; a missing number shows as null, as in
            // the receipt's details.
            holder.tvNumber.setText("#" + receipt.ReceiptNumber + "/" + "C" + receipt.CashRegister);
            holder.tvCreateTime.setText(Util.dateToTimeString(receipt.CreateTime));
            // Each branch sets both name fields, even to null, so a recycled row never keeps the
            // names of the receipt it showed before.
            if (showContactName) {
                if (receipt.Contact != null) {
                    holder.tvFirstName.setText(receipt.Contact.FirstName);
                    holder.tvLastName.setText(receipt.Contact.LastName);
                } else {
                    holder.tvFirstName.setText(null);
                    holder.tvLastName.setText(null);
                }
            } else {
                // The smaller size is set only here. Since showContactName does not change for an
                // adapter, rows never mix the two sizes.
                holder.tvFirstName.setTextSize(12);
                holder.tvFirstName.setText(Util.dateToShortDateString(receipt.CreateTime));
                holder.tvLastName.setText(null);
            }

            // The label is cleared together with the number, so receipts without an invoice show
            // neither.
            if (receipt.InvoiceNumber != null) {
                holder.tvInvoiceNumberLabel.setText(context.getString(R.string.GeneralInvNo));
                holder.tvInvoiceNumber.setText(receipt.InvoiceNumber);
            } else {
                holder.tvInvoiceNumberLabel.setText(null);
                holder.tvInvoiceNumber.setText(null);
            }

            // The sign defaults to 1 when missing. Example: a TotalAmount of 25.0 with
            // TransactionSign -1 is shown as the price string of -25.0.
            int transactionSign = 1;
            if (receipt.TransactionSign != null ) transactionSign = receipt.TransactionSign;
            double total = transactionSign * receipt.TotalAmount;
            holder.tvTotal.setText(Util.getPriceString(total));

            if (receipt.DiningTableId != null) {
                DiningTable table = getDiningTableById(receipt.DiningTableId);
                // When no table matches the id, the table name and zone are cleared.
                if (table != null) {
                    holder.tvTableName.setText(table.Name);
                    holder.tvTableZone.setText(ShoppingCartFragment.getDiningTableLocationNameById(table.DiningTableLocationId));
                } else {
                    holder.tvTableName.setText(null);
                    holder.tvTableZone.setText(null);
                }
            } else {
                holder.tvTableName.setText(null);
                holder.tvTableZone.setText(null);
            }
        } catch (Exception ex) {
            Util.logException(ex);
        }
        return convertView;
    }

    /**
     * Linear search that returns the first table with a matching id, or null when the id is null
     * or nothing matches.
     */
    public static DiningTable getDiningTableById(Integer diningTableId) {
        if (diningTableId == null) return null;
        for (DiningTable table : State.Instance.diningTables) {
            if (table.DiningTableId == diningTableId) return table;
        }
        return null;
    }
}
