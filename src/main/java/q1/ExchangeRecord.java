/*
 * List item for one exchange record, with a formatter that turns its millisecond time into display
 * text.
 */
package q1;

import app.recycler.ListItem;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 兑换记录
 */
public class ExchangeRecord extends ListItem {
    public String name;
    public String picUrl;
    public String source;
    public String status;
    public String expressNum;
    public long time;

    /** 兑换时间，yyyy-MM-dd HH:mm */
    public String getTimeText() {
        // A time of zero or less yields an empty string rather than a 1970 date.
        return time <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
