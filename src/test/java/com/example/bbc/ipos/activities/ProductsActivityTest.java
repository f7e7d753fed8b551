/*
 * Drives the product catalogue screen from the drawer and checks its features against the demo
 * service data: paging, search, sorting, producer filtering and the two product detail screens.
 * catalogue() opens the screen with the products module and waits for the producer list. Later
 * helpers rely on that list too: shows() waits for the expected names and also for the filter
 * control to come back on after a search. names() reads rows straight from the list adapter, so
 * the asserted order is the adapter's order, not what is scrolled into view. Popup menus are found
 * by searching every window root, because they sit outside the activity's view tree.
 */
package com.example.bbc.ipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bbc.AppTest;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductsActivityTest extends AppTest {

    /** Outside the restaurant module the drawer's products item opens the catalogue. */
    private ProductsActivity catalogue() {
        modules("mobilePOS", "mobileModuleProducts");
        ProductsActivity products = next(drawerItem(R.id.products), ProductsActivity.class);
        // Waiting for the producer strings makes sure the first load has finished, producer counts
        // included, before a test reads the list or the filter.
        waitUntil(() -> products.availableProducersStrings != null);
        return products;
    }

    /** The product names the list shows, in order. */
    private static List<String> names(ProductsActivity products) {
        List<String> names = new ArrayList<>();
        ListView list = products.lvProducts;
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The previous row goes back in as the convertView, which recycles it as a ListView
            // would, so a row that keeps stale text from an earlier product shows up among the
            // names.
            row = list.getAdapter().getView(i, row, list);
            names.add(((TextView) row.findViewById(R.id.tvProductName)).getText().toString());
        }
        return names;
    }

    /** Waits for the names, and for the producer counts a search reloads after them (the filter is off meanwhile). */
    private static void shows(ProductsActivity products, String... names) {
        // Checking clFilter as well stops a test from moving on while the producer counts of the
        // last search are still loading.
        waitUntil(() -> names(products).equals(Arrays.asList(names)) && products.clFilter.isEnabled());
    }

    /** Picks the search field's tab and submits the query, which the system hands back as a search intent. */
    private static void search(ProductsActivity products, int tab, String query) {
        // The tab index picks the field the query is matched against; the tests use tab 0 with a
        // name fragment, tab 1 with a code and tab 2 with a barcode.
        products.tlSearchField.getTabAt(tab).view.performClick();
        products.searchView.setQuery(query, true);
        products.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    /** Taps the item with the title in the showing popup menu, a window of its own. */
    private static void popupItem(String title) {
        waitUntil(() -> true);
        // Each root window is tried in turn, and the first list whose adapter holds a MenuItem
        // with exactly this title is clicked; if none matches, an AssertionError is thrown.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            ListView list = listIn(WindowManagerGlobal.getInstance().getRootView(name));
            ListAdapter items = list == null ? null : list.getAdapter();
            for (int i = 0; items != null && i < items.getCount(); i++) {
                if (items.getItem(i) instanceof MenuItem && title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                    // The click reaches the menu through the list's item click listener, with the
                    // position and id of the matching item.
                    list.performItemClick(null, i, items.getItemId(i));
                    return;
                }
            }
        }
        throw new AssertionError("No popup item " + title);
    }

    private static ListView listIn(View view) {
        // Depth-first search that returns the first ListView found; it never walks into a
        // ListView's own children, and a leaf that is not a list yields null.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    @Test
    public void browsesAHundredAtATimeAndMoreAtTheEnd() {
        // The 120 added products join the 11 of the demo catalogue, 131 in all, and each has the
        // same group key and a sold quantity of 1.
        for (int i = 0; i < 120; i++) {
            JsonObject product = new JsonObject();
            product.addProperty("StoreId", 1);
            product.addProperty("ProductId", "X" + i);
            product.addProperty("Name", "Item " + i);
            product.addProperty("GrouppingKey", "S9");
            product.addProperty("SoldQuantity", 1);
            service.set("WSProductsView").add(product);
        }
        ProductsActivity products = catalogue();
        ListView list = products.lvProducts;
        // Only the first 100 rows load at first.
        assertEquals(100, list.getAdapter().getCount());
        assertEquals("Espresso", names(products).get(0));
        // Selecting the last loaded row, 99, makes the list load more and brings the count to 120;
        // selecting row 119 then loads the remaining 11.
        list.setSelection(99);
        waitUntil(() -> list.getAdapter().getCount() == 120);
        list.setSelection(119);
        waitUntil(() -> list.getAdapter().getCount() == 131);
        List<String> names = names(products);
        // The 11 demo products keep indices 0 to 10, with Gelato at 10, so the added items start
        // at 11: index 99 holds Item 88 (99 − 11), index 100 holds Item 89 and the last index,
        // 130, holds Item 119.
        assertEquals(Arrays.asList("Gelato", "Item 0", "Item 88", "Item 89", "Item 119"),
                Arrays.asList(names.get(10), names.get(11), names.get(99), names.get(100), names.get(130)));
    }

    @Test
    public void searchesByNameCodeOrBarcodeAndClosingShowsAll() {
        ProductsActivity products = catalogue();
        // Opening the search shows the tab row that picks the field to search.
        products.searchView.findViewById(androidx.appcompat.R.id.search_button).performClick();
        assertEquals(View.VISIBLE, products.tlSearchField.getVisibility());
        // "ola" on the name tab matches both Cola and Diavola as a substring.
        search(products, 0, "ola");
        shows(products, "Cola", "Diavola");
        search(products, 1, "MAR");
        shows(products, "Margherita");
        search(products, 2, "8001234567897");
        shows(products, "Quattro formaggi");
        // With a single result the subtitle uses the singular form.
        waitUntil(() -> "1 product".equals(products.tvFilterSubtitle.getText().toString()));
        View close = products.searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        // The first tap of the close button clears the query; the second, with the query empty,
        // closes the field, after which all 11 products return and the tab row is gone.
        close.performClick();
        close.performClick();
        waitUntil(() -> names(products).size() == 11);
        assertEquals(View.GONE, products.tlSearchField.getVisibility());
    }

    @Test
    public void sortsByBestSellersNewestOrPrice() {
        ProductsActivity products = catalogue();
        assertEquals(Arrays.asList("Espresso", "Cappuccino"), names(products).subList(0, 2));
        // Each entry is a popup title followed by the first two names expected under it; the last
        // entry goes back to Best sellers, the order the screen opens with.
        String[][] sorts = {{"Newest", "Gelato", "Panna cotta"}, {"Price ascending", "Still water", "Espresso"},
                {"Price descending", "Quattro formaggi", "Diavola"}, {"Best sellers", "Espresso", "Cappuccino"}};
        for (String[] sort : sorts) {
            products.clSort.performClick();
            popupItem(sort[0]);
            // Comparing only the first two names is enough to tell the four orders apart.
            waitUntil(() -> names(products).subList(0, 2).equals(Arrays.asList(sort[1], sort[2])));
            assertEquals(sort[0], products.tvSortSubtitle.getText().toString());
        }
    }

    @Test
    public void filtersByProducerWithCountsAndClears() {
        ProductsActivity products = catalogue();
        // The producer counts below add up to this total: 3 + 5 + 1 + 2 = 11.
        assertEquals("11 Products", products.tvFilterSubtitle.getText().toString());
        products.clFilter.performClick();
        AlertDialog dialog = alert("Filter");
        ListView choices = dialog.getListView();
        assertEquals(Arrays.asList("Fonte Alta(3)", "Forno Rossi(5)", "Gelateria Blu(1)", "Torrefazione Nord(2)"),
                Arrays.asList(products.availableProducersStrings));
        // Each choice shows the producer with its count in brackets, the same strings as
        // availableProducersStrings.
        assertEquals("Fonte Alta(3)", ((TextView) choices.getAdapter().getView(0, null, choices)).getText().toString());
        // Ticking positions 0 and 2 selects Fonte Alta and Gelateria Blu, so the title counts 2
        // filters and the list keeps 3 + 1 = 4 products.
        choices.performItemClick(null, 0, 0);
        choices.performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows(products, "Still water", "Cola", "Orange soda", "Gelato");
        assertEquals("2 Filters", products.tvFilterTitle.getText().toString());
        assertEquals("4 Products", products.tvFilterSubtitle.getText().toString());

        products.clFilter.performClick();
        // The negative button clears the filter rather than only dismissing the dialog: all 11
        // products return and the title falls back to plain Filter.
        alert("Filter").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> names(products).size() == 11);
        assertEquals("Filter", products.tvFilterTitle.getText().toString());
        assertEquals("11 Products", products.tvFilterSubtitle.getText().toString());
    }

    @Test
    public void productDetailsShowPromoPriceStockAndImageAndAddToTheCart() {
        ProductsActivity products = catalogue();
        // Gelato is found by name, so the test does not depend on where it sorts.
        int gelato = names(products).indexOf("Gelato");
        products.lvProducts.performItemClick(null, gelato, gelato);
        ProductDetailsActivity details = next(products, ProductDetailsActivity.class);
        // The product image arrives later and is stored in the shared State, so the image
        // assertions wait for it first.
        waitUntil(() -> State.Instance.productImages.size() == 1);
        assertEquals("Gelato", details.binding.tvProductName.getText().toString());
        assertEquals("3.00 €", details.binding.tvProductPrice.getText().toString());
        // With a promo price, the full price is drawn with a strike-through and the promo 2.40 is
        // shown beside it.
        assertTrue((details.binding.tvProductPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("2.40 €", details.binding.tvProductPromoPrice.getText().toString());
        assertEquals("Stock: 5.0", details.binding.tvProductStock.getText().toString());
        assertNotNull(State.Instance.productImages.get(0).ProductImage);
        assertEquals(1, details.binding.vpProductImages.getAdapter().getCount());
        // The cart badge stays hidden while the cart is empty and shows 1 after the product is
        // confirmed.
        assertEquals(View.GONE, details.tvBadge.getVisibility());

        details.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Gelato", State.Instance.shoppingCart.cartItems.get(0).barcodeInfo.Name);
        assertEquals("1", details.tvBadge.getText().toString());
        assertEquals(View.VISIBLE, details.tvBadge.getVisibility());
    }

    @Test
    public void newDetailsFromTheGridShowThePromoPriceAndTheBadge() {
        Settings.Instance.loadSettings(context);
        ShoppingCartItem item = new ShoppingCartItem();
        item.barcodeInfo.Name = "Gelato";
        item.barcodeInfo.ProductId = "P011";
        item.barcodeInfo.SalePrice = item.grossUnitValue = 3.0;
        // A net row value of 2.4 against a gross unit value of 3.0 is what makes the promo price
        // 2.40 appear.
        item.netRowValue = 2.4;
        item.quantity = 1d;
        // The cart already holds this product with quantity 2, which the badge shows; confirming
        // adds a second cart entry and closes the screen.
        State.Instance.shoppingCart.addItem(item.barcodeInfo, 2);
        NewProductDetailsActivity details = Robolectric.buildActivity(NewProductDetailsActivity.class, new Intent(context, NewProductDetailsActivity.class)
                .putExtra("ShoppingCartItem", item).putExtra("CanAddNewItemToCart", true)).setup().get();
        assertEquals("2.40 €", details.tvProductPromoPrice.getText().toString());
        assertEquals("2", details.tvBadge.getText().toString());
        details.btnConfirm.performClick();
        assertEquals(2, State.Instance.shoppingCart.cartItems.size());
        assertTrue(details.isFinishing());
    }

    @Test
    public void aSearchSentBeforeTheLastOneIsAnsweredListsEachProducerOnce() {
        ProductsActivity products = catalogue();
        // The second search is sent before the first is answered, so the "ola" results could leak
        // into the producer counts; only Forno Rossi with 1 product may remain.
        search(products, 0, "ola");
        search(products, 1, "MAR");
        shows(products, "Margherita");
        waitUntil(() -> products.availableProducersStrings != null && Arrays.asList("Forno Rossi(1)").equals(Arrays.asList(products.availableProducersStrings)));
        assertEquals("1 product", products.tvFilterSubtitle.getText().toString());
    }

    @Test
    public void newDetailsOfAProductAloneTakeAnAddedTopping() {
        Settings.Instance.loadSettings(context);
        ShoppingCartItem item = new ShoppingCartItem();
        item.barcodeInfo.Name = "Diavola";
        item.barcodeInfo.ProductId = "P007";
        // The three semicolon-separated names become three topping rows, with Basil last at index
        // 2.
        item.barcodeInfo.CompositionExtended = "Tomato;Mozzarella;Basil";
        NewProductDetailsActivity details = Robolectric.buildActivity(NewProductDetailsActivity.class, new Intent(context, NewProductDetailsActivity.class)
                .putExtra("ShoppingCartItem", item)).setup().get();
        ViewGroup toppings = details.findViewById(R.id.rvToppingsList);
        waitUntil(() -> toppings.getChildCount() == 3);
        View basil = toppings.getChildAt(2);
        basil.findViewById(R.id.btnConfirm).performClick();
        // Confirming a topping gives its row the highlight colour asserted here; cancelling the
        // extras turns it back to white.
        assertEquals(0xFFD5F4D6, ((ColorDrawable) basil.getBackground()).getColor());
        details.findViewById(R.id.btnCancelExtras).performClick();
        waitUntil(() -> ((ColorDrawable) toppings.getChildAt(2).getBackground()).getColor() == Color.WHITE);
    }
}
