/*
 * Applies OData query options to an in-memory JSON array: $filter is split into tokens by one
 * regex, then parsed again for each row by a small recursive-descent parser (or, then and, then
 * one comparison, then an operand). It covers only part of the OData grammar. Any function other
 * than the six handled throws IllegalArgumentException.
 */
package com.example.bbc.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the store service stand-in: applies the OData query options the app writes ($filter,
 * $orderby, $skip, $top, $select, where * keeps every field) to an entity set. $filter knows
 * eq/ne/gt/ge/lt/le, and/or/not, parentheses, 'text', guid'…', datetime'…' (prefixes in any
 * case; dates compare as the times they are, however long written), numbers (with an m suffix),
 * true/false/null and the functions substringof, startswith, endswith, tolower, toupper, concat.
 */
public class ODataQuery {

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*((?i:guid|datetime)'[^']*'|'(?:[^']|'')*'|\\d+(?:\\.\\d+)?[mMdD]?|[A-Za-z_][\\w/]*|[(),])");

    private final List<String> tokens = new ArrayList<>();
    private int position;

    private ODataQuery(String filter) {
        Matcher matcher = TOKEN.matcher(filter);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        if (!filter.substring(end).trim().isEmpty()) {
            throw new IllegalArgumentException("Bad $filter near: " + filter.substring(end));
        }
    }

    public static JsonArray apply(JsonArray set, Map<String, String> options) {
        List<JsonObject> rows = new ArrayList<>();
        set.forEach(row -> rows.add(row.getAsJsonObject()));
        String filter = options.get("$filter");
        if (filter != null && !filter.isEmpty()) {
            rows.removeIf(row -> !Boolean.TRUE.equals(new ODataQuery(filter).parse(row)));
        }
        String orderBy = options.get("$orderby");
        if (orderBy != null && !orderBy.isEmpty()) {
            Comparator<JsonObject> order = null;
            for (String key : orderBy.split(",")) {
                String[] parts = key.trim().split("\\s+");
                Comparator<JsonObject> next = (a, b) -> compare(value(a, parts[0]), value(b, parts[0]));
                if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) {
                    next = next.reversed();
                }
                order = order == null ? next : order.thenComparing(next);
            }
            rows.sort(order);
        }
        int skip = options.containsKey("$skip") ? Integer.parseInt(options.get("$skip")) : 0;
        int top = options.containsKey("$top") ? Integer.parseInt(options.get("$top")) : Integer.MAX_VALUE;
        JsonArray result = new JsonArray();
        String select = options.get("$select");
        for (int i = skip; i < rows.size() && i - skip < top; i++) {
            JsonObject row = rows.get(i);
            if (select != null && !select.isEmpty() && !select.matches("(.*,)?\\s*\\*\\s*(,.*)?")) {
                JsonObject projected = new JsonObject();
                for (String field : select.split(",")) {
                    // Contacts/FirstName keeps the (expanded) Contacts
                    String name = field.trim().split("/")[0];
                    if (row.has(name)) {
                        projected.add(name, row.get(name));
                    }
                }
                row = projected;
            }
            result.add(row);
        }
        return result;
    }

    /** A property's value: a JSON path like Companies/Name reads nested objects. */
    private static Object value(JsonObject row, String path) {
        JsonElement element = row;
        for (String name : path.split("/")) {
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            element = element.getAsJsonObject().get(name);
        }
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            return element.getAsBigDecimal();
        }
        return element.getAsString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        a = fullDate(a);
        b = fullDate(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof String || b instanceof String || a.getClass() != b.getClass()) {
            // Strings compare ignoring case, so eq, ne, the range operators and $orderby treat
            // 'abc' and 'ABC' alike, unlike OData, whose string equality is case-sensitive. Values
            // of two different types compare as their text rather than being refused.
            return a.toString().compareToIgnoreCase(b.toString());
        }
        return ((Comparable) a).compareTo(b);
    }

    /** A date or date-time written out in full (2024-05-10 as 2024-05-10T00:00:00.000), so that both forms compare as the time they are. */
    private static Object fullDate(Object value) {
        String text = String.valueOf(value);
        return value instanceof String && text.length() < 23 && text.matches("\\d{4}-\\d\\d-\\d\\d(T[\\d:.]*)?")
                ? text + "0000-00-00T00:00:00.000".substring(text.length()) : value;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : b != null && compare(a, b) == 0;
    }

    private String peek() {
        return position < tokens.size() ? tokens.get(position) : null;
    }

    private String next() {
        return tokens.get(position++);
    }

    private void expect(String token) {
        if (!token.equals(next())) {
            throw new IllegalArgumentException("Expected " + token);
        }
    }

    private Object parse(JsonObject row) {
        position = 0;
        return or(row);
    }

    private Object or(JsonObject row) {
        Object left = and(row);
        while ("or".equals(peek())) {
            next();
            Object right = and(row);
            left = Boolean.TRUE.equals(left) || Boolean.TRUE.equals(right);
        }
        return left;
    }

    private Object and(JsonObject row) {
        Object left = comparison(row);
        while ("and".equals(peek())) {
            next();
            Object right = comparison(row);
            left = Boolean.TRUE.equals(left) && Boolean.TRUE.equals(right);
        }
        return left;
    }

    private Object comparison(JsonObject row) {
        Object left = operand(row);
        String operator = peek();
        if (operator == null || !operator.matches("eq|ne|gt|ge|lt|le")) {
            return left;
        }
        next();
        Object right = operand(row);
        switch (operator) {
            case "eq": return same(left, right);
            case "ne": return !same(left, right);
            default:
                if (left == null || right == null) {
                    return false;
                }
                int c = compare(left, right);
                return operator.equals("gt") ? c > 0 : operator.equals("ge") ? c >= 0 : operator.equals("lt") ? c < 0 : c <= 0;
        }
    }

    private Object operand(JsonObject row) {
        String token = next();
        if (token.equals("(")) {
            Object inner = or(row);
            expect(")");
            return inner;
        }
        if (token.equals("not")) {
            return !Boolean.TRUE.equals(operand(row));
        }
        if (token.matches("(?i:guid|datetime)'.*")) {
            return token.substring(token.indexOf('\'') + 1, token.length() - 1);
        }
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        if (Character.isDigit(token.charAt(0))) {
            return new BigDecimal(token.replaceAll("[mMdD]$", ""));
        }
        switch (token) {
            case "true": return true;
            case "false": return false;
            case "null": return null;
            default:
                break;
        }
        if ("(".equals(peek())) {
            next();
            List<Object> args = new ArrayList<>();
            while (!")".equals(peek())) {
                args.add(or(row));
                if (",".equals(peek())) {
                    next();
                }
            }
            next();
            return function(token, args);
        }
        return value(row, token);
    }

    private static Object function(String name, List<Object> args) {
        String first = args.get(0) == null ? "" : args.get(0).toString();
        String second = args.size() > 1 && args.get(1) != null ? args.get(1).toString() : "";
        switch (name) {
            // These three match ignoring case, unlike OData's substringof, startswith and
            // endswith, which are case-sensitive.
            case "substringof": return second.toLowerCase().contains(first.toLowerCase());
            case "startswith": return first.toLowerCase().startsWith(second.toLowerCase());
            case "endswith": return first.toLowerCase().endsWith(second.toLowerCase());
            case "tolower": return first.toLowerCase();
            case "toupper": return first.toUpperCase();
            case "concat": return first + second;
            default: throw new IllegalArgumentException("Unknown function " + name);
        }
    }
}
