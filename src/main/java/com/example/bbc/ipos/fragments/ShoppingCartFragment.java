/*
 * Keeps State.Instance.shoppingCart as the one shared cart. Products come from typed barcodes, the
 * scanner screen, the products grid and returned receipts. Rows change through the adapter's
 * button callbacks, and every change goes through recalculateShoppingCart, which redraws at once
 * and again when the recalculation answers. Paying goes through PaymentActivity and
 * onActivityResult; closeSale then chains numbering, saving and printing before newSale empties
 * the cart. Discounts from the dialogs and the keypad replace the row's or the cart's manual
 * effect, using the first loaded discount cause.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bbc.adapters.ShoppingCartAdapter;
import com.example.bbc.customViews.ChangeDiscountAlertDialog;
import com.example.bbc.customViews.ChangeTotalDiscountAlertDialog;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.DecodeBarcodeRequest;
import com.example.bbc.dataModels.DecodeBarcodeResult;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.DiningTableLocation;
import com.example.bbc.dataModels.DiscountCause;
import com.example.bbc.dataModels.PromoShoppingCart;
import com.example.bbc.dataModels.Movement;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ReturnProductReason;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.ListViewEventListener;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.ShoppingCartChildListListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.BarcodeScannerActivity;
import com.example.bbc.ipos.activities.ContactsActivity;
import com.example.bbc.ipos.activities.CustomerDisplayActivity;
import com.example.bbc.ipos.activities.NewProductDetailsActivity;
import com.example.bbc.ipos.activities.PaymentActivity;
import com.example.bbc.ipos.databinding.DialogQuantityPriceBinding;
import com.example.bbc.ipos.databinding.DialogRequestSplitPaymentBinding;
import com.example.bbc.modules.CustomerDisplayManager;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Shows the rows of State.Instance.shoppingCart and its total. In tablet mode it sits in
 * fragment_container_right next to ProductsFragment, which adds products through onProductAdded
 * with the quantity of the keypad shown under the cart. Every change is recalculated by the promo
 * engine, then shown on the customer display and, in a dining table's cart, saved to the table.
 */
public class ShoppingCartFragment extends Fragment implements ShoppingCartChildListListener, ListViewEventListener {

    /**
     * Taken in onCreate and used as the context for every request, dialog and toast.
     */
    Activity activity;
    /**
     * Root of the inflated layout, kept so refreshShoppingCart can find the contact label.
     */
    View view;
    ExpandableListView elvShoppingCart;
    TextView tvShoppingCartTotal;
    /**
     * Created in onCreateView and null before that, which onBackPressed and refreshShoppingCart
     * check.
     */
    ShoppingCartAdapter adapter;
    /**
     * Row whose delete button shows after a swipe to the left, -1 for none.
     */
    int deleteRow = -1;
    /**
     * Keypad whose quantity the products grid reads; null while no keypad is shown.
     */
    public VirtualPosKeyboardFragment keyboardFragment;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the results apart by these
     * codes.
     */
    static final int PICK_CONTACT = 1, LOTTERY_CODE = 2;
    static final int PAY = 3, SCAN = 4;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public ShoppingCartFragment() {
    }

