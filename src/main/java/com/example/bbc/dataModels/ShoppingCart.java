/*
 * Holds a point-of-sale cart: product rows, running totals, payments, discount effects and options
 * passed on to a promotion engine. Rows enter through the three addItem overloads, which number
 * them from 1 and give each a random row identifier, and removeItem renumbers the rows that
 * remain. recalculate sums the rows locally, converts the cart with createPromoShoppingCart and
 * hands both to State.Instance.applyPromoEngine. The ShoppingCartListener callback
 * onRecalculateListener then copies the engine's prices back by row identifier and recomputes the
 * subtotal. lastItemAdded, lastItemRemoved and isItemAdded record the most recent change for
 * callers.
 */
package com.example.bbc.dataModels;

import android.app.Activity;

import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.ShoppingCartListener;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ShoppingCart implements Serializable, ShoppingCartListener {
    public UUID contactId;
    public Contact contact;
    /**
     * Totals start at zero in the constructor; netValue is the row sum minus totalDiscount, a
     * cart-level discount kept apart from the row discounts.
     */
    public Double grossValue, discountValue, netValue, subTotal, quantity, totalDiscount;
    public List<ShoppingCartItem> cartItems = new ArrayList<>();
    public List<Payment> payments;
    public List<Effect> effects;
    public List<PrintedItem> printedItemsList = new ArrayList<>();
    public Double change, totalPaid;
    public double vatValue;
    public String invoiceNumber;
    public int splitPayments;
    public Boolean splitPaymentsPrintSeparateFiscalReceipts;
    public Boolean allowSendToHealthInsurance;
    public Boolean isRecalculated = false;
    public Integer diningTableId;
    public PayMethod paymentMethod;
    /**
     * Both start as blank rows, so callers that read them before any add or remove get an empty
     * item instead of null.
     */
    public ShoppingCartItem lastItemAdded = new ShoppingCartItem();
    public ShoppingCartItem lastItemRemoved = new ShoppingCartItem();
    /**
     * Every addItem overload sets this to true and removeItem sets it to false, so it tells which
     * of the two last* fields holds the latest change.
     */
    public Boolean isItemAdded = false;

    public ShoppingCart () {
        grossValue = 0.0;
        discountValue = 0.0;
        netValue = 0.0;
        subTotal = 0.0;
        quantity = 0.0;
        totalDiscount = 0.0;
        payments = new ArrayList<>();
        isItemAdded = false;
        splitPaymentsPrintSeparateFiscalReceipts = false;
    }

    /**
     * Scanning one unit of a product already in the cart merges into the first row with the same
     * StyleId and a positive quantity instead of adding a row; return rows, with quantity zero or
     * below, are never merged into.
     */
    public synchronized void addItem(WSBarcodeInfo barcodeInfo) {
        for (ShoppingCartItem item : cartItems) {
                if (item.barcodeInfo.StyleId.equals(barcodeInfo.StyleId) && item.quantity > 0) {
                    // A row discount is scaled per unit: 2 units with 3.00 off give 1.50 per unit,
                    // so after the increment the row carries 4.50 off for 3 units.
                    if(item.discountValue > 0)
                    {
                        item.discountValue = Util.formatDoubleToTwoDecimalPlaces(item.getUnitDiscount() * (item.quantity + 1));
                    }
                    item.quantity += 1;
                    // Net is rebuilt from the unit price rather than added to, e.g. 4.00 × 3 −
                    // 4.50 = 7.50.
                    item.netRowValue = Util.formatDoubleToTwoDecimalPlaces(item.grossUnitValue * item.quantity - item.discountValue);
                    lastItemAdded = item;
                    isItemAdded = true;
                    return;
                }
        }

        // With no match, a new one-unit row is priced at the product's SalePrice and has no
        // discount yet.
        ShoppingCartItem new_item = new ShoppingCartItem();
        new_item.barcodeInfo = barcodeInfo;
        new_item.grossUnitValue = barcodeInfo.SalePrice;
        new_item.netRowValue = new_item.grossUnitValue;
        new_item.quantity = 1d;
        // Row numbers run 1..n in list order; removeItem keeps them contiguous, and
        // createPromoShoppingCart sends them as RowNumber.
        new_item.rowNumber = cartItems.size() + 1;
        new_item.fiscalExpenseTypeId = barcodeInfo.FiscalExpenseTypeId;
        new_item.fiscalExpenseTypeCode = barcodeInfo.FiscalExpenseTypeCode;
        // The row holds the same list object as the product, not a copy.
        new_item.toppingsList = barcodeInfo.toppingsList;
        new_item.rowIdentifier = UUID.randomUUID();

        lastItemAdded = new_item;
        isItemAdded = true;
        cartItems.add(new_item);
    }

    /**
     * Always appends a separate row with the given quantity, even when the product is already in
     * the cart; net is SalePrice × quantity, e.g. 2.50 × 4 = 10.00, and is not rounded.
     */
    public void addItem(WSBarcodeInfo barcodeInfo, double quantity) {
        ShoppingCartItem new_item = new ShoppingCartItem();
        new_item.barcodeInfo = barcodeInfo;
        new_item.grossUnitValue = barcodeInfo.SalePrice;
        new_item.quantity = quantity;
        new_item.netRowValue = new_item.grossUnitValue * new_item.quantity;
        new_item.rowNumber = cartItems.size() + 1;
        new_item.fiscalExpenseTypeId = barcodeInfo.FiscalExpenseTypeId;
        new_item.fiscalExpenseTypeCode = barcodeInfo.FiscalExpenseTypeCode;
        new_item.rowIdentifier = UUID.randomUUID();
        new_item.toppingsList = barcodeInfo.toppingsList;
        new_item.Notes = barcodeInfo.Notes;
        // A negative quantity marks a returned unit, and the promo engine is told not to discount
        // it.
        if (new_item.quantity < 0)
            new_item.canApplyPromotions = false;

        lastItemAdded = new_item;
        isItemAdded = true;
        cartItems.add(new_item);
    }

    /**
     * Builds a row from a previous sale's movement: a negative quantity is a return, and any other
     * quantity resells at the current SalePrice.
     */
    public void addItem(Movement returnMovement, double quantity, ReturnProductReason returnProductReason){
        ShoppingCartItem newItem = new ShoppingCartItem();
        newItem.barcodeInfo = returnMovement.BarcodeInfo;
        // A return refunds what was charged then, taking the movement's VAT-included unit and row
        // values, and it keeps the movement id and optional reason so the return points back to
        // the sold line.
        if(quantity < 0) {
            newItem.canApplyPromotions = false;
            newItem.grossUnitValue = returnMovement.GrossUnitValueVatIncluded;
            newItem.netRowValue = returnMovement.NetRowValueVatIncluded;
            newItem.ReturnProductMovementId = returnMovement.MovementId;
            if(returnProductReason != null)
                newItem.ReturnProductReasonId = returnProductReason.ReturnProductReasonId;
        }
        else {
            newItem.grossUnitValue = returnMovement.BarcodeInfo.SalePrice;
            newItem.netRowValue = returnMovement.BarcodeInfo.SalePrice;
        }
        newItem.quantity = quantity;
        newItem.fiscalExpenseTypeId = returnMovement.BarcodeInfo.FiscalExpenseTypeId;
        newItem.fiscalExpenseTypeCode = returnMovement.BarcodeInfo.FiscalExpenseTypeCode;
        newItem.toppingsList = returnMovement.BarcodeInfo.toppingsList;

        newItem.rowNumber = cartItems.size() + 1;
        newItem.rowIdentifier = UUID.randomUUID();

        lastItemAdded = newItem;
        isItemAdded = true;
        cartItems.add(newItem);
    }

    /**
     * Removes by list index; List.get throws IndexOutOfBoundsException for a position outside
     * 0..size-1, after isItemAdded is already cleared but before any row is removed.
     */
    public void removeItem(int position) {
        int i;
        isItemAdded = false;
        lastItemRemoved = cartItems.get(position);
        cartItems.remove(position);
        // Renumbers the remaining rows, e.g. removing row 2 of 4 turns rows 3 and 4 into 2 and 3.
        for (i = 0; i < cartItems.size(); i++) {
            cartItems.get(i).rowNumber = i + 1;
        }
    }

    /**
     * Copies the unit price, row discount and net row value from each promo row onto the cart row
     * with the same rowIdentifier, using Objects.equals so null identifiers do not throw; cart
     * rows the engine did not return keep their values.
     */
    private void importPromoShoppingCart(PromoShoppingCart cart) {
        int i;
        getDistinctBarcodeInfoList();
        getTempItemEffects();
        for (ShoppingCartItem cartItem : this.cartItems) {
            for (i = 0; i < cart.Items.size(); i++) {
                PromoCartItem item = cart.Items.get(i);
                if (Objects.equals(cartItem.rowIdentifier, item.RowIdentifier)) {
                    cartItem.grossUnitValue = item.GrossUnitValueVatIncluded;
                    cartItem.discountValue = item.RowDiscountValue;
                    cartItem.netRowValue = item.NetRowValueVatIncluded;
                }
            }
        }
        // The total follows the rows as the promo engine priced them.
        subTotal = 0d;
        for (ShoppingCartItem cartItem : this.cartItems)
            subTotal += cartItem.netRowValue;
        subTotal = Util.roundToDecimals(subTotal, 2);
        // Example: rows netting 10.00 and 5.55 with a 2.00 cart discount give subTotal 15.55 and
        // netValue 13.55.
        netValue = subTotal - totalDiscount;
    }

    /**
     * Maps the cart to the engine's request model, one PromoCartItem per row in list order, with
     * store, register and cashier taken from Settings.Instance.
     */
    public PromoShoppingCart createPromoShoppingCart() {
        PromoShoppingCart promoShoppingCart = new PromoShoppingCart();
        promoShoppingCart.StoreId = Settings.Instance.storeId;
        promoShoppingCart.CashRegister = Settings.Instance.cashRegister;
        promoShoppingCart.TransactionSign = 1;
        // UUID.fromString throws on a null or malformed userId, which is why recalculate loads
        // settings first when userId is null.
        promoShoppingCart.CashierUserId = UUID.fromString(Settings.Instance.userId);
        promoShoppingCart.AllowSendToHealthInsurance = this.allowSendToHealthInsurance;
        promoShoppingCart.RestValue = this.change;
        promoShoppingCart.SplitPayments = this.splitPayments;
        promoShoppingCart.SplitPaymentsPrintSeparateFiscalReceipt = this.splitPaymentsPrintSeparateFiscalReceipts;
        promoShoppingCart.paymentMethod = this.paymentMethod;
        promoShoppingCart.Effects = this.effects;
        promoShoppingCart.contactId = this.contactId;
        promoShoppingCart.ContactId = this.contactId;
        promoShoppingCart.diningTableId = this.diningTableId;
        // The contact and its fiscal code come from the cart held in State.Instance, not from this
        // instance's contact field; when that cart has no contact, null is sent and
        // ClientFiscalCode stays unset.
        if(State.Instance.shoppingCart.contact != null) {
            promoShoppingCart.contact = State.Instance.shoppingCart.contact;
            promoShoppingCart.ClientFiscalCode = State.Instance.shoppingCart.contact.FiscalCode;
        }
        else
            promoShoppingCart.contact = null;

        for (ShoppingCartItem item : this.cartItems) {
            PromoCartItem promoItem = new PromoCartItem();
            promoItem.RowNumber = item.rowNumber;
            promoItem.ProductId = item.barcodeInfo.ProductId;
            promoItem.ProductCode = item.barcodeInfo.Code;
            promoItem.StyleId = item.barcodeInfo.StyleId;
            promoItem.VatId = item.barcodeInfo.VatId;
            // Both VAT rate fields get the product's current rate.
            promoItem.NewVatRate = item.barcodeInfo.VatRate;
            promoItem.OriginalVatRate = item.barcodeInfo.VatRate;
            promoItem.Barcode = item.barcodeInfo.Barcode;
            promoItem.HasLotNumber = item.barcodeInfo.HasLotNumber;
            // Every row carries the cart's transaction sign, which is fixed at 1 here; returns are
            // marked by a negative Quantity instead.
            promoItem.RowType = promoShoppingCart.TransactionSign;
            promoItem.ToppingsList = item.toppingsList;
            promoItem.Notes = item.Notes;

            // The catalog SalePrice goes beside the row's current unit price, discount and net,
            // which may differ from it after a merge or an earlier engine run.
            promoItem.OriginalUnitValueVatIncluded = item.barcodeInfo.SalePrice;
            promoItem.GrossUnitValueVatIncluded = item.grossUnitValue;
            promoItem.RowDiscountValue = item.discountValue;
            promoItem.NetRowValueVatIncluded = item.netRowValue;

            promoItem.Quantity = item.quantity;

            promoItem.CanApplyPromotions = item.canApplyPromotions;
            promoItem.FiscalExpenseTypeId = item.fiscalExpenseTypeId;
            promoItem.Lot = item.Lot;
            promoItem.ReturnProductMovementId = item.ReturnProductMovementId;
            promoItem.ReturnProductReasonId = item.ReturnProductReasonId;
            promoItem.RowIdentifier = item.rowIdentifier;
            promoItem.DiscountPercentage = item.discountPercentage;
            promoItem.DistributedDiscount = item.distributedDiscount;

            // Row effects are appended to the promo item's own list, and a row whose effects list
            // is null is skipped.
            if(item.effects != null)
                promoItem.Effects.addAll(item.effects);
            promoShoppingCart.Items.add(promoItem);
        }

        if(this.payments != null)
            promoShoppingCart.Payments.addAll(this.payments);

        return promoShoppingCart;
    }

    /**
     * Sums local totals, then passes this cart, its promo copy and the listener to
     * State.Instance.applyPromoEngine; being synchronized, it cannot run at the same time as the
     * one-unit addItem on the same cart.
     */
    public synchronized void recalculate(Activity activity, OnRequestListener onRequestListener) {
        int i;
        grossValue = 0.0d;
        netValue = 0.0d;
        quantity = 0.0d;
        subTotal = 0.0d;
        for (i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem item = cartItems.get(i);
            // Gross uses the rounded unit price × quantity, while net and subTotal use each row's
            // net: rows of 4.00×3 with 4.50 off and 2.50×1 give gross 14.50 and subTotal 10.00.
            grossValue += item.getGrossRowPrice();
            netValue += item.netRowValue;
            subTotal += item.netRowValue;
            quantity += item.quantity;
        }
        grossValue = Util.roundToDecimals(grossValue, 2);
        netValue = Util.roundToDecimals(netValue, 2);
        subTotal = Util.roundToDecimals(subTotal, 2);
        // A cart whose subtotal is zero, for example an empty one, drops its cart-level discount,
        // so the discount does not push netValue below zero.
        if(subTotal == 0)
            totalDiscount = 0d;
        netValue -= totalDiscount;

        // Settings are reloaded from the application context when no user is set, before
        // createPromoShoppingCart parses the user id.
        if(Settings.Instance.userId == null){
            Settings.Instance.loadSettings(activity.getApplicationContext());
        }
        PromoShoppingCart promoShoppingCart = this.createPromoShoppingCart();
        State.Instance.applyPromoEngine(activity, this, promoShoppingCart, onRequestListener);
    }

    /**
     * Records a manual discount for a row number as an Effect in the cart-level list, creating the
     * list on first use; createPromoShoppingCart sends that list as the cart's Effects.
     */
    public void addEffect(DiscountCause discountCause, int rowNumber, Double discountValue, Double discountPercentage, String effectCategory) {
        Effect effect = new Effect();
        effect.DiscountCauseId = discountCause.DiscountCauseId;
        effect.RowNumber = rowNumber;
        effect.RowDiscountValue = discountValue;
        effect.EffectCategory = effectCategory;
        effect.RowDiscountPercent = discountPercentage;
        effect.IsManualDiscount = true;

        if (effects == null)
            effects = new ArrayList<>();

        effects.add(effect);
    }

    /**
     * Returns true as soon as any row has a fiscal expense type; an empty cart gives false.
     */
    public boolean isValidForSendingToHI()
    {
        for (ShoppingCartItem item: cartItems) {
            if(item.fiscalExpenseTypeId != null)
                return true;
        }
        return false;
    }

    /**
     * A cart is a credit note when it has rows and none of them has a positive quantity: rows of
     * -1 and -2 qualify, while rows of -1 and +1 do not.
     */
    public boolean isCreditNote() {
        if(cartItems.size() == 0)
            return false;
        for (ShoppingCartItem item: cartItems) {
            if(item.quantity > 0)
                return false;
        }
        return true;
    }

    /**
     * Applies the engine's priced rows, marks the cart recalculated and reports the cart to the
     * caller's listener as RECALCULATE_SHOPPING_CART.
     */
    @Override
    public void onRecalculateListener(OnRequestListener onRequestListener, PromoShoppingCart promoShoppingCart) {
        importPromoShoppingCart(promoShoppingCart);
        isRecalculated = true;
        onRequestListener.onSuccessfulResponse(this, State.RequestType.RECALCULATE_SHOPPING_CART);
    }

    /**
     * The compound += on an int truncates after each step: quantities 1.5 and 1.5 give (int)1.5 =
     * 1, then (int)2.5 = 2, and negative return quantities subtract.
     */
    public int getProductsNumber() {
        int cartSize = 0;
        for (ShoppingCartItem item: cartItems)
            cartSize += item.quantity;
        return cartSize;
    }

    /**
     * Keeps the first barcode info seen for each StyleId, in row order.
     */
    private List<WSBarcodeInfo> getDistinctBarcodeInfoList() {
        boolean contains = false;
        List<WSBarcodeInfo> barcodeInfoList = new ArrayList<>();

        for (ShoppingCartItem item: cartItems) {
            for (WSBarcodeInfo info: barcodeInfoList) {
                if (item.barcodeInfo.StyleId.equals(info.StyleId)) {
                    contains = true;
                    break;
                }
            }

            if (!contains)
                barcodeInfoList.add(item.barcodeInfo);

            contains = false;
        }

        return barcodeInfoList;
    }

    /* Searches through the given list. */
    private WSBarcodeInfo findBarcodeInfo(List<WSBarcodeInfo> list, int styleId) {
        for (WSBarcodeInfo info: list) {
            if (info.StyleId == styleId)
                return info;
        }

        return null;
    }

    /**
     * Counts only payments whose type category is EFT, excluding the two type codes named here; a
     * null payments list means there is no electronic payment.
     */
    public boolean containsElectronicPayments() {
        if (payments == null)
            return false;

        for (Payment payment: payments) {
            if (payment.PaymentType.CategoryCode.equals("EFT") && !payment.PaymentType.Code.equals("DCOFF") && !payment.PaymentType.Code.equals("CCOFF"))
                return true;
        }

        return false;
    }

    private void recalculateDiscountValue(Effect effect, double oldQuantity, double newQuantity) {
        effect.RowDiscountValue = Util.formatDoubleToTwoDecimalPlaces((effect.RowDiscountValue / oldQuantity) * newQuantity);
    }

    /**
     * Collects one TempItemEffect for each row that holds at least one effect, in row order.
     */
    private List<TempItemEffect> getTempItemEffects() {
        List<TempItemEffect> tempItemEffects = new ArrayList<>();

        for (ShoppingCartItem item: cartItems) {
            if (item.effects != null && item.effects.size() > 0) {
                TempItemEffect tempEffect = new TempItemEffect();
                tempEffect.RowIdentifier = item.rowIdentifier;
                tempEffect.effects = item.effects;
                tempEffect.oldQuantity = item.quantity;
                tempItemEffects.add(tempEffect);
            }
        }

        return tempItemEffects;
    }

    private TempItemEffect getTempEffectsForItem(UUID rowId, List<TempItemEffect> tempItemEffects) {
        for (TempItemEffect tempEffect: tempItemEffects) {
            if (tempEffect.RowIdentifier.equals(rowId))
                return tempEffect;
        }

        return null;
    }

    public PayMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PayMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Counts covers from rows with product code CPT, flooring each quantity; the sum starts at 1
     * and drops that 1 only when covers were added, so no CPT rows give 1 and one CPT row of 3
     * gives 4 − 1 = 3.
     */
    public int getNumberOfCoverChargeItems() {
        int nrOfCPT = 1;
        for(ShoppingCartItem item : cartItems)
            if(item.barcodeInfo.Code.equals("CPT")) //nr of covers
                nrOfCPT += (int) Math.floor(item.quantity);
        return nrOfCPT > 1 ? nrOfCPT - 1 : nrOfCPT;
    }

    /**
     * Each constant carries the integer code that fromInt maps back to it.
     */
    public enum PayMethod {
        UNIQUE_ACCOUNT(0),
        MULTIPLE_ACCOUNTS(1),
        EQUAL_PARTS(2);

        private final int value;

        PayMethod(final int newValue) {
            value = newValue;
        }
        public int getValue() { return value; }

        /**
         * Looks the code up linearly; any value other than 0, 1 or 2 throws
         * IllegalArgumentException.
         */
        public static PayMethod fromInt(int value) {
            for (PayMethod pm : PayMethod.values()) {
                if(pm.getValue() == value)
                    return pm;
            }
            throw new IllegalArgumentException("Invalid index: " + value);
        }
    }

    /* Classes for internal use */
    class TempItemEffect implements Serializable {
        /**
         * Snapshot of one row's effects, keyed by row identifier, with the quantity the row had
         * when the snapshot was taken; the effects field refers to the row's own list.
         */
        UUID RowIdentifier;
        List<Effect> effects;
        double oldQuantity;
    }
}
