/*
 * Presents the shared cart list in State.Instance.shoppingCart as an expandable list: each cart
 * item is a group header, and each header has exactly one child row of action buttons. Header rows
 * show the product, its quantity and prices, mark discounted or promoted rows in red, and switch
 * colour scheme when expanded. Tapping a header expands or collapses it, or, in selection mode,
 * toggles its checkbox. Selection state is kept in selectedItems, keyed by group position;
 * toggleSelectionMode sets it up and areNoneSelected and getSelectedIndexes read it. Button
 * presses pass the group position to the two listeners given to the constructor, and the adapter
 * itself never changes cart items.
 */
package com.example.bbc.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.interfaces.ListViewEventListener;
import com.example.bbc.interfaces.ShoppingCartChildListListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.BitmapUtils;
import com.example.bbc.utility.DebouncedClickListener;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter  extends BaseExpandableListAdapter {
    private final LayoutInflater layoutInflater;
    private final ShoppingCartChildListListener listener;
    private final ListViewEventListener deleteListener;

    private int expandedShoppingCartItemPosition;

    /**
     * When true, every header shows its checkbox, and a tap toggles selection instead of expanding
     * the row.
     */
    public boolean isSelectionMode = false;
    /**
     * Keys are group positions at the time of selection, not item identities, so an entry refers
     * to whichever item is at that position now.
     */
    public SparseBooleanArray selectedItems = new SparseBooleanArray();

    public Context context;

    public ShoppingCartAdapter(Context context, ShoppingCartChildListListener listener, ListViewEventListener deleteListener) {
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.deleteListener = deleteListener;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // Returns 0 when the cart or its item list is null, so the list shows empty; getGroup and
        // getGroupView don't check for null and rely on positions staying below this count.
        return (State.Instance.shoppingCart != null && State.Instance.shoppingCart.cartItems != null)
                ? State.Instance.shoppingCart.cartItems.size()
                : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each item has exactly one child, the button row built by getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return State.Instance.shoppingCart.cartItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child row has no data object of its own; getChildView reads the item through the
        // group position.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and not stable, so the list can't follow a row across data
        // changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        ParentViewHolder holder;

        ShoppingCartItem item = State.Instance.shoppingCart.cartItems.get(groupPosition);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.shopping_cart_header_cell, parent, false);
            holder = new ParentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }

        try
        {
            // The listener is set again on every bind because a recycled view may have shown
            // another position; the handler captures this call's groupPosition.
            holder.btDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onDeleteButtonClick(groupPosition);
                }
            });

            // When the delete button carries an Integer tag, only the row at that position shows
            // the button; with no tag, the visibility stays as the recycled view left it.
            Integer lastTouchedRow = (Integer) holder.btDelete.getTag();
            if(lastTouchedRow != null) {
                if (groupPosition == lastTouchedRow)
                    holder.btDelete.setVisibility(View.VISIBLE);
                else
                    holder.btDelete.setVisibility(View.GONE);
            }
            if (item.barcodeInfo.ImageIcon != null) {
                holder.ivProductImage.setImageBitmap(BitmapUtils.getImageIconAsBitmap(item.barcodeInfo.ImageIcon));
            } else {
                holder.ivProductImage.setImageResource(R.drawable.default_product);
            }

            holder.tvProductName.setText(item.barcodeInfo.Name);
            // Shows the item's formatted quantity followed by " x".
            holder.tvQuantity.setText(item.getFormattedQuantityString() + " x");
            // Negative quantities are shown in red; the expanded and collapsed colour schemes
            // below keep it.
            if(item.quantity < 0d)
                holder.tvQuantity.setTextColor(Color.RED);
            else
                holder.tvQuantity.setTextColor(holder.tvProductName.getCurrentTextColor());
            holder.tvProductCode.setText(item.barcodeInfo.Code);

            Double netRowPrice = item.netRowValue;
            Double grossRowPrice = item.getGrossRowPrice();


            holder.tvUnitPrice.setText(Util.getPriceString(item.grossUnitValue));
            // The row price is shown from the unrounded net value; the rounding below only affects
            // the comparison.
            holder.tvRowPrice.setText(Util.getPriceString(netRowPrice));

            // Rounds both prices to two decimals before comparing, so float noise doesn't count as
            // a discount, e.g. net 9.999 gives round(999.9)=1000, so 10.0, which equals a gross of
            // 10.0, and no strikethrough is applied.
            netRowPrice = Math.round ( netRowPrice *100) / 100.0d;
            grossRowPrice = Math.round ( grossRowPrice *100) / 100.0d;

            // Strikes through the unit price when net is below gross or a promotion is attached;
            // the else branch clears the flag explicitly, since a recycled view may still carry
            // it.
            if (netRowPrice < grossRowPrice || item.promotionId!=null) {
                holder.tvUnitPrice.setPaintFlags(holder.tvUnitPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvRowPrice.setTextColor(Color.RED);
            } else {
                holder.tvUnitPrice.setPaintFlags(holder.tvUnitPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.tvRowPrice.setTextColor(Color.BLACK);
            }

            // Sets every text colour, keeping the red row price and red quantity chosen above.
            if (isExpanded) {
                convertView.setBackgroundColor(Color.parseColor("#3F51B5"));
                holder.tvProductCode.setTextColor(Color.WHITE);
                holder.tvQuantity.setTextColor(item.quantity < 0d ? Color.RED : Color.WHITE);
                holder.tvProductLot.setTextColor(Color.WHITE);
                holder.tvRowPrice.setTextColor(netRowPrice < grossRowPrice || item.promotionId != null ? Color.RED : Color.WHITE);
                holder.tvProductName.setTextColor(Color.WHITE);
                holder.tvUnitPrice.setTextColor(Color.WHITE);
                holder.tvProductColor.setTextColor(Color.WHITE);
                holder.tvProductSize.setTextColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
                holder.tvProductCode.setTextColor(Color.BLACK);
                holder.tvQuantity.setTextColor(item.quantity < 0d ? Color.RED : Color.BLACK);
                holder.tvProductLot.setTextColor(Color.BLACK);
                holder.tvRowPrice.setTextColor(netRowPrice < grossRowPrice || item.promotionId != null ? Color.RED : Color.BLACK);
                holder.tvProductName.setTextColor(Color.BLACK);
                holder.tvUnitPrice.setTextColor(Color.BLACK);
                holder.tvProductColor.setTextColor(Color.BLACK);
                holder.tvProductSize.setTextColor(Color.BLACK);
            }

            // The checkbox is looked up on each bind rather than cached in the holder.
            final CheckBox box = convertView.findViewById(R.id.cbRow);
            box.setVisibility(isSelectionMode ? View.VISIBLE: View.GONE);
            // Positions with no entry read as unchecked.
            box.setChecked(selectedItems.get(groupPosition, false));

            convertView.setOnClickListener(v -> {
                if (isSelectionMode) {
                    // Flips this position's flag, e.g. position 3 going from false to true, and
                    // then shows it on this row's checkbox.
                    selectedItems.put(groupPosition, !selectedItems.get(groupPosition, false));
                    box.setChecked(selectedItems.get(groupPosition));
                    // Rebinds all rows, so every view reflects the new selection.
                    notifyDataSetChanged(); // refresh rows
                }
                else if (parent instanceof ExpandableListView) {
                    // Because the header has its own click listener, the row handles the tap
                    // itself, so expansion is toggled here directly.
                    ExpandableListView elv = (ExpandableListView) parent;

                    if (elv.isGroupExpanded(groupPosition)) {
                        elv.collapseGroup(groupPosition);
                    } else {
                        elv.expandGroup(groupPosition);
                    }
                }
            });

            convertView.setOnLongClickListener(v -> {
                if (!isSelectionMode) {
                    if (parent instanceof ExpandableListView) {
                        long packedPosition = ((ExpandableListView) parent).getExpandableListPosition(groupPosition);

                        if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                        }
                    }
                }
                return true;
            });
        } catch (Exception e) {
        }

        return convertView;

    }

    /**
     * Returns true when no entry is true, including when the array is empty.
     */
    public boolean areNoneSelected(){
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i))
                return false;
        }
        return true;
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so positions come out in ascending order, e.g.
     * {0:false, 2:true, 5:true} gives [2, 5].
     */
    public List<Integer> getSelectedIndexes() {
        List<Integer> selectedIndexes = new ArrayList<>();

        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                selectedIndexes.add(selectedItems.keyAt(i)); // Returns the original index
            }
        }

        return selectedIndexes;
    }

    /**
     * Entering selection mode resets a false entry for each current position; leaving it keeps the
     * entries, so the selection queries still report the old choices. Returns the new mode.
     */
    public boolean toggleSelectionMode(){
        isSelectionMode = !isSelectionMode;
        if(isSelectionMode) {
            for (int i = 0; i < getGroupCount(); i++) {
                selectedItems.put(i, false);      // checkbox state for each item is set to false
            }
        }
        this.notifyDataSetChanged();
        return isSelectionMode;
    }

    /**
     * Unlike toggleSelectionMode, this leaves selectedItems untouched.
     */
    public void setSelectionMode(boolean value){
        isSelectionMode = value;
        this.notifyDataSetChanged();
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.shopping_cart_child_cell, null);

            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        try
        {
            // Info, minus and plus presses go through DebouncedClickListener, while discount and
            // quantity presses are wrapped plainly.
            holder.btInfo.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onInfoButtonClick(groupPosition);
                }
            }));

            holder.btDiscount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDiscountButtonClick(groupPosition);
                }
            });

            holder.btMinus.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMinusButtonClick(groupPosition);
                }
            }));

            holder.btPlus.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPlusButtonClick(groupPosition);
                }
            }));

            // The item is used only for the quantity label; the listeners need just the position.
            ShoppingCartItem item = State.Instance.shoppingCart.cartItems.get(groupPosition);

            holder.btQuantity.setText(item.getFormattedQuantityString());
            holder.btQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onQuantityButtonClick(groupPosition);
                }
            });
        } catch (Exception e) {
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the header's view lookups so recycled headers skip findViewById; btDelete is public,
     * unlike the other fields.
     */
    public class ParentViewHolder {
        public Button btDelete;

        ImageView ivProductImage;
        TextView tvProductName;
        TextView tvQuantity;
        TextView tvUnitPrice;
        TextView tvProductCode;
        TextView tvProductColor;
        TextView tvProductSize;
        TextView tvRowPrice;
        TextView tvProductLot;

        ParentViewHolder(View view) {
            btDelete = view.findViewById(R.id.btDelete);

            ivProductImage = view.findViewById(R.id.ivProductImage);
            tvProductName = view.findViewById(R.id.tvProductName);
            tvQuantity = view.findViewById(R.id.tvQuantity);
            tvUnitPrice = view.findViewById(R.id.tvUnitPrice);
            tvProductCode = view.findViewById(R.id.tvProductCode);
            tvProductColor = view.findViewById(R.id.tvProductColor);
            tvProductSize = view.findViewById(R.id.tvProductSize);
            tvRowPrice = view.findViewById(R.id.tvRowPrice);
            tvProductLot = view.findViewById(R.id.tvProductLot);
        }
    }

    /**
     * Caches the button row's views for reuse by getChildView.
     */
    private class ChildViewHolder {
        ImageButton btInfo;
        ImageButton btDiscount;
        ImageButton btMinus;
        ImageButton btPlus;
        Button btQuantity;

        ChildViewHolder(View view) {
            btInfo = view.findViewById(R.id.btInfo);
            btDiscount = view.findViewById(R.id.btDiscount);
            btMinus = view.findViewById(R.id.btMinus);
            btPlus = view.findViewById(R.id.btPlus);
            btQuantity = view.findViewById(R.id.btQuantity);
        }
    }
}
