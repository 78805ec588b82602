package userbean;

import app.recycler.ListItem;

/**
 * A row of a follow or fans list: a user (viewType 1) or a talk (viewType 2) with its follow
 * state. followState 1/2 is followed (2 mutual), 3/4 not followed.
 */
public class FollowItemBean extends ListItem {
    public String userId;
    public String userName;
    public String targetUserName;
    public String name;
    public String avatar;
    public String description;
    public String brief;
    public int type;
    public int followState;
    public String talkId;
}
