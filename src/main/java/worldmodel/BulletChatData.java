/*
 * A world-page list row that carries display flags plus a nested message type for rolling
 * messages. A message fixes its type when it is constructed, and setters fill the remaining fields
 * one by one afterwards. initSource stores source and page ids as text, so numeric and string ids
 * end up alike.
 */
package worldmodel;

import worldbase.BulletChatBase;

/**
 * The rolling messages row of the world page (square messages and rewards), and its messages.
 */
public class BulletChatData extends BulletChatBase {
    public String worldId;
    public boolean hidden;
    public boolean withBottomMargin;
    public boolean showSquare;
    public boolean refresh;

    /**
     * One rolling message; type tells what happened (chapterUpdate, bookSubscribe, fiveStar,
     * reward, talk, card...).
     */
    public static class BulletChatMessage {
        /**
         * Final, so the constructor sets it once and it can never change.
         */
        public final String type;
        public String sourceId;
        /**
         * Text here, while BulletChatBase keeps its own sourceType as an int.
         */
        public String sourceType;
        public boolean square;
        public String pageId;
        public String pageType;
        /**
         * The only numeric id in the message; it stays 0 until setBookId runs.
         */
        public int bookId;
        public String bookName;
        public String userName;
        public String userNick;
        /**
         * Stays 0 unless setAmount is called.
         */
        public int amount;
        public String talkId;
        public String talkName;
        public String talkCount;
        public String subscribeCount;
        public String seriesId;
        public String seriesName;
        public String grade;
        public String cardId;
        public String cardName;

        public BulletChatMessage(String type) {
            this.type = type;
        }

        /**
         * Each value goes through String.valueOf only when it is non-null. So a missing id stays
         * null rather than becoming the text "null". For example, a sourceId of 42 becomes "42",
         * while a pageId of null stays null.
         */
        public void initSource(Object sourceId, Object sourceType, boolean square, Object pageId, Object pageType) {
            this.sourceId = sourceId == null ? null : String.valueOf(sourceId);
            this.sourceType = sourceType == null ? null : String.valueOf(sourceType);
            this.square = square;
            this.pageId = pageId == null ? null : String.valueOf(pageId);
            this.pageType = pageType == null ? null : String.valueOf(pageType);
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserNick(String userNick) {
            this.userNick = userNick;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setTalkId(String talkId) {
            this.talkId = talkId;
        }

        public void setTalkName(String talkName) {
            this.talkName = talkName;
        }

        public void setTalkCount(String talkCount) {
            this.talkCount = talkCount;
        }

        public void setSubscribeCount(String subscribeCount) {
            this.subscribeCount = subscribeCount;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }

        public void setSeriesName(String seriesName) {
            this.seriesName = seriesName;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }
    }
}
