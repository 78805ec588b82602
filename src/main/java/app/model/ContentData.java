/*
 * Holds one content list entry: a title, a list of tag links and a list of comments, each a
 * CommentItem. The constructor sets viewType to ViewTypes.CONTENT_DATA, which is the value a list
 * uses to pick a layout for this entry.
 */
package app.model;

import java.util.ArrayList;

import app.feed.LinkGroupItem;
import app.feed.ViewTypes;
import app.recycler.ListItem;

public class ContentData extends ListItem {
    public String title;
    public ArrayList<LinkGroupItem.LinkEntry> tags;
    public ArrayList<CommentItem> comments;

    public ContentData(String title, ArrayList<LinkGroupItem.LinkEntry> tags, ArrayList<CommentItem> comments) {
        this.title = title;
        this.tags = tags;
        this.comments = comments;
        viewType = ViewTypes.CONTENT_DATA;
    }

    public static class CommentItem {
        public String id;
        public String nickname;
        public String content;
        public String time;
        public int likes;

        /**
         * Arguments run id, content, nickname, time, likes, so content comes before nickname,
         * unlike the field order.
         */
        public CommentItem(String id, String content, String nickname, String time, int likes) {
            this.id = id;
            this.nickname = nickname;
            this.content = content;
            this.time = time;
            this.likes = likes;
        }
    }
}
