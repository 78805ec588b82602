/*
 * A fan of a role with nickname, avatar and contribution count.
 */
package w3;

import app.recycler.ListItem;

/**
 * 角色粉丝
 */
public class RoleFanItem extends ListItem {
    public String userId;
    public String nickName;
    public String avatarUrl;
    public int contribution;
}
