/*
 * Plain data for one fan ranking row, shown as a list item.
 */
package w3;

import app.recycler.ListItem;

/**
 * 角色粉丝榜（单行）
 */
public class RoleFansInfo extends ListItem {
    public String userId;
    public String nickName;
    public String avatarUrl;
    public int fansValue;
    public int rank;
}
