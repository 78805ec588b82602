package rating;

import android.util.Pair;

/**
 * Rounding of like scores and counts for the role pages: a value split into its whole and tenth
 * parts, and counts shortened to 万 (ten thousands).
 */
public class RatingRounder {

    /** Integer part and first decimal of value: 4.36 gives (4, 3). */
    public static Pair<Integer, Integer> split(double value) {
        int whole = (int) value;
        int tenth = (int) Math.round((value - whole) * 10);
        if (tenth >= 10) {
            whole++;
            tenth = 0;
        }
        return Pair.create(whole, tenth);
    }

    public static Pair<Integer, Integer> split(String value) {
        try {
            return split(Double.parseDouble(value));
        } catch (Exception e) {
            return Pair.create(0, 0);
        }
    }

    /** A count as (value, unit): under 10000 (count, 0); otherwise (count in 万 tenths, 1). */
    public static Pair<Integer, Integer> round(long count) {
        if (count < 10000) {
            return Pair.create((int) count, 0);
        }
        return Pair.create((int) (count / 1000), 1);
    }

    /** A rating to half steps: 3.3 gives 3.5. */
    public static float round(float rating) {
        return Math.round(rating * 2) / 2.0F;
    }

    /** 9999 gives "9999"; 12345 gives "1.2万". */
    public static String getRoundedText(long count) {
        Pair<Integer, Integer> pair = round(count);
        if (pair.second == 0) {
            return String.valueOf(pair.first);
        }
        int tenths = pair.first;
        return tenths % 10 == 0 ? (tenths / 10) + "万" : (tenths / 10) + "." + (tenths % 10) + "万";
    }
}
