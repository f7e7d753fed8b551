/*
 * Shows one product's details (name, unit prices, description, images, composition toppings and a
 * note) and either adds the product to the shared cart or edits an existing cart row. onCreate
 * reads the intent extras, binds the views, builds toppings from the semicolon-separated
 * composition and fills the controls. onResume then loads images into the shared
 * State.Instance.productImages list that the pager shows. Topping and note changes go to both the
 * local ShoppingCartItem and the row at the intent's position in State.Instance.shoppingCart, and
 * only when that position is not -1. In add mode ("CanAddNewItemToCart"), confirm adds barcodeInfo
 * to the cart with quantity 1 and, when a dining table is current, recalculates the cart and
 * updates the table remotely.
 */
package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.bbc.adapters.ProductImagesAdapter;
import com.example.bbc.adapters.ToppingsAdapter;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ProductImage;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.Topping;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.BitmapUtils;
import com.example.bbc.utility.Util;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class NewProductDetailsActivity extends BaseAppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    //region Properties
    ProductImagesAdapter adapter;
    /**
     * Cart row being edited, taken from the "ShoppingCartItem" extra. It is also the source of
     * barcodeInfo when no "BarcodeInfo" extra is given.
     */
    ShoppingCartItem shoppingCartItem;
    WSBarcodeInfo barcodeInfo;
    DiningTable diningTable;
    TextView tvProductName,tvProductCode,tvProductStock, tvProductPrice, tvProductPromoPrice,tvProductBarcode,tvProductDescription,tvProductColor,tvProductSize;
    TabLayout tlProductImages;
    BottomNavigationView bnProductDetails;
    ViewPager vpProductImages;
    RecyclerView rvToppingsList, rvSelectedToppings;
    Button btnDeleteToppings, btnConfirm;
    EditText etExtraNote;
    String notes;
    /**
     * Filled by loadToppingsForProduct only after the adapter is built, so the adapter is notified
     * afterwards to show them.
     */
    private List<Topping> toppings;
    private List<Topping> selectedToppings;
    private ToppingsAdapter toppingsAdapter;
    ScrollView svProductDetails;
    TextView tvBadge;
    MenuItem btGoToShoppingCart;
    /**
     * Starts true and is then overwritten from the intent. It decides whether the cart menu item
     * and its badge exist at all.
     */
    boolean isShoppingCartButtonVisible = true;
    /**
     * Index into State.Instance.shoppingCart.cartItems, or -1 when there is no cart row to write
     * toppings and notes back to.
     */
    int ShoppingCartItemPosition;
    //endregion

    //region Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details_new);
        Intent i = getIntent();
        diningTable=(DiningTable)i.getSerializableExtra("diningTable");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.GeneralDetails);
        // Emptying the shared image list makes onResume fetch images for this product instead of
        // showing those left over from an earlier screen.
        State.Instance.productImages.clear();
        toppings=new ArrayList<Topping>();
        rvToppingsList=findViewById(R.id.rvToppingsList);
        // This is the same list the adapter reads as selected (the adapter takes none as empty).
        // The delete button clears the adapter's list in place, so a list passed under
        // "toppingsList" must be mutable.
        selectedToppings = (ArrayList<Topping>) getIntent().getSerializableExtra("toppingsList");
        notes=getIntent().getStringExtra("notes");
        // Both callbacks forward the topping together with its current state, so adding and
        // removing go through the same write-back path.
        toppingsAdapter=new ToppingsAdapter(toppings, selectedToppings, new ToppingsAdapter.OnToppingChangedListener() {
            @Override
            public void onToppingAdded(Topping topping) {
                addOrRemoveProductTopping(topping, topping.getState());
            }

            @Override
            public void onToppingRemoved(Topping topping) {
                addOrRemoveProductTopping(topping, topping.getState());
            }
        });
        rvToppingsList.setLayoutManager(new LinearLayoutManager(this));
        rvToppingsList.setAdapter(toppingsAdapter);
        // Every later setup step uses views found here, so the views must be bound first.
        // setAdapters must also run before setupWithViewPager so the tab strip has pages to
        // mirror.
        bindControls();
        setAdapters();
        setListeners();
        setNoteFocusListener();
        detectKeyboard();
        setCaptionForAddOrConfirmButton();
        disableToppingsForNewProduct();
        tlProductImages.setupWithViewPager(vpProductImages);
        isShoppingCartButtonVisible = i.getBooleanExtra("isShoppingCartButtonVisible", true);
        shoppingCartItem = (ShoppingCartItem) i.getSerializableExtra("ShoppingCartItem");
        barcodeInfo = (WSBarcodeInfo) i.getSerializableExtra("BarcodeInfo");
        // Without the extra, the product data comes from the cart row being edited.
        if (barcodeInfo == null)
            barcodeInfo = shoppingCartItem.barcodeInfo;
        ShoppingCartItemPosition=i.getIntExtra("shoppingCartItemPosition", -1);
        // Runs only after barcodeInfo is resolved, because it reads the product name and
        // description from it.
        loadDataInControls();
        // Toppings are built first and then announced to the adapter in a single refresh.
        loadToppingsForProduct();
        loadSavedToppingsForCurrentItem();
    }

    /**
     * In add mode the confirm button reads as add-to-cart. Otherwise it keeps its layout caption.
     */
    private void setCaptionForAddOrConfirmButton(){
        if(getIntent().getBooleanExtra("CanAddNewItemToCart", false)) {
            btnConfirm.setText(getString(R.string.GeneralAddToCart));
        }
    }

    /**
     * Toppings are written back only to an existing cart row (position not -1), so in add mode the
     * list is hidden and the delete button is disabled.
     */
    private void disableToppingsForNewProduct(){
        if(getIntent().getBooleanExtra("CanAddNewItemToCart", false)) {
            rvToppingsList.setVisibility(View.GONE);
            btnDeleteToppings.setEnabled(false);
        }
    }

    private void setNoteFocusListener(){
        etExtraNote.setOnFocusChangeListener((v, hasFocus)->{
            if (hasFocus) {
                // Scroll în jos când utilizatorul dă tap pe EditText
                scrollToEditText();
            }
        });
    }

    private void scrollToEditText() {
        // Folosim post pentru a ne asigura că UI-ul s-a actualizat înainte de a face scroll
        svProductDetails.post(() -> {
            svProductDetails.smoothScrollTo(0, etExtraNote.getBottom());  // Scroll spre EditText
        });
    }

    private void detectKeyboard() {
        final View activityRootView = findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            activityRootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = activityRootView.getRootView().getHeight();
            // Everything below the visible frame is treated as keyboard. For example, with a root
            // height of 2000 and a visible bottom of 1400, the keyboard takes 600, which exceeds
            // 300, so confirm is hidden. This check runs on every global layout pass.
            int keypadHeight = screenHeight - r.bottom;

            // Tastatura este considerată vizibilă dacă acoperă mai mult de 15% din ecran
            if (keypadHeight > screenHeight * 0.15) {
                btnConfirm.setVisibility(View.GONE);
            } else {
                btnConfirm.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Records the topping name with its state on the local item. It then assigns that item's
     * toppingsList to the cart row, so both refer to the same list object.
     */
    private void addOrRemoveProductTopping(Topping topping, int state)
    {//Compositie
        if(ShoppingCartItemPosition!=-1) {
            shoppingCartItem.addTopping(topping.getName(), state);
            State.Instance.shoppingCart.cartItems.get(ShoppingCartItemPosition).toppingsList=shoppingCartItem.toppingsList;
        }
    }

    /**
     * Keeps the local item and the shared cart row in step. Nothing is written when there is no
     * row position.
     */
    private void saveShoppingCartItemNote(String note){
        if(ShoppingCartItemPosition!=-1) {
            shoppingCartItem.Notes=note;
            State.Instance.shoppingCart.cartItems.get(ShoppingCartItemPosition).Notes=note;
        }
    }

    /**
     * Each piece between semicolons becomes a topping with state 0. For example, "cheese;ham"
     * gives two toppings. String.split drops trailing empty pieces, but an inner gap such as
     * "a;;b" yields a topping with an empty name.
     */
    private void loadToppingsForProduct(){
        String composition=barcodeInfo.CompositionExtended;
        if(composition!=null && !composition.isEmpty()) {
            final String[] splitComposition = composition.split(";");
            for (String val : splitComposition) {
                Topping topping = new Topping(val, 0);
                toppings.add(topping);
            }
        }
    }

    private void loadSavedToppingsForCurrentItem(){
        toppingsAdapter.notifyDataSetChanged();
    }

    /**
     * Prices are filled only when a cart row exists. Without one, the price views keep their
     * layout content. The note comes from the "notes" extra.
     */
    private void loadDataInControls() {
        tvProductName.setText(barcodeInfo.Name);
        if(shoppingCartItem!=null) {
            // The row's net value over its quantity, so it compares with the unit price.
            Double netUnitValue = shoppingCartItem.getNetUnitPrice();
            Double grossUnitValue = shoppingCartItem.grossUnitValue;
            tvProductPrice.setText(Util.getPriceString(grossUnitValue));
            // Both values are boxed. A null in either one throws on unboxing here. For example,
            // gross 10.00 and net unit 8.00 shows 10.00 struck through, with 8.00 as the promo
            // price.
            if (netUnitValue < grossUnitValue) {
                tvProductPrice.setPaintFlags(tvProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvProductPromoPrice.setText(Util.getPriceString(netUnitValue));
            }
        }
        tvProductDescription.setText(barcodeInfo.Description);
        etExtraNote.setText(notes);
    }

    /**
     * Images are fetched through State into the shared list that the pager adapter reads.
     */
    private void loadProductImages() {
        State.Instance.loadProductImages(this, barcodeInfo.ProductId, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType source) {
                ProductImage productImage = new ProductImage();
                // A fallback is added only if the fetch left the list empty. The temporary bitmap
                // is preferred, and the bundled default image is used otherwise.
                if (State.Instance.productImages.size() == 0) {
                    if (State.Instance.tempBitmap != null) {
                        productImage.ProductImage = State.Instance.tempBitmap;
                        State.Instance.productImages.add(0, productImage);
                    }
                    else {
                        productImage.ProductImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_product_big);
                        State.Instance.productImages.add(productImage);
                    }
                }
                // With fewer than two images there is nothing to page between, so the tab
                // indicator is hidden.
                if (State.Instance.productImages.size() < 2) {
                    tlProductImages.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String result) {
                ProductImage productImage = new ProductImage();
                // On error the temporary bitmap is put first even if the list already holds
                // images. The default image is added only when the list is still empty.
                if (State.Instance.tempBitmap != null) {
                    productImage.ProductImage = State.Instance.tempBitmap;
                    State.Instance.productImages.add(0, productImage);
                }
                if (State.Instance.productImages.size() == 0) {
                    productImage.ProductImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_product_big);
                    State.Instance.productImages.add(productImage);
                }
                adapter.notifyDataSetChanged();
                Util.showToastMessage(getApplicationContext(), result, Toast.LENGTH_LONG);
            }
        });
    }

    private void setListeners(){
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In add mode the note travels on barcodeInfo into the new cart item. The note is
                // then also saved to the edited row, which happens only when a position was given.
                if(getIntent().getBooleanExtra("CanAddNewItemToCart", false)) {
                    barcodeInfo.Notes = etExtraNote.getText().toString();
                    addNewItem();
                }
                String shoppingCartItemNote = etExtraNote.getText().toString();
                saveShoppingCartItemNote(shoppingCartItemNote);
                onBackPressed();
            }
        });

        btnDeleteToppings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same list received as "toppingsList". Emptying it clears every
                // selection the adapter shows.
                toppingsAdapter.getSelectedToppings().clear();
                // Each topping is reset to state 0 both in the visible list and, through
                // addOrRemoveProductTopping, in the edited cart row.
                for (Topping topping : toppings) {
                    topping.setState(0); // Resetează bifa în listă
                    addOrRemoveProductTopping(topping, 0);
                }
                toppingsAdapter.notifyDataSetChanged();
                // The product's own topping list is cleared as well, but only when the product
                // data is present.
                if(barcodeInfo!=null)
                    barcodeInfo.toppingsList.clear();
            }
        });
    }

    /**
     * The topping list's adapter was already attached in onCreate. Setting it again here
     * re-attaches the same adapter.
     */
    private void setAdapters(){
        adapter=new ProductImagesAdapter(this);
        vpProductImages.setAdapter(adapter);
        rvToppingsList.setAdapter(toppingsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty shared list means images must be fetched. Otherwise the pager only needs a
        // refresh.
        try {
            if(State.Instance.productImages.size() == 0)
            {
                loadProductImages();
            }
            else {
                adapter.notifyDataSetChanged();
            }
            if(isShoppingCartButtonVisible) {
                setBadge();
            }
        }
        catch (Exception ex){
            Util.logException(ex);
        }
    }

    /**
     * tvBadge stays null until the menu is inflated, so an earlier call from onResume does
     * nothing. An empty cart is created on demand so its count can be read.
     */
    private void setBadge(){
        if(tvBadge!=null) {
            if (State.Instance.shoppingCart == null) {
                State.Instance.shoppingCart = new ShoppingCart();
            }
            int productsNumber = State.Instance.shoppingCart.getProductsNumber();
            if (productsNumber == 0) {
                if (tvBadge.getVisibility() != View.GONE) {
                    tvBadge.setVisibility(View.GONE);
                }
            } else {
                String text = "";
                // Counts above 99 are capped in the text. For example, 150 shows "+99" and 7 shows
                // "7". A count of 0 hides the badge.
                if (productsNumber > 99) {
                    text = "+99";
                } else {
                    text = String.valueOf(productsNumber);
                }
                tvBadge.setText(text);
                if (tvBadge.getVisibility() != View.VISIBLE) {
                    tvBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The temporary bitmap, when present, is stored on the product as a string icon before the
     * item is added.
     */
    private void addItemToCart(double quantity)
    {
        if (State.Instance.tempBitmap != null) {
            barcodeInfo.ImageIcon = BitmapUtils.bitmapToString(State.Instance.tempBitmap);
        }
        // The item is added in both branches. With a current dining table, the cart is also
        // recalculated, and only a successful recalculation goes on to update the table.
        if (State.Instance.currentDiningTable == null) {
            State.Instance.shoppingCart.addItem(barcodeInfo, quantity);
        }
        else {
            State.Instance.shoppingCart.addItem(barcodeInfo, quantity);
            State.Instance.shoppingCart.recalculate(this, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType source) {
                    updateDiningTable();
                }

                @Override
                public void onError(String result) {
                    Util.showToastMessage(getApplicationContext(), result, Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Sends the current dining table through State and reports the outcome as a toast.
     */
    private void updateDiningTable() {
        State.Instance.updateDiningTable(this, State.Instance.currentDiningTable, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType source) {
                Util.showToastMessage(getApplicationContext(), getString(R.string.GeneralProductAddedToCart), Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(String result) {
                Util.showToastMessage(getApplicationContext(), "Error adding product to cart:" + result, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * A new item is always added with a quantity of exactly 1.0, after which the screen closes.
     */
    private void addNewItem()
    {
        int decimalPlaces=0;
        if (barcodeInfo.DecimalPlaces != null)
            decimalPlaces = barcodeInfo.DecimalPlaces;
        addItemToCart(1.0);
        onBackPressed();
    }

    private void bindControls() {
        vpProductImages = findViewById(R.id.vpProductImages);
        tlProductImages = findViewById(R.id.tlProductImages);
        tvProductName=findViewById(R.id.tvProductName);
        tvProductCode=findViewById(R.id.tvProductCode);
        tvProductStock=findViewById(R.id.tvProductStock);
        tvProductColor=findViewById(R.id.tvProductColor);
        tvProductSize=findViewById(R.id.tvProductSize);
        tvProductPrice=findViewById(R.id.tvProductPrice);
        tvProductPromoPrice=findViewById(R.id.tvProductPromoPrice);
        tvProductBarcode=findViewById(R.id.tvProductBarcode);
        tvProductDescription=findViewById(R.id.tvProductDescription);
        bnProductDetails=findViewById(R.id.bnProductDetails);
        rvToppingsList=findViewById(R.id.rvToppingsList);
        btnDeleteToppings=findViewById(R.id.btnCancelExtras);
        btnConfirm=findViewById(R.id.btnConfirm);
        etExtraNote=findViewById(R.id.etExtraNote);
        svProductDetails=findViewById(R.id.svProductDetails);
    }
    //endregion

    //region Listeners
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // A bottom navigation item with the confirm id runs the same add flow as the add-mode
        // confirm button. Every selection returns true.
        if (item.getItemId() == R.id.btnConfirm) {
            barcodeInfo.Notes=etExtraNote.getText().toString();
            addNewItem();
        }
        return true;
    }
    //endregion


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only when the app has left the foreground are the shared images dropped, so the next
        // onResume loads them again.
        if (!isAppOnForeground(getApplicationContext())) {
            State.Instance.productImages.clear();
            adapter.notifyDataSetChanged();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false when the cart button is hidden means no options menu is shown. In that
        // case tvBadge stays null and badge updates do nothing.
        if(isShoppingCartButtonVisible) {
            getMenuInflater().inflate(R.menu.product_details_menu, menu);
            btGoToShoppingCart = menu.findItem(R.id.btGoToShoppingCart);
            View view = btGoToShoppingCart.getActionView();
            tvBadge = view.findViewById(R.id.tvBadge);
            setBadge();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBadgeClick(View view) {
        goToShoppingCart();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing cart screen in the back stack. Activities above
     * it are finished instead of a second cart screen being stacked.
     */
    private void goToShoppingCart() {
        Intent i = new Intent(this, ShoppingCartActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    private String getStockText() {
        // Only a non-null, positive quantity counts as in stock. For example, 3 gives the stock
        // label followed by ": 3", while null or 0 gives the out-of-stock text.
        if (barcodeInfo.AvailableStockQuantity != null && barcodeInfo.AvailableStockQuantity > 0) {
            return getString(R.string.GeneralStock) + ": " + barcodeInfo.AvailableStockQuantity.toString();
        }
        return getString(R.string.GeneralOutOfStock);
    }

    /**
     * Pairs an integer id with a display name.
     */
    class ProductAttribute {
        Integer id;
        String name;

        ProductAttribute(Integer id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
