/*
 * Serializable description of one discount or promotion effect on a cart row or on the total. Only
 * RowNumber (1) and IsManualDiscount (false) start with values; every other field stays null until
 * set.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class Effect implements Serializable {

    // Common fields
    public Integer DiscountCauseId, PromotionId, RowNumber = 1;
    public Double RowDiscountValue;
    public Double RowDiscountPercent;

    // Other fields
    public String TriggerVoucherCode;
    public String PromotionCode;
    public String PromotionName;
    public String EffectCategory;
    public Integer FidelityPoints;
    public Boolean IsExclusivePromotion;
    public Boolean IsRowDiscountEffect;
    public Boolean IsDiscountForTotal;
    public Boolean IsManualDiscount = false;
}
