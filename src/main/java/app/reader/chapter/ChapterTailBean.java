/*
 * Groups one chapter's tail content: the author post info and the UGC info, both created with the
 * given context, plus an expiry timestamp that starts at -1 and is set one hour ahead when
 * refreshed.
 */
package app.reader.chapter;

import android.content.Context;

public class ChapterTailBean {
    public static final long EXPIRE_DURATION_MS = 3600000;
    public ChapterAuthorInfo authorInfo; //作者说（动态）

    public int bookId;

    public int chapterId;

    public ChapterUgcInfo tailInfo;

    /**
     * 过期时间
     */
    public long expireTimestamp;

    public ChapterTailBean(int bookId, int chapterId, Context context) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        authorInfo = new ChapterAuthorInfo(bookId, context);
        tailInfo = new ChapterUgcInfo(context);
        expireTimestamp = -1;
    }

    /**
     * @return 是否过期
     */
    public boolean isExpired() {
        // Expiry here is judged only by a negative currentIndex on tailInfo, not by
        // expireTimestamp.
        return tailInfo.currentIndex < 0;
    }

    public void refreshExpireTime() {
        // 超时设置为1小时
        expireTimestamp = System.currentTimeMillis() + EXPIRE_DURATION_MS;
    }

    @Override
    public String toString() {
        return "ChapterTailBean{" +
                "mChapterId=" + chapterId +
                ", mExpireTimestamp=" + expireTimestamp +
                '}';
    }
}
