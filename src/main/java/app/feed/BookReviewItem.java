package app.feed;

import app.model.SearchAdInfo;

/**
 * comment card
 */
public class BookReviewItem extends SearchAdInfo {
    public String author;

    public String bookName;

    public String cover;

    public String desc;

    public int wordCount;

    public String tag;
    public String time;

    public String source;

    public int likeCount;

    public int replyCount;
    /**
     * The constructor never sets status, so it stays 0 until assigned. A value of 2 reads as
     * completed and 3 as failed.
     */
    public int status;

    /**
     * commentId, needLogin, proxy and traceInfo are fields inherited from SearchAdInfo.
     */
    public BookReviewItem(String commentId, String author, String bookName, String cover, String desc
            , int wordCount, String tag, String time
            , String source, int likeCount, int replyCount, boolean needLogin, String proxy, String traceInfo) {
        this.commentId = commentId;
        this.author = author;
        this.bookName = bookName;
        this.cover = cover;
        this.desc = desc;
        this.wordCount = wordCount;
        this.tag = tag;
        this.time = time;
        this.source = source;
        this.likeCount = likeCount;
        this.replyCount = replyCount;
        this.needLogin = needLogin;
        this.proxy = proxy;
        this.traceInfo = traceInfo;
        this.viewType = ViewTypes.viewType39;
    }

    public boolean isCompleted() {
        return status == 2;
    }

    public boolean isFailed() {
        return status == 3;
    }
}
