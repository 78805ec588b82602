package record;

import app.recycler.ListItem;

/**
 * A book in the order records with what was spent on it: rcoin (paid coins), gcoin (gift coins)
 * and rcoupon (vouchers). Audio and video books go to the second tab.
 */
public class OrderBookItem extends ListItem {
    public OrderBookItem() {
        super(11); // the type its page registers OrderRecordItemHolder for
    }

    public int id;
    public String name;
    public String cover;
    public int rcoin;
    public int gcoin;
    public int rcoupon;
    public String updateTime;
    public boolean isAudio;
    public boolean isVideo;
    public boolean inSecondTab;
    public int recordType;
    public boolean isDiscounted;
    public boolean isRefunded;

    /** The amounts spent, e.g. "10书币 5赠币". */
    public String getMoneyText() {
        StringBuilder sb = new StringBuilder();
        if (rcoin > 0) {
            sb.append(rcoin).append("书币");
        }
        if (gcoin > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(gcoin).append("赠币");
        }
        if (rcoupon > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(rcoupon).append("代金券");
        }
        return sb.length() > 0 ? sb.toString() : "0书币";
    }
}
