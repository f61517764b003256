/*
 * Checks a Chinese identity number by its format, by a real birth date that is not in the future,
 * and, for 18 digits, by its weighted check character; the input is upper-cased first, so a
 * lowercase x passes.
 */
package com.garlator.dyrz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 身份证号校验：18位（出生日期、校验位）或15位（出生日期）
 */
public class ValidateUtils {

    /**
     * There is one weight for each of the first 17 digits; the weighted sum modulo 11 indexes
     * CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean validateIdentityCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        String id = idCard.toUpperCase(Locale.ROOT);
        if (id.matches("\\d{15}")) {
            // A 15-digit number stores the birth date as yyMMdd, and the century 19 is added in
            // front to form yyyyMMdd.
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[0-9X]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // For example, a remainder of 0 needs '1', a remainder of 2 needs 'X' and a remainder of
        // 10 needs '2'.
        return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Non-lenient parsing rejects dates such as month 13 or 30 February instead of rolling
        // them over.
        format.setLenient(false);
        try {
            return format.parse(yyyyMMdd).getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
