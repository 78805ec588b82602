/*
 * One fans-rank entry as a list item: rank type, fans grade, the user's name, avatar and jump
 * link. userList starts as an empty list rather than null.
 */
package i6;

import app.recycler.ListItem;
import java.util.ArrayList;

/**
 * 粉丝榜的一项
 */
public class FansData extends ListItem {
    public int rankType;
    public int fansGrade;
    public String userName;
    public String avatarUrl;
    public String jumpUrl;
    public ArrayList<FansUserInfo.User> userList = new ArrayList<>();
}
