/*
 * Answers the app's HTTP calls from a JSON store read into memory at start, all under one lock.
 * OData entity sets are filtered through ODataQuery and then expanded. Other OData names and the
 * promo-engine paths are computed from the held sets. Writes and posted carts change those sets in
 * memory only, and nothing is written back to the file. It follows the OData protocol and the
 * geocoding answer only in part.
 */
package com.example.bbc.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the store's web service (the OData data service and the promo-engine Web API that
 * class State calls). A plain HTTP server on loopback, holding the demo store of stubs/store.json
 * in memory: entity sets are answered filtered, sorted and paged by the OData options the app
 * writes (see ODataQuery), service operations are computed from what it holds, and what the app
 * sends is stored. It is not the real service and knows only the paths the app calls.
 *
 * Start it alone with: java ... com.example.bbc.stubs.StoreService [port]
 */
public class StoreService {

    public static final String ODATA = "/IPosVision/v4/contactsodata/dataservice.svc/";
    public static final String PROMO = "/IPosVision/v4/PromoEngine/api/";
    /** The address look-up's path (Google geocoding), which the app and its place picker reach through its setting. */
    public static final String GEOCODE = "/maps/api/geocode/json";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject store;
    private final HttpServer server;
    /** Paths (by their end, e.g. "CheckOpenDayClosure") answered with a server error (500), as the service answers when it fails. */
    public final List<String> failing = new CopyOnWriteArrayList<>();

