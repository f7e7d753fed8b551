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
                if (path.startsWith(ODATA)) {
                    answer = odata(path.substring(ODATA.length()), query);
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
            case "SendConfirmationEmail": {
                JsonObject email = new JsonObject();
                email.addProperty("Email", arg(query, "Email"));
                email.addProperty("Key", arg(query, "Key"));
                set("SentEmails").add(email);
                return wrap(new JsonPrimitive(true));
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
            case "DiningTables/GetById":
                return ODataQuery.apply(set("DiningTables"), Map.of("$filter", "DiningTableId eq " + body.getAsJsonObject().get("TableId")));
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
