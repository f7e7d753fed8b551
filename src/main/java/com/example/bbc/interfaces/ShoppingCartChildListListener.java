package com.example.bbc.interfaces;

/**
 * Buttons of a shopping cart item's child row; position is the item's group position.
 */
public interface ShoppingCartChildListListener {
    /**
     * Every button passes the group position, not the child row's own index.
     */
    void onInfoButtonClick(int position);
    void onDiscountButtonClick(int position);
    void onMinusButtonClick(int position);
    void onPlusButtonClick(int position);
    void onQuantityButtonClick(int position);
}
