/*
 * Formats and parses dates with SimpleDateFormat in the default time zone and locale, builds lists
 * of month labels between two instants and compares calendar days. A new formatter is created on
 * every call.
 */
package app.ui;

import android.annotation.SuppressLint;

import com.dralaro.utils.DateUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateHelper extends DateUtil {

    public static String getToday(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(getNowMills());
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String format, long mills){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(mills);
    }

    public static String getCurrentYearMonth() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        return simpleDateFormat.format(getNowMills());
    }

    public static int getCurrentYear(){
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    public static List<String> getMonthsBetween(long beginDate, long endDate) {
        SimpleDateFormat format = new SimpleDateFormat(ResourceUtil.getString(R.string.yyyy_mm));

        List<String> monthList = new ArrayList<>();

        try {
            // Formatting and then parsing with the same pattern cuts each instant down to the
            // start of the period the pattern shows. The loop steps a month at a time and inserts
            // at the front, so the list runs newest first, and a begin after end gives an empty
            // list.
            Date fromDate = format.parse(format.format(beginDate));
            Date toDate = format.parse(format.format(endDate));

            Calendar calendar = Calendar.getInstance();
            while (fromDate.getTime() <= toDate.getTime()){
                monthList.add(0, format.format(fromDate));
                calendar.setTime(fromDate);
                calendar.add(Calendar.MONTH, 1);
                fromDate = calendar.getTime();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return monthList;
    }

    public static long parseDateTime(String time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Returns 0 for any string that doesn't parse as yyyy-MM-dd HH:mm:ss, null included.
        long timeMills = 0;
        try {
            Date date = simpleDateFormat.parse(time);
            timeMills = date != null ? date.getTime() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeMills;
    }


    public static boolean isSameDay(long date1, long date2) {
        // Days are compared as local calendar dates, so 23:59 and 00:01 of the next day count as
        // different days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String day1 = sdf.format(date1);
        String day2 = sdf.format(date2);
        return day1.equals(day2) ? true : false;
    }

}
