package app.core.text.format;

import java.util.Locale;

/**
 * Text helpers for values that come from the server as strings or as "~"-split rows. Missing,
 * blank or unreadable values read as "" or 0 instead of failing, because a short or partly filled
 * row is normal in that format.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Like AppUtil.isBlank: null, whitespace only, and the text "null" in any case are blank.
     */
    public static boolean isBlank(String str) {
        // The text is trimmed before both checks, so "  NULL " is blank as well.
        return str == null || str.trim().length() == 0 || str.trim().equalsIgnoreCase("null");
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * A blank or unparsable value gives 0.
     */
    public static int toInt(String value) {
        if (isBlank(value)) return 0;
        try {
            // Only whole numbers within int range parse: " 42 " gives 42, while "12.5" or
            // "3000000000" gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLong(String value) {
        if (isBlank(value)) return 0;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float toFloat(String value) {
        if (isBlank(value)) return 0;
        try {
            // Float.parseFloat accepts forms such as "1e3", which gives 1000.0; any text it
            // rejects gives 0.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double toDouble(String value) {
        if (isBlank(value)) return 0;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value at index, or "" for a null array, an index outside it, a null entry or the text
     * "null".
     */
    public static String getString(String[] values, int index) {
        if (values == null || index < 0 || index >= values.length) return "";
        String value = values[index];
        // Unlike isBlank, this does not trim: " null " or an all-space entry is returned as it
        // stands, and the number readers later turn it into 0.
        return (value == null || value.equalsIgnoreCase("null")) ? "" : value;
    }

    public static int getInt(String[] values, int index) {
        return toInt(getString(values, index));
    }

    public static long parseLong(String[] values, int index) {
        return parseLong(getString(values, index));
    }

    public static float getFloat(String[] values, int index) {
        return toFloat(getString(values, index));
    }

    public static double getDecimal(String[] values, int index) {
        return toDouble(getString(values, index));
    }

    /**
     * Two decimals with a dot, whatever the device locale: 15 gives "15.00", 2.5 gives "2.50".
     */
    public static String formatAmount(double amount) {
        // Locale.US fixes the dot; on a device whose locale uses a decimal comma, the default
        // would print "15,00".
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * The symbol goes in front of the amount: ("$", 7) gives "$7.00".
     */
    public static String formatAmount(double amount, String currencySymbol) {
        // A negative amount keeps its sign after the symbol: ("$", -7) gives "$-7.00".
        return currencySymbol + formatAmount(amount);
    }

    /**
     * Drops markup tags and surrounding whitespace; null gives "".
     */
    public static String cleanText(String text) {
        // Each "<" up to the next ">" is removed: "<b>Hi</b> " gives "Hi", while a "<" with no ">"
        // after it stays.
        return text == null ? "" : text.replaceAll("<[^>]*>", "").trim();
    }

    /**
     * The id as the short code the order-tracking pages take: the prefix followed by the id in
     * base 36, e.g. (1234, "R") gives "RYA".
     */
    public static String encodeId(int id, String prefix) {
        // Locale.US keeps the uppercased base-36 letters plain ASCII under any device locale; a
        // negative id puts a minus sign after the prefix.
        return prefix + Integer.toString(id, 36).toUpperCase(Locale.US);
    }
}