    /**
     * Name of the location with the given id, or null while the locations are not loaded or
     * none has that id.
     */
    public static String getDiningTableLocationNameById(int diningTableLocationId) {
        // Returns null before any locations have been loaded into State.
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
        setHasOptionsMenu(true);
        // Creates an empty cart when none exists, so the methods below can use
        // State.Instance.shoppingCart without a null check.
        if (State.Instance.shoppingCart == null)
            State.Instance.shoppingCart = new ShoppingCart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        elvShoppingCart = view.findViewById(R.id.elvShoppingCart);
        tvShoppingCartTotal = view.findViewById(R.id.tvShoppingCartTotal);
        // The fragment itself listens both to the row buttons and to the list events.
        adapter = new ShoppingCartAdapter(activity, this, this);
        elvShoppingCart.setAdapter(adapter);
        // Each time a row view is added to the list, a row that has a delete button gets the swipe
        // listener.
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
        // A cart of returns only is paid back as a credit note. The rows selected for chosen items
        // are the ones the add-payment screen offers first.
        view.findViewById(R.id.btPay).setOnClickListener(v -> {
            // Each row's IsChecked is set from the current selection. Outside selection mode every
            // row is cleared, so an earlier selection does not carry over.
            for (int i = 0; i < State.Instance.shoppingCart.cartItems.size(); i++)
                State.Instance.shoppingCart.cartItems.get(i).IsChecked = adapter.isSelectionMode && adapter.selectedItems.get(i, false);
            // The payment result, with TotalPaid and Change, comes back to onActivityResult under
            // PAY.
            startActivityForResult(new Intent(activity, PaymentActivity.class)
                    .putExtra("TicketType", State.Instance.shoppingCart.isCreditNote() ? "CreditNote" : "Receipt").putExtra("ReceiptType", "ShoppingCart"), PAY);
        });
        // The field is cleared before decoding, so the second call for the same Enter finds it
        // empty and the code is decoded once. Returning true consumes the action.
        etBarcode.setOnEditorActionListener((v, actionId, event) -> {
            String code = v.getText().toString().trim();
            v.setText("");
            if (!code.isEmpty())
                decodeBarcode(code, true);
            return true;
        });
        // Only the tablet layout's right container gets the keypad; on a phone keyboardFragment
        // stays null.
        if (getId() == R.id.fragment_container_right) {
            keyboardFragment = new VirtualPosKeyboardFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.keyboardContainer, keyboardFragment).commit();
            // The keypad's discount keys are routed to onKeyboardDiscount.
            keyboardFragment.setOnDiscountAppliedListener(this::onKeyboardDiscount);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows may have been changed in the product details screen.
        recalculateShoppingCart();
    }

