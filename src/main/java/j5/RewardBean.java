/*
 * One reward tier as a list item: its value, its picture and ticketUnit.
 */
package j5;

import app.recycler.ListItem;

/**
 * 打赏档位
 */
public class RewardBean extends ListItem {
    public int value;
    public String imageUrl;
    public int ticketUnit;
}
