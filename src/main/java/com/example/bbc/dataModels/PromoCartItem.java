package com.example.bbc.dataModels;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Package-private row of a promotion cart: identifiers, quantity, values, VAT data, lot, applied
 * effects and topping names.
 */
class PromoCartItem {

    UUID RowIdentifier, ReturnProductMovementId;
    Integer RowNumber, RowType, ReturnProductReasonId, StyleId, VatId, FiscalExpenseTypeId;
    Lot Lot;
    Double Quantity, NetRowValueVatIncluded, RowDiscountValue, GrossUnitValueVatIncluded, DiscountPercentage,
            OriginalUnitValueVatIncluded, DistributedDiscount, NewVatRate, OriginalVatRate;
    Boolean CanApplyPromotions, HasLotNumber;
    /**
     * Both lists start empty rather than null, so callers can add to them at once.
     */
    List<Effect> Effects = new ArrayList<>();
    String Barcode, ProductCode, ProductId, Notes;

    public List<String> ToppingsList = new ArrayList<>();
}
