/*
 * Holds a list of talk links, each an id and a name, for one viewType5 row; ViewTypes names that
 * value HOT_TALK and SKIN_BOOK_DETAIL_TALK. The long constructor also fills the inherited action
 * URL, thumbnail, login and trace fields. The short constructor sets only the list and the layout.
 */
package app.feed;

import java.util.ArrayList;

import app.model.ChannelInfo;

/**
 * link group
 */
public class LinkGroupItem extends ChannelInfo {
    public ArrayList<LinkEntry> links;

    public LinkGroupItem(ArrayList<LinkEntry> links, String actionUrl, String actionThumb, boolean needLogin, boolean needTrace, String traceInfo) {
        this.links = links;
        this.viewType = ViewTypes.viewType5;
        this.actionThumb = actionThumb;
        this.actionUrl = actionUrl;
        this.needLogin = needLogin;
        this.needTrace = needTrace;
        this.traceInfo = traceInfo;
    }

    public LinkGroupItem(ArrayList<LinkEntry> links) {
        this.links = links;
        this.viewType = ViewTypes.viewType5;
    }

    public static class LinkEntry {
        public String talkId;
        public String talkName;

        public LinkEntry(String talkId, String talkName) {
            this.talkId = talkId;
            this.talkName = talkName;
        }
    }
}