    public StoreService(int port) throws IOException {
        store = JsonParser.parseString(Files.readString(dataFile().toPath())).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StoreService service = new StoreService(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Store service stand-in at " + service.address());
    }

    /** host:port, as the settings screen's web-service address takes it. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** An entity set or list of what the service holds (also what the app sent). */
    public synchronized JsonArray set(String name) {
        if (!store.has(name)) {
            store.add(name, new JsonArray());
        }
        return store.getAsJsonArray(name);
    }

    public synchronized JsonObject setup() {
        return store.getAsJsonObject("StoreSetup");
    }

    private static File dataFile() {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File file = new File(dir, "stubs/store.json");
            if (file.exists()) {
                return file;
            }
        }
        throw new IllegalStateException("stubs/store.json not found");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement answer;
        int status = 200;
        synchronized (this) {
            try {
                if (failing.stream().anyMatch(path::endsWith)) {
                    throw new IllegalStateException("Service failure");
                }
                if (path.startsWith(ODATA) && !exchange.getRequestMethod().equals("GET")) {
                    // Every method other than GET ends here. POST, PATCH, MERGE, PUT and DELETE
                    // alike are answered 200 with the row. OData instead answers a create with 201
                    // and an update or a delete usually with 204 No Content.
                    answer = write(URLDecoder.decode(path.substring(ODATA.length()), StandardCharsets.UTF_8), exchange.getRequestMethod(), body);
                } else if (path.startsWith(ODATA)) {
                    // Only whole sets and the named operations are read. A GET of one entity by
                    // its key, such as Set(guid'…'), matches neither and gets 404, though OData
                    // serves entities by key.
                    answer = odata(path.substring(ODATA.length()), query);
                } else if (path.equals(GEOCODE)) { // a place by its id, or the places whose name or address holds the address text
                    String text = "'" + query.getOrDefault("place_id", query.get("address")).replace("'", "''") + "'";
                    JsonObject places = new JsonObject();
                    // Unlike Google's geocoding answer, this one has no status field and takes no
                    // API key. Its results are the rows held in Places rather than geocoded
                    // addresses.
                    places.add("results", ODataQuery.apply(set("Places"), Map.of("$filter", query.containsKey("place_id") ? "place_id eq " + text
                            : "substringof(" + text + ", name) or substringof(" + text + ", formatted_address)")));
                    answer = places;
                } else if (path.startsWith(PROMO)) {
                    answer = promo(path.substring(PROMO.length()), query, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body));
                } else {
                    answer = null;
                }
            } catch (RuntimeException e) {
                // Any failure, including a $filter ODataQuery cannot read, is answered 500 with
                // the message as a bare JSON string. OData reports a bad query with 400, and its
                // errors are an object of the form {"error": {"code", "message"}}.
                answer = new JsonPrimitive(String.valueOf(e.getMessage()));
                status = 500;
            }
        }
        if (answer == null && status == 200) {
            status = 404;
        }
        byte[] bytes = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8).trim(),
                    URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8).trim());
        }
        return query;
    }

    /** A service operation's argument: 'text' (quotes doubled inside; a lone one is a syntax error), guid'…', or a plain value. */
    private static String arg(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            return null;
        }
        if (value.startsWith("guid'")) {
            value = value.substring(4);
        }
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1);
            if (value.replace("''", "").contains("'")) {
                throw new IllegalArgumentException("Syntax error in the literal of " + name);
            }
            value = value.replace("''", "'");
        }
        return value;
    }

    private static JsonObject wrap(JsonElement value) {
        JsonObject object = new JsonObject();
        object.add("value", value);
        return object;
    }

    private JsonElement odata(String resource, Map<String, String> query) {
        if (store.has(resource) && store.get(resource).isJsonArray()) {
            return wrap(expand(ODataQuery.apply(set(resource), query), query.get("$expand")));
        }
        switch (resource) {
            case "ValidateUser":
                return validateUser(arg(query, "UserName"), arg(query, "Password"));
            case "RegisterNewUser":
                return registerNewUser(query);
            case "ValidateFiscalCodeCheckDigit":
                return wrap(new JsonPrimitive(FiscalCode.valid(arg(query, "FiscalCode").toUpperCase())));
            case "DecodeFiscalCode": {
                String code = arg(query, "FiscalCode").toUpperCase();
                if (!FiscalCode.valid(code)) {
                    return JsonNull.INSTANCE;
                }
                JsonObject decoded = FiscalCode.decode(code);
                for (JsonElement city : ODataQuery.apply(set("Cities"), Map.of("$filter", "Code eq '" + decoded.remove("PlaceCode").getAsString() + "'"))) {
                    decoded.add("BirthCity", city.getAsJsonObject().get("Name"));
                    decoded.add("Region", city.getAsJsonObject().get("Region"));
                }
                return decoded;
            }
            case "GetFiscalCode": {
                // An unknown birth city or a bad date fails, as the service does, with status 500.
                JsonObject city = ODataQuery.apply(set("Cities"), Map.of("$filter", "Name eq '" + arg(query, "BirthCity").replace("'", "''") + "'")).get(0).getAsJsonObject();
                LocalDate birthDate = LocalDate.parse(query.get("BirthDate").replaceAll(".*'(\\d{4}-\\d\\d-\\d\\d).*", "$1"));
                return wrap(new JsonPrimitive(FiscalCode.compute(arg(query, "FirstName"), arg(query, "LastName"), birthDate, arg(query, "Gender"), city.get("Code").getAsString())));
            }
            case "SendConfirmationEmail": {
                JsonObject email = new JsonObject();
                email.addProperty("Email", arg(query, "Email"));
                email.addProperty("Key", arg(query, "Key"));
                set("SentEmails").add(email);
                return wrap(new JsonPrimitive(true));
            }
            case "GetAvailableProducers":
                return wrap(availableProducers(query));
            case "BarcodeDecoderForReceipts": { // the receipt with that barcode, or an empty answer
                JsonArray found = ODataQuery.apply(set("Receipts"), Map.of("$filter", "ReceiptBarcode eq '" + arg(query, "SearchString").replace("'", "''") + "'"));
                return found.size() > 0 ? found.get(0) : JsonNull.INSTANCE;
            }
            case "WSStyleInfo": // one style per barcode here
                return wrap(ODataQuery.apply(set("WSBarcodeInfo"), query));
            case "StyleBarcodes": // the products' barcodes, each with its StyleId
                return wrap(ODataQuery.apply(set("WSBarcodeInfo"), query));
            case "GetNextTransactionNumber":
                return wrap(new JsonPrimitive(nextTransactionNumber(query.get("StoreId"), query.get("CashRegister"))));
            case "GetNextProgressiveAndIncrement": { // a counter per store and name (e.g. the credit notes'), from 1
                String name = arg(query, "TableName");
                JsonObject counter = first("Progressives", "StoreId eq " + query.get("StoreId") + " and TableName eq '" + name.replace("'", "''") + "'");
                if (counter == null) {
                    set("Progressives").add(counter = JsonParser.parseString("{\"StoreId\": " + query.get("StoreId") + ", \"Value\": 0}").getAsJsonObject());
                    counter.addProperty("TableName", name);
                }
                counter.addProperty("Value", counter.get("Value").getAsInt() + 1);
                return result(counter.get("Value").getAsInt(), "OK");
            }
            default:
                return null;
        }
    }

    private JsonElement promo(String resource, Map<String, String> query, JsonElement body) {
        switch (resource) {
            case "Module/GetAvailableModules":
                return store.get("Modules");
            case "DiningTables/ListDiningTableLocations":
                return ofStore("DiningTableLocations", query.get("storeId"));
            case "DiningTables/List":
                return ofStore("DiningTables", query.get("storeId"));
            case "PreparationZones/List":
                return ofStore("PreparationZones", query.get("storeId"));
            case "DiningTables/GetById": {
                int id = body.getAsJsonObject().get("TableId").getAsInt();
                JsonObject table = table(id);
                if (table == null) {
                    // A table it doesn't hold (the edit mode's "+" tile asks for -1) is a new, empty one.
                    table = new JsonObject();
                    table.addProperty("DiningTableId", id);
                }
                JsonArray found = new JsonArray();
                found.add(table);
                return found;
            }
            case "DiningTables/CreateOrUpdate":
                return saveTable(body.getAsJsonObject());
            case "ShoppingCart":
                return promoCart(body.getAsJsonObject());
            case "Transaction/SaveShoppingCart":
                return saveTransaction(body.getAsJsonObject());
            case "Vouchers/ValidateVoucher/1":
                return voucher(first("Vouchers", "VoucherCode eq '" + body.getAsJsonObject().get("VoucherCode").getAsString().replace("'", "''") + "'"));
            case "Vouchers/CreateVoucher/1": { // a new voucher of the generator with the code, valid for a year
                JsonObject request = body.getAsJsonObject(), voucher = new JsonObject();
                JsonObject generator = first("VoucherGenerators", "VoucherGeneratorCode eq '" + request.get("VoucherGeneratorCode").getAsString() + "'");
                voucher.addProperty("VoucherCode", generator.get("VoucherGeneratorCode").getAsString() + String.format("%06d", set("Vouchers").size() + 1));
                voucher.add("VoucherGeneratorId", generator.get("VoucherGeneratorId"));
                List.of("Amount", "StoreId", "CashRegister").forEach(name -> voucher.add(name, request.get(name)));
                voucher.add("CurrencyId", store.get("CurrencyId"));
                voucher.addProperty("ActivationTime", LocalDateTime.now().withNano(0).toString());
                voucher.addProperty("ValidityStartDate", LocalDate.now().toString());
                voucher.addProperty("ValidityEndDate", LocalDate.now().plusYears(1).toString());
                voucher.addProperty("IsEnabled", true);
                set("Vouchers").add(voucher);
                return voucher(voucher);
            }
            case "SaveProductContainer": { // kept as sent; the lines' barcodes no product has are answered invalid
                set("ExportedProductContainers").add(body);
                JsonObject answer = result(0, "OK");
                JsonArray invalid = new JsonArray();
                for (JsonElement line : body.getAsJsonObject().getAsJsonArray("Details")) {
                    String barcode = line.getAsJsonObject().get("Barcode").getAsString();
                    if (ODataQuery.apply(set("WSBarcodeInfo"), Map.of("$filter", "Barcode eq '" + barcode.replace("'", "''") + "'")).size() == 0) {
                        invalid.add(barcode);
                    }
                }
                answer.add("InvalidBarcodes", invalid);
                return answer;
            }
            case "DecodeBarcode/DecodeBarcode":
                return decodeBarcode(body.getAsJsonObject().get("Barcode").getAsString());
            case "DiningTables/DeleteDiningTable":
                removeTable(body.getAsJsonObject().get("DiningTableId").getAsInt());
                return new JsonArray();
            case "Labels/GetLabelForProduct":
                return labelForProduct(body.getAsJsonObject());
            case "Logistic/GetJobDetails":
                return jobDetails(body.getAsJsonObject().get("JobId").getAsString());
            case "Vies/GetCompanyData": {
                JsonObject request = body.getAsJsonObject();
                JsonArray found = ODataQuery.apply(set("ViesCompanies"), Map.of("$filter", "CountryCode eq '" + request.get("CountryCode").getAsString()
                        + "' and VatCode eq '" + request.get("VatCode").getAsString().replace("'", "''") + "'"));
                JsonObject company = found.size() > 0 ? found.get(0).getAsJsonObject().deepCopy() : new JsonObject();
                company.addProperty("Valid", found.size() > 0);
                return company;
            }
            case "FiscalOperations/CheckOpenDayClosure":
                return checkOpenDay(body.getAsJsonObject());
            case "FiscalOperations/CreateOpenDayClosure": {
                JsonObject day = body.getAsJsonObject().deepCopy();
                day.addProperty("Date", LocalDate.now().toString());
                set("OpenDays").add(day);
                return result(0, "OK");
            }
            case "Satispay/GetPendingPaymentsList": { // the register's pending payments; none without the store's Satispay key (6)
                JsonObject store = first("Stores", "StoreId eq " + query.get("storeId"));
                if (store == null || !store.has("SatispayKeyId")) {
                    return result(6, "Satispay not configured");
                }
                JsonObject answer = result(0, "OK");
                answer.add("satispayPayments", ODataQuery.apply(set("SatispayPayments"), Map.of("$filter", "Status eq 'PENDING' and StoreId eq "
                        + query.get("storeId") + " and CashRegister eq " + query.get("cashRegister"))));
                return answer;
            }
            case "Satispay/AcceptPayment":
                return satispay(query, "PENDING", "ACCEPTED");
            case "Satispay/CancelPayment":
                return satispay(query, "PENDING", "CANCELED");
            case "Satispay/VoidPayment":
                return satispay(query, "ACCEPTED", "VOIDED");
            case "GetInvoice":
                return invoice(body.getAsJsonObject());
            case "GetDataReport":
                return dataReport(body.getAsJsonObject());
            default:
                return null;
        }
    }

    /** Navigation properties $expand follows: the set and the key a row shares with it (a third entry: all rows sharing it). */
    private static final Map<String, String[]> NAVIGATION = Map.of("Contacts2", new String[]{"Contacts", "ContactId"},
            "Countries", new String[]{"Countries", "CountryId"}, "ReceiptPayments", new String[]{"ReceiptPayments", "ReceiptId", "*"},
            "PosPaymentTypes", new String[]{"PosPaymentTypes", "PosPaymentTypeId"}, "WSStyleInfo", new String[]{"WSBarcodeInfo", "StyleId"},
            "Generator", new String[]{"VoucherGenerators", "VoucherGeneratorId"});

    /** Copies of the rows with each $expand path (e.g. Contacts2/Countries,ReceiptPayments) they don't hold looked up. */
    private JsonArray expand(JsonArray rows, String expand) {
        if (expand == null) {
            return rows;
        }
        JsonArray expanded = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject copy = row.getAsJsonObject().deepCopy();
            for (String path : expand.split(",")) {
                expand(copy, path.trim().split("/"), 0);
            }
            expanded.add(copy);
        }
        return expanded;
    }

    private void expand(JsonElement row, String[] path, int at) {
        if (row.isJsonArray()) {
            row.getAsJsonArray().forEach(each -> expand(each, path, at));
            return;
        }
        JsonObject object = row.getAsJsonObject();
        // A name missing from NAVIGATION, or a row without the shared key, is left as it is with
        // no error. OData instead refuses an $expand of a navigation property the entity does not
        // have.
        String[] navigation = NAVIGATION.get(path[at]);
        if (!object.has(path[at]) && navigation != null && object.has(navigation[1])) {
            JsonArray found = new JsonArray();
            for (JsonElement held : set(navigation[0])) {
                if (object.get(navigation[1]).equals(held.getAsJsonObject().get(navigation[1]))) {
                    found.add(held.deepCopy());
                }
            }
            object.add(path[at], navigation.length > 2 ? found : found.size() > 0 ? found.get(0) : JsonNull.INSTANCE);
        }
        if (at + 1 < path.length && object.has(path[at]) && !object.get(path[at]).isJsonNull()) {
            expand(object.get(path[at]), path, at + 1);
        }
    }

    /**
     * GetInvoice: the receipt's invoice made out to the contact, a PDF of the store's company, the
     * contact, the receipt's rows, total and payments as held, numbered after the invoices held.
     * It is kept in Invoices (where loadInvoice reads it) and the receipt takes its number; an
     * invoiced receipt gives the invoice it has.
     */
    private JsonObject invoice(JsonObject request) {
        String ofReceipt = "ReceiptId eq guid'" + request.get("ReceiptId").getAsString() + "'";
        JsonObject receipt = first("Receipts", ofReceipt), contact = first("Contacts", "ContactId eq guid'" + request.get("ContactId").getAsString() + "'");
        if (receipt == null || contact == null) {
            return result(1, receipt == null ? "Receipt not found" : "Contact not found");
        }
        JsonObject invoice = first("Invoices", ofReceipt);
        if (invoice == null) {
            String number = String.valueOf(set("Invoices").size() + 1);
            JsonObject company = first("Stores", "StoreId eq " + receipt.get("StoreId")).getAsJsonObject("Companies");
            List<String> lines = new ArrayList<>(List.of(text(company, "Name"), text(company, "Address"), text(company, "PostalCode") + " " + text(company, "City"),
                    "VAT " + text(company, "VatCode"), "", "Invoice " + number + " of " + LocalDate.now(), "",
                    (text(contact, "FirstName") + " " + text(contact, "LastName")).trim(), text(contact, "StreetName") + " " + text(contact, "StreetNumber"),
                    text(contact, "PostalCode") + " " + text(contact, "City"), contact.has("VatCode") ? "VAT " + text(contact, "VatCode") : "Fiscal code " + text(contact, "FiscalCode"), "",
                    "Receipt " + text(receipt, "ReceiptNumber") + "/C" + text(receipt, "CashRegister") + " of " + text(receipt, "CreateTime").substring(0, 10)));
            for (JsonElement row : expand(ODataQuery.apply(set("WSMovementsView"), Map.of("$filter", ofReceipt)), "WSStyleInfo")) {
                JsonObject movement = row.getAsJsonObject();
                lines.add(text(movement, "Quantity").replaceAll("\\.0$", "") + " x " + text(movement.getAsJsonObject("WSStyleInfo"), "Name")
                        + "   " + money(number(movement, "NetRowValueVatIncluded")));
            }
            lines.add("Total " + money(number(receipt, "TotalAmount") * (receipt.has("TransactionSign") ? number(receipt, "TransactionSign") : 1)));
            for (JsonElement row : expand(ODataQuery.apply(set("ReceiptPayments"), Map.of("$filter", ofReceipt)), "PosPaymentTypes")) {
                lines.add(text(row.getAsJsonObject().getAsJsonObject("PosPaymentTypes"), "Name") + " " + money(number(row.getAsJsonObject(), "Amount")));
            }
            invoice = new JsonObject();
            invoice.add("ReceiptId", receipt.get("ReceiptId"));
            invoice.add("ContactId", contact.get("ContactId"));
            invoice.addProperty("InvoiceNumber", number);
            invoice.addProperty("PdfDocument", Base64.getEncoder().encodeToString(Pdf.of(lines)));
            set("Invoices").add(invoice);
            receipt.addProperty("InvoiceNumber", number);
            receipt.add("InvoiceContactId", contact.get("ContactId"));
        }
        JsonObject answer = result(0, "OK");
        answer.add("Document", invoice.get("PdfDocument"));
        return answer;
    }

    /** GetDataReport: the contact's privacy report of the type asked, a PDF of what is held on the contact; the request is kept in DataReports. */
    private JsonObject dataReport(JsonObject request) {
        JsonObject contact = first("Contacts", "ContactId eq guid'" + request.get("ContactId").getAsString() + "'");
        if (contact == null) {
            return result(1, "Contact not found");
        }
        List<String> lines = new ArrayList<>(List.of("Privacy report " + text(request, "ReportType") + " of " + LocalDate.now(), ""));
        for (Map.Entry<String, JsonElement> field : contact.entrySet()) {
            lines.add(field.getKey() + ": " + (field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : ""));
        }
        lines.add(request.has("Signature") && !request.get("Signature").isJsonNull() ? "Signed" : "Not signed");
        JsonObject kept = request.deepCopy();
        kept.remove("Signature");
        set("DataReports").add(kept);
        JsonObject answer = result(0, "OK");
        answer.addProperty("Document", Base64.getEncoder().encodeToString(Pdf.of(lines)));
        return answer;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * The producers of the sale products (GrouppingKey 'S…') in the family and subfamily whose
     * name, code or barcode holds FilterString, each with its number of such products.
     */
    private JsonArray availableProducers(Map<String, String> query) {
        String filter = "startswith(GrouppingKey, 'S')";
        for (String key : new String[]{"ProductFamilyId", "ProductSubfamilyId"}) {
            filter += query.containsKey(key) ? " and " + key + " eq " + query.get(key) : "";
        }
        String text = query.get("FilterString");
        if (text != null) {
            filter += " and (substringof(" + text + ",Name) or substringof(" + text + ",Code) or substringof(" + text + ",DefaultBarcode))";
        }
        Map<JsonElement, JsonObject> producers = new LinkedHashMap<>();
        for (JsonElement row : ODataQuery.apply(set("WSProductsView"), Map.of("$filter", filter + " and ProducerId ne null", "$orderby", "ProducerName"))) {
            JsonObject product = row.getAsJsonObject();
            JsonObject producer = producers.computeIfAbsent(product.get("ProducerId"), id -> new JsonObject());
            producer.add("ProducerId", product.get("ProducerId"));
            producer.add("ProducerName", product.get("ProducerName"));
            producer.addProperty("CountProducts", producer.has("CountProducts") ? producer.get("CountProducts").getAsInt() + 1 : 1);
        }
        JsonArray answer = new JsonArray();
        producers.values().forEach(answer::add);
        return answer;
    }

    /** The label type's Template with {Field} filled from the store's product with the barcode (decimals as amounts, 2 places). */
    private JsonObject labelForProduct(JsonObject request) {
        JsonArray types = ODataQuery.apply(set("LabelTypes"), Map.of("$filter", "IdLabelType eq " + request.get("IdLabelType")));
        JsonArray products = ODataQuery.apply(set("WSBarcodeInfo"), Map.of("$filter", "StoreId eq " + request.get("StoreId")
                + " and Barcode eq '" + request.get("Barcode").getAsString().replace("'", "''") + "'"));
        if (types.size() == 0 || products.size() == 0) {
            return result(1, types.size() == 0 ? "Unknown label type" : "Product not found");
        }
        String label = types.get(0).getAsJsonObject().get("Template").getAsString();
        for (Map.Entry<String, JsonElement> field : products.get(0).getAsJsonObject().entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                JsonPrimitive value = field.getValue().getAsJsonPrimitive();
                label = label.replace("{" + field.getKey() + "}", value.isNumber() && value.getAsBigDecimal().scale() > 0
                        ? value.getAsBigDecimal().setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() : value.getAsString());
            }
        }
        JsonObject answer = result(0, "OK");
        answer.addProperty("Label", label);
        return answer;
    }

    private JsonObject jobDetails(String jobId) {
        Map<String, String> ofJob = Map.of("$filter", "JobId eq guid'" + jobId + "'");
        if (ODataQuery.apply(set("Jobs"), ofJob).size() == 0) {
            return result(1, "Job not found");
        }
        JsonObject answer = result(0, "OK");
        answer.add("JobDetails", ODataQuery.apply(set("JobDetails"), ofJob));
        return answer;
    }

    private JsonObject table(int id) {
        for (JsonElement table : set("DiningTables")) {
            if (table.getAsJsonObject().get("DiningTableId").getAsInt() == id) {
                return table.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject removeTable(int id) {
        JsonObject table = table(id);
        set("DiningTables").remove(table);
        return table;
    }

    /**
     * Keeps the table as sent, in place of the one with its id (a new id when it has none held);
     * occupancy, total and order start follow the rows of the cart in its ProductsJson.
     */
    private JsonArray saveTable(JsonObject table) {
        if (removeTable(table.get("DiningTableId").getAsInt()) == null) {
            int max = 0;
            for (JsonElement held : set("DiningTables")) {
                max = Math.max(max, held.getAsJsonObject().get("DiningTableId").getAsInt());
            }
            table.addProperty("DiningTableId", max + 1);
        }
        JsonElement cart = table.has("ProductsJson") ? JsonParser.parseString(table.get("ProductsJson").getAsString()) : JsonNull.INSTANCE;
        double total = 0;
        int rows = 0;
        if (cart.isJsonObject()) {
            for (JsonElement row : cart.getAsJsonObject().getAsJsonArray("cartItems")) {
                total += row.getAsJsonObject().get("netRowValue").getAsDouble();
                rows++;
            }
        }
        table.addProperty("IsOccupied", rows > 0);
        table.addProperty("TotalPrice", total);
        if (rows == 0) {
            table.remove("OrderStartTime");
        } else if (!table.has("OrderStartTime")) {
            table.addProperty("OrderStartTime", LocalDateTime.now().withNano(0).toString());
        }
        set("DiningTables").add(table);
        JsonArray saved = new JsonArray();
        saved.add(table);
        return saved;
    }

    /**
     * An entity write: POST Set adds the body as a row; PATCH, MERGE or PUT Set(key) merges the
     * body into the row with that key, DELETE Set(key) removes it. The key is the rows' first
     * property ending in Id (guid'…' or a number). Answers the row, or null when none has the key.
     */
    private JsonElement write(String resource, String method, String body) {
        int open = resource.indexOf('(');
        JsonArray rows = set(open < 0 ? resource : resource.substring(0, open));
        if (open < 0) {
            JsonObject row = JsonParser.parseString(body).getAsJsonObject();
            rows.add(row);
            return row;
        }
        String key = resource.substring(open + 1, resource.length() - 1).replaceAll("^(?i:guid)?'|'$", "");
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            String name = row.keySet().stream().filter(k -> k.matches(".*I[dD]")).findFirst().orElse("");
            if (row.has(name) && row.get(name).getAsString().equalsIgnoreCase(key)) {
                if (method.equals("DELETE")) {
                    rows.remove(element);
                } else {
                    // PUT merges the body into the row just as PATCH and MERGE do, so fields the
                    // body lacks are kept. In OData, a PUT replaces the whole entity.
                    JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
                }
                return row;
            }
        }
        return null;
    }

    /**
     * The promo engine's recalculation: each row's net value is its price times its quantity, less
     * the percentage off its product has in Promotions (rows that can take promotions), less its
     * discount: the sum of its manual effects where it has them (a percentage of the row for
     * category PD%, else the effect's value). The cart's manual effects are shared out over the
     * rows (DistributedDiscount). The carts sent are kept in ShoppingCarts.
     */
    private JsonObject promoCart(JsonObject cart) {
        set("ShoppingCarts").add(cart);
        JsonObject answer = new JsonObject();
        answer.add("ShoppingCart", cart = cart.deepCopy());
        for (JsonElement row : cart.getAsJsonArray("Items")) {
            JsonObject item = row.getAsJsonObject();
            double off = 0;
            for (JsonElement promotion : set("Promotions")) {
                if (promotion.getAsJsonObject().get("ProductId").equals(item.get("ProductId")) && !Boolean.FALSE.equals(gson.fromJson(item.get("CanApplyPromotions"), Boolean.class))) {
                    off = number(promotion.getAsJsonObject(), "DiscountPercent");
                }
            }
            double gross = number(item, "GrossUnitValueVatIncluded") * number(item, "Quantity");
            List<JsonObject> manual = manualEffects(item);
            double discount = manual.isEmpty() ? number(item, "RowDiscountValue") : 0;
            for (JsonObject effect : manual) {
                discount += "PD%".equals(text(effect, "EffectCategory")) ? Math.round(Math.abs(gross) * number(effect, "RowDiscountPercent")) / 100.0 : number(effect, "RowDiscountValue");
            }
            item.addProperty("RowDiscountValue", Math.round(discount * 100) / 100.0);
            item.addProperty("NetRowValueVatIncluded", Math.round((gross * (100 - off) / 100 - discount) * 100) / 100.0);
        }
        shareOut(cart);
        return answer;
    }

    /** The effects of a cart or row that the user gave by hand. */
    private static List<JsonObject> manualEffects(JsonObject holder) {
        List<JsonObject> manual = new ArrayList<>();
        if (holder.has("Effects") && holder.get("Effects").isJsonArray()) {
            for (JsonElement effect : holder.getAsJsonArray("Effects")) {
                if (effect.getAsJsonObject().has("IsManualDiscount") && effect.getAsJsonObject().get("IsManualDiscount").getAsBoolean()) {
                    manual.add(effect.getAsJsonObject());
                }
            }
        }
        return manual;
    }

    /** The cart's manual discounts shared out over its rows by their net values, the last row taking what rounding leaves. */
    private static void shareOut(JsonObject cart) {
        double discount = 0, net = 0;
        for (JsonObject effect : manualEffects(cart)) {
            discount += number(effect, "RowDiscountValue");
        }
        JsonArray items = cart.getAsJsonArray("Items");
        for (JsonElement row : items) {
            net += number(row.getAsJsonObject(), "NetRowValueVatIncluded");
        }
        double left = discount;
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            double share = i == items.size() - 1 || net == 0 ? left : Math.round(discount * number(item, "NetRowValueVatIncluded") / net * 100) / 100.0;
            item.addProperty("DistributedDiscount", Math.round(share * 100) / 100.0);
            left -= share;
        }
    }

    /**
     * Transaction/SaveShoppingCart: the sale (rows, payments, contact, table...) kept in Transactions
     * as sent, with a new id and the next number of its cash register; the vouchers a sale (not a
     * credit note, which creates its own) was paid with are used.
     */
    private JsonObject saveTransaction(JsonObject sale) {
        JsonObject answer = result(0, "OK");
        answer.addProperty("TransactionId", UUID.randomUUID().toString());
        answer.addProperty("TransactionNumber", nextTransactionNumber(sale.get("StoreId"), sale.get("CashRegister")));
        sale.add("TransactionId", answer.get("TransactionId"));
        sale.add("TransactionNumber", answer.get("TransactionNumber"));
        set("Transactions").add(sale);
        keepAsReceipt(sale);
        for (JsonElement payment : sale.getAsJsonArray("Payments")) {
            JsonElement code = payment.getAsJsonObject().get("VoucherCode");
            JsonObject voucher = code == null || number(sale, "TransactionSign") < 0 ? null : first("Vouchers", "VoucherCode eq '" + code.getAsString().replace("'", "''") + "'");
            if (voucher != null) {
                voucher.addProperty("IsUsed", true);
            }
        }
        return answer;
    }

    /**
     * The saved sale as one of today's receipts, as the reports read them: its payments, and its rows
     * as movements; the receipt barcode is the one the app prints from the transaction number.
     */
    private void keepAsReceipt(JsonObject sale) {
        JsonObject receipt = new JsonObject();
        receipt.add("ReceiptId", sale.get("TransactionId"));
        receipt.add("ReceiptNumber", sale.get("TransactionNumber"));
        copy(sale, receipt, "StoreId", "CashRegister", "TransactionSign", "ZReportNumber", "ContactId", "FiscalPrinterSN", "HasLotteryCode");
        receipt.add("DiningTableId", sale.get("diningTableId"));
        LocalDateTime now = LocalDateTime.now().withNano(0);
        receipt.addProperty("Day", now.toLocalDate() + "T00:00:00.000");
        receipt.addProperty("CreateTime", now.toString());
        receipt.addProperty("ReceiptBarcode", String.format("41%04d%02d%s%03d0", (int) number(sale, "StoreId"), (int) number(sale, "CashRegister"),
                now.format(DateTimeFormatter.ofPattern("yyMMdd")), (int) number(sale, "TransactionNumber")));
        double total = 0;
        shareOut(sale);
        for (JsonElement row : sale.getAsJsonArray("Items")) {
            JsonObject item = row.getAsJsonObject(), movement = new JsonObject();
            movement.addProperty("MovementId", UUID.randomUUID().toString());
            movement.add("ReceiptId", receipt.get("ReceiptId"));
            copy(sale, movement, "ContactId", "StoreId");
            copy(item, movement, "StyleId", "Quantity", "GrossUnitValueVatIncluded");
            double net = Math.round((number(item, "NetRowValueVatIncluded") - number(item, "DistributedDiscount")) * 100) / 100.0;
            movement.addProperty("NetRowValueVatIncluded", net);
            movement.add("MovementTime", receipt.get("CreateTime"));
            set("WSMovementsView").add(movement);
            total += net;
        }
        receipt.addProperty("TotalAmount", Math.abs(Math.round(total * 100) / 100.0));
        for (JsonElement row : sale.getAsJsonArray("Payments")) {
            JsonObject payment = new JsonObject();
            payment.add("ReceiptId", receipt.get("ReceiptId"));
            payment.add("PosPaymentTypeId", row.getAsJsonObject().get("PaymentTypeId"));
            payment.add("Amount", row.getAsJsonObject().get("Amount"));
            set("ReceiptPayments").add(payment);
        }
        set("Receipts").add(receipt);
    }

    /** The fields the source holds, copied to the target. */
    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String field : fields) {
            if (from.has(field)) {
                to.add(field, from.get(field));
            }
        }
    }

    /** One more than the highest number of the transactions held for the store's cash register. */
    private int nextTransactionNumber(Object storeId, Object cashRegister) {
        int max = 0;
        for (JsonElement held : ODataQuery.apply(set("Transactions"), Map.of("$filter", "StoreId eq " + storeId + " and CashRegister eq " + cashRegister))) {
            max = Math.max(max, held.getAsJsonObject().get("TransactionNumber").getAsInt());
        }
        return max + 1;
    }

    /** A voucher look-up's answer: the voucher with its generator, or "not found". */
    private JsonObject voucher(JsonObject voucher) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ResultCode", voucher == null ? "NOT_FOUND" : "OK");
        answer.addProperty("ResultMessage", voucher == null ? "Voucher not found" : "OK");
        if (voucher != null) {
            answer.add("VoucherInfo", voucher = voucher.deepCopy());
            expand(voucher, new String[]{"Generator"}, 0);
        }
        return answer;
    }

    /** The first row of the set the filter keeps, or null. */
    private JsonObject first(String name, String filter) {
        JsonArray found = ODataQuery.apply(set(name), Map.of("$filter", filter));
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    private static double number(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsDouble() : 0;
    }

    /**
     * DecodeBarcode: the code looked up among the products' barcodes, the contacts' ids and fiscal
     * codes, the receipts' barcodes and the vouchers' codes, in that order; a valid fiscal code no
     * contact has is decoded. ResultObject is what was found (a receipt with its contact).
     */
    private JsonObject decodeBarcode(String code) {
        String q = "'" + code.replace("'", "''") + "'";
        String[][] lookups = {{"Product", "WSBarcodeInfo", "Barcode eq " + q}, {"Contact", "Contacts", "ContactId eq " + q + " or FiscalCode eq " + q},
                {"Receipt", "Receipts", "ReceiptBarcode eq " + q}, {"Voucher", "Vouchers", "VoucherCode eq " + q}};
        JsonObject decoded = new JsonObject();
        decoded.addProperty("ResultCode", "OK");
        for (String[] lookup : lookups) {
            JsonArray found = ODataQuery.apply(set(lookup[1]), Map.of("$filter", lookup[2]));
            if (found.size() > 0) {
                JsonObject row = found.get(0).getAsJsonObject().deepCopy();
                if (lookup[0].equals("Receipt") && row.has("ContactId")) {
                    ODataQuery.apply(set("Contacts"), Map.of("$filter", "ContactId eq '" + row.get("ContactId").getAsString() + "'")).forEach(c -> row.add("Contacts2", c));
                }
                decoded.addProperty("ResultType", lookup[0]);
                decoded.add("ResultObject", row);
                return decoded;
            }
        }
        boolean fiscalCode = FiscalCode.valid(code.toUpperCase());
        decoded.addProperty("ResultCode", fiscalCode ? "OK" : "BARCODE_INV");
        decoded.addProperty("ResultType", fiscalCode ? "FiscalCode" : "None");
        decoded.add("ResultObject", fiscalCode ? odata("DecodeFiscalCode", Map.of("FiscalCode", q)) : JsonNull.INSTANCE);
        return decoded;
    }

    private JsonArray ofStore(String name, String storeId) {
        return ODataQuery.apply(set(name), Map.of("$filter", "StoreId eq " + storeId));
    }

    /** Moves the payment with the query's id from one status to the next; one in another status is refused (11). */
    private JsonObject satispay(Map<String, String> query, String from, String to) {
        JsonObject payment = first("SatispayPayments", "Id eq '" + query.get("id").replace("'", "''") + "'");
        if (payment == null || !payment.get("Status").getAsString().equals(from)) {
            return result(11, "Wrong payment status");
        }
        payment.addProperty("Status", to);
        return result(0, "OK");
    }

    private static JsonObject result(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("ResultCode", code);
        result.addProperty("ResultMessage", message);
        return result;
    }

    private JsonObject findUser(String name) {
        for (JsonElement user : set("Users")) {
            if (user.getAsJsonObject().get("UserName").getAsString().equalsIgnoreCase(name)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement validateUser(String name, String password) {
        JsonObject user = findUser(name);
        JsonObject answer = new JsonObject();
        if (user == null || !user.get("Password").getAsString().equals(password)) {
            answer.addProperty("IsUsernameOrPasswordInvalid", true);
            return answer;
        }
        answer.add("UserId", user.get("UserId"));
        if (user.get("IsDisabled").getAsBoolean()) {
            answer.addProperty("IsUsernameDisabled", true);
            return answer;
        }
        answer.add("StoreId", user.get("StoreId"));
        answer.add("CurrencyId", store.get("CurrencyId"));
        answer.add("CountryCode", store.get("CountryCode"));
        answer.add("CompanyName", user.get("CompanyName"));
        answer.add("StoreSetup_Result", setup());
        return answer;
    }

    private JsonElement registerNewUser(Map<String, String> query) {
        JsonObject answer = new JsonObject();
        String email = arg(query, "Email");
        if (email == null || email.isEmpty() || findUser(email) != null) {
            answer.add("StoreId", JsonNull.INSTANCE);
            return answer;
        }
        int storeId = set("Stores").size() + 1;
        JsonObject company = new JsonObject();
        company.addProperty("Name", arg(query, "Name"));
        company.addProperty("VatCode", arg(query, "VatCode"));
        company.addProperty("City", arg(query, "City"));
        JsonObject newStore = new JsonObject();
        newStore.addProperty("StoreId", storeId);
        newStore.add("Companies", company);
        set("Stores").add(newStore);
        JsonObject user = new JsonObject();
        user.addProperty("UserName", email);
        user.addProperty("Password", arg(query, "Password"));
        user.addProperty("UserId", UUID.randomUUID().toString());
        user.addProperty("StoreId", storeId);
        user.addProperty("CompanyName", arg(query, "Name"));
        user.addProperty("Tel", arg(query, "Tel"));
        user.addProperty("IsDisabled", true);
        set("Users").add(user);
        answer.addProperty("StoreId", storeId);
        return answer;
    }

    /** An open day exists when one was created today for the store and cash register. */
    private JsonElement checkOpenDay(JsonObject request) {
        JsonObject answer = result(0, "OK");
        answer.addProperty("IsOpenDayCreated", false);
        answer.add("Amount", setup().get("OpenDayCash"));
        List<JsonObject> days = new ArrayList<>();
        set("OpenDays").forEach(day -> days.add(day.getAsJsonObject()));
        for (JsonObject day : days) {
            if (day.get("StoreId").equals(request.get("StoreId")) && day.get("CashRegister").equals(request.get("CashRegister"))
                    && day.get("Date").getAsString().equals(LocalDate.now().toString())) {
                answer.addProperty("IsOpenDayCreated", true);
                answer.add("Amount", day.get("Amount"));
            }
        }
        return answer;
    }
}
