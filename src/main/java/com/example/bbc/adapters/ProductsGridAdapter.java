/*
 * Shows a grid of product cards and turns a tap on a card into a product lookup followed by either
 * an add-to-cart call or a details screen. updateData replaces the whole product list.
 * onBindViewHolder fills a card and binds its tap to handleProductClick. That method drops rapid
 * repeat taps, then asks State.Instance.loadBarcodeInfo for the product's barcode info.
 * processBarcodeInfo then checks the right-hand fragment container: when it is empty, it opens
 * NewProductDetailsActivity with a one-item cart; otherwise it hands the info and the keyboard
 * quantity from QuantityCallback to the OnProductAddedListener. Failures end in a toast.
 */
package com.example.bbc.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.interfaces.OnProductAddedListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.NewProductDetailsActivity;
import com.example.bbc.ipos.activities.ShoppingCartActivity;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.modules.State;
import com.example.bbc.utility.BitmapUtils;
import com.example.bbc.utility.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class ProductsGridAdapter extends RecyclerView.Adapter<ProductsGridAdapter.ViewHolder> {
    private final Context context;
    private final Activity activity;

    /**
     * Raw list whose elements onBindViewHolder casts to WSProductView. It starts empty and is
     * refilled only through updateData.
     */
    private final ArrayList products;

    private final LayoutInflater inflater;
    private OnProductAddedListener listener;
    ShoppingCartActivity shoppingCartActivity;
    ShoppingCartFragment shoppingCartFragment;

    /**
     * Quantity last read from quantityCallback. processBarcodeInfo reads it again when the lookup
     * answers, so the value passed on is the one typed by then, not the one seen at bind time.
     */
    double currentItemQuantity;

    /**
     * With lastClickTime starting at 0, the first tap always passes, because the current time
     * minus 0 is far above 200 ms.
     */
    private static final long CLICK_DEBOUNCE_TIME = 200;
    private long lastClickTime = 0;
    /**
     * Supplies the quantity typed on the on-screen keyboard; it is read on each bind and again
     * before each add.
     */
    public QuantityCallback quantityCallback;

    public interface QuantityCallback {
        double getKeyboardQuantityInput();
    }
    /**
     * The activity serves as the Context for inflating rows, showing toasts and starting the
     * details activity.
     */
    public ProductsGridAdapter(Activity activity, OnProductAddedListener listener, QuantityCallback quantityCallback) {
        this.context = activity;
        this.activity = activity;
        this.listener = listener;
        this.products = new ArrayList();
        this.inflater = LayoutInflater.from(activity);
        this.quantityCallback = quantityCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_product, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WSProductView product = (WSProductView)products.get(position);
        holder.productDescription.setText(product.getName());
        setProductImage(holder, product);
        holder.productPrice.setText(Util.getPriceString(product.getSalePrice()));

        // The lambda captures the product bound at this position; when the holder is recycled,
        // binding again replaces the listener with one for the new product.
        holder.productCardView.setOnClickListener((View view) -> {
            handleProductClick(product);
        });

        currentItemQuantity = quantityCallback.getKeyboardQuantityInput();

    }

    /**
     * The else branch is needed because a recycled holder would otherwise keep the previous
     * product's picture.
     */
    private void setProductImage(ViewHolder holder, WSProductView product) {
        if (product.getImageIcon() != null) {
            holder.productImage.setImageBitmap(product.getImageIcon());
        } else {
            holder.productImage.setImageResource(R.drawable.default_product);
        }
    }

    private void handleProductClick(WSProductView product) {
        // Ignore repeated taps within the debounce window
        if (System.currentTimeMillis() - lastClickTime < CLICK_DEBOUNCE_TIME) {
            return;
        }

        // The time is stored only for accepted taps. With taps every 150 ms, a tap at 150 ms is
        // dropped (150 < 200) but one at 300 ms passes, so every second tap gets through.
        lastClickTime = System.currentTimeMillis();

        // The lookup answers through the callback. A null response shows the default error
        // message. An error message that is null or blank is replaced by the default in
        // showToast(String).
        State.Instance.loadBarcodeInfo(activity, product.getProductId(), new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType type) {
                if (response != null) {
                    processBarcodeInfo((WSBarcodeInfo) response);
                } else {
                    showToast(R.string.ErrorDefaultMessage);
                }
            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }
        });
    }
    private void processBarcodeInfo(WSBarcodeInfo info) {
        // The decoded icon goes into the shared State.Instance.tempBitmap, which each processed
        // tap overwrites.
        State.Instance.tempBitmap = BitmapUtils.getImageIconAsBitmap(info.ImageIcon);
        // Without a cart fragment on screen, open the product details instead of adding directly
        if (isFragmentContainerEmpty()) {
            // Wrapping the info in a fresh cart lets addItem build the ShoppingCartItem that
            // startProductDetailsActivity then takes from index 0.
            ShoppingCart shoppingCart = new ShoppingCart();
            shoppingCart.addItem(info);
            startProductDetailsActivity(shoppingCart);
        } else {
            // The quantity is re-read here so that input typed while the lookup was running is
            // used.
            currentItemQuantity = this.quantityCallback.getKeyboardQuantityInput();
            handleQuantityInput(info, currentItemQuantity);
        }
    }

    /**
     * The lookup goes through the platform Activity fragment manager, so only fragments added
     * through that manager make the container count as filled.
     */
    private boolean isFragmentContainerEmpty() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container_right) == null;
    }

    private void startProductDetailsActivity(ShoppingCart shoppingCart) {
        Intent intent = new Intent(activity, NewProductDetailsActivity.class);
        // These extra keys must match the ones the details activity reads. The item must be a type
        // Intent.putExtra accepts, such as Serializable or Parcelable.
        intent.putExtra("ShoppingCartItem", shoppingCart.cartItems.get(0));
        intent.putExtra("CanAddNewItemToCart", true);
        activity.startActivity(intent);
    }

    private void recalculateShoppingCart(ShoppingCart shoppingCart, WSBarcodeInfo info) {
        shoppingCart.recalculate(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType type) {
                if (response instanceof ShoppingCart) {
                    handleRecalculatedCart((ShoppingCart) response, info);
                }else {
                    showToast(R.string.ErrorDefaultMessage);
                }
            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }
        });
    }

    private void handleRecalculatedCart(ShoppingCart shoppingCart, WSBarcodeInfo info) {
        if (shoppingCart.cartItems != null && !shoppingCart.cartItems.isEmpty()) {
            ShoppingCartItem item = shoppingCart.cartItems.get(0);
            item.barcodeInfo.ImageIcon = (State.Instance.tempBitmap != null) ? BitmapUtils.bitmapToString(State.Instance.tempBitmap) : null;
            handleQuantityInput(item.barcodeInfo, 1.0);
            updateData(State.Instance.products);
            currentItemQuantity = 0.0;
        }
    }


    /**
     * All cart changes happen in the listener; this adapter only passes along the info and the
     * quantity.
     */
    private void handleQuantityInput(WSBarcodeInfo info, double quantity) {
        listener.onProductAdded(info, quantity);
    }

    /**
     * Resource messages are shown briefly. Free-text errors in the overload below stay on screen
     * longer.
     */
    private void showToast(int resId) {
        Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
    }

    private void showToast(String message) {
        if (message == null || message.trim().isEmpty()) {
            message = activity.getString(R.string.ErrorDefaultMessage);
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public interface OnDialogResultListener {
        void onResult(boolean result);
    }

    public void addProductToCart() {
    }

    private void showRequestQuantityPopup(final OnDialogResultListener listener) {
        final EditText etInputQuantity = new EditText(shoppingCartFragment.getActivity());
        etInputQuantity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(shoppingCartFragment.getActivity());
        alertDialog.setTitle("Enter quantity (kg).");
        alertDialog.setMessage("Enter the quantity in kg for the product.");
        alertDialog.setView(etInputQuantity);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String quantityStr = etInputQuantity.getText().toString();
                if (!quantityStr.isEmpty()) {
                    double quantity = Double.parseDouble(quantityStr);
                    currentItemQuantity = quantity;
                    listener.onResult(true);
                } else {
                    Toast.makeText(shoppingCartFragment.getActivity(), "Input cannot be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onResult(false);
            }
        });

        alertDialog.show();
    }


    public int getItemCount() {
        return this.products.size();
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to productViews do not
     * show until this is called again. notifyDataSetChanged then redraws every card.
     */
    public void updateData(List<WSProductView> productViews) {
        this.products.clear();
        this.products.addAll(productViews);
        this.notifyDataSetChanged();
    }

    /**
     * Looks up the card's views once per inflated row, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productDescription;
        TextView productPrice;
        FloatingActionButton floatingActionButton;
        CardView productCardView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.productImage = itemView.findViewById(R.id.productImage);
            this.productDescription = itemView.findViewById(R.id.productDescription);
            this.productPrice = itemView.findViewById(R.id.productPrice);
            this.productCardView = itemView.findViewById(R.id.cvProduct);
        }
    }


}
