/*
 * Parsing helpers return a fallback instead of throwing, and format shortens counts of ten
 * thousand or more to one decimal place in units of 万.
 */
package util;

/**
 * Number parsing that does not throw, and short count texts (1.2万).
 */
public class NumberUtil {

    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; "4.2", an empty string or a
            // value beyond int range give the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /** The number's double value, 0 for null. */
    public static double toDouble(Number value) {
        return value == null ? 0 : value.doubleValue();
    }

    public static double toDouble(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 9999 stays "9999"; 12345 gives "1.2万". */
    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // The count is cut off, not rounded: 12999 gives tenth 12, so "1.2万"; 20000 gives 20, and
        // the zero decimal is dropped to give "2万".
        long tenth = count / 1000;
        return tenth % 10 == 0 ? (tenth / 10) + "万" : (tenth / 10) + "." + (tenth % 10) + "万";
    }
}
