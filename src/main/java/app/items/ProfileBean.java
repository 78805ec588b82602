/*
 * Serializable user record whose public fields are filled directly, with helpers that read its
 * numeric codes.
 */
package app.items;

import java.io.Serializable;

/**
 * A user as shown with posts and on the user home page. userType: 2 author, 4 official.
 * followStatus: 1 followed, 2 mutual, 3 not followed (0 unknown).
 */
public class ProfileBean implements Serializable {
    public String userName;
    public String nick;
    public String avatar;
    public int userType;
    public boolean vip;
    public String introduction;
    public String officialIntroduction;
    // 动态说明（如"发布了帖子"）
    public String actionDesc;
    public int followStatus;
    public boolean privacyEnabled;
    public int bookTotal;
    public int likeCount;
    public int topicCount;
    public int replyCount;
    public int fansCount;
    public int followCount;

    /**
     * Leaves followStatus and userType at 0, so isFollowed, isAuthor and isOfficial all return
     * false.
     */
    public ProfileBean() {
    }

    /**
     * Sets only the three display fields, and every count stays 0.
     */
    public ProfileBean(String userName, String nick, String avatar) {
        this.userName = userName;
        this.nick = nick;
        this.avatar = avatar;
    }

    public boolean isFollowed() {
        // Both followed (1) and mutual (2) count as followed, while 3 and the default 0 do not.
        return followStatus == 1 || followStatus == 2;
    }

    public boolean isAuthor() {
        return userType == 2;
    }

    public boolean isOfficial() {
        return userType == 4;
    }

    public boolean isVip() {
        return vip;
    }
}
