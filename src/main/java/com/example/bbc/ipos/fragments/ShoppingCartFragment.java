package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bbc.adapters.ShoppingCartAdapter;
import com.example.bbc.dataModels.DecodeBarcodeRequest;
import com.example.bbc.dataModels.DecodeBarcodeResult;
import com.example.bbc.dataModels.DiningTableLocation;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.ListViewEventListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.ShoppingCartChildListListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.NewProductDetailsActivity;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

/**
 * Shows the rows of State.Instance.shoppingCart and its total. In tablet mode it sits in
 * fragment_container_right next to ProductsFragment, which adds products through onProductAdded.
 */
public class ShoppingCartFragment extends Fragment implements ShoppingCartChildListListener, ListViewEventListener {

    Activity activity;
    View view;
    ExpandableListView elvShoppingCart;
    TextView tvShoppingCartTotal;
    ShoppingCartAdapter adapter;
    /**
     * Keypad whose quantity the products grid reads; null while no keypad is shown.
     */
    public VirtualPosKeyboardFragment keyboardFragment;

    public ShoppingCartFragment() {
    }

    /**
     * Name of the location with the given id, or null while the locations are not loaded or
     * none has that id.
     */
    public static String getDiningTableLocationNameById(int diningTableLocationId) {
        if (State.Instance.diningTableLocations == null)
            return null;
        for (DiningTableLocation location : State.Instance.diningTableLocations) {
            if (location.DiningTableLocationId == diningTableLocationId)
                return location.Name;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.GeneralShoppingCart);
        if (State.Instance.shoppingCart == null)
            State.Instance.shoppingCart = new ShoppingCart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        elvShoppingCart = view.findViewById(R.id.elvShoppingCart);
        tvShoppingCartTotal = view.findViewById(R.id.tvShoppingCartTotal);
        adapter = new ShoppingCartAdapter(activity, this, this);
        elvShoppingCart.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows may have been changed in the product details screen.
        refreshShoppingCart();
    }

    /**
     * Returns true when Back only left the row selection mode.
     */
    public boolean onBackPressed() {
        if (adapter != null && adapter.isSelectionMode) {
            adapter.setSelectionMode(false);
            return true;
        }
        return false;
    }

    public void onProductAdded(WSBarcodeInfo barcodeInfo, double quantity) {
        State.Instance.shoppingCart.addItem(barcodeInfo, quantity);
        recalculateShoppingCart();
    }

    /**
     * Asks the service what the barcode is: a product is added to the cart (asking for the quantity
     * first when requestQuantity is set and the product has decimal places), a contact becomes the
     * cart's contact.
     */
    public void decodeBarcode(String barcode, boolean requestQuantity) {
        State.Instance.decodeBarcode(activity, new DecodeBarcodeRequest(barcode), new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                DecodeBarcodeResult result = (DecodeBarcodeResult) response;
                if (result == null) {
                    Util.showToastMessage(activity.getApplicationContext(), getString(R.string.DefaultErrorMessage), Toast.LENGTH_SHORT);
                    return;
                }
                if (result.ResultCode.equals("BARCODE_LEN_INV")) {
                    Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralInvalidBarcodeLength), Toast.LENGTH_SHORT);
                    return;
                }
                if (!result.ResultCode.equals("OK") && !result.ResultCode.equals("BARCODE_INV")) {
                    Util.showToastMessage(activity.getApplicationContext(), getString(R.string.DefaultErrorMessage), Toast.LENGTH_SHORT);
                    return;
                }
                switch (result.getResultType()) {
                    case None:
                        Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralBarcodeNotFound), Toast.LENGTH_SHORT);
                        break;
                    case Product:
                        addDecodedProduct(result.BarcodeInfo, requestQuantity);
                        break;
                    case Contact:
                        State.Instance.shoppingCart.contact = result.Contact;
                        recalculateShoppingCart();
                        break;
                    default:
                        Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralInvalidBarcode), Toast.LENGTH_SHORT);
                        break;
                }
            }

            @Override
            public void onError(String errorMessage) {
                Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        });
    }

    private void addDecodedProduct(WSBarcodeInfo barcodeInfo, boolean requestQuantity) {
        int decimalPlaces = barcodeInfo.DecimalPlaces != null ? barcodeInfo.DecimalPlaces : 0;
        if (requestQuantity && decimalPlaces != 0) {
            Util.requestQuantityForProduct(activity, decimalPlaces, quantity -> onProductAdded(barcodeInfo, quantity), () -> {});
        } else {
            onProductAdded(barcodeInfo, 1);
        }
    }

    /**
     * Shows the locally summed values at once, then again once the promo engine has answered.
     */
    private void recalculateShoppingCart() {
        State.Instance.shoppingCart.recalculate(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                refreshShoppingCart();
            }

            @Override
            public void onError(String errorMessage) {
                refreshShoppingCart();
                Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        });
        refreshShoppingCart();
    }

    private void refreshShoppingCart() {
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
        tvShoppingCartTotal.setText(Util.getPriceString(State.Instance.shoppingCart.netValue));
    }

    /**
     * Sets a row's quantity the way ShoppingCart.addItem does for a repeated product: the row
     * discount keeps its unit value.
     */
    private void setItemQuantity(int position, double quantity) {
        ShoppingCartItem item = State.Instance.shoppingCart.cartItems.get(position);
        if (item.discountValue > 0)
            item.discountValue = Util.formatDoubleToTwoDecimalPlaces(item.getUnitDiscount() * quantity);
        item.quantity = quantity;
        recalculateShoppingCart();
    }

    @Override
    public void onInfoButtonClick(int position) {
        ShoppingCartItem item = State.Instance.shoppingCart.cartItems.get(position);
        Intent intent = new Intent(activity, NewProductDetailsActivity.class);
        intent.putExtra("ShoppingCartItem", item);
        intent.putExtra("shoppingCartItemPosition", position);
        intent.putExtra("toppingsList", item.getToppingsList());
        intent.putExtra("notes", item.Notes);
        intent.putExtra("isShoppingCartButtonVisible", false);
        startActivity(intent);
    }

    @Override
    public void onDiscountButtonClick(int position) {
        // Row discounts come with the discount dialogs.
    }

    @Override
    public void onMinusButtonClick(int position) {
        ShoppingCartItem item = State.Instance.shoppingCart.cartItems.get(position);
        // A row goes no lower than 1; the delete button removes it.
        if (item.quantity > 1)
            setItemQuantity(position, item.quantity - 1);
    }

    @Override
    public void onPlusButtonClick(int position) {
        ShoppingCartItem item = State.Instance.shoppingCart.cartItems.get(position);
        setItemQuantity(position, item.quantity + 1);
    }

    @Override
    public void onQuantityButtonClick(int position) {
        ShoppingCartItem item = State.Instance.shoppingCart.cartItems.get(position);
        int decimalPlaces = item.barcodeInfo.DecimalPlaces != null ? item.barcodeInfo.DecimalPlaces : 0;
        Util.requestQuantityForProduct(activity, decimalPlaces, quantity -> setItemQuantity(position, quantity), () -> {});
    }

    @Override
    public void onDeleteButtonClick(int position) {
        State.Instance.shoppingCart.removeItem(position);
        recalculateShoppingCart();
    }
}
