/*
 * Checks that DateParser reads the service's date forms into Date values and writes dates it can
 * read back. Microsoft JSON dates carry UTC milliseconds, ISO dates without a zone are read as
 * local time, and those with Z or an offset are read in that zone. The default zone is set to Rome
 * before each test and restored after, so local and UTC readings differ and no other test is
 * affected. The local helper builds the expected instants in that zone.
 */
package com.example.bbc.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateParserTest {
    private final DateParser parser = new DateParser();
    /**
     * The zone in force before the test, put back afterwards.
     */
    private TimeZone defaultZone;

    // A zone away from UTC, so local and UTC readings differ
    @Before
    public void romeTime() {
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    private Date read(String text) {
        // The type is Date and no context is passed.
        return parser.deserialize(new JsonPrimitive(text), Date.class, null);
    }

    /**
     * Months are zero-based, as Calendar constants give them; the instant is read in the default
     * zone, Rome during these tests.
     */
    private static long local(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
        // The constructor has no millisecond argument, so it is set separately.
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTimeInMillis();
    }

    @Test
    public void readsMicrosoftJsonDates() {
        assertEquals(1700000000000L, read("/Date(1700000000000)/").getTime());
        // The offset only names the writer's zone: the milliseconds are UTC already
        assertEquals(1700000000000L, read("/Date(1700000000000+0100)/").getTime());
        // Negative milliseconds are read as times before the epoch.
        assertEquals(-1000L, read("/Date(-1000)/").getTime());
    }

    @Test
    public void readsIsoDatesLocalUnlessZoned() {
        // A date alone is local midnight.
        assertEquals(local(2024, Calendar.MARCH, 1, 0, 0, 0, 0), read("2024-03-01").getTime());
        assertEquals(local(2024, Calendar.MARCH, 1, 10, 15, 30, 0), read("2024-03-01T10:15:30").getTime());
        // Seven fraction digits keep only the first three: .1234567 gives 123 ms.
        assertEquals(local(2024, Calendar.MARCH, 1, 10, 15, 30, 123), read("2024-03-01T10:15:30.1234567").getTime());
        // The fraction is decimal, so .1 is 100 ms, not 1 ms.
        assertEquals(local(2024, Calendar.MARCH, 1, 10, 15, 30, 100), read("2024-03-01T10:15:30.1").getTime());
        assertEquals(1709288130000L, read("2024-03-01T10:15:30Z").getTime());
        // +01:00 is one hour ahead of UTC, so the instant is 3600000 ms earlier than the same
        // clock time in UTC.
        assertEquals(1709288130000L - 3600000L, read("2024-03-01T10:15:30+01:00").getTime());
        // -0130, without a colon, is 1.5 hours behind UTC, so 5400000 ms are added.
        assertEquals(1709288130000L + 5400000L, read("2024-03-01T10:15:30-0130").getTime());
        try {
            read("01/03/2024");
            // A day/month/year text must fail with JsonParseException and not be guessed.
            fail("not a date");
        } catch (JsonParseException expected) {
        }
    }

    @Test
    public void writesLocalTimeThatReadsBack() {
        Date date = new Date(local(2024, Calendar.JULY, 9, 8, 5, 3, 7));
        JsonPrimitive written = (JsonPrimitive) parser.serialize(date, Date.class, null);
        // Written as local time with three millisecond digits and no zone.
        assertEquals("2024-07-09T08:05:03.007", written.getAsString());
        assertEquals(date, read(written.getAsString()));
    }
}
