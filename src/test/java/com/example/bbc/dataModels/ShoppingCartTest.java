/*
 * Exercises ShoppingCart under Robolectric, covering row merging and numbering, totals, the
 * promo-engine request and how its answer is applied, credit notes, cover charges and payment
 * checks. Each test signs in as a fixed cashier by overwriting the Settings singleton, and it
 * swaps State's global cart for the one it builds. @After waits for stray promo requests and
 * restores both singletons, so later tests see them as they were.
 */
package com.example.bbc.dataModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {
    /**
     * Sent as the promo cart's CashierUserId, where it must parse as a UUID.
     */
    private static final String CASHIER = "6f1c2d3e-0000-4000-8000-000000000001";

    /**
     * The values the singletons held before the test, put back by restore.
     */
    private ShoppingCart globalCart;
    private String userId, dataServiceURL;
    private Integer storeId, cashRegister;

    /**
     * Store 7 and register 2 are checked again in the promo cart that createPromoShoppingCart
     * builds.
     */
    @Before
    public void signedIn() {
        globalCart = State.Instance.shoppingCart;
        userId = Settings.Instance.userId;
        storeId = Settings.Instance.storeId;
        cashRegister = Settings.Instance.cashRegister;
        dataServiceURL = Settings.Instance.dataServiceURL;
        Settings.Instance.userId = CASHIER;
        Settings.Instance.storeId = 7;
        Settings.Instance.cashRegister = 2;
        // The promo engine request goes nowhere
        Settings.Instance.dataServiceURL = "127.0.0.1:9";
    }

    /**
     * Runs even when a test fails, so the singletons are always restored.
     */
    @After
    public void restore() throws InterruptedException {
        // The refused promo-engine requests report within this test, not in the next one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Put back only after the looper is idled, so late callbacks still see the test's own
        // cart.
        State.Instance.shoppingCart = globalCart;
        Settings.Instance.userId = userId;
        Settings.Instance.storeId = storeId;
        Settings.Instance.cashRegister = cashRegister;
        Settings.Instance.dataServiceURL = dataServiceURL;
    }

    /**
     * A minimal product: its style id, its sale price, and a code made from the style id that
     * tells rows apart.
     */
    private static WSBarcodeInfo product(int styleId, double price) {
        WSBarcodeInfo info = new WSBarcodeInfo();
        info.StyleId = styleId;
        info.SalePrice = price;
        info.Code = "P" + styleId;
        return info;
    }

    /**
     * Only the category and code are set, since those are all containsElectronicPayments reads in
     * these tests.
     */
    private static Payment payment(String category, String code) {
        Payment payment = new Payment();
        payment.PaymentType = new PaymentType();
        payment.PaymentType.CategoryCode = category;
        payment.PaymentType.Code = code;
        return payment;
    }

    @Test
    public void repeatedProductAddsToItsRowKeepingTheUnitDiscount() {
        ShoppingCart cart = new ShoppingCart();
        // With no quantity given, one unit is added.
        cart.addItem(product(1, 2.50));
        cart.addItem(product(2, 4.00), 3);
        // The same style merges into row 1, giving quantity 2 and net 2 × 2.50 = 5.00; row 2 holds
        // 3 × 4.00 = 12.00.
        cart.addItem(product(1, 2.50));
        assertEquals(2, cart.cartItems.size());
        ShoppingCartItem first = cart.cartItems.get(0);
        assertEquals(2.0, first.quantity, 0);
        assertEquals(5.00, first.netRowValue, 0);
        assertSame(first, cart.lastItemAdded);
        assertEquals(12.00, cart.cartItems.get(1).netRowValue, 0);
        assertEquals(Integer.valueOf(2), cart.cartItems.get(1).rowNumber);

        // A 1.00 discount over 2 units is 0.50 a unit. Adding one more unit keeps that rate:
        // discount 1.50, net 3 × 2.50 − 1.50 = 6.00.
        first.discountValue = 1.00;
        cart.addItem(product(1, 2.50));
        assertEquals(3.0, first.quantity, 0);
        assertEquals(1.50, first.discountValue, 0);
        assertEquals(6.00, first.netRowValue, 0);

        // A returned row is never merged with a sale, and takes no promotions
        cart.addItem(product(3, 5.00), -1);
        cart.addItem(product(3, 5.00));
        // A sale and a return of style 3 stay in separate rows, for 4 rows in all.
        assertEquals(4, cart.cartItems.size());
        assertFalse(cart.cartItems.get(2).canApplyPromotions);
        assertTrue(cart.cartItems.get(3).canApplyPromotions);

        // removeItem takes a list index, so index 1 removes the style 2 row; the rows left are
        // renumbered 1 to 3.
        cart.removeItem(1);
        assertEquals(Integer.valueOf(2), cart.lastItemRemoved.barcodeInfo.StyleId);
        for (int i = 0; i < cart.cartItems.size(); i++) {
            assertEquals(Integer.valueOf(i + 1), cart.cartItems.get(i).rowNumber);
        }
        // Three rows remain, with quantities 3, −1 and 1.
        assertEquals(3, cart.getProductsNumber());
    }

    @Test
    public void totalsSumTheRowsLessTheTotalDiscount() {
        // recalculate is handed a real Activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShoppingCart cart = new ShoppingCart();
        cart.addItem(product(1, 1.15), 3);
        // Net 2.45 against gross 3 × 1.15 = 3.45 gives a row discount of 1.00.
        cart.cartItems.get(0).netRowValue = 2.45;   // row discount 1.00
        cart.addItem(product(2, 0.10), 2);
        cart.addItem(product(3, 5.00), -1);
        cart.totalDiscount = 0.50;
        // recalculate runs against the cart installed as State's current cart.
        State.Instance.shoppingCart = cart;

        cart.recalculate(activity, null);
        // Gross −1.35 and subtotal −2.35 each sum the rows, the return included. Net takes off the
        // 0.50 total discount: −2.85. Quantity is 3 + 2 − 1 = 4.
        assertEquals(3.45 + 0.20 - 5.00, cart.grossValue, 1e-9);
        assertEquals(2.45 + 0.20 - 5.00, cart.subTotal, 1e-9);
        assertEquals(2.45 + 0.20 - 5.00 - 0.50, cart.netValue, 1e-9);
        assertEquals(4.0, cart.quantity, 0);
        assertEquals("-2.85 \u20ac", Util.getPriceString(cart.netValue));

        // An emptied cart drops its total discount
        cart.cartItems.clear();
        cart.recalculate(activity, null);
        assertEquals(0.0, cart.totalDiscount, 0);
        assertEquals(0.0, cart.netValue, 0);
    }

    @Test
    public void promoEngineGetsTheRowsAndItsAnswerUpdatesThem() {
        ShoppingCart cart = new ShoppingCart();
        cart.addItem(product(1, 3.00), 2);
        cart.addItem(product(2, 1.00), 1);
        ShoppingCartItem row = cart.cartItems.get(0);
        row.discountValue = 1.00;
        row.netRowValue = 5.00;
        row.addEffect(new DiscountCause(), 1, 1.00, null, "ROW", false);
        cart.payments.add(payment("CASH", "CASH"));
        cart.contact = new Contact();
        cart.contact.FiscalCode = "RSSMRA80A01H501U";
        State.Instance.shoppingCart = cart;

        // Reads store, register and cashier from the Settings values that signedIn put in place.
        PromoShoppingCart promo = cart.createPromoShoppingCart();
        assertEquals(Integer.valueOf(7), promo.StoreId);
        assertEquals(Integer.valueOf(2), promo.CashRegister);
        assertEquals(UUID.fromString(CASHIER), promo.CashierUserId);
        // Sign 1 and row type 1 mark a sale; compare the credit-note case below.
        assertEquals(Integer.valueOf(1), promo.TransactionSign);
        assertEquals("RSSMRA80A01H501U", promo.ClientFiscalCode);
        assertEquals(1, promo.Payments.size());
        assertEquals(2, promo.Items.size());
        PromoCartItem item = promo.Items.get(0);
        assertEquals(row.rowIdentifier, item.RowIdentifier);
        assertEquals(Integer.valueOf(1), item.RowNumber);
        assertEquals(Integer.valueOf(1), item.RowType);
        assertEquals(2.0, item.Quantity, 0);
        assertEquals(3.00, item.OriginalUnitValueVatIncluded, 0);
        assertEquals(3.00, item.GrossUnitValueVatIncluded, 0);
        assertEquals(1.00, item.RowDiscountValue, 0);
        assertEquals(5.00, item.NetRowValueVatIncluded, 0);
        // The effect added to the row travels with the row into the request.
        assertEquals(1, item.Effects.size());

        // The answer's values go back to the rows with the same identifier
        item.GrossUnitValueVatIncluded = 2.90;
        item.RowDiscountValue = 0.80;
        item.NetRowValueVatIncluded = 5.00;
        // The answer drops row 2, so only row 1 can be updated from it.
        promo.Items.remove(1);
        List<Object> heard = new ArrayList<>();
        // Stands in for the engine's reply. onError fails the test, and a success is recorded with
        // its request type.
        cart.onRecalculateListener(new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                heard.add(requestType);
            }

            @Override
            public void onError(String errorMessage) {
                fail(errorMessage);
            }
        }, promo);
        // Row 1 is matched by rowIdentifier and takes the answer's values. Row 2 has no match, so
        // it keeps 1.00.
        assertEquals(2.90, row.grossUnitValue, 0);
        assertEquals(0.80, row.discountValue, 0);
        assertEquals(1.00, cart.cartItems.get(1).grossUnitValue, 0);
        assertTrue(cart.isRecalculated);
        assertEquals(State.RequestType.RECALCULATE_SHOPPING_CART, heard.get(0));
    }

    @Test
    public void returnedMovementsMakeACreditNote() {
        ShoppingCart cart = new ShoppingCart();
        assertFalse(cart.isCreditNote());
        Movement sold = new Movement();
        sold.MovementId = UUID.randomUUID();
        sold.BarcodeInfo = product(1, 9.00);
        sold.GrossUnitValueVatIncluded = 8.00;
        sold.NetRowValueVatIncluded = 7.50;
        ReturnProductReason reason = new ReturnProductReason();
        reason.ReturnProductReasonId = 4;
        // The row takes its prices from the movement (8.00 and 7.50), not from the barcode's 9.00.
        // It also takes the movement id and the reason id.
        cart.addItem(sold, -1, reason);
        ShoppingCartItem returned = cart.cartItems.get(0);
        assertEquals(8.00, returned.grossUnitValue, 0);
        assertEquals(7.50, returned.netRowValue, 0);
        assertEquals(sold.MovementId, returned.ReturnProductMovementId);
        assertEquals(Integer.valueOf(4), returned.ReturnProductReasonId);
        assertFalse(returned.canApplyPromotions);
        // A cart whose only rows are returns counts as a credit note; one sale row (next line)
        // makes it no longer one.
        assertTrue(cart.isCreditNote());

        cart.addItem(product(2, 1.00), 1);
        assertFalse(cart.isCreditNote());
        cart.removeItem(1);

        State.Instance.shoppingCart = cart;
        // Built after the sale row is removed, so the single return row is item 0.
        PromoShoppingCart promo = cart.createPromoShoppingCart();
        promo.Items.get(0).NetRowValueVatIncluded = -7.50;
        // Flips the sign to −1 and marks the row as type 2. Quantity −1 becomes 1 and net −7.50
        // becomes 7.50.
        promo.convertToCreditNote();
        PromoCartItem row = promo.Items.get(0);
        assertEquals(Integer.valueOf(-1), promo.TransactionSign);
        assertEquals(Integer.valueOf(2), row.RowType);
        assertEquals(1.0, row.Quantity, 0);
        assertEquals(7.50, row.NetRowValueVatIncluded, 0);
        // Gives the row its negative quantity back, −1, while the net stays positive.
        promo.convertSetQuantitiesForCreditNote();
        assertEquals(-1.0, row.Quantity, 0);
    }

    @Test
    public void paymentsCoversAndPayMethods() {
        ShoppingCart cart = new ShoppingCart();
        // A cart with no cover-charge row still counts 1.
        assertEquals(1, cart.getNumberOfCoverChargeItems());
        WSBarcodeInfo cover = product(9, 2.00);
        cover.Code = "CPT";
        cart.addItem(cover, 3);
        cart.addItem(product(1, 5.00), 2);
        // The "CPT" row's quantity of 3 is the count.
        assertEquals(3, cart.getNumberOfCoverChargeItems());

        // Becomes true only once the second row has a fiscal expense type.
        assertFalse(cart.isValidForSendingToHI());
        cart.cartItems.get(1).fiscalExpenseTypeId = 1;
        assertTrue(cart.isValidForSendingToHI());

        // Null payments count as no electronic payment rather than throwing.
        cart.payments = null;
        assertFalse(cart.containsElectronicPayments());
        cart.payments = new ArrayList<>();
        cart.payments.add(payment("CASH", "CASH"));
        // EFT payments with codes DCOFF and CCOFF do not count as electronic; EFT with code CC
        // (below) does.
        cart.payments.add(payment("EFT", "DCOFF"));
        cart.payments.add(payment("EFT", "CCOFF"));
        assertFalse(cart.containsElectronicPayments());
        cart.payments.add(payment("EFT", "CC"));
        assertTrue(cart.containsElectronicPayments());

        // 2 maps to EQUAL_PARTS; 3 has no match and throws IllegalArgumentException.
        assertEquals(ShoppingCart.PayMethod.EQUAL_PARTS, ShoppingCart.PayMethod.fromInt(2));
        try {
            ShoppingCart.PayMethod.fromInt(3);
            fail("no such method");
        } catch (IllegalArgumentException expected) {
        }
    }
}
