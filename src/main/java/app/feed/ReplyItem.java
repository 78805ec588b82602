package app.feed;

import app.model.SearchAdInfo;

/**
 * reply item
 */
public class ReplyItem extends SearchAdInfo {
    public String bookName;
    public String authorName;
    /**
     * The constructor does not set count, so it starts at 0.
     */
    public int count;

    public ReplyItem(String bookName, String authorName, String commentId, boolean needLogin, String proxy, String traceInfo) {
        this.bookName = bookName;
        this.authorName = authorName;
        this.commentId = commentId;
        this.needLogin = needLogin;
        this.proxy = proxy;
        this.traceInfo = traceInfo;
        this.viewType = ViewTypes.viewType38;
    }
}
