/*
 * One card task as a list item: its id and type, its description, reward text and amount, rank,
 * status, two flags and a link.
 */
package model;

import app.recycler.ListItem;

/**
 * 卡牌任务
 */
public class CardTask extends ListItem {
    public String taskId;
    public String taskType;
    public String desc;
    public String rewardText;
    public int rewardNum;
    public int rank;
    public int status;
    public boolean signed;
    public boolean toComplete;
    public String link;
}
