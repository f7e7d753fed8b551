/*
 * Shows a pageable, searchable list of products, optionally limited to one product family and
 * subfamily, with sorting, producer filtering and a way into a product's detail screen. Every list
 * load goes through loadProducts, which passes the current sort, search text, search field and
 * selected producer ids to State.Instance and then refreshes the adapter. Scrolling and item
 * clicks read the loaded rows from State.Instance.products by position. Loads that start a new
 * result set (first open, a search, closing the search) also reload the producer list, which
 * resets the producer selection and rebuilds the filter dialog's labels and checkboxes. Sort and
 * filter changes reload the first 100 rows but keep the producer list, and scrolling to the end
 * appends 20 rows at a time.
 */
package com.example.bbc.ipos.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.bbc.adapters.ProductsAdapter;
import com.example.bbc.dataModels.ProducerView;
import com.example.bbc.dataModels.ProductFamily;
import com.example.bbc.dataModels.ProductSubfamily;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.Searchable;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.BitmapUtils;
import com.example.bbc.utility.Util;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductsActivity extends BaseAppCompatActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        Searchable, View.OnClickListener, TabLayout.OnTabSelectedListener {
    ListView lvProducts;
    ProductsAdapter adapter;
    TabLayout tlSearchField;
    TableRow trButtons;
    ProductFamily productFamily;
    ProductSubfamily productSubfamily;
    SearchView searchView;
    ConstraintLayout clSort;
    ConstraintLayout clFilter;
    TextView tvSortSubtitle;
    TextView tvFilterTitle;
    TextView tvFilterSubtitle;

    String filter;
    /**
     * Column the search text is matched against; the default "Name" matches tab 0, and
     * onTabSelected and getDataFromIntent keep it in step with the tabs.
     */
    String field = "Name";
    String sortString;
    Integer productFamilyId;
    Integer productSubfamilyId;
    /**
     * Set when a paging request starts so onScroll does not send another. Only a load whose
     * response is true, or a failed load, clears it.
     */
    boolean loadingData = false;
    List<ProducerView> availableProducers = new ArrayList<ProducerView>();
    List<Integer> selectedProducersId = new ArrayList<Integer>();
    /**
     * The index of each entry matches one sort popup item: 0 best sellers, 1 newest, 2 price
     * ascending, 3 price descending. sortString always holds one of these exact strings, because
     * the popup compares against them.
     */
    List<String> sortStrings = Arrays.asList("SoldQuantity desc", "CreateTime desc", "SalePrice asc", "SalePrice desc");
    /**
     * These two arrays run parallel to availableProducers, one entry per producer. They stay null
     * after resetProducers until producers arrive, and showFilterDialog is only shown once the
     * list is non-empty.
     */
    String[] availableProducersStrings;
    boolean[] selectedProducers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        //Setting home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Controls must be bound first, because setAdapters uses lvProducts and getDataFromIntent
        // selects tabs on tlSearchField.
        bindControls();
        setAdapters();
        Intent intent = getIntent();
        getDataFromIntent(intent);
        tvSortSubtitle.setText(getString(R.string.GeneralBestSellers));
        // loadProducts reads sortString, so the default "SoldQuantity desc" must be set before the
        // first load.
        sortString = sortStrings.get(0);
        loadProducts(100, 0, true);
        // If the activity was started by a search, this sends a second load using the search query
        // as the filter.
        handleIntent(intent);
        // Listeners are attached last, so the tab selection made in getDataFromIntent does not
        // call onTabSelected; that method sets field itself.
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Releases the icon bitmap that onItemClick stored for the detail screen, once this screen
        // is shown again.
        State.Instance.tempBitmap = null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // A filter passed in the intent is put back into the search box without being submitted.
        // clearFocus keeps the keyboard closed while the view stays expanded.
        if (filter != null) {
            searchView.setQuery(filter, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }

        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        // A tap on the search icon comes to onClick, which shows the search-field tabs.
        searchView.setOnSearchClickListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindControls() {
        lvProducts = findViewById(R.id.lvProducts);
        tlSearchField = findViewById(R.id.tlSearchField);
        trButtons = findViewById(R.id.trButtons);
        clSort = findViewById(R.id.clSort);
        clFilter = findViewById(R.id.clFilter);
        tvSortSubtitle = findViewById(R.id.tvSortSubtitle);
        tvFilterTitle = findViewById(R.id.tvFilterTitle);
        tvFilterSubtitle = findViewById(R.id.tvFilterSubtitle);
    }

    private void setAdapters() {
        adapter = new ProductsAdapter(this);
        lvProducts.setAdapter(adapter);
    }

    private void setListeners() {
        lvProducts.setOnScrollListener(this);
        lvProducts.setOnItemClickListener(this);
        tlSearchField.addOnTabSelectedListener(this);
        clSort.setOnClickListener(this);
        clFilter.setOnClickListener(this);
    }

    private void getDataFromIntent(Intent intent) {
        /* Getting product family from intent*/
        try {
            // Both extras may be absent; the ids stay null then, and loads are not limited to a
            // family or subfamily.
            productFamily = (ProductFamily) intent.getSerializableExtra("ProductFamily");
            productSubfamily = (ProductSubfamily) intent.getSerializableExtra("ProductSubfamily");
            filter = intent.getStringExtra("Filter");
            String field = intent.getStringExtra("Field");
            // The tabs are only shown when the intent gives both a field and a filter. A field
            // value not listed below is still stored, but no tab is selected.
            if (field != null && filter != null) {
                this.field = field;
                tlSearchField.setVisibility(View.VISIBLE);
                switch (field) {
                    case "DefaultBarcode":
                        tlSearchField.getTabAt(2).select();
                        break;
                    case "Code":
                        tlSearchField.getTabAt(1).select();
                        break;
                    case "Name":
                        tlSearchField.getTabAt(0).select();
                        break;
                }
            }
            // The title falls back to the generic products string when there is no subfamily or
            // its name is empty.
            if (productSubfamily != null && productSubfamily.Name != null && !productSubfamily.Name.isEmpty())
                setTitle(productSubfamily.Name);
            else
                setTitle(R.string.GeneralProducts);

            if (productFamily != null)
                productFamilyId = productFamily.ProductFamilyId;
            if (productSubfamily != null)
                productSubfamilyId = productSubfamily.ProductSubfamilyId;


        } catch (Exception ex) {
            Util.showSimpleAlert(this, getString(R.string.GeneralError), getString(R.string.ErrorDefaultMessage), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getId() == R.id.lvProducts) {
            if (State.Instance != null) {
                // Pages in only when the last visible row reaches the end of the loaded rows, at
                // least 100 rows are loaded, and no page is pending. For example, with 100 rows,
                // first visible 92 and 8 visible, 92+8 ≥ 100 requests 20 rows skipping 100. Lists
                // shorter than 100 rows never page.
                if ((firstVisibleItem + visibleItemCount) >= State.Instance.products.size() && State.Instance.products.size() >= 100 && !loadingData) {
                    loadingData = true;
                    loadProducts(20, State.Instance.products.size(), false);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // if keyboard is opened close keyboard
        if(!searchView.isIconified()) searchView.clearFocus();

        // get product view
        WSProductView productView = State.Instance.products.get(position);

        // starting new intent with shopping cart item data
        State.Instance.loadBarcodeInfo(this, productView.ProductId, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object responseData, State.RequestType requestType) {
                if (responseData != null) {
                    WSBarcodeInfo wsBarcodeInfo = (WSBarcodeInfo) responseData;
                    // The decoded icon goes through State.Instance rather than the intent;
                    // onResume clears it again.
                    State.Instance.tempBitmap = BitmapUtils.getImageIconAsBitmap(wsBarcodeInfo.ImageIcon);
                    // create a temporary shopping cart
                    ShoppingCart shoppingCart = new ShoppingCart();
                    shoppingCart.addItem(wsBarcodeInfo);
                    //recalculate the shopping cart Item just to get Promotions data for barcode
                    shoppingCart.recalculate(ProductsActivity.this, new OnRequestListener() {
                        @Override
                        public void onSuccessfulResponse(Object responseData, State.RequestType requestType) {
                            if (responseData != null) {
                                ShoppingCart sh = (ShoppingCart) responseData;
                                if (sh.cartItems != null && sh.cartItems.size() > 0) {
                                    //remove image icon for heavy data transportation(we already have bitmap in State.Instance temp variable)
                                    sh.cartItems.get(0).barcodeInfo.ImageIcon = null;
                                    Intent intent2 = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                                    intent2.putExtra("ShoppingCartItem", sh.cartItems.get(0));
                                    startActivity(intent2);
                                }
                            } else {
                                Util.showToastMessage(getApplicationContext(), getString(R.string.ErrorDefaultMessage), Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            // if error occurs, show error message
                            Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
                        }
                    });
                } else {
                    Util.showToastMessage(getApplicationContext(), getString(R.string.ErrorDefaultMessage), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(String message) {
                // if error occurs, show error message
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Queries shorter than 3 characters are consumed here, so the SearchView does not submit
        // them. Returning false lets the SearchView send its search intent, which reaches
        // handleIntent.
        if (query.length() < 3) return true;
        searchView.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onClose() {
        // Closing the search hides the field tabs, drops the filter and reloads the first 100 rows
        // and the producer list.
        tlSearchField.setVisibility(View.GONE);
        filter = null;
        loadProducts(100, 0, true);
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.menu_search){
            tlSearchField.setVisibility(View.VISIBLE);
        } else if (id == R.id.clSort) {
            showSortPopUp();
        } else if(id == R.id.clFilter){
            showFilterDialog();
        }
    }

    private void showSortPopUp(){
        PopupMenu popup = new PopupMenu(ProductsActivity.this, clSort);
        popup.getMenuInflater().inflate(R.menu.products_sort_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.bestSellers){
                    // Each option reloads only when it differs from the current sort. Reloads keep
                    // the producer list, so the producer selection stays in place.
                    if (!sortString.equals(sortStrings.get(0))) {
                        sortString = sortStrings.get(0);
                        tvSortSubtitle.setText(getString(R.string.GeneralBestSellers));
                        loadProducts(100, 0, false);
                    }
                    return true;
                } else if(item.getItemId() == R.id.newest){
                    if (!sortString.equals(sortStrings.get(1))){
                        sortString = sortStrings.get(1);
                        tvSortSubtitle.setText(getString(R.string.GeneralNewest));
                        loadProducts(100, 0, false);
                    }
                    return true;
                } else if(item.getItemId() == R.id.priceAscending){
                    if (!sortString.equals(sortStrings.get(2))){
                        sortString = sortStrings.get(2);
                        tvSortSubtitle.setText(getString(R.string.GeneralPriceAscending));
                        loadProducts(100, 0, false);
                    }
                    return true;
                } else if(item.getItemId() == R.id.priceDescending){
                    if (!sortString.equals(sortStrings.get(3))){
                        sortString = sortStrings.get(3);
                        tvSortSubtitle.setText(getString(R.string.GeneralPriceDescending));
                        loadProducts(100, 0, false);
                    }
                    return true;
                }
                return true;
            }
        });

        popup.show();
    }

    private void showFilterDialog(){
        // With no producers loaded, availableProducersStrings and selectedProducers may be null,
        // so the dialog is not built.
        if(availableProducers.size() == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // set the dialog title
        builder.setTitle(R.string.GeneralFilter);

        // add a checkbox list
        builder.setMultiChoiceItems(availableProducersStrings, selectedProducers, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Each tick is written at once into both the checkbox array and the id list.
                // Unticking removes the first id equal to that producer's id.
                if (isChecked) {
                    selectedProducers[which] = true;
                    selectedProducersId.add(availableProducers.get(which).ProducerId);
                } else {
                    selectedProducers[which] = false;
                    for (int i = 0; i < selectedProducersId.size(); i++)
                        if (selectedProducersId.get(i).equals(availableProducers.get(which).ProducerId)) {
                            selectedProducersId.remove(i);
                            break;
                        }
                }
            }
        });
        //Handle cancel
        builder.setNeutralButton(getString(R.string.GeneralCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only closes the dialog; the checkbox handler has already stored each change made
                // while it was open.
                dialog.dismiss();
            }
        });
        //Handle delete
        builder.setNegativeButton(getString(R.string.GeneralDelete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the selection and reloads without producer filtering, keeping the
                // producer list.
                selectedProducersId.clear();
                Arrays.fill(selectedProducers, false);
                loadProducts(100, 0, false);
            }
        });
        //Handle apply
        builder.setPositiveButton(getString(R.string.GeneralApply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reloads the first 100 rows with the ids now in selectedProducersId.
                loadProducts(100, 0, false);
            }
        });

        // create the AlertDialog
        builder.show();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions map to the same field names getDataFromIntent uses: 0 Name, 1 Code, 2
        // DefaultBarcode.
        if (tab.getPosition() == 0)
            field = "Name";
        else if (tab.getPosition() == 1) field = "Code";
        else if (tab.getPosition() == 2) field = "DefaultBarcode";
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see the search intent instead of the
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents change anything. The query replaces the filter and starts a
        // fresh load with producers.
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            filter = intent.getStringExtra(SearchManager.QUERY);
            loadProducts(100, 0, true);
        }
    }

    private void loadProducts(Integer top, Integer skip, boolean loadProducerData) {
        // The request carries every current criterion: top/skip paging, family and subfamily ids,
        // sort, filter, search field and selected producer ids.
        State.Instance.loadProductsView(this, top, skip, productFamilyId, productSubfamilyId, null, sortString, filter, field, selectedProducersId, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object responseData, State.RequestType requestType) {
                // The adapter is refreshed on every successful response. The loading flag and
                // counts are only updated when the response is true.
                adapter.notifyDataSetChanged();
                if (responseData != null && (boolean)responseData) {
                    loadingData = false;
                    setProductsAndFiltersCount();
                }
                // The producer request is sent after the product response, and it resets the
                // producer selection.
                if(loadProducerData) loadProducers();
            }

            @Override
            public void onError(String message) {
                loadingData = false;
                adapter.notifyDataSetChanged();
                // if error occurs, show error message
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }

    private void loadProducers() {
        // The filter control stays disabled until producers arrive. A failed producer request
        // leaves it disabled.
        clFilter.setEnabled(false);
        // Clears the selection as well, so a new search or a closed search starts with no producer
        // filters.
        resetProducers();
        State.Instance.loadProducersView(this, productFamilyId, productSubfamilyId, filter,  new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object responseData, State.RequestType requestType) {
                if(responseData != null) {
                    // Replaces the list, so the replies of overlapping requests (e.g. a search
                    // sent before the last one is answered) never double the entries.
                    availableProducers.clear();
                    availableProducers.addAll((List<ProducerView>)responseData);
                    // Counts are shown before the labels are built; both come from the new list.
                    setProductsAndFiltersCount();
                    clFilter.setEnabled(true);
                    fillAvailableProducersStringsList();
                }else {
                    Util.showToastMessage(getApplicationContext(), getString(R.string.ErrorDefaultMessage), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(String message) {
                Util.showToastMessage(getApplicationContext(), getString(R.string.ErrorDefaultMessage), Toast.LENGTH_SHORT);
            }
        });
    }

    private void setProductsAndFiltersCount(){
        // The total comes from producer counts, not from loaded rows. For example, a count of 1
        // shows "1" plus the singular string, and a count of 8 shows "8" plus the plural string.
        int productsCount = getProductsCount();
        if(productsCount == 1){
            tvFilterSubtitle.setText(productsCount + " " + getString(R.string.GeneralProduct));
        } else {
            tvFilterSubtitle.setText(productsCount + " " + getString(R.string.GeneralProducts));
        }

        // The title shows how many producers are selected, with singular or plural wording. With
        // none selected it shows just the filter label.
        int filtersCount = selectedProducersId.size();
        if(filtersCount > 0){
            if(filtersCount == 1){
                tvFilterTitle.setText(filtersCount + " " + getString(R.string.GeneralFilter));
            } else {
                tvFilterTitle.setText(filtersCount + " " + getString(R.string.GeneralFilters));
            }
        } else {
            tvFilterTitle.setText(getString(R.string.GeneralFilter));
        }
    }

    private void fillAvailableProducersStringsList(){
        availableProducersStrings = new String[availableProducers.size()];
        selectedProducers = new boolean[availableProducers.size()];
        for(int i = 0; i < availableProducers.size(); i++){
            // Each label is the producer name followed by its product count in brackets, for
            // example a count of 12 adds "(12)". Every checkbox starts unticked, which matches the
            // selection cleared by resetProducers.
            availableProducersStrings[i] = availableProducers.get(i).ProducerName + "(" + availableProducers.get(i).CountProducts + ")";
            selectedProducers[i] = false;
        }
    }

    private int getProductsCount(){
        int sum = 0;
        // With a selection, only the selected producers' counts are added. For example, selected
        // counts of 5 and 3 give 8. An id with no matching producer adds nothing, and with no
        // selection every producer counts.
        if(selectedProducersId.size() > 0){
            for(Integer currentSelectedProducerId : selectedProducersId){
                for(ProducerView producer : availableProducers){
                    if(producer.ProducerId.equals(currentSelectedProducerId)){
                        sum += producer.CountProducts;
                        break;
                    }
                }
            }
        } else {
            for(ProducerView producer : availableProducers){
                sum += producer.CountProducts;
            }
        }
        return sum;
    }

    private void resetProducers(){
        availableProducers.clear();
        availableProducersStrings = null;
        selectedProducersId.clear();
        selectedProducers = null;
        tvFilterTitle.setText(getString(R.string.GeneralFilter));
        // "..." stays as the subtitle until the producer response sets the real count.
        tvFilterSubtitle.setText("...");
    }
}
