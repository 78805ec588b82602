/*
 * Display row for a fee option: title, description, price and unit text, a selection flag, and a
 * count taken from the constructor's maxCount.
 */
package app.fee2;

public class FeeItem {
    public boolean selected;
    public String title;
    public String desc;
    public String price;
    public String unit;
    public int count;

    public FeeItem(String title, String desc, String price, String unit, int maxCount) {
        this.title = title;
        this.desc = desc;
        this.price = price;
        this.unit = unit;
        this.count = maxCount;
    }
}
