/*
 * Carries the book-detail reward and monthly-ticket data as a list item. For each of the two
 * boards it holds the current user's entry and the first-place entry. The two nested types have
 * the same fields, and their constructors fill them the same way.
 */
package i6;

import app.recycler.ListItem;

/**
 * 书详页的打赏与月票第一名
 */
public class FansTicketInfo extends ListItem {
    public String bookId;
    public RewardUserInfo rewardUser;
    public TicketUserInfo ticketUser;
    public RewardUserInfo rewardFirst;
    public TicketUserInfo ticketFirst;

    public static class RewardUserInfo {
        public String avatar;
        public String userName;
        public String nickName;
        public int count;
        public int topCount;
        public int myCount;

        /**
         * topCount starts equal to count, and myCount is passed separately. For example, (avatar,
         * name, nick, 50, 3) gives count 50, topCount 50 and myCount 3.
         */
        public RewardUserInfo(String avatar, String userName, String nickName, int count, int myCount) {
            this.avatar = avatar;
            this.userName = userName;
            this.nickName = nickName;
            this.count = count;
            this.topCount = count;
            this.myCount = myCount;
        }
    }

    public static class TicketUserInfo {
        public String avatar;
        public String userName;
        public String nickName;
        public int count;
        public int topCount;
        public int myCount;

        /**
         * Same as RewardUserInfo: topCount is copied from count.
         */
        public TicketUserInfo(String avatar, String userName, String nickName, int count, int myCount) {
            this.avatar = avatar;
            this.userName = userName;
            this.nickName = nickName;
            this.count = count;
            this.topCount = count;
            this.myCount = myCount;
        }
    }
}
