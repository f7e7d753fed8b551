package com.example.bbc.dataModels;

import com.example.bbc.utility.Parser;

/**
 * Answer of DecodeBarcode. ResultCode is "OK", "BARCODE_INV" (nothing found) or
 * "BARCODE_LEN_INV"; ResultType names what the barcode was, and the service's ResultObject is
 * parsed into the matching field by deserializeResultObject.
 */
public class DecodeBarcodeResult {

    public String ResultCode, ResultMessage;
    public String ResultType;

    public Contact Contact;
    public WSBarcodeInfo BarcodeInfo;
    public DecodedFiscalCode DecodedFiscalCode;
    public Receipt Receipt;

    public enum ResultTypeEnum {
        None, Contact, Product, FiscalCode, Receipt, WorkOrder, Voucher
    }

    /**
     * None unless ResultCode is "OK" and ResultType names a known type.
     */
    public ResultTypeEnum getResultType() {
        // valueOf is case-sensitive, so ResultType must match a constant exactly; an unknown name
        // gives None instead of throwing.
        if (!"OK".equals(ResultCode) || ResultType == null)
            return ResultTypeEnum.None;

        try {
            return ResultTypeEnum.valueOf(ResultType);
        } catch (IllegalArgumentException e) {
            return ResultTypeEnum.None;
        }
    }

    /**
     * Parses the result object as the type getResultType() reports. A receipt also sets Contact to
     * the receipt's contact. Work orders and vouchers are not kept.
     */
    public void deserializeResultObject(String json) {
        // Sets only the matching field and leaves the others with their earlier values. Nothing
        // changes for None, WorkOrder or Voucher.
        switch (getResultType()) {
            case Contact:
                // The field shares its type's name; Contact.class still names the type.
                Contact = new Parser<Contact>().parse(json, Contact.class);
                break;

            case Product:
                BarcodeInfo = new Parser<WSBarcodeInfo>().parse(json, WSBarcodeInfo.class);
                break;

            case FiscalCode:
                DecodedFiscalCode = new Parser<DecodedFiscalCode>().parse(json, DecodedFiscalCode.class);
                break;

            case Receipt:
                Receipt = new Parser<Receipt>().parse(json, Receipt.class);
                if (Receipt != null)
                    Contact = Receipt.Contact;
                break;

            default:
                break;
        }
    }
}
