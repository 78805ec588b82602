/*
 * Holds a list of books plus a title and subtitle for a row whose layout the caller chooses, since
 * both filled constructors take viewType as an argument. The no-argument constructor leaves every
 * field here at its default. No constructor sets title or subtitle.
 */
package app.feed;

import java.util.ArrayList;

import app.model.BookInfo;
import app.model.ChannelInfo;

/**
 * topic 列表
 */
public class TopicGroupItem extends ChannelInfo {
    public ArrayList<BookInfo> topics;
    public String title;
    public String subtitle;

    public TopicGroupItem() {
    }

    public TopicGroupItem(ArrayList<BookInfo> topics, int viewType, String actionUrl, String actionThumb, boolean needLogin, boolean needTrace, String traceInfo) {
        this.topics = topics;
        this.actionThumb = actionThumb;
        this.actionUrl = actionUrl;
        this.needLogin = needLogin;
        this.needTrace = needTrace;
        this.traceInfo = traceInfo;
        this.viewType = viewType;
    }

    public TopicGroupItem(ArrayList<BookInfo> topics, int viewType) {
        this.topics = topics;
        this.viewType = viewType;
    }
}
