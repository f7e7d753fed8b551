/*
 * Shows the product grid with a search bar and a row of category buttons, and sends chosen
 * products to the shopping cart. Tablet mode is detected by a ShoppingCartFragment in the right
 * container: there products go to that fragment, while on mobile NewProductDetailsActivity is
 * opened instead. Search submits run a chain of field lookups through
 * State.Instance.loadProductsView. A single exact Barcode or Code match is added to the cart, and
 * a miss on every field falls back to the cart's barcode decoding. Category buttons set a grouping
 * key ("T" for tile menu, "S" for subfamily) that later reloads, scroll paging and onResume reuse.
 * Results land in State.Instance.products and the adapter reads them from there; searchView only
 * exists after onCreateOptionsMenu has run.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.adapters.ProductsGridAdapter;
import com.example.bbc.dataModels.ProductSubfamily;
import com.example.bbc.dataModels.TileMenuCategories;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.OnProductAddedListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.NewProductDetailsActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment hosting the product grid; it is its own tab listener and is handed to the adapter as
 * the listener that receives products picked from the grid.
 */
public class ProductsFragment extends Fragment implements SearchView.OnQueryTextListener, TabLayout.OnTabSelectedListener,
        OnProductAddedListener {
    private RecyclerView productsRecyclerView;
    private ProductsGridAdapter adapter;
    private TextView tableText, totalText;
    LinearLayout tablePanel;
    /**
     * Current search text shared by every product query; null until a search intent or query sets
     * it, and the empty string means no text filter.
     */
    private String filter = null;
    /**
     * Set by tab selection: position 0 gives Name, 1 gives Code and 2 gives DefaultBarcode.
     */
    private String field = "DefaultBarcode";
    private SearchView searchView;
    private LinearLayout subfamiliesContainer;
    /**
     * The one highlighted category button; it is repainted grey before another button takes its
     * place.
     */
    private Button selectedCategoryButton = null;
    /**
     * "T" plus a tile menu category id or "S" plus a subfamily id, or null for no category; scroll
     * paging and onResume reload with it.
     */
    private String grouppingKey;
    /**
     * loadSpecificProduct is true after a search submit, so a query that returns exactly one
     * product goes on to load its barcode info; clearing the text sets it back to false.
     */
    private boolean isSubfamilyButtonPressed, loadSpecificProduct;
    int spanCount;
    Bundle bundle;
    Activity activity;
    /**
     * firstCategoryButton is the first tile menu button, clicked again to restore the default
     * category whenever the search text is cleared.
     */
    Button firstCategoryButton, tileMenuCategoryButton;
    String tableName, totalValue;
    private TabLayout tabLayout;
    TileMenuCategories tileMenu;

    public ProductsFragment() {
    }

    /**
     * Both values are shown in the table panel by setTableInfo; when both are null the panel is
     * hidden.
     */
    public ProductsFragment(String tableName, String totalValue) {
        this.tableName = tableName;
        this.totalValue = totalValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A search intent that launched the activity is handled here, before the menu exists, so
        // filter is already set when onCreateOptionsMenu copies it into the search view.
        bundle = savedInstanceState;
        activity = getActivity();
        activity.setTitle(R.string.GeneralProducts);
        setHasOptionsMenu(true);
        handleIntent(activity.getIntent());
    }

    /**
     * Only ACTION_SEARCH intents do anything; the query is tried against DefaultBarcode, then
     * Code, then Name through the lookup chain.
     */
    public void handleIntent(Intent intent) {
        if (intent != null)
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                filter = intent.getStringExtra(SearchManager.QUERY);
                List<String> propertiesEqualQuery = Arrays.asList("DefaultBarcode", "Code", "Name");
                loadProducts(100, 0, false, propertiesEqualQuery);
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        if (getActivity() != null)
            getActivity().setTitle(R.string.GeneralProducts);
        bundle = savedInstanceState;

        tableText = view.findViewById(R.id.tableText);
        totalText = view.findViewById(R.id.totalText);
        tablePanel = view.findViewById(R.id.tablePanel);
        subfamiliesContainer = view.findViewById(R.id.subfamiliesContainer);
        productsRecyclerView = view.findViewById(R.id.productsRecyclerView);
        tabLayout = view.findViewById(R.id.tlSearchField);

        // Endless scrolling: when the last row comes into view, the next page of the current
        // category is requested.
        productsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    // With 100 items loaded and last visible position 99, 99 + 1 >= 100 and 100 >=
                    // 100, so 20 more are fetched, skipping the products already held; with 60
                    // items nothing is fetched.
                    if (lastVisibleItemPosition + 1 >= totalItemCount && totalItemCount >= 100) {
                        // Load more items only if the total item count is at least as large as the query's limit
                        loadProductsByGrouppingKey(20, State.Instance.products.size(), grouppingKey);
                    }
                }
            }
        });

        // The table panel is filled only once the views above are bound, because setTableInfo
        // writes into them.
        setTableInfo();

        bundle = savedInstanceState;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created in setLayout before categories load, because category button
        // clicks reach loadProductsByGrouppingKey, whose callback writes into the adapter.
        setLayout();
        loadProductsCategories();
    }

    /**
     * Each non-null value replaces its text; the panel is hidden only when the table name and the
     * total are both null.
     */
    private void setTableInfo() {
        if (tableName != null)
            tableText.setText(tableName);
        if (totalValue != null)
            totalText.setText(totalValue);
        if (tableName == null && totalValue == null)
            tablePanel.setVisibility(View.GONE);
    }

    /**
     * Reached from grid taps through the adapter and from requestQuantityAndAddProduct; it clears
     * the search text, adds the product, then refreshes the shown total from the cart's net value.
     */
    @Override
    public void onProductAdded(WSBarcodeInfo barcodeInfo, double numberOfItems) {
        if(searchView.getQuery().length() != 0 && searchView.getQuery() != null)
            searchView.setQuery("", false); // Erases the query from search view
        // A quantity of 0 is treated as one item, so 0 becomes 1 while 2.5 stays 2.5.
        double actualNumberOfItems = numberOfItems != 0 ? numberOfItems : 1;
        ShoppingCartFragment shoppingCartFragment = ((ShoppingCartFragment) getFragmentManager().findFragmentById(R.id.fragment_container_right));
        if (shoppingCartFragment != null) {
            shoppingCartFragment.onProductAdded(barcodeInfo, actualNumberOfItems);
            // With scannerType 2 the search bar takes focus back, so the next scan lands in it.
            if(Settings.Instance.scannerType == 2)
                searchView.requestFocus();//Set the input focus to the search bar
        } else {// Mobile - open NewProductDetailsActivity
            Intent newProductDetailsIntent = new Intent(activity, NewProductDetailsActivity.class);
            // Mobile mode opens the details screen of the added product, which it adds from there.
            newProductDetailsIntent.putExtra("BarcodeInfo", barcodeInfo);
            newProductDetailsIntent.putExtra("CanAddNewItemToCart", true);
            activity.startActivity(newProductDetailsIntent);
        }
        totalValue = Util.getPriceString(State.Instance.shoppingCart.netValue);
        setTableInfo();
    }

    /**
     * Tablet mode means a fragment is attached in the right container; no screen size is checked.
     */
    private boolean isInTabletMode() {
        return getFragmentManager().findFragmentById(R.id.fragment_container_right) != null;
    }

    /**
     * In tablet mode the grid shares the screen with the cart, so the width held in State.Instance
     * is scaled to 66 percent before getGridColumnCount reads it: 1200 px becomes 792 px.
     */
    private void setLayout() {
        // Calculate the screen width
        State.Instance.getScreenResolution(getContext());
        if (isInTabletMode()) {
            // Calculate the available width for the RecyclerView
            State.Instance.screenWidth = (int) (State.Instance.screenWidth * 0.66);
        }

        spanCount = State.Instance.getGridColumnCount(activity);
        productsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

        // ShoppingCartFragment is attached only in tablet mode
        ShoppingCartFragment shoppingCartFragment = (ShoppingCartFragment) getFragmentManager().findFragmentById(R.id.fragment_container_right);

        // The adapter asks this callback for a quantity: in tablet mode it returns the quantity
        // typed on the cart's keypad when an input exists, and 1 otherwise.
        ProductsGridAdapter.QuantityCallback quantityCallback = new ProductsGridAdapter.QuantityCallback() {
            @Override
            public double getKeyboardQuantityInput() {
                if(shoppingCartFragment != null && shoppingCartFragment.keyboardFragment != null && shoppingCartFragment.keyboardFragment.getCurrentInput() != null)
                    return shoppingCartFragment.keyboardFragment.getCurrentInput().quantity;
                else
                    return 1;
            }
        };

		adapter = new ProductsGridAdapter(getActivity(), this, quantityCallback);
        productsRecyclerView.setAdapter(adapter);

        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the search view: it is expanded, the query from a search intent is restored, and the
     * close button and text listeners are wired up.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        activity.getMenuInflater().inflate(R.menu.search_menu, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));

        // The action view is expanded and de-iconified so the search field shows open instead of
        // as an icon.
        menu.findItem(R.id.menu_search).expandActionView();
        searchView.setIconified(false);
        searchView.clearFocus();

        // Focus goes to the search field always on mobile, and on tablet only when scannerType is
        // 2; the soft input mode is hidden first so this focus does not raise the keyboard.
        if((isInTabletMode() && Settings.Instance.scannerType == 2) || (!isInTabletMode())) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            searchView.requestFocus();
        }
        hideKeyboard(searchView);

        // Restores a query taken from a search intent in handleIntent.
        if (filter != null) {
            searchView.setQuery(filter, false);
            searchView.setIconified(false);
        }

        // Returning true replaces SearchView's default close handling, so closing does not
        // collapse the view.
        searchView.setOnCloseListener(() -> {
            onSearchViewClosed();
            return true; // Indicate that we want to handle the close event
        });

        // The close button's own listener is replaced: it beeps, then clears the text and reloads
        // through setEmptyQueryAndLoadProducts.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                State.Instance.playBeep();
                setEmptyQueryAndLoadProducts();
            });
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit is treated as an exact scan or code entry: the trimmed text is tried
                // against Barcode, then Code, and a single match is added to the cart.
                filter = query.trim();
                List<String> propertiesEqualQuery = Arrays.asList("Barcode", "Code");
                loadSpecificProduct = true;
                loadProductByFieldsOrDecodeBarcode(100, 0, false, propertiesEqualQuery, 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text resets the filter; loadProducts makes no request for the empty
                // list, so the reload comes from unselectCategory clicking the first category.
                if (newText.isEmpty()) {
                    filter = "";
                    loadSpecificProduct = false;
                    loadProducts(100, 0, false, new ArrayList<>());
                    unselectCategory();
                    return false;
                } else if (newText.length() > 2) {
                    filter = newText.trim();

                    // Barcode, Code are equals
                    // Name is contains
                    List<String> propertiesEqualQuery = Arrays.asList("Name");

                    unselectCategory();

                    return setQueryAndLoadProducts(newText);
                }
                return false;
            }
        });
    }

    /**
     * Runs when the close button is tapped: the text is erased without submitting, focus is
     * dropped, and the empty query reloads the default category.
     */
    private void setEmptyQueryAndLoadProducts() {
        // Icon X => Clear query
        searchView.setQuery("", false); // Erases the query from search view
        searchView.clearFocus();
        setQueryAndLoadProducts("");
    }

    /**
     * Accepts only an empty query or one of at least three characters and returns true for one or
     * two characters without doing anything.
     */
    private boolean setQueryAndLoadProducts(String query) {
        if (query.length() >= 3 || query.length() == 0) {
            List<String> propertiesEqualQuery = new ArrayList<>();
            if (query == null || query.equals("")) {
                filter = "";
                propertiesEqualQuery = Arrays.asList();
            } else {
                filter = query;
                propertiesEqualQuery = Arrays.asList("Name");
                loadProductsByGrouppingKey(100, 0, null);
            }
            loadProducts(100, 0, false, propertiesEqualQuery);
            unselectCategory();
            return false;
        }
        return true;
    }

    /**
     * The hide is posted with a 100 ms delay, so it runs after the rest of the menu setup,
     * including the requestFocus above, has finished.
     */
    private void hideKeyboard(View view) {
        // Hide the keyboard
        view.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        }, 100);
    }

    /**
     * Drops the category selection and greys its button; when the filter is empty the first tile
     * category is clicked, which highlights it again and reloads its products.
     */
    private void unselectCategory() {
        grouppingKey = null;

        if (selectedCategoryButton != null) {
            selectedCategoryButton.setBackgroundColor(Color.LTGRAY);
            selectedCategoryButton.setTextColor(Color.BLACK);
        }
        selectedCategoryButton = null;
        // Check if the button is not null and if an action should be performed
        if (firstCategoryButton != null && filter.equals("")) {
            firstCategoryButton.performClick();
        }
    }

    private void onSearchViewClosed() {
    }

    /**
     * Recursive lookup chain: step index picks one field from the list, and
     * State.Instance.loadProductsView matches filter on that field, leaving results in
     * State.Instance.products. Exactly one result after a submit loads its barcode info; several
     * results refresh the grid. No result, an error or a mismatch moves to index + 1 through
     * decodeReceiptBarcodeIfNeeded. An index past the list's end stops the chain with no request.
     */
    private void loadProductByFieldsOrDecodeBarcode(final Integer limit, final Integer skip, boolean loadProducers, final List<String> propertiesEqualQuery, final int propertyEqualQueryIndex) {
        if (propertiesEqualQuery != null && !propertiesEqualQuery.isEmpty()) {
            if (propertyEqualQueryIndex < propertiesEqualQuery.size()) {
                final String propertyEqualQuery = propertiesEqualQuery.get(propertyEqualQueryIndex);

                State.Instance.loadProductsView(activity, limit, skip,
                        null, null, null, "Name", filter, propertyEqualQuery, new ArrayList(), new OnRequestListener() {
                            @Override
                            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                                long numberOfProducts = State.Instance.products.stream().count();
                                if (numberOfProducts == 1 && loadSpecificProduct) { // Load product
                                    // Retrieve barcode info (id, barcode, quantity)
                                    State.Instance.loadBarcodeInfo(activity, State.Instance.products.get(0).getProductId(), new OnRequestListener() {
                                        @Override
                                        public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                                            WSBarcodeInfo barcodeInfo = (WSBarcodeInfo) result;
                                            String barcode = barcodeInfo.Barcode;
                                            String code = barcodeInfo.Code;
                                            // If barcode or code match filter then add to shopping cart
                                            ShoppingCartFragment shoppingCartFragment = ((ShoppingCartFragment) getFragmentManager().findFragmentById(R.id.fragment_container_right));
                                            // The match compares filter case-insensitively against
                                            // the trimmed barcode or code, so "abc12" matches a
                                            // stored " ABC12 ".
                                            if ((barcode != null && filter.equalsIgnoreCase(barcode.trim())) || (code != null && filter.equalsIgnoreCase(code.trim()))) {
                                                // Only a step on Barcode or Code adds the product;
                                                // on any other field a match does nothing more.
                                                if (propertyEqualQuery.equals("Barcode") || propertyEqualQuery.equals("Code")) {
                                                    if (shoppingCartFragment != null) { // Tablet mode
                                                        requestQuantityAndAddProduct(barcodeInfo);
                                                    } else { // Mobile mode
                                                        startProductDetailsActivity(barcodeInfo);
                                                    }
                                                }
                                            } else { // Try the next field
                                                decodeReceiptBarcodeIfNeeded(limit, skip, propertiesEqualQuery, propertyEqualQueryIndex + 1);
                                            }
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            decodeReceiptBarcodeIfNeeded(limit, skip, propertiesEqualQuery, propertyEqualQueryIndex + 1);
                                        }
                                    });
                                } else if (numberOfProducts > 1) { // Load products
                                    adapter.notifyDataSetChanged();
                                } else { // No product found
                                    decodeReceiptBarcodeIfNeeded(limit, skip, propertiesEqualQuery, propertyEqualQueryIndex + 1);
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                decodeReceiptBarcodeIfNeeded(limit, skip, propertiesEqualQuery, propertyEqualQueryIndex + 1);
                            }
                        });
            }
        }
    }

    /**
     * Mobile path: opens the product details screen with the barcode info and permission to add
     * the item to the cart from there.
     */
    private void startProductDetailsActivity(WSBarcodeInfo barcodeInfo) {
        Intent intent = new Intent(activity, NewProductDetailsActivity.class);
        intent.putExtra("BarcodeInfo", barcodeInfo);
        intent.putExtra("CanAddNewItemToCart", true);
        startActivity(intent);
    }

    /**
     * Index 2 means both entries of the two-field submit list ["Barcode", "Code"] have missed. In
     * tablet mode the raw search text then goes to the cart's decodeBarcode; on mobile nothing
     * more happens. Any lower index queries the next field. For the three-field list used by
     * intents, reaching index 2 also ends the chain, so Name is never queried there.
     */
    private void decodeReceiptBarcodeIfNeeded(Integer limit, Integer skip, List<String> propertiesEqualQuery, int propertyEqualQueryIndex) {
        if (propertyEqualQueryIndex == 2) { // When filter didn't match Barcode or Code
            ShoppingCartFragment shoppingCartFragment = ((ShoppingCartFragment) (getFragmentManager().findFragmentById(R.id.fragment_container_right)));
            if (shoppingCartFragment != null) { // Tablet mode
                shoppingCartFragment.decodeBarcode(searchView.getQuery().toString(), false);
            } // else => Mobile mode => When numberOfProducts >1 => let the adapter show the products
        } else { // Try the next field
            loadProductByFieldsOrDecodeBarcode(limit, skip, false, propertiesEqualQuery, propertyEqualQueryIndex);
        }
    }

    /**
     * A quantity dialog opens only when DecimalPlaces exceeds 10000, and the entered amount is
     * passed on; otherwise exactly one item is added.
     */
    private void requestQuantityAndAddProduct(WSBarcodeInfo barcodeInfo) {
        if (barcodeInfo.DecimalPlaces > 10000) {
            Util.requestQuantityForProduct(activity, barcodeInfo.DecimalPlaces, 0, null, numberOfItems -> {
                onProductAdded(barcodeInfo, numberOfItems);
            });
        } else {
            onProductAdded(barcodeInfo, 1);
        }
    }

    /**
     * Starts the lookup chain at its first field; an empty field list makes no request at all.
     */
    private void loadProducts(Integer limit, Integer skip, boolean loadProducers, List<String> propertiesEqualQuery) {
        if (propertiesEqualQuery.size() != 0) {
            loadProductByFieldsOrDecodeBarcode(limit, skip, loadProducers, propertiesEqualQuery, 0);
        }
    }

    /**
     * Tile menu categories and product families are requested independently, and their buttons go
     * into the same container.
     */
    private void loadProductsCategories() {
        // Load tile menu categories
        loadTileMenuCategories(null);
        // Load product families and sub-families
        loadProductFamiliesAndSubFamilies(null);
    }

    /**
     * When families arrive, subfamilies are requested for each of them; the filter parameter here
     * shadows the search filter field.
     */
    private void loadProductFamiliesAndSubFamilies(String filter) {
        State.Instance.loadProductFamilies(getActivity(), filter, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                loadAllSubfamilies();
            }

            @Override
            public void onError(String errorMessage) {
                if (isAdded() && getContext() != null) {
                    Toast.makeText(getContext(), "Error loading product families: " + errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadTileMenuCategories(String filter) {
        State.Instance.loadTileMenuCategories(getActivity(), filter, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                loadTileMenuCategoriesButtons();
            }

            @Override
            public void onError(String errorMessage) {
                if (isAdded() && getContext() != null) {
                    Toast.makeText(getContext(), "Error loading product families: " + errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Clears the container and builds one button per tile menu category; the first one is clicked
     * at once, so it is selected and its products load as the default view.
     */
    private void loadTileMenuCategoriesButtons() {

        subfamiliesContainer.removeAllViews();

        firstCategoryButton = null;

        // Load all tile menu categories to show in container
        for (int i = 0; i < State.Instance.tileMenuCategories.size(); i++) {
            tileMenu = State.Instance.tileMenuCategories.get(i);
            // Create a button for each tile menu category to display in container
            tileMenuCategoryButton = new Button(getActivity());
            tileMenuCategoryButton.setText(tileMenu.getName());
            tileMenuCategoryButton.setBackgroundColor(Color.LTGRAY);
            tileMenuCategoryButton.setPadding(40, 0, 40, 0);
            tileMenuCategoryButton.setLeft(15); // Spacing between buttons
            tileMenuCategoryButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Final copies are captured because the tileMenu and tileMenuCategoryButton fields are
            // overwritten on each pass through the loop.
            final Button categoryButton = tileMenuCategoryButton;
            final TileMenuCategories category = tileMenu;
            tileMenuCategoryButton.setOnClickListener(view -> {
                if (selectedCategoryButton != null) {
                    selectedCategoryButton.setBackgroundColor(Color.LTGRAY);
                    selectedCategoryButton.setTextColor(Color.BLACK);
                }

                selectedCategoryButton = categoryButton;
                selectedCategoryButton.setBackgroundColor(Color.parseColor("#303f9f"));
                selectedCategoryButton.setTextColor(Color.WHITE);
                // Tile menu keys use the prefix "T", so category id 7 loads with key "T7", 100 at
                // a time.
                loadProductsByGrouppingKey(100, 0, "T" + category.getTileMenuCategoryId());
            });

            subfamiliesContainer.addView(tileMenuCategoryButton);

            // First load default category
            if (i == 0) {
                grouppingKey = "T" + tileMenu.getTileMenuCategoryId();
                firstCategoryButton = tileMenuCategoryButton;
                tileMenuCategoryButton.performClick();
            }
        }
    }

    /**
     * Sends one subfamily request per family; each success rebuilds buttons from the whole
     * State.Instance.productSubfamilies list.
     */
    private void loadAllSubfamilies() {
        // Load all subfamilies for added product families to show in container
        for (int i = 0; i < State.Instance.productFamilies.size(); i++) {
            Integer productFamilyId = State.Instance.productFamilies.get(i).getProductFamilyId();

            // Load subfamilies for current productFamilyId
            State.Instance.loadProductSubfamilies(getActivity(), productFamilyId, null, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                    loadSubfamilyButtons();
                }

                @Override
                public void onError(String errorMessage) {
                    if (isAdded() && getContext() != null) {
                        Toast.makeText(getActivity(), "Error loading subfamilies: " + errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Appends one button per subfamily without clearing the container, so each completed family
     * request adds the full list again.
     */
    private void loadSubfamilyButtons() {
        // Load all subfamilies for added product families to show in container
        for (int i = 0; i < State.Instance.productSubfamilies.size(); i++) {
            final ProductSubfamily productSubfamily = State.Instance.productSubfamilies.get(i);

            // Create a button for each subfamily to display in container
            final Button button = new Button(getActivity());
            button.setText(productSubfamily.getName());
            button.setBackgroundColor(Color.LTGRAY);
            button.setPadding(40, 0, 40, 0);
            button.setLeft(15); // Spacing between buttons
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            button.setOnClickListener(view -> {
                if (selectedCategoryButton != null) {
                    selectedCategoryButton.setBackgroundColor(Color.LTGRAY);
                    selectedCategoryButton.setTextColor(Color.BLACK);
                }

                selectedCategoryButton = button;

                selectedCategoryButton.setBackgroundColor(Color.parseColor("#303f9f"));
                selectedCategoryButton.setTextColor(Color.WHITE);

                // Subfamily keys use the prefix "S" and load 120 products, while tile menu
                // categories load 100.
                loadProductsByGrouppingKey(120, 0, "S" + productSubfamily.getProductSubfamilyId());
            });

            subfamiliesContainer.addView(button);
        }
    }

    /**
     * Stores the key so scroll paging and onResume reuse it, and queries with the current filter
     * matched on Name and an empty food category list. On success the adapter is refilled from
     * State.Instance.products.
     */
    private void loadProductsByGrouppingKey(final Integer limit, final Integer skip, final String grouppingKey) {
        this.grouppingKey = grouppingKey;

        ArrayList<Integer> activeFoodCategoryIds = new ArrayList<>();

        State.Instance.loadProductsView(getActivity(), limit, skip,
                null, null, grouppingKey, "Name", filter, "Name", activeFoodCategoryIds, new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object products, State.RequestType requestType) {
                        adapter.updateData(State.Instance.products);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (isAdded() && getContext() != null) {
                            Toast.makeText(getActivity(), "Error loading products: " + errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Tries the query against DefaultBarcode, then Code, then Name, then drops any category
     * selection.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        filter = query;
        List<String> propertiesEqualQuery = Arrays.asList("DefaultBarcode", "Code", "Name");
        loadProducts(100, 0, false, propertiesEqualQuery);
        unselectCategory();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Positions other than 0, 1 and 2 leave the field unchanged.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            this.field = "Name";
        } else if (tab.getPosition() == 1) {
            this.field = "Code";
        } else if (tab.getPosition() == 2) {
            this.field = "DefaultBarcode";
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Reloads the selected category's first page when one is set; otherwise the category selection
     * is reset and the default category reloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(grouppingKey != null){
            loadProductsByGrouppingKey(100, 0, grouppingKey);
        }
        else{
        unselectCategory();
        // An empty field list makes no request here; the reload comes from unselectCategory
        // clicking the first category when the filter is empty.
        loadProducts(100, 0, false, Arrays.asList());
        }

        // The total is refreshed from the cart's net value, because items may have been added on
        // another screen while this one was paused.
        totalValue = Util.getPriceString(State.Instance.shoppingCart.netValue);

        setTableInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
