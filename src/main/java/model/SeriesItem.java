/*
 * One card series as a list item: id, title, cover, start and end time, and whether it has ended.
 */
package model;

import app.recycler.ListItem;

/**
 * 卡牌系列
 */
public class SeriesItem extends ListItem {
    public String id;
    public String title;
    public String coverUrl;
    public String startTime;
    public String endTime;
    public boolean ended;
}
