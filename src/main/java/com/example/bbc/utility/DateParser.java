/*
 * Converts dates between Gson JSON and java.util.Date. Serializing uses a new formatter on each
 * call. Deserializing tries the "/Date(ms)/" form first, then the ISO form, and throws
 * JsonParseException for anything else.
 */
package com.example.bbc.utility;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson (de)serializer for the web service's dates. Reads "/Date(1700000000000)/" (optionally with
 * an offset, e.g. "/Date(1700000000000+0100)/") and ISO-8601 text such as "2024-03-01",
 * "2024-03-01T10:15:30", "2024-03-01T10:15:30.1234567" or "2024-03-01T10:15:30Z" /
 * "+01:00"; ISO text without a zone is local time. Writes local time as
 * "yyyy-MM-dd'T'HH:mm:ss.SSS".
 */
public class DateParser implements JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * The pattern has no zone, so output is in the device's default zone, and a reader elsewhere
     * sees a shifted time.
     */
    private static final String OUTPUT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * Group 1 is the signed milliseconds and group 2 the optional offset; for example
     * "/Date(-1000)/" is one second before the epoch.
     */
    private static final Pattern MS_DATE = Pattern.compile("^/Date\\((-?\\d+)([+-]\\d{4})?\\)/$");
    /**
     * Groups 1–3 are year, month and day; 4–6 are hour, minute and second; 7 holds the fraction
     * digits; 8 is the zone. An hour needs minutes, seconds are optional, and spaces may come
     * before the zone.
     */
    private static final Pattern ISO_DATE = Pattern.compile(
            "^(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?$");

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // A new SimpleDateFormat is built on each call, so no instance is shared between threads;
        // Locale.US keeps the digits ASCII.
        return new JsonPrimitive(new SimpleDateFormat(OUTPUT_FORMAT, Locale.US).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String text = json.getAsString().trim();

        // "/Date(ms)/": the milliseconds are UTC already, the offset only tells the writer's zone
        Matcher msMatcher = MS_DATE.matcher(text);
        if (msMatcher.matches()) {
            // Milliseconds beyond the long range throw NumberFormatException here, not
            // JsonParseException.
            return new Date(Long.parseLong(msMatcher.group(1)));
        }

        Matcher isoMatcher = ISO_DATE.matcher(text);
        if (isoMatcher.matches()) {
            String zone = isoMatcher.group(8);
            Calendar calendar;
            if (zone == null) {
                calendar = Calendar.getInstance();
            } else if (zone.equals("Z")) {
                calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            } else {
                String offset = zone.replace(":", "");
                // For example "+05:30" becomes "+0530" and then "GMT+05:30", and "-0100" becomes
                // "GMT-01:00".
                calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + offset.substring(0, 3) + ":" + offset.substring(3)));
            }
            // Clearing drops the current time's fields, milliseconds included, that getInstance
            // filled in; without it they would leak into the result.
            calendar.clear();
            // Calendar months are zero-based, so "03" becomes 2; the default Calendar is lenient,
            // so "2024-02-30" rolls over into March.
            calendar.set(Integer.parseInt(isoMatcher.group(1)), Integer.parseInt(isoMatcher.group(2)) - 1, Integer.parseInt(isoMatcher.group(3)),
                    parseOrZero(isoMatcher.group(4)), parseOrZero(isoMatcher.group(5)), parseOrZero(isoMatcher.group(6)));
            String fraction = isoMatcher.group(7);
            if (fraction != null) {
                // Only milliseconds are kept, e.g. ".1234567" gives 123 ms
                fraction = (fraction + "00").substring(0, 3);
                calendar.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
            }
            return calendar.getTime();
        }

        throw new JsonParseException("Unparseable date: \"" + text + "\"");
    }

    private static int parseOrZero(String value) {
        // Optional groups that did not match come back null and count as zero.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
