/*
 * Extends FansData for a fans-rank row and adds User, a board member built in a single constructor
 * call.
 */
package i6;

import model.TicketFansInfo;

/**
 * 粉丝榜的一行（FansData）与其中的用户
 */
public class FansUserInfo extends FansData {
    /** 榜单中的一位用户 */
    public static class User extends TicketFansInfo.PlainUserInfo {
        public boolean isSelf;

        /**
         * Maps the board's terms onto the inherited PlainUserInfo fields: amount becomes
         * ticketCount, avatarFrame becomes fansIcon and medal becomes fansName. fansState is not
         * set and stays 0.
         */
        public User(String userId, String nickName, String avatar, int amount, int fansLevel, String avatarFrame,
                    String medal, int rank, boolean isSelf) {
            this.userId = userId;
            this.nickName = nickName;
            this.avatarUrl = avatar;
            this.ticketCount = amount;
            this.fansLevel = fansLevel;
            this.fansIcon = avatarFrame;
            this.fansName = medal;
            this.rank = rank;
            this.isSelf = isSelf;
        }
    }
}
