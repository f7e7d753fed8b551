/*
 * Describes one product for display and grouping: identity, family and subfamily, producer, price,
 * sold quantity and a grouping key. The constructor sets fifteen of the fields. The producer line,
 * size class, season, VAT, flag and unit fields stay null until a caller assigns them directly.
 * Getters exist only for part of the constructor-set fields, so other values are read through the
 * public fields.
 */
package com.example.bbc.dataModels;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings({"FieldCanBeLocal", "CanBeFinal"})
public class WSProductView implements Serializable {
    public Integer StoreId;
    public String ProductId;
    public String Code;
    public String Name;
    // Holds a decoded Android Bitmap, not a string, so the image is already loaded in memory.
    public Bitmap ImageIcon;
    public Integer ProductFamilyId;
    public String ProductFamilyName;
    public Integer ProductSubfamilyId;
    public String ProductSubfamilyName;
    public Integer ProducerId;
    public String ProducerName;
    public Date CreateTime;
    public Double SalePrice;
    // Set by the constructor but has no getter, so callers read the field directly.
    public Double SoldQuantity;
    public String GrouppingKey;

    // None of the fields from here to UnitOfMeasure are set by the constructor; each stays null
    // unless a caller assigns it.
    public Integer ProducerLineId;
    public String ProducerLineName;
    public Integer SizeClassId;
    public String SizeClassName;
    public Integer SeasonId;
    public String SeasonName;
    public Integer CountryVatId;
    public Integer CountryVatRate;

    public Boolean idPriceChangeRequired;
    public Boolean MedicalDevice;
    public String Description;
    public String CompositionExtended;
    public String DefaultBarcode;
    public Boolean isDiscountEnabled;
    public Boolean isPosSaleEnabled;
    public Boolean isOutOfStockSaleEnabled;
    public String VatName;
    public String VatCode;
    public Integer VatId;
    public Integer FiscalPrinterDepartament;
    public Integer DecimalPlaces;
    public String UnitOfMeasure;

    // Stores every argument as given, with no null checks or copies. A null salePrice stays null,
    // and getSalePrice() returns null, which throws if unboxed into a double.
    public WSProductView(Integer productStoreId, String productProductId, String productCode, String productName, Bitmap imageIcon, Integer productProductFamilyId, String productProductFamilyName, Integer productProductSubfamilyId, String productProductSubfamilyName, Integer productProducerId, String productProducerName, Date createTime, Double salePrice, Double soldQuantity, String grouppingKey)
    {
        this.StoreId = productStoreId;
        this.ProductId = productProductId;
        this.Code = productCode;
        this.Name = productName;
        this.ImageIcon = imageIcon;
        this.ProductFamilyId = productProductFamilyId;
        this.ProductFamilyName = productProductFamilyName;
        this.ProductSubfamilyId = productProductSubfamilyId;
        this.ProductSubfamilyName = productProductSubfamilyName;
        this.ProducerId = productProducerId;
        this.ProducerName = productProducerName;
        this.CreateTime = createTime;
        this.SalePrice = salePrice;
        this.SoldQuantity = soldQuantity;
        this.GrouppingKey = grouppingKey;
    }

    public Integer getStoreId() { return this.StoreId; }

    public String getProductId() { return this.ProductId; }

    public String getCode() { return this.Code; }

    public String getName() { return this.Name; }

    public Bitmap getImageIcon() { return this.ImageIcon; }

    public Integer getProductFamilyId() { return this.ProductFamilyId; }

    public String getProductFamilyName() { return this.ProductFamilyName; }

    public Integer getProductSubfamilyId() { return this.ProductSubfamilyId; }

    public String getProductSubfamilyName() { return this.ProductSubfamilyName; }

    public Integer getProducerId() { return this.ProducerId; }

    public String getProducerName() { return this.ProducerName; }

    public Double getSalePrice() { return this.SalePrice; }

    // Returns the key exactly as passed to the constructor, null included.
    public String getGrouppingKey() { return GrouppingKey; }
}
