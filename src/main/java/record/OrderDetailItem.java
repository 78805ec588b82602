package record;

import app.recycler.ListItem;

/**
 * A chapter bought for a book: the chapter, how it was bought, what it cost and when.
 */
public class OrderDetailItem extends ListItem {
    public OrderDetailItem() {
        super(12); // the type its page registers OrderDetailItemHolder for
    }

    public int bookId;
    public int chapterId;
    public String title;
    public String buyTypeDesc;
    public String amountText;
    public String time;
    public boolean showPrice;
    public boolean showDiscount;
    public boolean isAudio;
    public boolean isVideo;
}
