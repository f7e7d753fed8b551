/*
 * Prints a refund as a fiscal receipt by adding commands to a new EpsonPrinter in a fixed order:
 * open the fiscal receipt, a refund header message, one refund line and one description message
 * per cart item, an optional lottery code, the total, then the receipt end. The resulting XML is
 * sent in one request. A response with the success marker stores the receipt and Z report numbers
 * in the shared State before the listener succeeds, and every listener call is posted to the UI
 * thread.
 */
package com.example.bbc.printers;

import android.app.Activity;
import android.util.Log;

import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

public class EpsonFiscalPrinterRT extends EpsonFiscalPrinter {

    @Override
    public void printShoppingCartRefund(Activity activity, ShoppingCart refundShoppingCart, OnPrintListener listener) {
        try {
            EpsonPrinter epsonPrinter = new EpsonPrinter();
            epsonPrinter.printerFiscalReceipt();

            String DocumentNumber = "00000000000";
            int Register = 9999;
            Integer RefundReceiptNumber = 9999;
            String ZReport = "20062019";

            activity.getString(R.string.GeneralDiscount);
            // With the values above, the header reads "REFUND 9999 9999 20062019 00000000000".
            String OriginalInfo = String.format("REFUND %d %d %s %s", Register, RefundReceiptNumber, ZReport, DocumentNumber);
            epsonPrinter.printRecMessage(OriginalInfo, ADDITIONAL_DESCRIPTION_IN_BODY);

            for (ShoppingCartItem shoppingCartItem: refundShoppingCart.cartItems) {
                // Absolute values keep refund lines positive whatever sign the cart stores, so a
                // unit value of -4.50 and a quantity of -2 print as 4.50 and 2.
                Double price = Math.abs(shoppingCartItem.grossUnitValue);
                Double quantity = Math.abs(shoppingCartItem.quantity);
                // A missing discount counts as zero, so the printed unit price is then the plain
                // gross value.
                Double distributedDiscount = shoppingCartItem.distributedDiscount == null ? 0.0 : shoppingCartItem.distributedDiscount;

                // The unit price sent is price plus distributed discount, e.g. 4.50 with a
                // discount of 0.50 gives 5.00.
                epsonPrinter.printRecRefundItem(shoppingCartItem.barcodeInfo.Name, quantity, price + distributedDiscount, shoppingCartItem.barcodeInfo.FiscalPrinterDepartment);
                epsonPrinter.printRecMessage(shoppingCartItem.barcodeInfo.Product, ADDITIONAL_DESCRIPTION_IN_BODY);
            }

            // Send the lottery code to the fiscal printer, if present
            if (State.Instance.isLotteryActive() && State.Instance.lotteryCode != null && !State.Instance.lotteryCode.isEmpty())
                epsonPrinter.sendLotteryCode(State.Instance.lotteryCode);

            epsonPrinter.printRecTotal();

            epsonPrinter.endReceipt();

            sendXmlToPrinter(activity, epsonPrinter.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                    String response = (String) result;

                    // Success is detected by substring, and a null reply or one without the marker
                    // ends in "Error printing".
                    if (response != null && response.contains("response success=\"true\"")) {
                        State.Instance.receiptFiscalNumber = Util.tryParseInteger(Util.getValueFromTag(response, "fiscalReceiptNumber", null), 0);
                        State.Instance.zReportNumber = Util.tryParseInteger(Util.getValueFromTag(response, "zRepNumber", null), 0);

                        activity.runOnUiThread(() -> listener.onSuccess());
                    } else {
                        activity.runOnUiThread(() -> listener.onError("Error printing"));
                    }
                }

                @Override
                public void onError(String message) {
                    activity.runOnUiThread(() -> listener.onError(message));
                }
            });

        } catch (Exception e) {
            // Only failures while building or queueing the receipt reach this catch; results of
            // the request itself arrive through the callback above.
            Log.e("ContentValues", "printElectronicPaymentReceipt: error printing", e);
            e.printStackTrace();

            activity.runOnUiThread(() -> {
                listener.onError(e.getMessage());
            });
        }
    }
}
