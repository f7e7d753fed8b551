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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
    /** The address look-up's path (Google geocoding), which the app reaches through its setting. */
    public static final String GEOCODE = "/maps/api/geocode/json";

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject store;
    private final HttpServer server;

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
                if (path.startsWith(ODATA) && !exchange.getRequestMethod().equals("GET")) {
                    answer = write(URLDecoder.decode(path.substring(ODATA.length()), StandardCharsets.UTF_8), exchange.getRequestMethod(), body);
                } else if (path.startsWith(ODATA)) {
                    answer = odata(path.substring(ODATA.length()), query);
                } else if (path.equals(GEOCODE)) {
                    JsonObject places = new JsonObject();
                    places.add("results", ODataQuery.apply(set("Places"), Map.of("$filter", "place_id eq '" + query.get("place_id").replace("'", "''") + "'")));
                    answer = places;
                } else if (path.startsWith(PROMO)) {
                    answer = promo(path.substring(PROMO.length()), query, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body));
                } else {
                    answer = null;
                }
            } catch (RuntimeException e) {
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

    /** A service operation's argument: 'text' (quotes doubled inside), guid'…', or a plain value. */
    private static String arg(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            return null;
        }
        if (value.startsWith("guid'")) {
            value = value.substring(4);
        }
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1).replace("''", "'");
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
            return wrap(ODataQuery.apply(set(resource), query));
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
            case "WSStyleInfo": // one style per barcode here
                return wrap(ODataQuery.apply(set("WSBarcodeInfo"), query));
            case "StyleBarcodes": // the products' barcodes, each with its StyleId
                return wrap(ODataQuery.apply(set("WSBarcodeInfo"), query));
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
            default:
                return null;
        }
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

    /** The label type's Template with {Field} filled from the store's product with the barcode. */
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
                label = label.replace("{" + field.getKey() + "}", field.getValue().getAsString());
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
     * discount. The carts sent are kept in ShoppingCarts.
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
            double net = number(item, "GrossUnitValueVatIncluded") * number(item, "Quantity") * (100 - off) / 100 - number(item, "RowDiscountValue");
            item.addProperty("NetRowValueVatIncluded", Math.round(net * 100) / 100.0);
        }
        return answer;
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
