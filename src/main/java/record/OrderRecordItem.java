package record;

import app.recycler.ListItem;

/**
 * A recharge or reward record: what it was, the amount text and when.
 */
public class OrderRecordItem extends ListItem {
    public OrderRecordItem() {
        super(16); // the type its page registers RewardRecordItemHolder for
    }

    public String description;
    public String amountText;
    public String time;
}
