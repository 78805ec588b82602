/*
 * A role row of a detail list with its like score and unlock and current flags.
 */
package w3;

import app.recycler.ListItem;

/**
 * 角色详情列表的一项
 */
public class RoleDetailInfo extends ListItem {
    public String roleId;
    public String name;
    public String description;
    public String avatarUrl;
    public int likeScore;
    public boolean isUnlocked;
    public boolean isCurrent;
}
