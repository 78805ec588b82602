package app.feed;

import java.util.ArrayList;

import app.model.ChannelInfo;

/**
 * The new-user welfare board ("user-Gift"): the seven sign-in days with their gifts, the tasks,
 * the board time and its description, and the sign-in state the views fill in.
 */
public class GiftBoard extends ChannelInfo {
    public long timestamp;
    public String description;
    public ArrayList<GiftItem> dayItems;
    public ArrayList<TaskItem> taskItems;
    // 已签到天数 / 今天是否已签到
    public int checkInDays;
    public boolean checkedIn;

    public GiftBoard(long timestamp, String description, ArrayList<GiftItem> dayItems, ArrayList<TaskItem> taskItems) {
        super(ViewTypes.viewType45);
        this.timestamp = timestamp;
        this.description = description;
        this.dayItems = dayItems;
        this.taskItems = taskItems;
    }

    /**
     * One sign-in day: its gift (type 1 VIP days with books, 2 box, 3 books), the product and the
     * number of books to choose.
     */
    public static class GiftItem {
        public String title;
        public String desc;
        public int vipDays;
        public int productId;
        public int bookNum;
        public int type;
        public boolean refreshBooks;
        // 该天已签到（奖励已领）
        public boolean signed;

        public GiftItem(String title, String desc, int vipDays, int productId, int bookNum, int type, boolean refreshBooks) {
            this.title = title;
            this.desc = desc;
            this.vipDays = vipDays;
            this.productId = productId;
            this.bookNum = bookNum;
            this.type = type;
            this.refreshBooks = refreshBooks;
        }
    }

    /**
     * One task (taskType 1 read, 2 like). status: -1 not taken, 0 in progress, 1 reward to
     * receive, 2 done. key is the task's config key, sent as taskId.
     */
    public static class TaskItem {
        public String title;
        public String desc;
        public String reward;
        public String navUrl;
        public String boyChannelName;
        public String girlChannelName;
        public String productId;
        public String key;
        public int taskType;
        public int status = -1;

        public TaskItem(String title, String desc, String reward, String navUrl, String boyChannelName,
                        String girlChannelName, String productId, String key, int taskType) {
            this.title = title;
            this.desc = desc;
            this.reward = reward;
            this.navUrl = navUrl;
            this.boyChannelName = boyChannelName;
            this.girlChannelName = girlChannelName;
            this.productId = productId;
            this.key = key;
            this.taskType = taskType;
        }
    }
}
