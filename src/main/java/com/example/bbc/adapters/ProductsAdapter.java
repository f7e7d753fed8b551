/*
 * Fills product rows from the shared product list, reusing recycled row views through a tagged
 * ViewHolder and showing a bundled placeholder when a product has no icon.
 */
package com.example.bbc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

/**
 * List adapter over State.Instance.products: image, name, code and sale price of each product.
 */
public class ProductsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    public ProductsAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return State.Instance.products.size();
    }

    @Override
    public WSProductView getItem(int position) {
        return State.Instance.products.get(position);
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
            convertView = inflater.inflate(R.layout.custom_cell_products, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WSProductView product = State.Instance.products.get(position);
        // Both branches set an image, so a recycled row never keeps the previous product's
        // picture.
        if (product.ImageIcon != null)
            holder.ivProductImage.setImageBitmap(product.ImageIcon);
        else
            holder.ivProductImage.setImageResource(R.drawable.default_product);
        holder.tvProductName.setText(product.Name);
        holder.tvProductCode.setText(product.Code);
        // A product without a sale price gets null, which clears any price left from a recycled
        // row; Util.getPriceString formats the value otherwise.
        holder.tvProductPrice.setText(product.SalePrice != null ? Util.getPriceString(product.SalePrice) : null);

        return convertView;
    }

    /**
     * Package-private; only this adapter creates and reads it through the row's tag.
     */
    static class ViewHolder {
        ImageView ivProductImage;
        TextView tvProductName;
        TextView tvProductCode;
        TextView tvProductPrice;

        ViewHolder(View view) {
            ivProductImage = view.findViewById(R.id.ivProductImage);
            tvProductName = view.findViewById(R.id.tvProductName);
            tvProductCode = view.findViewById(R.id.tvProductCode);
            tvProductPrice = view.findViewById(R.id.tvProductPrice);
        }
    }
}
