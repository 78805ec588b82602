/*
 * A channel module carrying a page id, with a nested list item for one role: its texts, avatar,
 * like state and like count.
 */
package card;

import app.model.ChannelInfo;
import app.recycler.ListItem;

/**
 * 角色卡片模块
 */
public class RoleCard extends ChannelInfo {
    public String pageId;

    /** 一个角色 */
    public static class RoleDetail extends ListItem {
        public String id;
        public String name;
        public String tag;
        public String desc;
        public String avatarUrl;
        public boolean hasAction;
        public boolean actionLiked;
        public boolean liked;
        public int likeCount;
    }
}
