/*
 * One fan on a role's ranking list, with impression value and position.
 */
package rolemodel;

import app.recycler.ListItem;

/**
 * 角色粉丝榜的一项
 */
public class FansRank extends ListItem {
    public String userId;
    public String userName;
    public String avatarUrl;
    public int impressionValue;
    public int rank;
}
