/*
 * Renders dining tables as cards in a RecyclerView and reports taps and long presses on them. Each
 * bind picks one of three looks. A fictional table in table edit mode gets a short "+ Add table"
 * card. An occupied table gets a red card with the total price, the time since the order started
 * and a lock icon when locked. A free table gets a light blue card. The caller owns the table
 * list, which updateData refills in place. Card height is changed on the existing layout params
 * and applied by the layout request at the end of each bind.
 */
package com.example.bbc.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

public class DiningTablesAdapter extends RecyclerView.Adapter<DiningTablesAdapter.ViewHolder> {

    public DiningTable.context diningTableContext;
    /**
     * This is the same list object the caller passed in, so updateData also changes the caller's
     * list.
     */
    private List<DiningTable> diningTables;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    /**
     * Position 0 reports VIEW_TYPE_HEADER and every other position reports VIEW_TYPE_ITEM;
     * onCreateViewHolder inflates the same card layout for both.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public DiningTablesAdapter(List<DiningTable> diningTables, OnItemClickListener listener, OnItemLongClickListener longClickListener, DiningTable.context diningTableContext) {
        this.diningTables = diningTables;
        this.listener = listener;
        this.longClickListener = longClickListener;
        this.diningTableContext = diningTableContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_dining_table, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DiningTable diningTable = diningTables.get(position);
        holder.tvTableName.setText(String.valueOf(diningTable.Name));


        // The add-table card appears only when both flags are true; a fictional table outside edit
        // mode falls to the normal branch and is drawn like a real table.
        if (diningTable.IsFictional && State.Instance.isInTableEditMode) {
            holder.cvDiningTable.setCardBackgroundColor(Color.parseColor("#01B0CA"));
            holder.tvTableInfo.setText("Add table");
            holder.tvTableName.setTextSize(30);
            holder.tvTableInfo.setVisibility(View.VISIBLE);
            holder.tvTableName.setText("+");
            holder.tvTableName.setTextColor(Color.BLACK);
            holder.tvTime.setVisibility(View.GONE);
            holder.ivLock.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.cvDiningTable.getLayoutParams();
            float heightInDp = 75;
            // Converts 75 dp to pixels for the screen density, for example 150 px at density 2.0;
            // the cast drops any fraction.
            int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, holder.cvDiningTable.getContext().getResources().getDisplayMetrics());
            params.height = heightInPixels;
            holder.cvDiningTable.setLayoutParams(params);
        } else {

            ViewGroup.LayoutParams params = holder.cvDiningTable.getLayoutParams();
            float heightInDp = 120;
            // Real tables are 120 dp high, which is 240 px at density 2.0. params is the card's
            // live layout params object, so the requestLayout call below makes this height take
            // effect even though setLayoutParams is not called in this branch.
            int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, holder.cvDiningTable.getContext().getResources().getDisplayMetrics());
            params.height = heightInPixels;
            if (diningTable.IsOccupied) {
                holder.cvDiningTable.setCardBackgroundColor(Color.parseColor("#FF0000"));
                holder.tvTableInfo.setText(Util.getPriceString(diningTable.TotalPrice));
                holder.tvTableInfo.setVisibility(View.VISIBLE);
                // Elapsed time is shown only when the order has a start time; otherwise the text
                // is cleared.
                holder.tvTime.setText(diningTable.OrderStartTime != null ? getTimeSinceOrder(diningTable) : null);
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTableName.setTextColor(Color.WHITE);
                // LockTime alone decides whether the lock icon shows; it is white on the red card
                // and black on the free card.
                holder.ivLock.setVisibility(diningTable.LockTime != null ? View.VISIBLE : View.GONE);
                holder.ivLock.setImageResource(R.drawable.lock_white);
            } else {
                holder.cvDiningTable.setCardBackgroundColor(Color.parseColor("#B9CAF6"));
                holder.tvTableInfo.setVisibility(View.GONE);
                // Texts are cleared as well as hidden because holders are reused for other tables.
                holder.tvTableInfo.setText(null);
                holder.tvTime.setText(null);
                holder.tvTime.setVisibility(View.GONE);
                holder.tvTableName.setTextColor(Color.BLACK);
                holder.ivLock.setVisibility(diningTable.LockTime != null ? View.VISIBLE : View.GONE);
                holder.ivLock.setImageResource(R.drawable.lock_black);
            }

        }
        holder.itemView.invalidate();
        // Re-measures the card so that the height just written into its layout params is used.
        holder.cvDiningTable.requestLayout();
        // Both listeners capture the table bound now, not the position, so they report that table
        // even if positions shift later.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(diningTable));
        holder.itemView.setOnLongClickListener(v -> {
            longClickListener.onItemLongClick(diningTable);
            return true;  // Returning true konsumiert das Ereignis.
        });
    }

    /**
     * Returns the time from the order start to now in hours and minutes; OrderStartTime must be in
     * ISO-8601 local date-time form or parse throws. For a start 85 minutes ago, hours is 1 and
     * minutes is 85 % 60 = 25, giving "01h 25'"; 45 minutes gives "45'". Both end with the
     * platform line separator from %n.
     */
    private static String getTimeSinceOrder(DiningTable diningTable) {
        LocalDateTime startTime = LocalDateTime.parse(diningTable.OrderStartTime);

        // Get the current time
        LocalDateTime now = LocalDateTime.now();

        // Calculate the duration between the start time and now
        Duration duration = Duration.between(startTime, now);

        // Extract the hours and minutes from the duration
        long hours = duration.toHours();
        // The remainder keeps only the minutes past the full hours.
        long minutes = duration.toMinutes() % 60;

        return hours > 0
                ? String.format("%02dh %02d'%n", hours, minutes)  // Zeit in Stunden und Minuten
                : String.format("%02d'%n", minutes);
    }

    @Override
    public int getItemCount() {
        return diningTables.size();
    }

    public void updateData(List<DiningTable> newDiningTables) {
        // The list is cleared before copying, so newDiningTables must not be the adapter's own
        // list or the data would end up empty; the whole view is then rebound.
        diningTables.clear();
        diningTables.addAll(newDiningTables);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    /**
     * Holds the card's child views so each bind reuses them without searching the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTableName;
        CardView cvDiningTable;
        TextView tvTableInfo;
        TextView tvTime;
        ImageView ivLock;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTableName = itemView.findViewById(R.id.tvTableName);
            cvDiningTable = itemView.findViewById(R.id.cvDiningTable);
            tvTableInfo = itemView.findViewById(R.id.tvTableInfo);
            tvTime = itemView.findViewById(R.id.tvTime);
            ivLock = itemView.findViewById(R.id.ivLock);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(DiningTable diningTable);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(DiningTable diningTable);
    }
}
