package app.ui;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display texts for counts, word counts and times (1.2万, 3分钟前, 2024-05-01...).
 */
public class TextFormatter {
    private static final long TEN_THOUSAND = 10000L;
    private static final long HUNDRED_MILLION = 100000000L;

    /** 9999 stays "9999"; 12345 gives "1.2万"; 120000 gives "12万". */
    public static String formatCount(long count) {
        if (count < TEN_THOUSAND) {
            return String.valueOf(count);
        }
        return oneDecimal(count, TEN_THOUSAND) + "万";
    }

    /** Like formatCount, but with at most "9999万+". */
    public static String formatCountCapped(long count) {
        if (count >= HUNDRED_MILLION) {
            return "9999万+";
        }
        return formatCount(count);
    }

    /** Zero or less gives "" (no badge); otherwise the capped count. */
    public static String formatBadgeLabel(long count) {
        if (count <= 0) {
            return "";
        }
        return formatCountCapped(count);
    }

    public static String formatLikeNum(long count) {
        return formatCountCapped(Math.max(count, 0));
    }

    /** 12345 gives "1.2万", 123456789 gives "1.2亿". */
    public static String formatCompactCount(long count) {
        if (count >= HUNDRED_MILLION) {
            return oneDecimal(count, HUNDRED_MILLION) + "亿";
        }
        return formatCount(count);
    }

    /** Always in 万: 12345 gives "1.2万", 800 gives "0.1万", 0 gives "0". */
    public static String formatCountWan(long count) {
        if (count <= 0) {
            return "0";
        }
        if (count < 1000) {
            return "0.1万";
        }
        return oneDecimal(count, TEN_THOUSAND) + "万";
    }

    /** 1234567 gives "1,234,567". */
    public static String formatThousands(long amount) {
        return new DecimalFormat("#,###").format(amount);
    }

    /** 8000 gives "8000字", 123456 gives "12.3万字". */
    public static String formatWordLabel(long wordCount) {
        return formatCount(wordCount) + "字";
    }

    /** yyyyMM, e.g. "202405". */
    public static String formatYearMonthShort(long millis) {
        return new SimpleDateFormat("yyyyMM", Locale.CHINA).format(new Date(millis));
    }

    /** yyyy-MM-dd. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** yyyy-MM-dd HH:mm. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** 刚刚, N分钟前, N小时前, N天前 (under a week), MM-dd this year, else yyyy-MM-dd. */
    public static String formatRelativeTimeShort(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (diff < 7 * 24 * 60 * 60 * 1000L) {
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(millis));
        }
        return formatDate(millis);
    }

    // count / unit with one decimal, cut (not rounded), ".0" dropped
    private static String oneDecimal(long count, long unit) {
        long tenths = count * 10 / unit;
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
    }
}
