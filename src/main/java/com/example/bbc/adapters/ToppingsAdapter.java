/*
 * Shows toppings in a RecyclerView, each with add and remove buttons, and colours each row by the
 * topping's state: 1 is green, -1 is red, anything else is white. Binding copies a topping's state
 * from an entry in selectedToppings whose name is the topping's name with "+" or "-" in front.
 * Each press moves the state one step within -1..1, tells the callback, and appends the topping to
 * selectedToppings on its first change. getSelectedToppings then returns that list.
 */
package com.example.bbc.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.dataModels.Topping;
import com.example.bbc.ipos.R;

import java.util.ArrayList;
import java.util.List;

public class ToppingsAdapter extends RecyclerView.Adapter<ToppingsAdapter.ViewHolder> {
    private final List<Topping> toppings;
    private List<Topping> selectedToppings;
    private OnToppingChangedListener callback;
    public ToppingsAdapter(List<Topping> toppings, List<Topping> selectedToppings, OnToppingChangedListener callback) {
        this.toppings = toppings;
        // A null list is replaced with an empty one, so the click handlers can always append and
        // the getter never returns null.
        this.selectedToppings = selectedToppings != null ? selectedToppings : new ArrayList<>();
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.topping_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return toppings.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Topping topping = toppings.get(position);

        holder.tvToppingName.setText(topping.getName());
        if(selectedToppings!=null) {
            for (Topping selectedTopping : selectedToppings) {
                // Names are trimmed on both sides, e.g. a selected entry "+Cheese " matches the
                // topping "Cheese"; an entry without a sign in front doesn't match, and the first
                // match wins.
                if (selectedTopping.getName().trim().equals("+"+topping.getName().trim()) || selectedTopping.getName().trim().equals("-"+topping.getName().trim())) {
                    // The copied state overwrites the topping object's state on every bind.
                    topping.setState(selectedTopping.getState());
                    break;
                }
            }
        }
        // Update row color
        updateRowBackgroundColor(holder.itemView, topping.getState());

        // Add button
        holder.btnAdd.setOnClickListener(null);
        holder.btnRemove.setOnClickListener(null);
        // These handlers capture this position's Topping and holder, and rebinding a recycled
        // holder replaces them.
        holder.btnAdd.setOnClickListener(v -> {
            // At state 1 a press does nothing, so the state never goes above 1.
            if (topping.getState() == 0) {
                topping.setState(1);
                callback.onToppingAdded(topping);
                // The topping is appended once, on its first change.
                if (!selectedToppings.contains(topping)) selectedToppings.add(topping);
            }
            else if (topping.getState() == -1) {
                topping.setState(0);
                callback.onToppingAdded(topping);
                if (!selectedToppings.contains(topping)) selectedToppings.add(topping);
            }
            updateRowBackgroundColor(holder.itemView, topping.getState());
        });

        // Remove button
        holder.btnRemove.setOnClickListener(v -> {
            // At state -1 a press does nothing, so the state never goes below -1; the callback
            // runs only when the state actually changes, and after it is set.
            if (topping.getState() == 0) {
                topping.setState(-1);
                callback.onToppingRemoved(topping);
                if (!selectedToppings.contains(topping)) selectedToppings.add(topping);
            }
            else if (topping.getState() == 1) {
                topping.setState(0);
                callback.onToppingRemoved(topping);
                if (!selectedToppings.contains(topping)) selectedToppings.add(topping);
            }
            updateRowBackgroundColor(holder.itemView, topping.getState());
        });
    }

    /**
     * Returns the live list rather than a copy, with each changed topping once.
     */
    public List<Topping> getSelectedToppings() {
        return selectedToppings;
    }

    /**
     * Any state other than 1 or -1 gives white.
     */
    private void updateRowBackgroundColor(View itemView, int state) {
        int color = Color.WHITE;

        if (state == 1) {
            // Light green
            color = Color.parseColor("#D5F4D6"); // soft green
        } else if (state == -1) {
            // Light red
            color = Color.parseColor("#EEBABA"); // soft red
        }

        itemView.setBackgroundColor(color);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvToppingName;
        Button btnAdd;
        Button btnRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            tvToppingName = itemView.findViewById(R.id.tvToppingName);
            // The add button is the view with id btnConfirm.
            btnAdd = itemView.findViewById(R.id.btnConfirm);
            btnRemove = itemView.findViewById(R.id.btnRemove);
        }
    }

    /**
     * Both methods receive the topping with its state already updated.
     */
    public interface OnToppingChangedListener {
        void onToppingAdded(Topping topping);
        void onToppingRemoved(Topping topping);
    }
}