    /**
     * Returns true when Back only closed what was open on the rows: a delete button, the row
     * selection mode or an expanded row.
     */
    public boolean onBackPressed() {
        // Before onCreateView there is no list in which to close anything.
        if (adapter == null)
            return false;
        // Checked in order: an open delete button, then selection mode, then the first expanded
        // row. Each Back closes only one of them.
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
        // The cart is changed first; the keypad is cleared before the recalculation starts. When
        // no keypad is shown, the quantity came from a scan or a dialog and there is nothing to
        // clear.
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
                // A null result is treated like a service error.
                if (result == null) {
                    Util.showToastMessage(activity.getApplicationContext(), getString(R.string.DefaultErrorMessage), Toast.LENGTH_SHORT);
                    return;
                }
                // BARCODE_LEN_INV gets its own message. Any other code except OK and BARCODE_INV
                // stops with the default error.
                if (result.ResultCode.equals("BARCODE_LEN_INV")) {
                    Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralInvalidBarcodeLength), Toast.LENGTH_SHORT);
                    return;
                }
                // BARCODE_INV still reaches the switch, where the result type decides what
                // happens.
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
                        setContact(result.Contact);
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

    /**
     * The cart's customer, who goes with the sale by id.
     */
    private void setContact(Contact contact) {
        State.Instance.shoppingCart.contact = contact;
        State.Instance.shoppingCart.contactId = contact.ContactId;
        recalculateShoppingCart();
    }

    private void addDecodedProduct(WSBarcodeInfo barcodeInfo, boolean requestQuantity) {
        // A missing DecimalPlaces counts as 0: a whole-unit product, added with quantity 1 without
        // asking. Example: DecimalPlaces 3 with requestQuantity set opens the quantity dialog, and
        // the second, empty callback adds nothing.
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
        // On success the cart is also saved to the table. On failure it is redrawn with the local
        // values but not saved.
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
        // Runs right after the request is started, before any answer arrives.
        refreshShoppingCart();
    }

    private void refreshShoppingCart() {
        // A recalculation can start before onCreateView, when there is no adapter yet; then only
        // the data changes.
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
        tvShoppingCartTotal.setText(Util.getPriceString(State.Instance.shoppingCart.netValue));
        Contact contact = State.Instance.shoppingCart.contact;
        TextView tvContact = view.findViewById(R.id.tvShoppingCartContact);
        // A null contact blanks the label and hides it.
        tvContact.setText(contact != null ? contact.getFullName() : null);
        tvContact.setVisibility(contact != null ? View.VISIBLE : View.GONE);
        // When a customer display is being presented, it is refreshed with the same quantities.
        CustomerDisplayActivity customerDisplay = CustomerDisplayManager.getInstance().getPresentation();
        if (customerDisplay != null)
            customerDisplay.refreshCustomerDisplayQuantities();
    }

    /**
     * Numbers the paid sale (a credit note also takes the next credit-note number), saves it with
     * its rows and payments, prints it when a printer is set (and its parts' receipts were not
     * printed separately), and starts a new sale.
     */
    private void closeSale(ShoppingCart cart) {
        // Read before the requests start, so the chain follows the cart as it was when it was
        // paid.
        boolean creditNote = cart.isCreditNote();
        // Each step runs only after the previous request succeeded. Any failure shows a toast and
        // ends the chain, leaving the cart unsaved and not emptied.
        State.Instance.getNextTransactionNumber(activity, then(() -> {
            if (creditNote)
                State.Instance.getNextProgressive(activity, "CreditNotes", then(() -> saveSale(cart, true)));
            else
                saveSale(cart, false);
        }));
    }

    private void saveSale(ShoppingCart cart, boolean creditNote) {
        // The numbers fetched into State just before are copied onto the sale built from the cart.
        PromoShoppingCart sale = cart.createPromoShoppingCart();
        sale.TransactionNumber = State.Instance.newTransactionNumber;
        // The flag is set only for a non-null, non-empty lottery code.
        sale.HasLotteryCode = State.Instance.lotteryCode != null && !State.Instance.lotteryCode.isEmpty();
        if (creditNote) {
            sale.CreditNoteNumber = State.Instance.newCreditNoteNumber;
            sale.convertToCreditNote();
        }
        State.Instance.saveTransaction(activity, sale, then(() -> {
            // With separate receipts, the payment screen printed one for each payment.
            if (Settings.Instance.printer == null || cart.splitPaymentsPrintSeparateFiscalReceipts) {
                newSale();
                return;
            }
            // Both outcomes move back to the UI thread before touching the screen. A print error
            // still starts the new sale, because the sale is already saved.
            OnPrintListener printed = new OnPrintListener() {
                @Override
                public void onSuccess() {
                    activity.runOnUiThread(() -> newSale());
                }

                @Override
                public void onError(String message) {
                    activity.runOnUiThread(() -> {
                        Util.showToastMessage(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
                        newSale();
                    });
                }
            };
            if (creditNote)
                Settings.Instance.printer.printShoppingCartRefund(activity, cart, printed);
            else
                Settings.Instance.printer.printShoppingCartReceipt(activity, cart, printed);
        }));
    }

    /**
     * An empty cart for the next sale; a table's cart is saved empty, which frees the table.
     */
    private void newSale() {
        // The table id is carried into the new cart so it stays bound to the same table.
        Integer diningTableId = State.Instance.shoppingCart.diningTableId;
        State.Instance.shoppingCart = new ShoppingCart();
        State.Instance.shoppingCart.diningTableId = diningTableId;
        State.Instance.lotteryCode = null;
        saveDiningTable();
        refreshShoppingCart();
    }

    /**
     * Runs the next step when the request succeeds, shows its error otherwise.
     */
    private OnRequestListener then(Runnable next) {
        return new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                next.run();
            }

            @Override
            public void onError(String errorMessage) {
                Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        };
    }

    private void saveDiningTable() {
        DiningTable table = State.Instance.currentDiningTable;
        // A cart not opened from a table has no table to save to.
        if (table == null)
            return;
        // The table is sent with the current cart attached; a success needs no further step.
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
        // Keeps the row's current unit price and changes only the quantity.
        setItemQuantityAndPrice(position, quantity, State.Instance.shoppingCart.cartItems.get(position).grossUnitValue);
    }

    private void setItemQuantityAndPrice(int position, double quantity, double price) {
        ShoppingCartItem item = State.Instance.shoppingCart.cartItems.get(position);
        // Only a row that already has a discount is rescaled; a row without one keeps 0.
        if (item.discountValue > 0)
            item.discountValue = Util.formatDoubleToTwoDecimalPlaces(item.getUnitDiscount() * quantity);
        item.quantity = quantity;
        item.grossUnitValue = price;
        // Example: unit price 5.00, unit discount 0.50, new quantity 3 gives a discount of 1.50
        // and a net row value of 15.00 - 1.50 = 13.50.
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
        // Redrawing lets the adapter re-bind the rows, so each shows or hides its button from the
        // new tag.
        adapter.notifyDataSetChanged();
    }

    /**
     * A swipe to the left over a row shows its delete button; other touches go on to the row.
     */
    private class SwipeListener implements View.OnTouchListener {
        /**
         * X where the current touch went down; it is compared with the X on release.
         */
        float downX;

        @Override
        public boolean onTouch(View row, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP && downX - event.getX() > row.getWidth() / 4f) {
                // The flat list position is turned into a packed position, and its group index is
                // the cart row.
                long position = elvShoppingCart.getExpandableListPosition(elvShoppingCart.getPositionForView(row));
                showDeleteButton(ExpandableListView.getPackedPositionGroup(position));
                return true;
            }
            // Returning false lets taps and clicks reach the row.
            return false;
        }
    }

    @Override
    public void onInfoButtonClick(int position) {
        // The details screen gets the row and its position; on return, onResume recalculates the
        // cart.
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
        ShoppingCartItem item = State.Instance.shoppingCart.cartItems.get(position);
        ChangeDiscountAlertDialog builder = new ChangeDiscountAlertDialog(activity, item);
        builder.setPositiveButton(R.string.GeneralOk, (dialog, which) -> {
            // A null value means the dialog gave no discount, so nothing changes.
            Double unitDiscount = builder.getDiscountValue();
            if (unitDiscount == null)
                return;
            // The dialog gives a discount per unit; multiplied by the absolute quantity it becomes
            // the row's discount, so a return row with a negative quantity still gets a positive
            // discount. Example: 0.50 on a row of -3 gives 1.50.
            setRowDiscount(item, unitDiscount * Math.abs(item.quantity), builder.getDiscountPercentage(), "PD%");
        }).setNegativeButton(R.string.GeneralCancel, null);
        // The dialog's buttons exist only after show, so the positive button can be handed back to
        // the dialog only then.
        builder.setPositiveButton(builder.show().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The keypad's discount keys discount the last row, or after its Sbt key the cart's total (a
     * percentage comes as a fraction).
     */
    private void onKeyboardDiscount(double value, boolean isPercent, boolean isSubtotal) {
        ShoppingCart cart = State.Instance.shoppingCart;
        String category = isPercent ? "PD%" : "PDV";
        // An empty cart has no row or total to discount.
        if (cart.cartItems.isEmpty())
            return;
        if (isSubtotal) {
            // Example: with a subtotal of 40.00, 10% arrives as 0.1 and gives a value of 4.00 and
            // a percentage of 10. A flat 4.00 gives a percentage of 4.00 / 40.00 * 100 = 10.
            setTotalDiscount(isPercent ? cart.subTotal * value : value, isPercent ? value * 100 : value / cart.subTotal * 100, category);
        } else {
            // Without Sbt the last row gets the discount, with its value taken on the absolute
            // quantity.
            ShoppingCartItem item = cart.cartItems.get(cart.cartItems.size() - 1);
            double rowValue = item.grossUnitValue * Math.abs(item.quantity);
            setRowDiscount(item, isPercent ? rowValue * value : value, isPercent ? value * 100 : value / rowValue * 100, category);
        }
    }

    /**
     * The row's discount becomes its manual effect, with the store's discount cause, in place of
     * the one it had.
     */
    private void setRowDiscount(ShoppingCartItem item, double value, double percentage, String category) {
        withDiscountCause(cause -> {
            // The amounts are rounded to two places, and the net row value is worked out again
            // from them.
            item.discountValue = Util.formatDoubleToTwoDecimalPlaces(value);
            item.discountPercentage = Util.formatDoubleToTwoDecimalPlaces(percentage);
            item.netRowValue = Util.formatDoubleToTwoDecimalPlaces(item.grossUnitValue * item.quantity - item.discountValue);
            // Only manual effects are removed, so promo effects stay on the row.
            item.effects.removeIf(effect -> effect.IsManualDiscount);
            item.addEffect(cause, item.rowNumber, item.discountValue, item.discountPercentage, category, false);
            recalculateShoppingCart();
        });
    }

    /**
     * The discount on the cart's total becomes the cart's manual effect, with the store's discount
     * cause, in place of the one it had.
     */
    private void setTotalDiscount(double value, double percentage, String category) {
        withDiscountCause(cause -> {
            ShoppingCart cart = State.Instance.shoppingCart;
            // The total discount is capped at the subtotal. Example: 50.00 on a 40.00 subtotal
            // becomes 40.00.
            cart.totalDiscount = Util.formatDoubleToTwoDecimalPlaces(Math.min(value, cart.subTotal));
            // The cart's effects list can be null; then there is no earlier manual effect to
            // remove.
            if (cart.effects != null)
                cart.effects.removeIf(effect -> effect.IsManualDiscount);
            cart.addEffect(cause, 0, cart.totalDiscount, Util.formatDoubleToTwoDecimalPlaces(percentage), category);
            recalculateShoppingCart();
        });
    }

    /**
     * Runs the step with the store's discount cause, loading the causes the first time.
     */
    private void withDiscountCause(Consumer<DiscountCause> step) {
        // The first loaded cause is the one used.
        if (!State.Instance.discountCauses.isEmpty())
            step.accept(State.Instance.discountCauses.get(0));
        else
            State.Instance.loadDiscountCauses(activity, then(() -> step.accept(State.Instance.discountCauses.get(0))));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shopping_cart_menu, menu);
        // Moving the table and moving items only apply to a dining table's cart, so both are
        // hidden otherwise.
        boolean table = State.Instance.currentDiningTable != null;
        menu.findItem(R.id.menuMoveTable).setVisible(table);
        menu.findItem(R.id.menuMoveItems).setVisible(table);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menuTotalDiscount) {
            ChangeTotalDiscountAlertDialog builder = new ChangeTotalDiscountAlertDialog(activity, State.Instance.shoppingCart);
            builder.setPositiveButton(R.string.GeneralOk, (dialog, which) -> {
                Double value = builder.getDiscountValue();
                if (value != null)
                    setTotalDiscount(value, builder.getDiscountPercentage(), "PD%");
            }).setNegativeButton(R.string.GeneralCancel, null);
            builder.setPositiveButton(builder.show().getButton(DialogInterface.BUTTON_POSITIVE));
        } else if (id == R.id.menuCustomer) {
            startActivityForResult(new Intent(activity, ContactsActivity.class).putExtra("ShouldReturnContact", true), PICK_CONTACT);
        } else if (id == R.id.menuScan) {
            startActivityForResult(new Intent(activity, BarcodeScannerActivity.class).putExtra("ParentActivity", "ShoppingCart"), SCAN);
        } else if (id == R.id.menuLotteryCode) {
            startActivityForResult(new Intent(activity, BarcodeScannerActivity.class).putExtra("ParentActivity", "ShoppingCartLotteryCode"), LOTTERY_CODE);
        } else if (id == R.id.menuSplitBill) {
            requestSplitPayment();
        } else if (id == R.id.menuReturn) {
            EditText etReceipt = new EditText(activity);
            new AlertDialog.Builder(activity).setTitle(R.string.ShoppingCartReceiptBarcode).setView(etReceipt)
                    .setPositiveButton(R.string.GeneralOk, (d, w) -> loadReturn(etReceipt.getText().toString().trim()))
                    .setNegativeButton(R.string.GeneralCancel, null).show();
        } else if (id == R.id.menuMoveTable) {
            new MoveTablePopupFragment().show(getFragmentManager(), null);
        } else if (id == R.id.menuMoveItems) {
            // The first tap turns selection mode on, and a tap with rows selected moves them. With
            // selection on but nothing selected, the mode stays on and nothing moves.
            if (!adapter.isSelectionMode || adapter.areNoneSelected()) {
                adapter.setSelectionMode(true);
                return true;
            }
            // The rows are collected before the dialog opens, so the rows moved are the ones
            // selected at this tap.
            List<ShoppingCartItem> rows = new ArrayList<>();
            for (int i : adapter.getSelectedIndexes())
                rows.add(State.Instance.shoppingCart.cartItems.get(i));
            MoveItemsFragment moveItems = new MoveItemsFragment();
            // On success the selection is cleared and the cart is redrawn without a new
            // recalculation.
            moveItems.setOnTableSelectedListener(tableId -> MoveItemsFragment.moveItems(activity, rows, tableId, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                    adapter.selectedItems.clear();
                    adapter.setSelectionMode(false);
                    refreshShoppingCart();
                }

                @Override
                public void onError(String errorMessage) {
                    Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                }
            }));
            moveItems.show(getFragmentManager(), null);
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled screens, and results without data, change nothing.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        // A scan can return a contact instead of a product. Because && binds tighter than ||, this
        // means PICK_CONTACT, or SCAN with a Contact extra.
        if (requestCode == PICK_CONTACT || requestCode == SCAN && data.hasExtra("Contact")) {
            setContact((Contact) data.getSerializableExtra("Contact"));
        } else if (requestCode == SCAN) {
            // A scan without a Quantity extra adds 1.
            onProductAdded((WSBarcodeInfo) data.getSerializableExtra("WSBarcodeInfo"), data.getDoubleExtra("Quantity", 1));
        } else if (requestCode == LOTTERY_CODE) {
            State.Instance.lotteryCode = data.getStringExtra("LotteryCode");
        } else if (requestCode == PAY) {
            // The amounts from the payment screen are stored on the cart before it is closed.
            State.Instance.shoppingCart.totalPaid = data.getDoubleExtra("TotalPaid", 0);
            State.Instance.shoppingCart.change = data.getDoubleExtra("Change", 0);
            closeSale(State.Instance.shoppingCart);
        }
    }

    /**
     * The lines of the receipt with the barcode come back with a negative quantity and the chosen
     * reason, for a credit note.
     */
    private void loadReturn(String barcode) {
        // Shared error handler for the three chained requests below; a null message falls back to
        // the default text.
        OnRequestListener onError = new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
            }

            @Override
            public void onError(String errorMessage) {
                Util.showToastMessage(activity.getApplicationContext(), errorMessage != null ? errorMessage : getString(R.string.DefaultErrorMessage), Toast.LENGTH_LONG);
            }
        };
        State.Instance.loadReceiptByBarcode(activity, barcode, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object receipt, State.RequestType requestType) {
                // A null receipt means no receipt has that barcode.
                if (receipt == null) {
                    Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralBarcodeNotFound), Toast.LENGTH_SHORT);
                    return;
                }
                // The receipt's movements are requested by its id, passed as text.
                State.Instance.loadMovements(activity, ((Receipt) receipt).ReceiptId.toString(), new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object movements, State.RequestType requestType) {
                        State.Instance.getReturnProductReasons(activity, new OnRequestListener() {
                            @Override
                            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                                ReturnProductReason[] reasons = (ReturnProductReason[]) result;
                                String[] names = new String[reasons.length];
                                for (int i = 0; i < reasons.length; i++)
                                    names[i] = reasons[i].Description;
                                // Choosing a reason adds every movement with its quantity negated
                                // and that reason; closing the dialog adds nothing. Example: a
                                // line of quantity 2 becomes a row of -2.
                                new AlertDialog.Builder(activity).setTitle(R.string.ShoppingCartReturnReason).setItems(names, (d, which) -> {
                                    for (Movement movement : (List<Movement>) movements)
                                        State.Instance.shoppingCart.addItem(movement, -movement.Quantity, reasons[which]);
                                    recalculateShoppingCart();
                                }).show();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                onError.onError(errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        onError.onError(errorMessage);
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                onError.onError(errorMessage);
            }
        });
    }

    /**
     * Unique account, equal parts (how many, with separate fiscal receipts or not) or chosen items;
     * PaymentActivity reads the cart's choice.
     */
    private void requestSplitPayment() {
        ShoppingCart cart = State.Instance.shoppingCart;
        new AlertDialog.Builder(activity).setTitle(R.string.LabelSplitPayments)
                .setItems(R.array.SplitPaymentMethods, (d, which) -> {
                    // The chosen index maps onto PayMethod by declaration order, so
                    // R.array.SplitPaymentMethods must list the methods in that same order.
                    cart.paymentMethod = ShoppingCart.PayMethod.values()[which];
                    // Chosen items switches the rows into selection mode; btPay later marks the
                    // picked rows as checked.
                    if (cart.paymentMethod == ShoppingCart.PayMethod.MULTIPLE_ACCOUNTS)
                        adapter.setSelectionMode(true);
                    // Only equal parts needs the dialog that asks for the count.
                    if (cart.paymentMethod != ShoppingCart.PayMethod.EQUAL_PARTS)
                        return;
                    DialogRequestSplitPaymentBinding binding = DialogRequestSplitPaymentBinding.inflate(activity.getLayoutInflater());
                    AlertDialog dialog = new AlertDialog.Builder(activity).setView(binding.getRoot()).show();
                    // Plus adds 1, reading unparsable text as 1. Example: an empty field becomes
                    // 2.
                    binding.btnIncrement.setOnClickListener(v -> binding.etNumber.setText(String.valueOf(Util.tryParseInteger(binding.etNumber.getText().toString(), 1) + 1)));
                    // Minus goes no lower than 2, reading unparsable text as 3 so it becomes 2.
                    binding.btnDecrement.setOnClickListener(v -> binding.etNumber.setText(String.valueOf(Math.max(2, Util.tryParseInteger(binding.etNumber.getText().toString(), 3) - 1))));
                    binding.btnCancel.setOnClickListener(v -> dialog.dismiss());
                    binding.btnOk.setOnClickListener(v -> {
                        // The stored count is at least 2; unparsable text gives 2.
                        cart.splitPayments = Math.max(2, Util.tryParseInteger(binding.etNumber.getText().toString(), 2));
                        cart.splitPaymentsPrintSeparateFiscalReceipts = binding.switchMultipleReceipts.isChecked();
                        dialog.dismiss();
                    });
                }).show();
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
        // A missing DecimalPlaces counts as 0.
        int decimalPlaces = item.barcodeInfo.DecimalPlaces != null ? item.barcodeInfo.DecimalPlaces : 0;
        DialogQuantityPriceBinding binding = DialogQuantityPriceBinding.inflate(activity.getLayoutInflater());
        binding.inputQuantity.setText(item.getFormattedQuantityString());
        binding.inputPrice.setText(Util.doubleToStringUnsigned(item.grossUnitValue));
        new AlertDialog.Builder(activity)
                .setTitle(item.barcodeInfo.Name)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.GeneralOk, (dialog, which) -> {
                    // The quantity is parsed to the product's decimal places and the price to 2. A
                    // null from either leaves the row as it was.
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
        // deleteRow is reset after the removal, so no other row inherits the open button.
        showDeleteButton(-1);
        recalculateShoppingCart();
    }
}
