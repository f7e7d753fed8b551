/*
 * Robolectric tests drive the shopping cart screen the way a user would and check two things: the
 * rows the cart shows, and the carts recorded in the test service object from AppTest. Each test
 * signs in and reaches a cart, either as the POS module's start screen or by tapping a table card.
 * It then acts through taps, keypad touches, the barcode field or the search view. Because the
 * service answers asynchronously, the checks poll with waitUntil, and recalculated pairs the
 * number of carts the service received with the total on screen. TablesFragmentTest also calls
 * find and tap.
 */
package com.example.bbc.ipos.fragments;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.ipos.activities.ShoppingCartActivity;
import com.example.bbc.utility.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ShoppingCartFragmentTest extends AppTest {

    /** The cart the POS module starts on after sign-in. */
    private ShoppingCartFragment posCart() {
        // The mobilePOS module is set before sign-in, and the wait below expects the cart fragment
        // in content_frame. tableCart sets no module and finds the tables grid instead.
        modules("mobilePOS");
        MainActivity main = next(signIn("demo", "demo"), MainActivity.class);
        // Both conditions are needed because the fragment can be attached before its view exists,
        // and the helpers below call getView().findViewById on it.
        waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ShoppingCartFragment
                && main.getFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        return (ShoppingCartFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The cart of the named table, opened from the tables screen of the restaurant module. */
    private ShoppingCartActivity tableCart(String table) {
        MainActivity main = next(signIn("demo", "demo"), MainActivity.class);
        tap(find(main.findViewById(R.id.recyclerViewTables), table));
        ShoppingCartActivity cart = next(main, ShoppingCartActivity.class);
        waitUntil(() -> cartOf(cart).getView() != null);
        return cart;
    }

    /** The shown text view under root with the text, once there is one. */
    public static View find(View root, String text) {
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown());
    }

    /**
     * Polls until search finds a match. The one-element array carries the result out of the
     * lambda, which cannot assign a local variable.
     */
    static View find(View root, Predicate<View> wanted) {
        View[] found = new View[1];
        waitUntil(() -> (found[0] = search(root, wanted)) != null);
        return found[0];
    }

    private static View search(View view, Predicate<View> wanted) {
        // Depth-first, with children in order, so the first match in layout order wins. The loop
        // condition stops descending once the view itself matches, so a matching parent is
        // returned ahead of its matching children. A view that is not a ViewGroup goes straight to
        // the final test.
        for (int i = 0; view instanceof ViewGroup && !wanted.test(view) && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = search(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return wanted.test(view) ? view : null;
    }

    /** Taps the view, or the first of its parents that takes taps. */
    public static void tap(View view) {
        // Text views inside rows and tiles are often not clickable themselves. The climb relies on
        // the view or some ancestor being clickable.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Presses a keypad key, which acts when released. */
    static void key(View root, String label) {
        View key = find(root, label);
        // Both events land at (1, 1) inside the key. The release is what makes the key act, so the
        // down event alone would do nothing.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    public static void type(ShoppingCartFragment cart, String code) {
        EditText field = cart.getView().findViewById(R.id.etBarcode);
        field.setText(code);
        // Firing IME_ACTION_DONE submits the code, as a keyboard's Done key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Waits until the promo engine has had the n-th recalculation (the first as the cart shows) and the cart shows the total. */
    private void recalculated(ShoppingCartFragment cart, int n, double total) throws InterruptedException {
        // The ShoppingCarts set grows by one for each cart the service receives. The cart's first
        // showing already counts as one, so after a single added product n is 2.
        waitUntil(() -> service.set("ShoppingCarts").size() == n);
        Thread.sleep(200);
        // The expected total goes through Util.getPriceString so it is formatted exactly as the
        // total view formats it.
        waitUntil(() -> Util.getPriceString(total).contentEquals(((TextView) cart.getView().findViewById(R.id.tvShoppingCartTotal)).getText()));
    }

    /** Each row as the list shows it: "name quantity row-price". */
    static List<String> rows(ShoppingCartFragment cart) {
        List<String> rows = new ArrayList<>();
        ExpandableListView list = cart.getView().findViewById(R.id.elvShoppingCart);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Each group view is built fresh from the adapter with no convertView. This way every
            // group is read, including ones not on screen.
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            // tvQuantity carries the multiplier text, which is why expected rows read "Margherita
            // 2 x " followed by the price.
            rows.add(text(row, R.id.tvProductName) + " " + text(row, R.id.tvQuantity) + " " + text(row, R.id.tvRowPrice));
        }
        return rows;
    }

    /** Swipes the product's row to the left and taps its delete button. */
    public static void delete(ShoppingCartFragment cart, String product) {
        View row = find(cart.getView(), product);
        // Climbs from the name's text view to the list's direct child, so the swipe acts on the
        // whole row.
        while (row.getParent() != cart.getView().findViewById(R.id.elvShoppingCart)) {
            row = (View) row.getParent();
        }
        // Pressing near the right edge (width − 1) and releasing at x = 1, both at y = 5, makes a
        // leftward swipe across the row. The swipe brings up the delete button tapped next.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getWidth() - 1, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 5, 0));
        tap(find(cart.getView(), cart.getString(R.string.GeneralDelete)));
    }

    /** Taps a row, and gives its buttons once they show. */
    public static View expand(ShoppingCartFragment cart, String product) {
        tap(find(cart.getView(), product));
        // btPlus exists only once the row is expanded. The root view is returned so the caller can
        // look up whichever button it needs.
        waitUntil(() -> cart.getView().findViewById(R.id.btPlus) != null);
        return cart.getView();
    }

    private JsonObject table(int id) {
        // Linear scan of the service's stored tables. It returns null when no table has that id.
        for (JsonElement table : service.set("DiningTables")) {
            if (table.getAsJsonObject().get("DiningTableId").getAsInt() == id) {
                return table.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String price(double value) {
        return Util.getPriceString(value);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void addsProductsByTileAndSearchWithTheKeypadQuantity() throws InterruptedException {
        // The xlarge-land qualifier is used on the tests that need the products panel
        // (fragment_container_left) and the keypad beside the cart.
        ShoppingCartActivity activity = tableCart("T1");
        ShoppingCartFragment cart = cartOf(activity);
        View products = activity.findViewById(R.id.fragment_container_left);
        SearchView search = (SearchView) find(activity.getWindow().getDecorView(), view -> view instanceof SearchView);
        tap(find(products, "Pizza"));
        // The pizzas replace the first tiles once the service answers (Diavola is only among them).
        find(products.findViewById(R.id.productsRecyclerView), "Diavola");
        // Pressing 2 then x sets a quantity of two for the next product. A single tap on
        // Margherita (6.5 each) then adds a row of 2 totalling 13.0.
        key(cart.getView(), "2");
        key(cart.getView(), "x");
        tap(find(products.findViewById(R.id.productsRecyclerView), "Margherita"));
        recalculated(cart, 2, 13.0);
        assertEquals(List.of("Margherita 2 x " + price(13.0)), rows(cart));

        // A query that is not submitted only filters the tiles. Tiramisu (4.5) is added by its
        // tile: 13.0 + 4.5 = 17.5.
        search.setQuery("tira", false);
        tap(find(products.findViewById(R.id.productsRecyclerView), "Tiramisu"));
        recalculated(cart, 3, 17.5);
        // A submitted query adds a product directly. "COL" adds Cola (2.5, total 20.0), and the
        // barcode adds Espresso (1.2, total 21.2).
        search.setQuery("COL", true);
        recalculated(cart, 4, 20.0);
        search.setQuery("8001234567890", true);
        recalculated(cart, 5, 21.2);
        assertEquals(List.of("Margherita 2 x " + price(13.0), "Tiramisu 1 x " + price(4.5), "Cola 1 x " + price(2.5),
                "Espresso 1 x " + price(1.2)), rows(cart));
        // Index 4 is the fifth cart sent, the one after the last addition. Its first item keeps
        // the keypad quantity of 2.
        JsonObject sent = service.set("ShoppingCarts").get(4).getAsJsonObject();
        assertEquals(4, sent.getAsJsonArray("Items").size());
        assertEquals(2.0, sent.getAsJsonArray("Items").get(0).getAsJsonObject().get("Quantity").getAsDouble(), 0);
    }

    @Test
    public void changesAndDeletesRows() throws InterruptedException {
        ShoppingCartFragment cart = posCart();
        type(cart, "8001234567895");
        recalculated(cart, 2, 6.5);
        // Plus on the expanded row doubles one Margherita from 6.5 to 13.0.
        tap(expand(cart, "Margherita").findViewById(R.id.btPlus));
        recalculated(cart, 3, 13.0);
        assertEquals(List.of("Margherita 2 x " + price(13.0)), rows(cart));
        // The quantity dialog sets both quantity and unit price, giving 3 × 6.00 = 18.0. Minus
        // then leaves 2 × 6.00 = 12.0, so the typed price stays in effect.
        tap(cart.getView().findViewById(R.id.btQuantity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_quantity)).setText("3");
        ((EditText) dialog.findViewById(R.id.input_price)).setText("6.00");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        recalculated(cart, 4, 18.0);
        assertEquals(List.of("Margherita 3 x " + price(18.0)), rows(cart));
        tap(cart.getView().findViewById(R.id.btMinus));
        recalculated(cart, 5, 12.0);

        delete(cart, "Margherita");
        recalculated(cart, 6, 0.0);
        assertEquals(List.of(), rows(cart));
        // After the swipe-delete, the sixth cart sent (index 5) has an empty item list, matching
        // the empty rows and the 0.0 total.
        assertEquals(0, service.set("ShoppingCarts").get(5).getAsJsonObject().getAsJsonArray("Items").size());
    }

    @Test
    public void typedCodeAddsItsProductOrSaysItIsUnknown() throws InterruptedException {
        ShoppingCartFragment cart = posCart();
        type(cart, "8001234567900"); // 20% off in the promo engine
        recalculated(cart, 2, 2.4);
        assertEquals(List.of("Gelato 1 x " + price(2.4)), rows(cart));
        // An unknown code only raises the not-found toast, and the row count stays at 1.
        type(cart, "123");
        waitUntil(() -> context.getString(R.string.GeneralBarcodeNotFound).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(cart).size());
    }

    @Test
    public void tableCartIsSavedAndShownWhenReopened() throws InterruptedException {
        ShoppingCartActivity activity = tableCart("T1");
        type(cartOf(activity), "8001234567892");
        // For a table cart the order is stored on the table itself. IsOccupied turns true, and
        // ProductsJson holds the cart as a JSON string, which is parsed here to read the first
        // item's name.
        waitUntil(() -> table(1).get("IsOccupied").getAsBoolean());
        JsonObject saved = JsonParser.parseString(table(1).get("ProductsJson").getAsString()).getAsJsonObject();
        assertEquals("Cola", saved.getAsJsonArray("cartItems").get(0).getAsJsonObject().getAsJsonObject("barcodeInfo").get("Name").getAsString());

        activity.onBackPressed();
        MainActivity main = next(activity, MainActivity.class);
        tap(find(main.findViewById(R.id.recyclerViewTables), "T1"));
        ShoppingCartActivity reopened = next(main, ShoppingCartActivity.class);
        // Reopening T1 must rebuild the cart from the saved order, so the wait covers both the
        // view and the single row.
        waitUntil(() -> cartOf(reopened).getView() != null && rows(cartOf(reopened)).size() == 1);
        assertEquals(List.of("Cola 1 x " + price(2.5)), rows(cartOf(reopened)));
    }

    @Test
    public void backClosesTheOpenRowFirst() throws InterruptedException {
        ShoppingCartFragment cart = posCart();
        type(cart, "8001234567890");
        recalculated(cart, 2, 1.2);
        ExpandableListView list = expand(cart, "Espresso").findViewById(R.id.elvShoppingCart);
        assertTrue(list.isGroupExpanded(0));
        // The first back press only collapses the open row and leaves the activity running. The
        // second press finishes it.
        cart.getActivity().onBackPressed();
        assertFalse(list.isGroupExpanded(0));
        assertFalse(cart.getActivity().isFinishing());
        cart.getActivity().onBackPressed();
        assertTrue(cart.getActivity().isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void keypadPriceTypedAfterTheQuantityKeyTakesTenthsAfterThePoint() {
        ShoppingCartFragment cart = cartOf(tableCart("T1"));
        // Keys before x give the quantity and keys after it give the price. So 3, point and 5 show
        // as 3.5 with the currency.
        for (String label : new String[]{"x", "3", ".", "5"}) {
            key(cart.getView(), label);
        }
        assertEquals("3.5 EUR", text(cart.getView(), R.id.displayText));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void productsThatFailAfterTheCartClosesAreNotTold() throws InterruptedException {
        MainActivity main = next(signIn("demo", "demo"), MainActivity.class);
        tap(find(main.findViewById(R.id.recyclerViewTables), "T1"));
        // The controller is taken instead of the activity so the test can drive the lifecycle
        // itself below.
        ActivityController<ShoppingCartActivity> activity = nextController(main, ShoppingCartActivity.class);
        View products = activity.get().findViewById(R.id.fragment_container_left);
        find(products.findViewById(R.id.productsRecyclerView), "Margherita");
        // From here the service fails WSProductsView requests, so loading the Pizza tiles fails.
        service.failing.add("WSProductsView");
        tap(find(products, "Pizza"));
        Thread.sleep(1000);
        // The cart is destroyed a second after the failing request starts. The test asserts
        // nothing and passes as long as the destroy and the final wait raise no exception.
        activity.pause().stop().destroy();
        waitUntil(() -> true);
    }
}
