/*
 * Holds one purchasable fee option: its single, subscription or VIP type, prices, pay channel,
 * expiry time, display texts and renewal data. It also formats a day/hour/minute/second countdown
 * until expireMills.
 */
package app.fee2;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class FeeInfo2 {
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_SUBSCRIBE = 2;
    public static final int TYPE_VIP = 3;

    public String bookId;
    public int type;
    public String desc;
    public String remark;
    public double originalPrice;
    public double discountPrice;
    public String payChannel;
    public long expireMills;
    public int status;
    public int duration;

    public String iconUrl;
    public String coverUrl;
    public String name;
    public String subtitle;

    public int level;
    public boolean autoRenew;
    public String extra;

    /**
     * Null until the first formatRemainTime call, which loads the format string from resources
     * once and reuses it afterwards.
     */
    public String countDownText = null;

    public String productId;

    /**
     * Example of the price rule: original 10.0 with discount 8.0 stores 0.0, while original 10.0
     * with discount 12.0 keeps 12.0.
     */
    public FeeInfo2(String bookId, String desc, double originalPrice, double discountPrice, String payChannel, int type, long expireMills, int status, int duration, String iconUrl, String coverUrl, String name, String subtitle, String remark, int level, String extra) {
        this.bookId = bookId;
        this.desc = desc;
        this.originalPrice = originalPrice;
        // the second price is only kept when it is above the first one
        this.discountPrice = discountPrice <= originalPrice ? 0.0d : discountPrice;
        this.payChannel = payChannel;
        this.type = type;
        this.expireMills = expireMills;
        this.status = status;
        this.duration = duration;
        this.iconUrl = iconUrl;
        this.coverUrl = coverUrl;
        this.name = name;
        this.subtitle = subtitle;
        this.remark = remark;
        this.level = level;
        this.extra = extra;
    }

    /**
     * Returns null once expireMills is before nowMills; at exact equality it formats all zeros.
     * Example: 90061 s remaining gives 1 day, 1 hour, 1 minute and 1 second, passed as four ints
     * to the format.
     */
    public String formatRemainTime(long nowMills) {
        if (this.expireMills < nowMills) {
            return null;
        }
        if (this.countDownText == null) {
            this.countDownText = ResourceUtil.getString(R.string.fee_recharge_time_count_down);
        }
        long remain = (this.expireMills - nowMills) / 1000;
        int day = (int) (remain / 86400);
        long remain2 = remain - (day * 86400L);
        int hour = (int) (remain2 / 3600);
        long remain3 = remain2 - (hour * 3600L);
        int min = (int) (remain3 / 60);
        return String.format(this.countDownText, Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(min), Integer.valueOf((int) (remain3 - (min * 60L))));
    }

    public boolean isMembership() {
        // The literals 2 and 3 are the TYPE_SUBSCRIBE and TYPE_VIP values.
        return this.type == 2 || this.type == 3;
    }
}
