package bean;

import app.recycler.ListItem;

/**
 * A voucher record: valid (still usable) or expired, its description, expiry note, date, the
 * balance left and the amount it was issued with.
 */
public class VoucherBean extends ListItem {
    public boolean isValid;
    public String date;
    public String name;
    public String title;
    public int balance;
    public int amount;

    public VoucherBean(boolean isValid, String date, String name, String title, int balance, int amount) {
        this.isValid = isValid;
        this.date = date;
        this.name = name;
        this.title = title;
        this.balance = balance;
        this.amount = amount;
    }
}
