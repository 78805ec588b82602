/*
 * Holds the text, cover, counts and ids shown for one book entry, and fills the inherited comment
 * id, login flag, proxy and trace fields from its constructor. Its row layout is fixed at
 * viewType39 (VIEW_TYPE_ADVER_BOOK in ViewTypes). The isCompleted and isFailed checks depend on
 * resourceType, which callers set after construction.
 */
package app.feed;

import app.model.SearchAdInfo;

/**
 * comment card
 */
public class BookReviewItem extends SearchAdInfo {
    public String extensionText;

    public String remark;

    public String bookName;

    public String authorName;

    public int chapterNum;

    public String category;
    public String statusText;

    public String coverUrl;

    public int wordCount;

    public int bookId;
    /**
     * The constructor never sets resourceType, so it stays 0 until assigned. A value of 2 reads as
     * completed and 3 as failed.
     */
    public int resourceType;

    public BookReviewItem(String commentId, String extensionText, String remark, String bookName, String authorName
            , int chapterNum, String category, String statusText
            , String coverUrl, int wordCount, int bookId, boolean needLogin, String proxy, String traceInfo) {
        this.commentId = commentId;
        this.extensionText = extensionText;
        this.remark = remark;
        this.bookName = bookName;
        this.authorName = authorName;
        this.chapterNum = chapterNum;
        this.category = category;
        this.statusText = statusText;
        this.coverUrl = coverUrl;
        this.wordCount = wordCount;
        this.bookId = bookId;
        this.needLogin = needLogin;
        this.proxy = proxy;
        this.traceInfo = traceInfo;
        this.viewType = ViewTypes.viewType39;
    }

    /**
     * Both checks test for one exact value. Any value other than 2 or 3, including the initial 0,
     * leaves the item neither completed nor failed.
     */
    public boolean isCompleted() {
        return resourceType == 2;
    }

    public boolean isFailed() {
        return resourceType == 3;
    }
}
