/*
 * Unit tests pin down Util's helpers for rounding, number text, parsing typed numbers and ports,
 * padding, URL encoding, reading a tag's value from markup, and date formats and arithmetic. Every
 * test runs with the default locale set to Italy, which writes a decimal comma, and the earlier
 * default is put back after each test.
 */
package com.example.bbc.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class UtilTest {
    /**
     * Kept so restoreLocale can undo the change; otherwise Locale.ITALY would stay the default for
     * later tests in the same JVM.
     */
    private Locale defaultLocale;

    // The device may use ',' as decimal separator: the app's text must not follow it
    @Before
    public void italianDevice() {
        defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.ITALY);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void roundsHalfUpOnTheDecimalValue() {
        // A delta of 0 demands exact equality. Since 2.345 and 1.005 are not exact doubles, these
        // pass only if rounding works on the decimal value as written; a negative half goes away
        // from zero.
        assertEquals(2.35, Util.roundToDecimals(2.345, 2), 0);
        assertEquals(1.01, Util.formatDoubleToTwoDecimalPlaces(1.005), 0);
        assertEquals(-2.35, Util.roundToDecimals(-2.345, 2), 0);
        assertEquals(3.0, Util.roundToDecimals(2.5, 0), 0);
        assertTrue(Double.isNaN(Util.roundToDecimals(Double.NaN, 2)));
    }

    @Test
    public void numbersAreWrittenWithPointAndNoGrouping() {
        // The expected text has a point, no grouping and exactly two decimals; a negative value
        // keeps its minus sign.
        assertEquals("1234.50", Util.doubleToStringUnsigned(1234.5));
        assertEquals("-3.00", Util.doubleToStringUnsigned(-3));
        assertEquals("2.35", Util.doubleToStringWithTwoDecimalPlaces(2.345));
        // Trailing zeros are dropped and at most the given number of decimals is kept, so 1.23456
        // with 3 gives 1.235, and -0.0001 with 2 rounds to zero and is written "0", not "-0".
        assertEquals("2", Util.doubleToStringWithDynamicDecimalPlaces(2.0, 3));
        assertEquals("1.235", Util.doubleToStringWithDynamicDecimalPlaces(1.23456, 3));
        assertEquals("100", Util.doubleToStringWithDynamicDecimalPlaces(100.0, 0));
        assertEquals("0", Util.doubleToStringWithDynamicDecimalPlaces(-0.0001, 2));
        assertEquals("NaN", Util.doubleToStringUnsigned(Double.NaN));
    }

    @Test
    public void parsesTypedNumbersOrGivesNull() {
        // A comma is taken as the decimal point, surrounding spaces are trimmed, the result is
        // rounded to the given decimals, and a second point gives null.
        assertEquals(1.5, Util.tryParseDouble("1,5", 2), 0);
        assertEquals(2.35, Util.tryParseDouble(" 2.345 ", 2), 0);
        assertNull(Util.tryParseDouble("1.2.3", 2));

        assertEquals(Integer.valueOf(42), Util.tryParseInteger(" 42 "));
        assertNull(Util.tryParseInteger("4.2"));
        // A tag missing from the printer's answer
        assertEquals(0, Util.tryParseInteger(null, 0));

        // Valid ports are 1 to 65535 inclusive; text that is not a number is invalid.
        assertFalse(Util.isValidPort("0"));
        assertTrue(Util.isValidPort("1"));
        assertTrue(Util.isValidPort("65535"));
        assertFalse(Util.isValidPort("65536"));
        assertFalse(Util.isValidPort("http"));

        assertEquals("007", Util.padLeft("7", 3, '0'));
        // A string already longer than the width comes back whole, not cut.
        assertEquals("1234", Util.padLeft("1234", 3, '0'));
    }

    @Test
    public void urlsKeepTheirSyntaxAndEncodeTheRest() {
        // The query syntax characters stay as they are, while the quote becomes %27 and the space
        // %20.
        assertEquals("Contacts?$filter=substringof(%27Rossi%20M%27,LastName)&$top=1",
                Util.replaceURLIllegalCharacters("Contacts?$filter=substringof('Rossi M',LastName)&$top=1"));
        // The scheme, host, port and separators are kept; è becomes its UTF-8 bytes %C3%A8, and
        // '+', '%', '#' and '"' are encoded.
        assertEquals("http://host:80/a?q=caff%C3%A8%2B%25%23%22",
                Util.replaceURLIllegalCharacters("http://host:80/a?q=caff\u00e8+%#\""));
    }

    @Test
    public void readsTheFirstElementOfATag() {
        String xml = "<response success=\"true\"><addInfo>\n<zRep>9</zRep><zRepNumber status=\"ok\">12</zRepNumber>"
                + "<zRepNumber>13</zRepNumber><text>a\nb</text></addInfo></response>";
        // Only the first zRepNumber counts (12, not 13), and an attribute on the tag does not stop
        // the match.
        assertEquals("12", Util.getValueFromTag(xml, "zRepNumber", null));
        assertEquals("9", Util.getValueFromTag(xml, "zRep", null));
        assertEquals("a\nb", Util.getValueFromTag(xml, "text", null));
        assertEquals("0", Util.getValueFromTag(xml, "fiscalReceiptNumber", "0"));
    }

    @Test
    public void datesAreWrittenAndReadInTheirFormats() {
        // Calendar months are zero-based; the time is 18:07:09 local.
        Date date = new GregorianCalendar(2024, Calendar.DECEMBER, 5, 18, 7, 9).getTime();
        assertEquals("05-12-2024", Util.dateToShortDateString(date));
        assertEquals("05/12/2024 18:07", Util.dateToNormalLongDateString(date));
        assertEquals("18:07", Util.dateToTimeString(date));
        assertEquals("241205", Util.dateToYYMMDDString(date));
        assertEquals("2024-12-05", Util.dateToYYYYMMDDString(date));

        Date midnight = new GregorianCalendar(2024, Calendar.DECEMBER, 5).getTime();
        // Parsing gives midnight, formatDateToShortDate drops the time of day, and another layout
        // gives null.
        assertEquals(midnight, Util.shortDateStringToDate("05-12-2024"));
        assertEquals(midnight, Util.formatDateToShortDate(date));
        assertNull(Util.shortDateStringToDate("2024/12/05"));

        Date endOfJanuary = new GregorianCalendar(2024, Calendar.JANUARY, 31).getTime();
        // Adding one month to 31 January clamps to the month's last day, 29 February in the leap
        // year 2024.
        assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTime(),
                Util.getCalculatedDate(endOfJanuary, Calendar.MONTH, 1));
    }
}
