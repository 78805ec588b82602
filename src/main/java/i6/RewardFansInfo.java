/*
 * Extends RewardData with User, a list item for each rewarder after the leading entries. Each User
 * carries an id, name, avatar, reward amount, fans level, avatar frame, medal and an own-row flag.
 */
package i6;

import app.recycler.ListItem;

/**
 * 打赏粉丝榜：前三名与其后的每一位
 */
public class RewardFansInfo extends RewardData {
    /** 前三名之后的一位打赏用户 */
    public static class User extends ListItem {
        public String userId;
        public String nickName;
        public String avatar;
        public int rewardAmount;
        public int fansLevel;
        public String avatarFrame;
        public String medal;
        public boolean isSelf;
    }
}
