/*
 * A list item holding one gift's id, name, picture, amount, free times, score and whether it is
 * selected.
 */
package bean;

import app.recycler.ListItem;

/**
 * 角色礼物
 */
public class GiftItem extends ListItem {
    public String id;
    public String giftName;
    public String picUrl;
    public int amount;
    public int freeTimes;
    public int score;
    public boolean selected;
}
