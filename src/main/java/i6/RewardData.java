/*
 * Holds the reward board's leading entries for targetId as a list item. items starts empty. Each
 * RewardItem holds a user's id, name, avatar, reward count and fans badge (level, name and icon).
 */
package i6;

import app.recycler.ListItem;
import java.util.ArrayList;

/**
 * 打赏榜前三名
 */
public class RewardData extends ListItem {
    public String targetId;
    public ArrayList<RewardItem> items = new ArrayList<>();

    public static class RewardItem {
        public String userId;
        public String nickName;
        public String avatarUrl;
        public int count;
        public int fansLevel;
        public String fansName;
        public String fansIcon;
    }
}
