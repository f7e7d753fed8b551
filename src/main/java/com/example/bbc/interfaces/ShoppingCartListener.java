package com.example.bbc.interfaces;

import com.example.bbc.dataModels.PromoShoppingCart;

/**
 * Told by State.applyPromoEngine when the promotion engine has answered; the cart imports the
 * recalculated PromoShoppingCart and then reports to the given listener.
 */
public interface ShoppingCartListener {
    /**
     * onRequestListener is passed through so the cart can report once the import is done.
     */
    void onRecalculateListener(OnRequestListener onRequestListener, PromoShoppingCart promoShoppingCart);
}
