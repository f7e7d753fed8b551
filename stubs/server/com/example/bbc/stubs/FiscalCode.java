package com.example.bbc.stubs;

import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * Part of the store service stand-in: the Italian fiscal code as the service checks, reads and
 * computes it (check character, birth date, gender and birth place code from a person's data).
 */
class FiscalCode {

    private static final String MONTHS = "ABCDEHLMPRST";
    private static final int[] ODD = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};

    /** The check character of the first 15 characters. */
    private static char check(String code) {
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            char c = code.charAt(i);
            int value = Character.isDigit(c) ? c - '0' : c - 'A';
            sum += i % 2 == 0 ? ODD[value] : value;
        }
        return (char) ('A' + sum % 26);
    }

    static boolean valid(String code) {
        // Only digits are accepted in the number positions, so a code with letters in place of
        // those digits is invalid here, though the fiscal code scheme accepts such codes.
        return code.matches("[A-Z]{6}\\d\\d[" + MONTHS + "]\\d\\d[A-Z]\\d{3}[A-Z]") && check(code) == code.charAt(15);
    }

    /** BirthDate, Gender and the birth place's cadastral code (PlaceCode) of a valid code. */
    static JsonObject decode(String code) {
        int year = Integer.parseInt(code.substring(6, 8)), day = Integer.parseInt(code.substring(9, 11));
        year += year > LocalDate.now().getYear() % 100 ? 1900 : 2000;
        JsonObject decoded = new JsonObject();
        decoded.addProperty("BirthDate", LocalDate.of(year, MONTHS.indexOf(code.charAt(8)) + 1, day % 40).toString());
        decoded.addProperty("Gender", day > 40 ? "F" : "M");
        decoded.addProperty("PlaceCode", code.substring(11, 15));
        return decoded;
    }

    static String compute(String firstName, String lastName, LocalDate birthDate, String gender, String placeCode) {
        String code = letters(lastName, false) + letters(firstName, true) + String.format("%02d%c%02d", birthDate.getYear() % 100,
                MONTHS.charAt(birthDate.getMonthValue() - 1), birthDate.getDayOfMonth() + ("F".equals(gender) ? 40 : 0)) + placeCode;
        return code + check(code);
    }

    /** Consonants, then vowels, then X; a first name with more than three consonants gives the 1st, 3rd and 4th. */
    private static String letters(String name, boolean firstName) {
        String upper = name.toUpperCase().replaceAll("[^A-Z]", "");
        String consonants = upper.replaceAll("[AEIOU]", "");
        if (firstName && consonants.length() > 3) {
            return "" + consonants.charAt(0) + consonants.charAt(2) + consonants.charAt(3);
        }
        return (consonants + upper.replaceAll("[^AEIOU]", "") + "XXX").substring(0, 3);
    }
}
