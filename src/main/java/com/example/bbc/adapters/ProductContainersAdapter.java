/*
 * Shows product containers as list rows with title, date and type code, a checkbox visible only in
 * selection mode, and a green background for exported ones. Selection is stored in each
 * container's isChecked flag rather than in the adapter, so getCheckedItems, the two export tests
 * and deleteCheckedItems all read it from the list. The selection and list-changing methods only
 * change data; the rows show it on the next redraw.
 */
package com.example.bbc.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.bbc.dataModels.InvProductContainer;
import com.example.bbc.ipos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the product container files; exported containers are shown on a green row.
 * It works on the caller's list, and none of the changing methods call notifyDataSetChanged, so
 * the caller has to.
 */
public class ProductContainersAdapter extends BaseAdapter {

    /**
     * Holds the caller's list object itself, so clear, add and delete here also change the
     * caller's list.
     */
    private List<InvProductContainer> productContainers;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Starts false, so rows show no checkbox until selection mode is turned on.
     */
    private boolean isCheckBoxVisible = false;

    public ProductContainersAdapter(Activity activity, List<InvProductContainer> productContainers) {
        this.context = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.productContainers = productContainers;
    }

    @Override
    public int getCount() {
        return productContainers.size();
    }

    @Override
    public InvProductContainer getItem(int position) {
        return productContainers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.custom_cell_product_containers, parent, false);
            holder = new ViewHolder(convertView);
            // The holder travels with the view, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InvProductContainer productContainer = productContainers.get(position);
        holder.tvProductContainerTitle.setText(productContainer.title);
        holder.tvProductContainerDate.setText(productContainer.date);
        holder.tvProductContainerType.setText(productContainer.productContainerTypeCode);

        // Visibility and checked state are set on every call because a recycled row still carries
        // the previous item's values.
        holder.cbProductContainer.setVisibility(isCheckBoxVisible ? View.VISIBLE : View.GONE);
        holder.cbProductContainer.setChecked(productContainer.isChecked);

        // Both branches set a colour so a recycled green row does not stay green for a container
        // that is not exported.
        if (productContainer.status == InvProductContainer.Status.EXPORTED)
            convertView.setBackgroundColor(context.getResources().getColor(R.color.veryLightGreen));
        else
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        return convertView;
    }

    public void setCheckBoxVisible(boolean isVisible) {
        this.isCheckBoxVisible = isVisible;
    }

    /**
     * Clears the flag on every container, not only the visible ones.
     */
    public void resetItemsCheck() {
        for (InvProductContainer productContainer : productContainers) {
            productContainer.isChecked = false;
        }
    }

    public void clearProductContainers() {
        productContainers.clear();
    }

    public void addProductContainer(InvProductContainer productContainer) {
        productContainers.add(productContainer);
    }

    /**
     * position indexes the list directly; an index outside it makes List.get throw.
     */
    public void setItemChecked(int position, boolean isChecked) {
        productContainers.get(position).isChecked = isChecked;
    }

    /**
     * Builds a fresh list on each call, so the cost grows with the list size.
     */
    public int getCheckedItemsCount() {
        return getCheckedItems().size();
    }

    public List<InvProductContainer> getCheckedItems() {
        List<InvProductContainer> checkedItems = new ArrayList<>();
        for (InvProductContainer productContainer : productContainers) {
            if (productContainer.isChecked)
                checkedItems.add(productContainer);
        }
        return checkedItems;
    }

    /**
     * True when every checked container has already been exported.
     */
    public boolean areCheckedItemsExported() {
        // With nothing checked the loop never runs and the result is true.
        for (InvProductContainer productContainer : getCheckedItems()) {
            if (productContainer.status != InvProductContainer.Status.EXPORTED)
                return false;
        }
        return true;
    }

    /**
     * True when no checked container has been exported yet, so each can be sent.
     */
    public boolean areCheckedItemsExportable() {
        for (InvProductContainer productContainer : getCheckedItems()) {
            // Also true when nothing is checked; a selection mixing exported and not-exported
            // containers makes both this and areCheckedItemsExported false.
            if (productContainer.status != InvProductContainer.Status.NOT_EXPORTED)
                return false;
        }
        return true;
    }

    /**
     * Deletes the file of each checked container in the directory and drops the container from
     * the list; returns false if any file could not be deleted (that container stays listed).
     */
    public boolean deleteCheckedItems(File directory) {
        boolean success = true;
        // Walks backwards so remove(i) only shifts entries already visited, e.g. with A and C
        // checked in [A, B, C], C is removed at i=2 and A at i=0 without skipping anything.
        for (int i = productContainers.size() - 1; i >= 0; i--) {
            InvProductContainer productContainer = productContainers.get(i);
            if (productContainer.isChecked) {
                // File.delete also returns false when the file no longer exists, so such a
                // container is kept and the result is false.
                if (new File(directory, productContainer.getFilename()).delete())
                    productContainers.remove(i);
                else
                    success = false;
            }
        }
        return success;
    }

    public static class ViewHolder {
        /**
         * Public so code outside the adapter can reach a row's checkbox through the view's tag.
         */
        public CheckBox cbProductContainer;
        TextView tvProductContainerTitle;
        TextView tvProductContainerDate;
        TextView tvProductContainerType;

        ViewHolder(View view) {
            cbProductContainer = view.findViewById(R.id.cbProductContainer);
            tvProductContainerTitle = view.findViewById(R.id.tvProductContainerTitle);
            tvProductContainerDate = view.findViewById(R.id.tvProductContainerDate);
            tvProductContainerType = view.findViewById(R.id.tvProductContainerType);
        }
    }
}
