/*
 * The monthly-ticket fans board as a list item. PlainUserInfo holds one fan's id, name, avatar,
 * rank, fans badge, state and ticket count. FansUserInfo.User extends it.
 */
package model;

import app.recycler.ListItem;

/**
 * 月票粉丝榜
 */
public class TicketFansInfo extends ListItem {
    /** 榜单中的一位粉丝 */
    public static class PlainUserInfo extends ListItem {
        public String userId;
        public String nickName;
        public String avatarUrl;
        public int rank;
        public int fansLevel;
        public String fansName;
        public String fansIcon;
        public int fansState;
        public int ticketCount;
    }
}
