package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bbc.adapters.ShoppingCartAdapter;
import com.example.bbc.dataModels.DecodeBarcodeRequest;
import com.example.bbc.dataModels.DecodeBarcodeResult;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.DiningTableLocation;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.ListViewEventListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.ShoppingCartChildListListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.CustomerDisplayActivity;
import com.example.bbc.ipos.activities.NewProductDetailsActivity;
import com.example.bbc.ipos.databinding.DialogQuantityPriceBinding;
import com.example.bbc.modules.CustomerDisplayManager;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

/**
 * Shows the rows of State.Instance.shoppingCart and its total. In tablet mode it sits in
 * fragment_container_right next to ProductsFragment, which adds products through onProductAdded
 * with the quantity of the keypad shown under the cart. Every change is recalculated by the promo
 * engine, then shown on the customer display and, in a dining table's cart, saved to the table.
 */
public class ShoppingCartFragment extends Fragment implements ShoppingCartChildListListener, ListViewEventListener {

    Activity activity;
    View view;
    ExpandableListView elvShoppingCart;
    TextView tvShoppingCartTotal;
    ShoppingCartAdapter adapter;
    /**
     * Row whose delete button shows after a swipe to the left, -1 for none.
     */
    int deleteRow = -1;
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
        elvShoppingCart.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View row) {
                if (row.findViewById(R.id.btDelete) != null)
                    row.setOnTouchListener(new SwipeListener());
            }

            @Override
            public void onChildViewRemoved(View parent, View row) {
            }
        });
        EditText etBarcode = view.findViewById(R.id.etBarcode);
        // A keyboard scanner ends with Enter, which reports both key down and up.
        etBarcode.setOnEditorActionListener((v, actionId, event) -> {
            String code = v.getText().toString().trim();
            v.setText("");
            if (!code.isEmpty())
                decodeBarcode(code, true);
            return true;
        });
        if (getId() == R.id.fragment_container_right) {
            keyboardFragment = new VirtualPosKeyboardFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.keyboardContainer, keyboardFragment).commit();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows may have been changed in the product details screen.
        refreshShoppingCart();
    }

    /**
     * Returns true when Back only closed what was open on the rows: a delete button, the row
     * selection mode or an expanded row.
     */
    public boolean onBackPressed() {
        if (adapter == null)
            return false;
        if (deleteRow >= 0) {
            showDeleteButton(-1);
            return true;
        }
        if (adapter.isSelectionMode) {
            adapter.setSelectionMode(false);
            return true;
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (elvShoppingCart.isGroupExpanded(i))
                return elvShoppingCart.collapseGroup(i);
        }
        return false;
    }

    /**
     * The keypad's quantity, once used, is cleared for the next product.
     */
    public void onProductAdded(WSBarcodeInfo barcodeInfo, double quantity) {
        State.Instance.shoppingCart.addItem(barcodeInfo, quantity);
        if (keyboardFragment != null)
            keyboardFragment.clearDisplay();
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
                saveDiningTable();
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
        CustomerDisplayActivity customerDisplay = CustomerDisplayManager.getInstance().getPresentation();
        if (customerDisplay != null)
            customerDisplay.refreshCustomerDisplayQuantities();
    }

    /**
     * In a dining table's cart, the cart is saved to the table.
     */
    private void saveDiningTable() {
        DiningTable table = State.Instance.currentDiningTable;
        if (table == null)
            return;
        table.ShoppingCart = State.Instance.shoppingCart;
        State.Instance.updateDiningTable(activity, table, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
            }

            @Override
            public void onError(String errorMessage) {
                Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Sets a row's quantity the way ShoppingCart.addItem does for a repeated product: the row
     * discount keeps its unit value.
     */
    private void setItemQuantity(int position, double quantity) {
        setItemQuantityAndPrice(position, quantity, State.Instance.shoppingCart.cartItems.get(position).grossUnitValue);
    }

    private void setItemQuantityAndPrice(int position, double quantity, double price) {
        ShoppingCartItem item = State.Instance.shoppingCart.cartItems.get(position);
        if (item.discountValue > 0)
            item.discountValue = Util.formatDoubleToTwoDecimalPlaces(item.getUnitDiscount() * quantity);
        item.quantity = quantity;
        item.grossUnitValue = price;
        item.netRowValue = Util.formatDoubleToTwoDecimalPlaces(price * quantity - item.discountValue);
        recalculateShoppingCart();
    }

    /**
     * Shows the delete button of the given row only (-1: of none). Each row view keeps in its
     * button's tag the row that may show it, which ShoppingCartAdapter reads on binding.
     */
    private void showDeleteButton(int row) {
        deleteRow = row;
        for (int i = 0; i < elvShoppingCart.getChildCount(); i++) {
            View button = elvShoppingCart.getChildAt(i).findViewById(R.id.btDelete);
            if (button != null)
                button.setTag(row);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A swipe to the left over a row shows its delete button; other touches go on to the row.
     */
    private class SwipeListener implements View.OnTouchListener {
        float downX;

        @Override
        public boolean onTouch(View row, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP && downX - event.getX() > row.getWidth() / 4f) {
                long position = elvShoppingCart.getExpandableListPosition(elvShoppingCart.getPositionForView(row));
                showDeleteButton(ExpandableListView.getPackedPositionGroup(position));
                return true;
            }
            return false;
        }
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
        DialogQuantityPriceBinding binding = DialogQuantityPriceBinding.inflate(activity.getLayoutInflater());
        binding.inputQuantity.setText(item.getFormattedQuantityString());
        binding.inputPrice.setText(Util.doubleToStringUnsigned(item.grossUnitValue));
        new AlertDialog.Builder(activity)
                .setTitle(item.barcodeInfo.Name)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.GeneralOk, (dialog, which) -> {
                    Double quantity = Util.tryParseDouble(binding.inputQuantity.getText().toString(), decimalPlaces);
                    Double price = Util.tryParseDouble(binding.inputPrice.getText().toString(), 2);
                    if (quantity != null && price != null)
                        setItemQuantityAndPrice(position, quantity, price);
                })
                .setNegativeButton(R.string.GeneralCancel, null)
                .show();
    }

    @Override
    public void onDeleteButtonClick(int position) {
        State.Instance.shoppingCart.removeItem(position);
        showDeleteButton(-1);
        recalculateShoppingCart();
    }
}
