package app.feed;

import app.recycler.ListItem;

/**
 * Top row of a post list (LongTailPostsTopViewHolder): the filter tabs 全部/评论/讨论 and which list
 * they act on. filter is the selected tab: 0 all, 2 comments, 3 discussions.
 */
public class HeaderItem extends ListItem {
    // which list the tabs filter (LongTailPostsTopItemView.handleClick)
    public static final int TYPE_WORLD = 1;
    public static final int TYPE_SINGLE = 2;
    public static final int TYPE_TALK_DETAIL = 3;
    public static final int TYPE_FIND = 4;
    public static final int TYPE_FOLLOW = TYPE_FIND;
    // rows without tabs
    public static final int TYPE_NO_FILTER = 5;
    public static final int TYPE_NO_FILTER_OTHER = 6;
    public static final int TYPE_END = TYPE_NO_FILTER_OTHER;

    public int type;
    public int filter;

    public HeaderItem(int type) {
        super(ViewTypes.viewType15);
        this.type = type;
    }
}
