package app.user.model;

import app.recycler.ListItem;

/**
 * One row of the VIP purchase record (VIPRecordFragment, item type 14): product name, amount text
 * and time, as the server's "showName", "amountDesc" and "time" give them.
 */
public class VipRecordItem extends ListItem {
    public String name;
    public String amount;
    public String time;

    public VipRecordItem() {
        viewType = 14;
    }
}
