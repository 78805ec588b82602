package app.feed;

import app.model.SearchAdInfo;

/**
 * reply item
 */
public class ReplyItem extends SearchAdInfo {
    public String linkUrl;
    public String imageUrl;
    /**
     * The constructor does not set bookId, so it starts at 0.
     */
    public int bookId;

    public ReplyItem(String linkUrl, String imageUrl, String commentId, boolean needLogin, String proxy, String traceInfo) {
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
        this.commentId = commentId;
        this.needLogin = needLogin;
        this.proxy = proxy;
        this.traceInfo = traceInfo;
        this.viewType = ViewTypes.viewType38;
    }
}
