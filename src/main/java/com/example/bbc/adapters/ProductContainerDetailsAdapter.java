/*
 * Feeds a ListView with product container lines. Each row shows the barcode, a running number,
 * quantity, product code, name and price, on a green or red background depending on validity. A
 * selection mode shows checkboxes, and callers can mark lines, count them, delete the checked ones
 * or clear the marks. The list is the one passed in or set later and is shared with the caller. No
 * method here calls notifyDataSetChanged, so the ListView shows changes only after the caller
 * notifies it.
 */
package com.example.bbc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.bbc.dataModels.InvProductContainerDetail;
import com.example.bbc.ipos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductContainerDetailsAdapter extends BaseAdapter {

    private List<InvProductContainerDetail> productContainerDetails = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Selection-mode flag; getView reads it, so a change takes effect on the next redraw.
     */
    private boolean isCheckBoxVisible = false;

    public ProductContainerDetailsAdapter(Context context, List<InvProductContainerDetail> productContainerDetails) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.productContainerDetails = productContainerDetails;
    }

    @Override
    public int getCount() {
        return productContainerDetails.size();
    }

    @Override
    public InvProductContainerDetail getItem(int position) {
        return productContainerDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row view is inflated on every call and convertView is not reused, so no state
        // carries over between rows.
        View view = inflater.inflate(R.layout.custom_cell_product_container_details, parent, false);

        CheckBox cbBarcode = view.findViewById(R.id.cbBarcode);
        TextView tvBarcode = view.findViewById(R.id.tvBarcode);
        TextView tvCount = view.findViewById(R.id.tvCount);
        TextView tvProductCode = view.findViewById(R.id.tvProductCode);
        TextView tvDescription = view.findViewById(R.id.tvDescription);
        TextView tvPrice = view.findViewById(R.id.tvPrice);
        Button btProductContainerQuantity = view.findViewById(R.id.btProductContainerQuantity);

        InvProductContainerDetail product = productContainerDetails.get(position);

        tvBarcode.setText(product.Barcode);

        // Numbers rows downward from the list size: with 5 items, position 0 shows 5 and the last
        // row shows 1, so an item placed first with addItemAtStart gets the highest number.
        tvCount.setText(String.valueOf(productContainerDetails.size() - position));

        // Shown as "x " followed by the quantity, for example "x 3".
        btProductContainerQuantity.setText("x "+product.Quantity);

        tvProductCode.setText(product.ProductCode);
        tvDescription.setText(product.Name);

        // Always two decimals with a dot, whatever the device locale: for example, 3.5 becomes
        // "3.50".
        tvPrice.setText(String.format(Locale.US,"%.2f", product.Price));

        if (isCheckBoxVisible)
        {
            cbBarcode.setVisibility(View.VISIBLE);

            // A false flag leaves the checkbox in the state the layout gives it.
            if (product.IsChecked)
            {
                cbBarcode.setChecked(true);
            }
        } else {
            cbBarcode.setVisibility(View.GONE);
        }

        if(product.IsValid)
        {
            view.setBackgroundColor(context.getResources().getColor(R.color.veryLightGreen));
        }
        else
        {
            view.setBackgroundColor(context.getResources().getColor(R.color.veryLightRed));
        }

        return view;
    }

    public void setProductContainerDetails(List<InvProductContainerDetail> productContainerDetails) {
        // Replaces the reference only; the previous list is left as it was.
        this.productContainerDetails = productContainerDetails;
    }

    public void addItem(InvProductContainerDetail newItem) {
        productContainerDetails.add(newItem);
    }

    public void addItemAtStart(InvProductContainerDetail newItem) {
        productContainerDetails.add(0, newItem);
    }

    public void setItemChecked(int position, boolean isChecked) {
        // The position must be inside the list, or get throws.
        productContainerDetails.get(position).IsChecked = isChecked;
    }

    public void setCheckBoxVisible(boolean isVisible) {
        this.isCheckBoxVisible = isVisible;
    }

    public int getCheckedItemsCount() {
        int checkedItemsCount = 0;
        for (InvProductContainerDetail productContainerDetail : productContainerDetails) {
            if (productContainerDetail.IsChecked)
                checkedItemsCount++;
        }

        return checkedItemsCount;
    }

    public void deleteCheckedItems() {
        // Walks from the end so a removal does not shift the indexes still to be visited; for
        // [checked, checked, plain], index 2 is kept, then 1 and 0 are removed.
        for (int i = productContainerDetails.size() - 1; i >= 0; i--) {
            if (productContainerDetails.get(i).IsChecked) {
                productContainerDetails.remove(i);
            }
        }
    }

    public List<InvProductContainerDetail> getProductContainerDetails() {
        // Returns the live list, so edits through it change the adapter's data.
        return productContainerDetails;
    }

    public void resetItemsCheck() {
        // Clears every mark, after which getCheckedItemsCount returns 0.
        for(InvProductContainerDetail productContainerDetail : productContainerDetails){
            productContainerDetail.IsChecked = false;
        }
    }
}
