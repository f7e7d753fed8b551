package com.example.bbc.printers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.Effect;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.dataModels.Movement;
import com.example.bbc.dataModels.Payment;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.PrinterStatus;
import com.example.bbc.dataModels.Receipt;
import com.example.bbc.dataModels.ReceiptPayment;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.VoucherInfo;
import com.example.bbc.interfaces.GetPrinterStatusListener;
import com.example.bbc.interfaces.OnPrintListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.Printer;
import com.example.bbc.interfaces.PrinterResponseListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.fragments.ShoppingCartFragment;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.GsonRequest;
import com.example.bbc.utility.Util;
import com.example.bbc.utility.VolleySingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zebra.sdk.util.internal.StringUtilities;

import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class EpsonFiscalPrinter implements Printer {

    public static final int ADDITIONAL_DESCRIPTION_IN_BODY = 4;
    public static final int ADDITIONAL_HEADER_BEFORE_BEGIN_FISCAL_RECEIPT = 1;
    public static final int ADDITIONAL_PROMO_AFTER_MF = 3;
    public static final int ADDITIONAL_ROW_BEFORE_MF = 2;

    private Double totalMedicalDevicesValue = 0.0;
    private final String FISCALEXPENSETYPE_AD = "AD";
    private final String FISCALEXPENSETYPE_AA = "AA";

    public void openDrawer(final Activity activity) {
        EpsonPrinter printer = new EpsonPrinter();
        try {
            printer.beginXml();
            printer.xml += "<printerCommand>\n<openDrawer operator=\"\"/>\n</printerCommand>";
            printer.endXml();
            sendXmlToPrinter(activity, printer.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    // Drawer opened successfully (no UI notification needed)
                }
                @Override
                public void onError(String errorMessage) {
                    // Error opening drawer (could log if needed)
                }
            });
        } catch (Exception e) {
            // Exception during drawer opening (could log if needed)
        }
    }

    public void displayProductOnCustomerDisplay(final Activity activity, String productName, double price) {
        EpsonPrinter printer = new EpsonPrinter();
        try {
            printer.beginXml();
            productName = removeIllegalCharacters(productName.toUpperCase());
            String formattedPrice = String.format("%.2f EUR", price);

            // Truncate product name so that the price fits on the 40-character display
            int maxProductNameLength = 27;
            productName = truncate(productName, maxProductNameLength);

            // Calculate the number of spaces needed
            int totalLength = 40; // Display width
            int spaceCount = totalLength - productName.length() - formattedPrice.length();
            String spaces = spaceCount > 0 ? (repeatChar(' ', spaceCount)) : "";

            String spaceFormattedText = productName + spaces + formattedPrice;

            printer.xml += "<printerCommand>\n" +
                    String.format("<displayText operator=\"1\" data=\"%s\" />", spaceFormattedText) +
                    "\n</printerCommand>";
            printer.endXml();
            sendXmlToPrinter(activity, printer.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    // Product displayed successfully (no UI notification needed)
                }
                @Override
                public void onError(String errorMessage) {
                    // Error displaying product (could log if needed)
                }
            });
        } catch (Exception e) {
            // Exception during product display (could log if needed)
        }
    }

    // Function to repeat a character a certain number of times
    private String repeatChar(char c, int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    // Function to truncate the input text if it's too long
    private String truncate(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    private String removeIllegalCharacters(String message) {
        String cleanName = message.replaceAll("[<>\"&]", "");
        if (cleanName.length() > 40) {
            cleanName = cleanName.substring(0, 40) ;
        }
        return cleanName;
    }

    @Override
    public void printZReport(final Activity activity) {
        EpsonPrinter printer = new EpsonPrinter();
        try {
            printer.xml += "<printerFiscalReport>\n<printZReport operator = \"1\" timeout=\"10000\"/>\n</printerFiscalReport>";
            printer.endXml();
            sendXmlToPrinter(activity, printer.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.EpsonFiscalPrinterZRep)
                            .setMessage(R.string.EpsonFiscalPrinterZRepDone)
                            .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                            .show();
                }
                @Override
                public void onError(String errorMessage) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.GeneralError)
                            .setMessage(R.string.EpsonFiscalPrinterZRepFailed)
                            .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                            .show();
                }
            });
        } catch (Exception e) {
            // Exception during Z Report (could log if needed)
        }
    }

    int bodyLinesIndex = 1;
    int footerLinesIndex = 1;
    @Override
    public void printShoppingCartReceipt(final Activity activity, ShoppingCart shoppingCart,final OnPrintListener listener) {
        EpsonPrinter printer = new EpsonPrinter();
        try {
            printer.beginReceipt();
            if (State.Instance.currentDiningTable != null) {
                printer.printRecMessage("Tavolo: " + State.Instance.currentDiningTable.Name + "   Sala: " + ShoppingCartFragment.getDiningTableLocationNameById(State.Instance.currentDiningTable.DiningTableLocationId), ADDITIONAL_ROW_BEFORE_MF);
            }

            List<ShoppingCartItem> itemsCopy = new ArrayList(shoppingCart.cartItems);
            String descriptionForRowDiscount = activity.getString(R.string.GeneralDiscount) + " ";
            for (ShoppingCartItem rowItem : itemsCopy) {
                StringBuilder itemNameBuilder = new StringBuilder();
                if (Settings.Instance.storeSetup.IsOpticalClient && (rowItem.barcodeInfo.MedicalDevice != null && rowItem.barcodeInfo.MedicalDevice)) {
                    itemNameBuilder.append("(DM) ");
                }
                itemNameBuilder.append(rowItem.barcodeInfo.Name);
                // Print the item
                printer.printRecItem(itemNameBuilder.toString(), rowItem.quantity, rowItem.grossUnitValue, rowItem.barcodeInfo.FiscalPrinterDepartment);
                // Print an eventual discount
                if (rowItem.discountValue > 0) {
                    printer.printRecItemAdjustment(getDiscountDescription(activity, rowItem), 0, rowItem.discountValue);
                }
            }

            printer.printRecSubtotalAdjustment(shoppingCart, descriptionForRowDiscount);

            printer.printBarcode(State.Instance.transactionBarcode);
            if (State.Instance.isLotteryActive()) {
                if (!(State.Instance.lotteryCode == null || State.Instance.lotteryCode.isEmpty())) {
                    printer.sendLotteryCode(State.Instance.lotteryCode);
                }
            }
            printer.printRecTotal(shoppingCart.payments, 0);

            printer.printRecMessage(activity.getString(R.string.GeneralReceiptTrNumber, State.Instance.newTransactionNumber, Settings.Instance.cashRegister), ADDITIONAL_ROW_BEFORE_MF);
            if (!State.Instance.isLotteryActive() || (State.Instance.lotteryCode == null || State.Instance.lotteryCode.isEmpty())) {
                if (State.Instance.shoppingCart.contact != null && State.Instance.shoppingCart.contact.FiscalCode != null && !State.Instance.shoppingCart.contact.FiscalCode.isEmpty()) {
                    printer.printRecMessage("************************************", ADDITIONAL_ROW_BEFORE_MF);
                    printer.printRecMessage(activity.getString(R.string.GeneralPrintTicketFiscalCode), ADDITIONAL_ROW_BEFORE_MF);
                    printer.printRecMessage("********* " + State.Instance.shoppingCart.contact.FiscalCode + " *********", ADDITIONAL_ROW_BEFORE_MF);
                }
            }

            if (Settings.Instance.storeSetup.IsOpticalClient &&
                    State.Instance.shoppingCart.contact != null && State.Instance.shoppingCart.contact.FiscalCode != null && !State.Instance.shoppingCart.contact.FiscalCode.isEmpty() &&
                    (!State.Instance.isLotteryActive() || State.Instance.lotteryCode == null || State.Instance.lotteryCode.isEmpty())) {

                if (shoppingCart.allowSendToHealthInsurance != null &&
                        !shoppingCart.allowSendToHealthInsurance && Settings.Instance.userSettings.CountryCode.equals("ITA")) {
                    addTSTrailerMessage(printer);
                }
                calculateMedicalDeviceTotal(shoppingCart);
                // If there is "Dispositivi Medici" add them to the footer
                addMedicalDeviceTotalsMessagesToList(printer);
            }
            if (State.Instance.shoppingCart.payments != null && !State.Instance.shoppingCart.payments.isEmpty() && State.Instance.shoppingCart.payments.get(0) != null
                    && "NOT_PAID".equals(State.Instance.shoppingCart.payments.get(0).PaymentType.CategoryCode)) {
                printer.printRecMessage(State.Instance.shoppingCart.contact.FirstName + " " + State.Instance.shoppingCart.contact.LastName, ADDITIONAL_ROW_BEFORE_MF);
            }
            printer.printRecFooter(State.Instance.footerLines, ADDITIONAL_ROW_BEFORE_MF);
            printer.displayText(activity.getString(R.string.GeneralThankYou));

            printer.endReceipt();

            sendXmlToPrinter(activity, printer.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    String printResponse = (String) response;
                    if (printResponse != null && printResponse.contains("response success=\"true\"")) {
                        State.Instance.receiptFiscalNumber = Util.tryParseInteger(Util.getValueFromTag(printResponse, "fiscalReceiptNumber", null), 0);
                        State.Instance.zReportNumber = Util.tryParseInteger(Util.getValueFromTag(printResponse, "zRepNumber", null), 0);
                        listener.onSuccess();
                    } else {
                        Util.logException(new Exception("455"));
                        Log.d("Error ","455 EpsonFiscalPrinter");
                        listener.onError("Error printing");
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    if(errorMessage == null) errorMessage = "No error message (462)";
                    Util.logException(new Exception("462" + errorMessage));
                    Log.d("Error ","462 EpsonFiscalPrinter");
                    listener.onError(errorMessage);
                }
            });
        } catch (Exception error) {
            if(error.getMessage() == null)
                error = new Exception("Exception Without message (475)",error);
            Log.e(ContentValues.TAG, "printElectronicPaymentReceipt: error printing", error);
            Util.logException(error);
            Log.d("Error ","469 EpsonFiscalPrinter");
            error.printStackTrace();
            listener.onError(error.getMessage());
        }
    }

    private void calculateMedicalDeviceTotal(ShoppingCart shoppingCart) {
        totalMedicalDevicesValue = 0.0;
        for (ShoppingCartItem item : shoppingCart.cartItems) {
            if(item.fiscalExpenseTypeId != null && (item.fiscalExpenseTypeCode.equals(FISCALEXPENSETYPE_AD) || item.fiscalExpenseTypeCode.equals(FISCALEXPENSETYPE_AA))) {
                totalMedicalDevicesValue += item.netRowValue;
            }
        }
    }

    private void addMedicalDeviceTotalsMessagesToList(EpsonPrinter printer) {
        if (totalMedicalDevicesValue != 0) {
            printer.printRecMessage("------------------------------", ADDITIONAL_ROW_BEFORE_MF);
            printer.printRecMessage("(DM)=DISPOSITIVO MEDICO", ADDITIONAL_ROW_BEFORE_MF);
            printer.printRecMessage("Prod. con marcatura CE", ADDITIONAL_ROW_BEFORE_MF);
            printer.printRecMessage("dir. 93/42/CEE e ss.mm", ADDITIONAL_ROW_BEFORE_MF);
            printer.printRecMessage("------------------------------", ADDITIONAL_ROW_BEFORE_MF);
            printer.printRecMessage("Valore tot. detraibile nella", ADDITIONAL_ROW_BEFORE_MF);
            printer.printRecMessage(String.format("dich. dei redditi: %s %s",Util.doubleToStringWithTwoDecimalPlaces(totalMedicalDevicesValue), State.Instance.defaultCurrencyCode), ADDITIONAL_ROW_BEFORE_MF);
            printer.printRecMessage("------------------------------", ADDITIONAL_ROW_BEFORE_MF);
        }
    }

    private void addTSTrailerMessage(EpsonPrinter printer) {
        printer.printRecMessage("Il paziente si oppone alla", ADDITIONAL_ROW_BEFORE_MF);
        printer.printRecMessage("trasmissione al Sistema TS ai sensi", ADDITIONAL_ROW_BEFORE_MF);
        printer.printRecMessage("dell'art.3 del DM 31-7-2015", ADDITIONAL_ROW_BEFORE_MF);
    }

    private String getDiscountDescription(Context context, ShoppingCartItem rowItem) {
        String discountPrintString;
        if (rowItem.effects != null && rowItem.effects.size() > 0) {
            Effect effect = rowItem.effects.get(0);
            switch (effect.EffectCategory) {
                case "PDV":
                    discountPrintString = context.getString(R.string.GeneralValue);
                    break;
                case "PD%":
                    discountPrintString = Util.doubleToStringWithTwoDecimalPlaces(effect.RowDiscountPercent) + "%";
                    break;
                case "PPC":
                    discountPrintString = context.getString(R.string.GeneralPriceCut);
                    break;
                default:
                    discountPrintString = context.getString(R.string.GeneralValue);
                    break;
            }
        } else {
            discountPrintString = rowItem.discountPercentage != null ? Util.doubleToStringWithTwoDecimalPlaces(rowItem.discountPercentage) : "";
            discountPrintString = context.getString(R.string.GeneralDiscount) + discountPrintString;
        }
        return discountPrintString;
    }

    @Override
    public void printElectronicPaymentReceipt(final Activity activity, ElectronicPaymentResponse electronicPaymentResponse, final OnPrintListener listener) {
        ArrayList<String> listWithChunks = new ArrayList<>();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (electronicPaymentResponse.Ticket == null) return;
                    StringBuilder resultbuilder = new StringBuilder();
                    electronicPaymentResponse.Ticket = electronicPaymentResponse.Ticket.substring(0, electronicPaymentResponse.Ticket.length() - 3);
                    int index = electronicPaymentResponse.Ticket.indexOf("\u0003");

                    while (index != -1) {
                        int trailerIndex = index + 1;
                        if (trailerIndex >= electronicPaymentResponse.Ticket.length()) break;
                        electronicPaymentResponse.Ticket = electronicPaymentResponse.Ticket.substring(0, trailerIndex) + electronicPaymentResponse.Ticket.substring(index + 2);
                        index = electronicPaymentResponse.Ticket.indexOf("\u0003", trailerIndex);
                    }
                    String ticketCopy = electronicPaymentResponse.Ticket.replaceAll("[\u0002\u0003]", "").replaceAll(Settings.Instance.terminalId + "0S", "");
                    int ticketCopyLength = ticketCopy.length();
                    
                    for (int a = 0; a < ticketCopyLength; a += 24) {
                        resultbuilder.append(ticketCopy.substring(a, Math.min(a + 24, ticketCopyLength))).append("\n");
                    }
                    for (int i = 0; i < 1; i++) {    // at the moment we print only once
                        if (resultbuilder.length() > 0) {
                            EpsonNonFiscal epsPrinter = new EpsonNonFiscal();
                            epsPrinter.beginReceipt();
                            for (String aux : resultbuilder.toString().split("\n")) {
                                epsPrinter.printNormal(aux);
                            }
                            epsPrinter.endReceipt();
                            sendXmlToPrinter(activity, epsPrinter.xml, new OnRequestListener() {
                                @Override
                                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                                    listener.onSuccess();
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    listener.onError("Error occurred! "+errorMessage);
                                }
                            });
                        } else {
                            listener.onError("Error occurred! Invalid ticket content");
                        }
                    }
                } catch (Exception e) {
                    listener.onError("Error while processing ticket: "+ e.getMessage());
                }
            }
        });
        thread.start();
    }

    @Override
    public void printShoppingCartGiftReceipt(final Activity activity, Receipt receipt,
                                             List<Movement> giftRows, PaymentType paymentType,
                                             final OnPrintListener listener) {
        EpsonNonFiscal epsPrinter = new EpsonNonFiscal();
        try {
            epsPrinter.beginReceipt();

            // Print barcode and product name for each item
            for (Movement rowItem : giftRows) {
                if (rowItem.BarcodeInfo.Barcode != null) {
                    epsPrinter.printNormal(rowItem.BarcodeInfo.Barcode);
                }
                epsPrinter.printNormal(rowItem.BarcodeInfo.Name);
            }

            // Print footer
            epsPrinter.printFooter(State.Instance.footerLines);

            epsPrinter.printBarcode(receipt.ReceiptBarcode);
            epsPrinter.printNormal(activity.getString(R.string.GeneralReceiptTrNumber, State.Instance.newTransactionNumber, Settings.Instance.cashRegister));
            epsPrinter.printNormal(Util.dateToNormalLongDateString(receipt.CreateTime));
            epsPrinter.displayText(activity.getString(R.string.GeneralThankYou));

            epsPrinter.endReceipt();

            sendXmlToPrinter(activity, epsPrinter.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    String printResponse = (String) response;
                    if (printResponse != null && printResponse.contains("response success=\"true\"")) {
                        listener.onSuccess();
                    } else {
                        listener.onError("Error printing");
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    listener.onError("Error occurred");
                }
            });
        } catch (Exception e) {
            Log.e(ContentValues.TAG, "printGiftReceipt: error printing", e);
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
    }

    @Override
    public void isPrinterIdle(final Activity activity, GetPrinterStatusListener getPrinterStatusListener) {
        try {
            EpsonPrinter epsPrinter = new EpsonPrinter();
            epsPrinter.createCommand("queryPrinterStatus");

            sendXmlToPrinter(activity, epsPrinter.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    if (response == null) {
                        getPrinterStatusListener.onFinish(null);
                        return;
                    }

                    String printerAnswer = (String) response;
                    String printerStatusCode = getFiscalPrinterStatus(printerAnswer);
                    if (printerStatusCode.equals("")) {
                        // If there is an error reading the printer status, finish without
                        // results, an incorrect status does not block the system
                        getPrinterStatusListener.onFinish(null);
                    } else {
                        PrinterStatus printerStatus = decodePrinterStatus(activity, printerStatusCode);
                        if (!printerStatus.isPrinterStateIdle) {
                            // If the printer reset is requested, resets the printer, otherwise return the state
                            if (printerStatus.reqPrinterReset) {
                                // The resetPrinter function gets the new printer status and passes it to the listener and returns
                                resetPrinter(activity, getPrinterStatusListener);
                            } else {
                                getPrinterStatusListener.onFinish(null);
                            }
                        } else {
                            getPrinterStatusListener.onFinish(printerStatus);
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    activity.runOnUiThread(() -> {
                        getPrinterStatusListener.onFinish(null);
                    });
                }
            });
        } catch (Exception error) {
            activity.runOnUiThread(() -> {
                getPrinterStatusListener.onFinish(null);
            });
        }
    }

    private String getFiscalPrinterStatus(String printerAnswer) {
        String fiscalPrinterStatus = "";
        // Get status from the printerStatus tag or, failing that, from the fpStatus tag
        fiscalPrinterStatus = Util.getValueFromTag(printerAnswer, "printerStatus", null);
        if (fiscalPrinterStatus != null) return fiscalPrinterStatus;
        fiscalPrinterStatus = Util.getValueFromTag(printerAnswer, "fpStatus", null);
        if (fiscalPrinterStatus != null) return fiscalPrinterStatus;
        return "";
    }

    private PrinterStatus decodePrinterStatus(Context context, String fiscalPrinterStatus) {
        PrinterStatus returnObj = new PrinterStatus();
        returnObj.code = fiscalPrinterStatus;
        returnObj.isPrinterStateIdle = true;

        String statusMsg = "";
        char char0 = fiscalPrinterStatus.charAt(0);
        char char1 = fiscalPrinterStatus.charAt(1);
        char char3 = fiscalPrinterStatus.charAt(3);
        char char4 = fiscalPrinterStatus.charAt(4);
        switch (char0) {
            case '2':
                returnObj.isPaperRollNearEnd = true;
                returnObj.isPrinterStateIdle = true;
                statusMsg += context.getString(R.string.GeneralPaperRollNearToEnd) + "\n";
                break;

            case '3':
                returnObj.isPrinterStateIdle = false;
                statusMsg += context.getString(R.string.GeneralPrinterOffline) + "\n";
                break;
        }

        switch (char1) {
            case '2':
                returnObj.isPrinterStateIdle = false;
                statusMsg += context.getString(R.string.ElectronicJournalNotFormated) + "\n";
                break;

            case '3':
                returnObj.isPrinterStateIdle = false;
                statusMsg += context.getString(R.string.ElectronicJournalNotCurrent) + "\n";
                break;

            case '4':
                returnObj.isPrinterStateIdle = false;
                statusMsg += context.getString(R.string.ElectronicJournalOtherPrinter) + "\n";
                break;

            case '5':
                returnObj.isPrinterStateIdle = false;
                statusMsg += context.getString(R.string.ElectronicJournalCompleted) + "\n";
                break;
        }

        switch (char3) {
            case '0':
                returnObj.isPrinterStateIdle = false;
                returnObj.reqPrinterReset = true;
                statusMsg += context.getString(R.string.FiscalReceiptOpen) + "\n";
                break;

            case '2':
                returnObj.isPrinterStateIdle = false;
                returnObj.reqPrinterReset = true;
                statusMsg += context.getString(R.string.NonFiscalReceiptOpen) + "\n";
                break;

            case '3':
                returnObj.isPrinterStateIdle = false;
                returnObj.reqPrinterReset = true;
                statusMsg += context.getString(R.string.PaymentPhaseOpen) + "\n";
                break;

            case '5':
                returnObj.isPrinterStateIdle = false;
                returnObj.reqPrinterReset = true;
                statusMsg += context.getString(R.string.FiscalReceiptNegativeAmount) + "\n";
                break;

            case '7':
                // Printer waiting for receipt closure
                returnObj.isPrinterStateIdle = false;
                returnObj.reqPrinterReset = true;
                statusMsg += context.getString(R.string.WaitingForReceiptClose) + "\n";
                break;

            case '8':
                returnObj.isPrinterStateIdle = false;
                returnObj.reqPrinterReset = true;
                statusMsg += context.getString(R.string.FiscalDocOpen) + "\n";
                break;
        }

        switch (char4) {
            case '1':
                returnObj.isPrinterStateIdle = false;
                returnObj.reqPrinterReset = true;
                statusMsg += context.getString(R.string.PrinterOperatingXStatus) + "\n";
                break;
            case '2':
                returnObj.isPrinterStateIdle = false;
                returnObj.reqPrinterReset = true;
                statusMsg += context.getString(R.string.PrinterOperatingZStatus) + "\n";
                break;
            case '3':
                returnObj.isPrinterStateIdle = false;
                returnObj.reqPrinterReset = true;
                statusMsg += context.getString(R.string.PrinterOperatingSStatus) + "\n";
                break;
        }

        returnObj.msg = statusMsg;
        return returnObj;
    }

    public void resetPrinter(Activity activity, GetPrinterStatusListener getPrinterStatusListener) {
        try {
            EpsonPrinter epsPrinter = new EpsonPrinter();
            epsPrinter.createCommand("resetPrinter");

            sendXmlToPrinter(activity, epsPrinter.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    if (response == null) {
                        // Deliver the result on the UI thread
                        activity.runOnUiThread(() -> {
                            getPrinterStatusListener.onFinish(null);
                        });
                        return;
                    }

                    String printerAnswer = (String) response;
                    String printerStatusCode = getFiscalPrinterStatus(printerAnswer);
                    if (printerStatusCode.equals("")) {
                        // If there is an error reading the printer status, finish without
                        // results, an incorrect status does not block the system
                        activity.runOnUiThread(() -> {
                            getPrinterStatusListener.onFinish(null);
                        });
                    } else {
                        PrinterStatus printerStatus = decodePrinterStatus(activity, printerStatusCode);
                        // Deliver the result on the UI thread
                        activity.runOnUiThread(() -> {
                            getPrinterStatusListener.onFinish(printerStatus);
                        });
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    activity.runOnUiThread(() -> {
                        getPrinterStatusListener.onFinish(null);
                    });
                }
            });
        } catch (Exception error) {
            activity.runOnUiThread(() -> {
                getPrinterStatusListener.onFinish(null);
            });
        }
    }

    @Override
    public void getFiscalPrinterSerialNumber(Context context) {
        try {
            EpsonPrinter epsPrinter = new EpsonPrinter();
            epsPrinter.createCommandTag("<directIO command=\"3217\" data=\"01\" />");

            sendXmlToPrinter(context, epsPrinter.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    if (response == null) {
                        State.Instance.fiscalPrinterSN = null;
                        return;
                    }
                    String printerAnswer = (String) response;
                    String answerData = Util.getValueFromTag(printerAnswer, "responseData", null);

                    // Get the printer type and decode the serial number
                    if (answerData != null) {
                        decodeFiscalPrinterSerialNumber(context, answerData);
                    } else {
                        State.Instance.fiscalPrinterSN = null;
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    State.Instance.fiscalPrinterSN = null;
                }
            });
        } catch (Exception error) {
            State.Instance.fiscalPrinterSN = null;
        }
    }

    private void decodeFiscalPrinterSerialNumber(Context context, String serialNumberBlock) {
        try {
            // Parts of the serial number taken from the response data
            String concat1 = serialNumberBlock.substring(2, 8);
            String concat2 = serialNumberBlock.substring(8, 10);
            String concat3 = serialNumberBlock.substring(10, 12);

            // To get the printer type we issue a queryPrinterStatus command
            getPrinterRTType(context, (rtType, exception) -> {
                if(rtType != null){
                    // Assemble concat3, rtType, concat2 and concat1
                    String assembledSN = concat3 + rtType + concat2 + concat1;

                    // Check the length of the assembled serial number
                    if (assembledSN.length() == 11) {
                        State.Instance.fiscalPrinterSN = assembledSN;
                    } else {
                        // Handle cases where the length is not 11
                        Util.logException(new Exception("Invalid printer serial number: " + assembledSN));
                        State.Instance.fiscalPrinterSN = null;
                    }
                } else {
                    Util.logException(exception);
                    State.Instance.fiscalPrinterSN = null;
                }
            });
        } catch (Exception e) {
            Util.logException(e);
            State.Instance.fiscalPrinterSN = null;
        }
    }

    private void getPrinterRTType(Context context, PrinterResponseListener printerResponseListener) {
        EpsonPrinter epsPrinter = new EpsonPrinter();
        epsPrinter.createCommandTag("<queryPrinterStatus operator=\"1\" statusType=\"1\" />");

        sendXmlToPrinter(context, epsPrinter.xml, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                String printerAnswer = (String) response;

                if (response != null) {
                    String answerData = Util.getValueFromTag(printerAnswer, "rtType", null);
                    printerResponseListener.onResponse(answerData, null);
                } else {
                    printerResponseListener.onResponse(null, new Exception("Could not read printer type"));
                }
            }

            @Override
            public void onError(String errorMessage) {
                printerResponseListener.onResponse(null, new Exception("Could not read printer type"));
            }
        });
    }

    @Override
    public void printShoppingCartRefund(Activity activity, ShoppingCart shoppingCart,OnPrintListener listener) {
        try {
            EpsonPrinter epsPrinter = new EpsonPrinter();
            epsPrinter.beginReceipt();
            epsPrinter.printRecMessage(String.format("PRATICA DI RESO %d", State.Instance.newCreditNoteNumber), ADDITIONAL_DESCRIPTION_IN_BODY);
            String descriptionForRowDiscount = activity.getString(R.string.GeneralDiscount) + " ";
            for (ShoppingCartItem item : shoppingCart.cartItems) {
                String name = item.barcodeInfo.Name;
                Double qty = Math.abs(item.quantity);
                Double price = Math.abs(item.grossUnitValue);
                Integer dep = item.barcodeInfo.FiscalPrinterDepartment;
                String product = item.barcodeInfo.Product;

                epsPrinter.printRecRefundItem(name, qty, price, dep);
                //Print an eventual discount
                if (item.discountValue > 0) {
                    epsPrinter.printRecItemAdjustment(descriptionForRowDiscount, 0, item.discountValue);
                }
                //Print the product
                epsPrinter.printRecMessage(product, ADDITIONAL_DESCRIPTION_IN_BODY);
            }

            epsPrinter.printRecSubtotalAdjustment(shoppingCart, descriptionForRowDiscount);
            epsPrinter.printBarcode(State.Instance.transactionBarcode);

            if (State.Instance.isLotteryActive()) {
                if (!(State.Instance.lotteryCode == null || State.Instance.lotteryCode.isEmpty())) {
                    epsPrinter.sendLotteryCode(State.Instance.lotteryCode);
                }
            }

            String description = activity.getString(R.string.GeneralTOTAL);
            double payment = Math.abs(shoppingCart.netValue);
            int paymentType = 0;
            int index = 0;

            epsPrinter.printRecTotal(description, payment, paymentType, index);
            epsPrinter.printRecMessage(String.format("Tk. %d / POS Mobile %d", State.Instance.newTransactionNumber, Settings.Instance.cashRegister), ADDITIONAL_ROW_BEFORE_MF);

            epsPrinter.endReceipt();

            sendXmlToPrinter(activity, epsPrinter.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    String printResponse = (String) response;
                    if (printResponse != null && printResponse.contains("response success=\"true\"")) {
                        State.Instance.receiptFiscalNumber = Util.tryParseInteger(Util.getValueFromTag(printResponse, "fiscalReceiptNumber", null), 0);
                        State.Instance.zReportNumber = Util.tryParseInteger(Util.getValueFromTag(printResponse, "zRepNumber", null), 0);
                        listener.onSuccess();
                    } else {
                        listener.onError("Error printing");
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    listener.onError(errorMessage);
                }
            });
        } catch (Exception error) {
            Log.e(ContentValues.TAG, "printElectronicPaymentReceipt: error printing", error);
            error.printStackTrace();
            listener.onError(error.getMessage());
        }
    }

    @Override
    public void printVoucherNonFiscal(Activity activity, VoucherInfo vi, String additionalMessage,OnPrintListener listener) {
        try {
            EpsonNonFiscal epsPrinter = new EpsonNonFiscal();
            epsPrinter.beginReceipt();

            if (additionalMessage != null && !additionalMessage.isEmpty()) {
                epsPrinter.printNormalCentred(additionalMessage);
            }

            //Print business' name
            if (Settings.Instance.userSettings.CompanyName != null && !Settings.Instance.userSettings.CompanyName.isEmpty()) {
                epsPrinter.printNormal(Settings.Instance.userSettings.CompanyName);
            }
            epsPrinter.printNormalCentred(vi.Generator.VoucherGeneratorName);

            //Print the voucher's amount
            if (vi.Amount > 0) {
                Double amount = 1.00;
                epsPrinter.printNormalCentred(Util.getPriceString(vi.Amount * amount));
            }

            //Print the barcode if the PrintBarcode flag is set
            if (vi.Generator.PrintBarcode) {
                epsPrinter.printBarcode(vi.VoucherCode);
            }

            //Print the promo/offer's message
            String message = vi.Generator.Message;
            if (message != null && !message.isEmpty()) {
                message = message.replace("\n", " ");

                // Split the message into lines at every "\r"
                String[] lines = message.split("\r");
                for (String line : lines) {
                    epsPrinter.printNormal(line);
                }
            }

            // Voucher validity
            Date startDate = vi.ValidityStartDate == null ? new Date() : vi.ValidityStartDate;
            Date endDate = vi.ValidityEndDate == null ? null : Util.formatDateToShortDate(vi.ValidityEndDate);

            if (vi.Generator.IsRedeemedByPromotion != null && !vi.Generator.IsRedeemedByPromotion) {
                if (endDate != null && endDate.getTime() > new Date().getTime()) {
                    epsPrinter.printNormal(activity.getString(R.string.ValidFromTo, Util.dateToShortDateString(startDate), Util.dateToShortDateString(endDate)));
                }
            }

            //Print the ticket's footer
            int trNumber = State.Instance.newTransactionNumber == 1 ? 0 : State.Instance.newTransactionNumber;
            String[] footerLines = Util.getTicketFooter(activity, trNumber);
            for (String line : footerLines) {
                epsPrinter.printNormal(line);
            }

            epsPrinter.endReceipt();

            sendXmlToPrinter(activity, epsPrinter.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    String printResponse = (String) response;
                    if (printResponse != null && printResponse.contains("response success=\"true\"")) {
                        listener.onSuccess();
                    } else {
                        listener.onError("Error printing");
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    listener.onError(errorMessage);
                }
            });
        } catch (Exception error) {
            Log.e(ContentValues.TAG, "printElectronicPaymentReceipt: error printing", error);
            error.printStackTrace();
            listener.onError(error.getMessage());
        }
    }

    @Override
    public void printInvoice(Activity activity, ShoppingCart shoppingCart, final OnPrintListener listener, Contact contact, Receipt receipt, boolean printAsInvoice) {
        EpsonNonFiscal epsPrinter = new EpsonNonFiscal();
        try {
            epsPrinter.beginReceipt();

            // Header data
            if (printAsInvoice) {
                epsPrinter.printNormalCentred(State.Instance.store.Company.Name);
                epsPrinter.printNormalCentred(State.Instance.store.Company.Address);
                epsPrinter.printNormalCentred(State.Instance.store.Company.PostalCode + " " + State.Instance.store.Company.City + " (" + State.Instance.store.Company.RegionCode + ")");
                epsPrinter.printNormalCentred(State.Instance.store.Company.Country.Name.trim());
                epsPrinter.printNormal("P.IVA: " + State.Instance.store.Company.VatCode);
                epsPrinter.printNormal("C.F.: " + State.Instance.store.Company.FiscalCode);

                epsPrinter.printNormalCentred("****************** FATTURA *******************");
                epsPrinter.printNormalCentred("Numero " + receipt.InvoiceNumber + " / " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
                epsPrinter.printNormalCentred("Copia di cortesia");

                epsPrinter.printNormal("SCONTRINO: " + receipt.ReceiptNumber + " / " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
                epsPrinter.printNormal("CLIENTE:");
                epsPrinter.printWrappedText(contact.getFullName(), 45); // Print ragione sociale with word wrap
                epsPrinter.printNormal(contact.getStreetInfo());
                epsPrinter.printNormal(contact.PostalCode + " " + contact.City + " (" + contact.RegionCode + ")");
                epsPrinter.printNormal(contact.Country().Name);
                if (contact.VatCode != null) {
                    epsPrinter.printNormal("P.IVA: " + contact.VatCode);
                }
                if (contact.FiscalCode != null) {
                    epsPrinter.printNormal("C.F.: " + contact.FiscalCode);
                }
                epsPrinter.printNormal("Codice Dest./PEC: " + contact.EIDestinationCode);
            } else {
                //Add blank lines around the pre-bill header
                epsPrinter.printEmptyLine();
                epsPrinter.printNormalCentred("***************** PRECONTO *******************");
                epsPrinter.printEmptyLine();
                if (State.Instance.currentDiningTable != null) {
                    epsPrinter.printNormal("TAVOLO " + State.Instance.currentDiningTable.Name);
                }
            }
            epsPrinter.printNormal("----------------------------------------------");

            epsPrinter.printNormal("DESCRIZIONE                   IVA    Prezzo(€)");
            for (ShoppingCartItem item : shoppingCart.cartItems) {
                if (item.quantity > 0) {
                    byte[] bytes = item.barcodeInfo.Name.getBytes("ISO-8859-1");
                    String name = new String(bytes, "ISO-8859-1");
                    if (item.quantity > 1) {
                        name = String.format("%.0f", item.quantity) + "x" + item.barcodeInfo.Name;
                    }
                    String vatRate = String.format("%6s", String.format("%.2f%%", item.barcodeInfo.VatRate * 100));
                    String price = String.format("%8s", String.format("%.2f", item.netRowValue));

                    // Define the width format
                    String format = String.format("%%-%ds%%-%ds%%%ds", 29, 9, 3);

                    if (name.length() <= 29) {                                  // If the name fits within 29 characters, print it in one line
                        epsPrinter.printNormal(String.format(format, name, vatRate, price));
                    } else {                                                // If the name exceeds 29 characters, split it into two lines
                        String firstPart = name.substring(0, 29);
                        String remainingPart = name.substring(29);

                        epsPrinter.printNormal(String.format(format, firstPart, vatRate, price));
                        epsPrinter.printNormal(" " + remainingPart);
                    }
                    if (printAsInvoice) {
                        epsPrinter.printNormal(item.barcodeInfo.Barcode);
                    }
                }
            }
            epsPrinter.printNormal("----------------------------------------------");
            epsPrinter.printItemAndPrice("TOTALE COMPLESSIVO", String.format("%.2f", shoppingCart.netValue));

            List<VatSummary> vatSummary = new ArrayList<>();
            Map<Double, Double> vatTotals = new HashMap<>();
            for (ShoppingCartItem item : shoppingCart.cartItems) {
                if (item.quantity > 0) {
                    double vatRate = item.barcodeInfo.VatRate;
                    double itemTotal = item.netRowValue;
                    double vat = vatRate > 0 ? itemTotal - (itemTotal / (1 + vatRate)) : 0;

                    // Sum VAT per rate
                    vatTotals.put(vatRate, vatTotals.getOrDefault(vatRate, 0.0) + vat);
                }
            }
            // Print VAT summary once per rate
            for (Map.Entry<Double, Double> entry : vatTotals.entrySet()) {
                double vatRate = entry.getKey();
                double totalVat = entry.getValue();
                if(vatRate != 0) {
                    epsPrinter.printItemAndPrice(String.format("%.2f%%", vatRate * 100), String.format("%.2f", totalVat));
                }
            }

            if (printAsInvoice) {
                epsPrinter.printNormal("----------------------------------------------");
                for (ReceiptPayment payment : receipt.ReceiptPayments) {
                    epsPrinter.printItemAndPrice("Pagamento " + payment.PosPaymentType.Name, String.format("%.2f", payment.Amount));
                }
                epsPrinter.printNormal("----------------------------------------------");
            }

            epsPrinter.endReceipt();

            sendXmlToPrinter(activity, epsPrinter.xml, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    String answer = (String) response;
                    State.Instance.receiptFiscalNumber = Util.tryParseInteger(Util.getValueFromTag(answer, "fiscalReceiptNumber", null), 0);
                    State.Instance.zReportNumber = Util.tryParseInteger(Util.getValueFromTag(answer, "zRepNumber", null), 0);
                    listener.onSuccess();
                }

                @Override
                public void onError(String errorMessage) {
                    listener.onError(errorMessage);
                }
            });

        } catch (Exception error) {
            Log.e(ContentValues.TAG, "printInvoice: error printing", error);
            error.printStackTrace();
            listener.onError(error.getMessage());
        }
    }

    public class VatSummary {
        double vatInclTotal = 0;
        double vatExclTotal = 0;
        double vatValueTotal;
    }

    public String extractErrorCodeWithDom(String xmlData) {
        try {
            // Use DOM parser to parse the XML
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations so the response cannot pull in external entities
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException unsupported) {
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(new StringReader(xmlData));

            // Parse the XML document
            org.w3c.dom.Document document = builder.parse(inputSource);

            // Get the <response> element
            org.w3c.dom.NodeList responseNodes = document.getElementsByTagName("response");

            // Make sure the node exists and contains the "code" attribute
            if (responseNodes.getLength() > 0) {
                Element element = (Element) responseNodes.item(0);
                return element.getAttribute("code");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void sendXmlToPrinter(Context context, final String requestXml, final OnRequestListener listener) {
        String url = "http://" + Settings.Instance.printerAddress + "/cgi-bin/fpmate.cgi";
        url = Util.replaceURLIllegalCharacters(url);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/xml; charset=UTF-8");
        // Log the XML being sent to the printer
        Log.d("PrinterXML", "Sending XML:\n" + requestXml);
        GsonRequest<String> stringGsonRequest = new GsonRequest<String>(
                Request.Method.POST,
                url,
                String.class,
                headers,
                response -> {
                    String fiscalPrinterResponse = null;
                    try {
                        fiscalPrinterResponse = response;
                        // Log the response from the printer
                        if (fiscalPrinterResponse != null && fiscalPrinterResponse.contains("success=\"true\"")) {
                            Log.d("PrinterXML", "Printer response SUCCESS:\n" + fiscalPrinterResponse);
                            listener.onSuccessfulResponse(fiscalPrinterResponse, State.RequestType.PRINT);
                        } else {
                            Log.e("PrinterXML", "Printer returned ERROR:\nRequest:\n" + requestXml + "\nResponse:\n" +  fiscalPrinterResponse);
                            listener.onError("Printer returned error " + extractErrorCodeWithDom(fiscalPrinterResponse));
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().setCustomKey("Request", requestXml);
                        FirebaseCrashlytics.getInstance().log(requestXml);
                        FirebaseCrashlytics.getInstance().setCustomKey("Response", fiscalPrinterResponse);
                        Util.logException(new Exception("Printer error"));
                        Log.e("PrinterXML", "onSuccessfulResponse callback error", e);
                        listener.onError("onSuccessfulResponse callback error: " + e.getMessage());
                    }
                },
                error -> {
                    Log.e(ContentValues.TAG, "onErrorResponse: Print error", error);
                    FirebaseCrashlytics.getInstance().setCustomKey("ErrorMessage", error.getMessage());
                    Util.logException(new Exception("Printer error"));
                    listener.onError(error.getMessage());
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestXml == null ? null : requestXml.getBytes("UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    Log.e("PrinterXML", "UnsupportedEncodingException in getBody", uee);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "text/xml; charset=UTF-8";
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringGsonRequest);
    }


    protected class EpsonPrinter implements Serializable {
        String xml;
        final static String font = "1";

        EpsonPrinter() {
            beginXml();
        }
        
        void printerFiscalReceipt() {
            xml += "\n<printerFiscalReceipt>";
        }
        void beginSecondReceipt() {
            xml += "\n<beginFiscalReceipt/>";
        }
        void beginXml() {
            xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<s:Body>";
        }

        void endXml() {
            xml += "\n</s:Body>\n</s:Envelope>";
        }

        void beginReceipt() {
            footerLinesIndex = 1;
            bodyLinesIndex = 1;
            xml += "\n<printerFiscalReceipt>\n<beginFiscalReceipt/>";
        }

        static final String NEWLINE = "\n";

        void printRecMessage(String message, int messageType) {
            int currentBodyLine = bodyLinesIndex++;
            int currentFooterLine = currentBodyLine;

            if (messageType == ADDITIONAL_ROW_BEFORE_MF) {
                currentFooterLine = footerLinesIndex++;
            }

            message = removeIllegalCharacters(message);
            xml += NEWLINE + String.format("<printRecMessage  operator=\"1\" messageType=\"%d\" index=\"%d\" font=\"%s\" message=\"%s\" />", messageType, currentFooterLine, font, message);
        }

        void printRecFooter(List<String> lines, int messageType) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String row : lines) {
                int currentFooterLine = footerLinesIndex++;
                row = removeIllegalCharacters(row);
                stringBuilder.append(String.format("<printRecMessage  operator=\"1\" messageType=\"%d\" index=\"%d\" font=\"%s\" message=\"%s\" />", messageType, currentFooterLine, font, row));
            }
            xml += stringBuilder.toString();
        }

        void printRecItem(String description, Double quantity, Double unitPrice, int department) {
            description = removeIllegalCharacters(description);
            xml += NEWLINE + String.format("<printRecItem  operator=\"1\" font=\"%s\" description=\"%s\" quantity=\"%s\" unitPrice=\"%s\" department=\"%d\" justification=\"1\" />", font, description, Util.doubleToStringWithDynamicDecimalPlaces(quantity, 3), Util.doubleToStringWithTwoDecimalPlaces(unitPrice), department);
        }

        void printRecRefundItem(String description, Double quantity, Double unitPrice, int department) {
            description = removeIllegalCharacters(description);
            xml += NEWLINE + String.format("<printRecRefund  operator=\"1\" description=\"%s\" quantity=\"%s\" unitPrice=\"%s\" department=\"%d\" justification=\"1\" />", description, Util.doubleToStringWithTwoDecimalPlaces(quantity), Util.doubleToStringWithTwoDecimalPlaces(unitPrice), department);
        }

        void printRecItemAdjustment(String description, int adjustmentType, Double amount) {
            description = removeIllegalCharacters(description);
            xml += NEWLINE + String.format("<printRecItemAdjustment operator=\"1\" font=\"%s\" description=\"%s\" adjustmentType=\"%d\" amount=\"%s\" justification=\"2\" />", font, description, adjustmentType, Util.doubleToStringWithTwoDecimalPlaces(amount));
        }

        void printBarcodeAsQRCode(String barcode) {
            xml += NEWLINE + String.format("<printBarCode operator=\"1\" qRCodeAlignment=\"1\" qRCodeSize =\"5\" qRCodeErrorCorrection=\"0\" codeType=\"QRCODE2\" code=\"%s\" />", barcode);
        }

        void printBarcode(String barcode) {
            String Barcode = "{A" + barcode;
            xml += NEWLINE + String.format("<printBarCode  operator=\"1\" position=\"%d\" width=\"%d\" height=\"%d\" hRIPosition=\"%d\" hRIFont=\"%s\" codeType=\"%s\" code=\"%s\" />", 901 , 2, 90, 2, "A", "CODE128", Barcode);
        }

        void printRecTotal(String description, Double payment, int paymentType, int index) {
            description = removeIllegalCharacters(description);
            xml += NEWLINE + String.format("<printRecTotal  operator=\"1\" font=\"%s\" description=\"%s\" payment=\"%s\" paymentType=\"%d\" index=\"%d\" justification=\"2\" />", font, description, Util.doubleToStringWithTwoDecimalPlaces(payment), paymentType, index);
        }

        void printRecTotal() {
            xml += NEWLINE + "<printRecTotal operator= \"1\" />";
        }

        void printRecTotal(List<Payment> paymentList, int index) {
            for (Payment payment : paymentList) {
                if (payment.PaymentType.CategoryCode.equals("DISCOUNT") && payment.Amount < 0) {
                    continue;
                }
                int epsPaymentType;
                switch (payment.PaymentType.CategoryCode) {
                    default:
                    case "CASH":
                        epsPaymentType = 0;
                        break;
                    case "CHECK":
                        epsPaymentType = 1;
                        break;
                    case "EFT":					//Credit/Debit Card
                        epsPaymentType = 2;
                        break;
                    case "TICKET":				//Ticket
                        epsPaymentType = 3;
                        break;
                    case "NOT_PAID":			// Unpaid
                        epsPaymentType = 5;
                        break;
                    case "DISCOUNT":			// Reduction to be subtracted from net amount
                        epsPaymentType = 6;
                        break;
                }
                int index2 = (payment.PaymentType.CategoryCode.equals("TICKET") || payment.PaymentType.CategoryCode.equals("EFT")) ? 1 : index;
                if(payment.PaymentType.CategoryCode.equals("NOT_PAID"))
                {
                    index2 = 3;
                }
                String paymentName = payment.Name == null ? null : removeIllegalCharacters(payment.Name);
                xml += NEWLINE + String.format("<printRecTotal  operator=\"1\" font=\"%s\" description=\"%s\" payment=\"%s\" paymentType=\"%d\" index=\"%d\" justification=\"2\" />", font, paymentName, Util.doubleToStringWithTwoDecimalPlaces(payment.Amount), epsPaymentType, index2);
            }
        }

        void displayText(String message) {
            String displayMessage = removeIllegalCharacters(message);
            xml += NEWLINE + String.format("<displayText  operator=\"1\" data=\"%s\" />", displayMessage);
        }

        void endReceipt() {
            xml += NEWLINE + "<endFiscalReceipt  operator=\"1\" />" + "\n</printerFiscalReceipt>";
            endXml();
        }

        String removeIllegalCharacters(String message) {
            // Replace special characters with their XML escape sequences
            return message.replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;")
                    .replace("'", "&apos;");
        }

        void createCommand(String name) {
            xml += NEWLINE + "<printerCommand>\n" + String.format("<%s operator=\"\" />", name) + "\n</printerCommand>";
            endXml();
        }

        void createCommandTag(String nestedTags) {
            xml += NEWLINE + "<printerCommand>\n" + nestedTags + "\n</printerCommand>";
            endXml();
        }

        void printRecSubtotalAdjustment(ShoppingCart shoppingCart, String descriptionForRowDiscount) {
            //discounts
            if (shoppingCart.effects != null) {
                for (Effect eff : shoppingCart.effects) {
                    if (eff.PromotionId == null) {
                        String promoName = (eff.PromotionName == null ? descriptionForRowDiscount : eff.PromotionName);
                        promoName = removeIllegalCharacters(promoName);
                        xml += NEWLINE + String.format("<printRecSubtotalAdjustment operator=\"1\" font=\"%s\" description=\"%s\" adjustmentType=\"1\" amount=\"%s\" justification=\"2\" />",
                                font, promoName, Util.doubleToStringWithTwoDecimalPlaces(eff.RowDiscountValue));
                    }
                }
            }
        }

        void sendLotteryCode(String code) {
            String lotteryCode = code + StringUtilities.repeat(" ", 16 - code.length());
            xml += NEWLINE + "<printerCommand>\n" + String.format("<directIO command=\"1135\" data=\"01%s0000\" />", lotteryCode) + "\n</printerCommand>";
        }
    }

    protected class EpsonNonFiscal extends EpsonPrinter {

        int printerColumns = 40;

        EpsonNonFiscal() {
            super();
        }

        @Override
        void beginReceipt() {
            xml += NEWLINE + "<printerNonFiscal>" + "\n<beginNonFiscal operator=\"1\" />";
        }

        @Override
        void endReceipt() {
            xml += NEWLINE + "<endNonFiscal operator=\"1\" />" + "\n</printerNonFiscal>";
            endXml();
        }

        void printNormal(String message) {
            message = removeIllegalCharacters(message);
            xml += NEWLINE + String.format("<printNormal  operator=\"1\" font=\"%s\" data=\"%s\" />", font, message);
        }

        /**
         * Centres the data on the printer width, escapes illegal XML characters and prints it
         */
        void printNormalCentred(String message) {
            message = centerText(message, ' ');
            message = removeIllegalCharacters(message);
            xml += NEWLINE + String.format("<printNormal  operator=\"1\" font=\"%s\" data=\"%s\" />", font, message);
        }

        String centerText(String msg, char onChar) {
            int diff = printerColumns - msg.length();
            if (diff <= 0)
                return msg;

            String pad = Util.padLeft("", (diff / 2) - 1, onChar);
            return pad + msg + pad;
        }

        void printEmptyLine() {
            xml += "<printNormal  operator=\"1\" font=\"1\" data =\"\" comment=\"New line\" />";
        }

        void printCurrency(String message) {
            message = removeIllegalCharacters(message);
            message = Util.padLeft("", printerColumns - message.length(), ' ') + message;
            xml += NEWLINE + String.format("<printNormal  operator=\"1\" font=\"%s\" data=\"%s\" />", font, message);
        }

        void printFooter(List<String> footer)
        {
            StringBuilder sb = new StringBuilder();
            for (String s : footer) {
                s = removeIllegalCharacters(s);
                sb.append("\n").append(String.format("<printNormal  operator=\"1\" font=\"%s\" data=\"%s\" />", font, s));
            }
            xml += sb.toString();
        }

        void printItemAndPrice(String item, String price) {
            int maxDescriptionLength = 46;

            // Truncate the description if the total length exceeds the maximum length
            if (item.length() + price.length() <= maxDescriptionLength) {
                item = String.format("%-" + (maxDescriptionLength - price.length()) + "s%s", item, price);
            } else {
                String truncatedDescription = item.substring(0, maxDescriptionLength - price.length() - 1);
                item = String.format("%-" + (maxDescriptionLength - price.length()) + "s%s", truncatedDescription, price);
            }
            printNormal(item);
        }

        // Method to handle word wrap and print continuation lines
        void printWrappedText(String text, int maxLineLength) {
            while (text.length() > maxLineLength) {
                // Find the last space within the maxLineLength
                int splitIndex = text.lastIndexOf(' ', maxLineLength);
                if (splitIndex == -1) {
                    // If no space found, split at maxLineLength
                    splitIndex = maxLineLength;
                }

                // Print the current line and continue with the rest
                printNormal(text.substring(0, splitIndex));
                text = text.substring(splitIndex).trim(); // Continue with the rest of the text even without preceding spaces
            }
            // Print any remaining text
            if (!text.isEmpty()) {
                printNormal(text);
            }
        }
    }
}
