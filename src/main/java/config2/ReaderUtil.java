/*
 * Character and string helpers used for text layout. They cover ASCII digit and letter tests, a
 * test for characters that belong to a number given their neighbours, whitespace tests and
 * trimming that also accept the full-width space, and integer parsing with a fallback. They also
 * log under the ReadEngine tag only when PageLayout.loggingEnabled is set.
 */
package config2;

import android.text.TextUtils;
import android.util.Log;

public class ReaderUtil {
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Reads the neighbours, using 0 past either end of the string, and passes them to
     * isNumericContext. In "1,5" index 1 is true; in "1," it is false because nothing follows the
     * comma. A null string or an out-of-range index gives false.
     */
    public static boolean isDigitAt(String str, int index) {
        char previous;
        char next;
        if (str != null && index >= 0 && index < str.length()) {
            char result = 0;
            if (index > 0) {
                previous = str.charAt(index - 1);
            } else {
                previous = 0;
            }
            char current = str.charAt(index);
            if (index < str.length() - 1) {
                next = str.charAt(index + 1);
            } else {
                next = 0;
            }
            if (isNumericContext(current, previous, next)) {
                result = 1;
            }
            return result != 0;
        }
        return false;
    }

    /**
     * Accepts ASCII letters only, so accented letters and other scripts return false.
     */
    public static boolean isLetter(char c) {
        if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
            return false;
        }
        return true;
    }

    public static boolean isLetterAt(String str, int index) {
        if (str != null && index >= 0 && index < str.length()) {
            return isLetter(str.charAt(index));
        }
        return false;
    }

    /**
     * Whether the character belongs to a number: a digit, a separator between two digits,
     * or a unit sign (percent, per mille, per ten thousand, dollar, yen) following a digit.
     */
    public static boolean isNumericContext(char c, char previous, char next) {
        boolean bothDigits;
        if (!isDigit(c)) {
            if (c != ',' && c != '.') {
                if (c == '%' || c == 8240 || c == 8241 || c == '$' || c == 165) {
                    return isDigit(previous);
                }
                return false;
            }
            // A comma or period counts only between two digits: the period in "3.14" does, but
            // those in "3." and ".5" do not.
            if (!isDigit(previous) || !isDigit(next)) {
                bothDigits = false;
            } else {
                bothDigits = true;
            }
            return bothDigits;
        }
        return true;
    }

    public static boolean isWhitespace(char c) {
        // Treats every control character up to and including the space as whitespace, as well as
        // the full-width space.
        return c <= ' ' || c == 12288;
    }

    public static void logError(String str) {
        if (PageLayout.loggingEnabled) {
            Log.e("ReadEngine", str);
        }
    }

    public static void logInfo(String str) {
        if (PageLayout.loggingEnabled) {
            Log.i("ReadEngine", str);
        }
    }

    /**
     * Null, empty, non-numeric or out-of-range text all yield the default, e.g. "12a" gives
     * defaultValue.
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (Exception unused) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** Trims control characters, spaces and full-width spaces from both ends. */
    public static String trimFullWidth(String str) {
        if (str == null) {
            return null;
        }
        int start = 0;
        int length = str.length();
        while (start < length) {
            char charAt = str.charAt(start);
            if (charAt > ' ' && charAt != 12288) {
                break;
            }
            start++;
        }
        while (length > start) {
            char last = str.charAt(length - 1);
            if (last > ' ' && last != 12288) {
                break;
            }
            length--;
        }
        // Returns the same instance when nothing was trimmed; an all-whitespace string leaves
        // start equal to length and gives an empty string.
        if (start <= 0 && length >= str.length()) {
            return str;
        }
        return str.substring(start, length);
    }
}
