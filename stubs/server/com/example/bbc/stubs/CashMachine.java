package com.example.bbc.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the cash machine's REST API (JSON over HTTP, amounts in cents, answers
 * {"code","message","data"}; code 0 = done). It logs a user in, takes the amount to collect
 * (StartPayment), reports the transaction while cash is fed in with insert(), pays the change out
 * of the coins it holds (change) and closes the transaction, or gives the cash back on
 * CancelPayment. Start it alone with: java ... com.example.bbc.stubs.CashMachine [port]
 */
public class CashMachine {

    private final HttpServer server;
    private final String username, password;
    private String token = UUID.randomUUID().toString();
    private int lastId;
    /** The open transaction (null: none), and the last one closed. */
    public JsonObject active, last;
    /** Cents the machine can pay out as change. */
    public int change = 10000;
    /** Set while its cash modules are out of order: it refuses transactions (HTTP 503). */
    public boolean outOfOrder;

    public CashMachine(int port, String username, String password) throws IOException {
        this.username = username;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Cash machine stand-in (admin/admin) at " + new CashMachine(args.length > 0 ? Integer.parseInt(args[0]) : 50301, "admin", "admin").address());
    }

    /** host:port, as the settings screen's cash machine address takes it. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Cash fed into the machine; once the requested amount is in, the change is paid out. */
    public synchronized void insert(int cents) {
        int inserted = active.get("inserted").getAsInt() + cents, due = inserted - active.get("requested").getAsInt();
        active.addProperty("inserted", inserted);
        if (due >= 0) {
            int paid = Math.min(due, change);
            change -= paid;
            active.addProperty("dispensed", paid);
            active.addProperty("notDispensed", due - paid);
            active.addProperty("status", "COMPLETED");
        }
    }

    private synchronized JsonObject answer(String path, String auth, JsonObject body) {
        JsonObject data = new JsonObject();
        if (path.equals("user/Login")) {
            if (!username.equals(body.get("username").getAsString()) || !password.equals(body.get("password").getAsString())) {
                return result(1, "Wrong username or password", null);
            }
            data.addProperty("token", token = UUID.randomUUID().toString());
            return result(0, "", data);
        } else if (!token.equals(auth)) {
            return null;
        } else if (path.equals("user/RenewToken")) {
            data.addProperty("token", token = UUID.randomUUID().toString());
            return result(0, "", data);
        } else if (path.equals("transaction/StartPayment")) {
            if (active != null) {
                return result(1, "Operation already active", null);
            }
            active = transaction(++lastId, body.get("amount").getAsInt());
            return result(0, "", null);
        } else if (path.equals("transaction/CancelPayment")) {
            if (active == null) {
                return result(1, "No operation active", null);
            }
            // the cash inserted is given back
            active.add("dispensed", active.get("inserted"));
            active.addProperty("status", "CANCELLED");
            last = active;
            active = null;
            return result(0, "", null);
        } else if (path.equals("device/ActiveTransaction")) {
            if (active == null) {
                return result(0, "", transaction(0, 0));
            }
            data = active.deepCopy();
            // a completed transaction is reported once more, then it is closed
            if (!active.get("status").getAsString().equals("ACTIVE")) {
                last = active;
                active = null;
            }
            return result(0, "", data);
        } else if (path.equals("device/LastTransaction")) {
            return last == null ? result(1, "No transaction", null) : result(0, "", last);
        }
        return null;
    }

    private static JsonObject transaction(int id, int requested) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id", id);
        transaction.addProperty("operation", "payment");
        transaction.addProperty("requested", requested);
        transaction.addProperty("inserted", 0);
        transaction.addProperty("dispensed", 0);
        transaction.addProperty("notDispensed", 0);
        transaction.addProperty("currency", "EUR");
        transaction.addProperty("status", id == 0 ? "IDLE" : "ACTIVE");
        return transaction;
    }

    private static JsonObject result(int code, String message, JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        result.add("data", data);
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (outOfOrder && exchange.getRequestURI().getPath().startsWith("/api/transaction/")) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        JsonObject answer = answer(exchange.getRequestURI().getPath().substring(5), exchange.getRequestHeaders().getFirst("Authorization"),
                body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // no answer: not logged in (401)
        exchange.sendResponseHeaders(answer == null ? 401 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
