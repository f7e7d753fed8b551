package com.example.bbc.ipos.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.databinding.ActivityShoppingCartBinding;
import com.example.bbc.ipos.databinding.ActivityShoppingCartTabletBinding;
import com.example.bbc.ipos.fragments.ProductsFragment;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.modules.State;
import com.example.bbc.utility.DeviceUtils;
import com.example.bbc.utility.Util;

/**
 * The cart of a dining table, opened from the tables screen with the table already loaded into
 * State.Instance.currentDiningTable and the cart. On a tablet the products sit on the left and the
 * cart on the right (fragment_container_right, where ProductsFragment looks for the cart); on a
 * phone the cart fills content_frame.
 */
public class ShoppingCartActivity extends BaseAppCompatActivity {

    ShoppingCartFragment shoppingCartFragment;
    ProductsFragment productsFragment;
    int diningTableId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra is -1 when absent, so getTableName finds no match unless the loaded table has
        // that id.
        diningTableId = getIntent().getIntExtra("diningTableId", -1);

        FragmentManager fragmentManager = getFragmentManager();
        // Made on every onCreate with no saved-state check, so after a re-creation this new cart
        // fragment replaces the restored one.
        shoppingCartFragment = new ShoppingCartFragment();

        if (DeviceUtils.isTablet(this)) {
            ActivityShoppingCartTabletBinding binding = ActivityShoppingCartTabletBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());

            // The header gets the table's name (null when another table is loaded) and the cart's
            // net value at the time the screen opens.
            productsFragment = new ProductsFragment(getTableName(), Util.getPriceString(State.Instance.shoppingCart.netValue));
            // The cart is added first so ProductsFragment finds it in the right container.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container_right, shoppingCartFragment)
                    .replace(R.id.fragment_container_left, productsFragment)
                    .commit();
        } else {
            ActivityShoppingCartBinding binding = ActivityShoppingCartBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());

            fragmentManager.beginTransaction().replace(R.id.content_frame, shoppingCartFragment).commit();
        }

        // True for the whole life of this screen; onDestroy clears it.
        State.Instance.isShoppingCartActivityStarted = true;
    }

    /**
     * The name of the table whose id came in the intent, or null when that table is not the one
     * loaded in State.
     */
    private String getTableName() {
        if (State.Instance.currentDiningTable != null && State.Instance.currentDiningTable.DiningTableId == diningTableId) {
            return State.Instance.currentDiningTable.Name;
        }
        return null;
    }

    /**
     * The tables screen starts this one in a cleared task, so leaving the cart opens the main
     * screen again instead of closing the app.
     */
    @Override
    public void onBackPressed() {
        if (!shoppingCartFragment.onBackPressed()) {
            // Back that closed nothing on the cart rows leaves for MainActivity, with this screen
            // finished so it is not on the back stack.
            Intent intent = new Intent(this, MainActivity.class);

            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        State.Instance.isShoppingCartActivityStarted = false;
        super.onDestroy();
    }
}
