/*
 * Models one feed card as a list of FeedCardData entries. Each entry carries a type string that
 * decides what a tap on it does. A card is either titled or a placeholder, and both kinds use row
 * layout viewType1. reportClick logs through BookstoreTracker before routing, while handleClick
 * routes without logging and adds its own guards.
 */
package app.feed;

import android.text.TextUtils;

import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.model.ChannelInfo;
import app.permission.AppRouter;
import app.permission.ToastUtil;

import app.bookstore.util.BookstoreTracker;

public class FeedCard extends ChannelInfo {
    /**
     * Neither constructor sets items; it stays null until setItems is called.
     */
    public ArrayList<FeedCardData> items;
    public boolean showHeader;
    /**
     * Only showFooter defaults to true; the other flags start false unless a constructor sets
     * them.
     */
    public boolean showFooter = true;
    public String cardTitle;
    public boolean placeholder;
    public boolean loaded;

    /**
     * One entry in a card; its cardTitle is separate from the enclosing FeedCard's cardTitle. In
     * reportClick, a type outside the listed branches does nothing. In handleClick, such a type
     * falls into the book-detail branch.
     */
    public static class FeedCardData extends ChannelInfo {
        public String type;
        public int bookId;
        public String bookName;
        public int index;
        public String cardTitle;
        public String cardSubtitle;
        public String cardLevel;
        public String cardContent;
        public String cardAction;
        public String cardExtra;
        public String authorName;
        public long timestamp;
        public String subtitle;
        public String topic;
        public String topicId;
        public String topicName;
        public String note;
        public BookTalkPublishBean publishBean;

        /**
         * Keys that the click handlers compare against type. fiveStar, bookSubscribe,
         * chapterUpdate and cardPick have no branch of their own in either handler.
         */
        public final static String TYPE_BOOK_READING = "bookReading";
        public final static String TYPE_BOOK_UGC = "bookUGC";
        public final static String TYPE_TALK_TOPIC = "talkTopic";  // 话题
        public final static String TYPE_FIVE_STAR = "fiveStar"; // 五星好评
        public final static String TYPE_BOOK_SUBSCRIBE = "bookSubscribe";
        public final static String TYPE_CHAPTER_UPDATE = "chapterUpdate";
        public final static String TYPE_REWARD = "reward";
        public final static String TYPE_MONTH_TICKET = "monthTicket"; //月票
        public final static String TYPE_HIT_CARD = "hitCard";
        public final static String TYPE_GATHER_CARD = "gatherCard";
        public final static String TYPE_CARD_PICK = "cardPick";

        /**
         * Sets the name, author, topic, subtitle and note strings to empty text and the numbers to
         * 0. The six card* strings and publishBean stay null.
         */
        public FeedCardData(String type) {
            this.type = type;
            bookId = 0;
            index = 0;
            timestamp = 0;
            bookName = "";
            authorName = "";
            topicId = "";
            topicName = "";
            topic = "";
            subtitle = "";
            note = "";
            publishBean = null;
        }

        /**
         * Every report goes through BookstoreTracker.trackModuleClick with this entry as the
         * source and empty strings in the other three text arguments.
         */
        private void reportEvent(String moduleName, String labelName) {
            BookstoreTracker.trackModuleClick(this, "", moduleName, labelName, "", "");
        }

        /**
         * Reading entries report the book id and open the reader. Month-ticket entries report the
         * book id and open book detail. UGC entries open the talk publisher with publishBean, and
         * topic entries report and open the topic. Reward, hit and gather cards only report, with
         * an empty module and label.
         */
        public void reportClick() {
            // 上报用户点击
            if (TextUtils.equals(type, TYPE_BOOK_READING)) {
                reportEvent("书籍", String.valueOf(bookId));
                AppRouter.startReading(bookId);
            } else if (TextUtils.equals(type, TYPE_BOOK_UGC)) {
                reportEvent("", "");
                AppRouter.publishBookTalk(publishBean);
            } else if (type.equals(TYPE_TALK_TOPIC)) {
                reportEvent("话题", topic);
                AppRouter.openTalkDetail(topic);
            } else if (type.equals(TYPE_REWARD)) {
                reportEvent("", "");
            } else if (type.equals(TYPE_HIT_CARD)) {
                reportEvent("", "");
            } else if (type.equals(TYPE_GATHER_CARD)) {
                reportEvent("", "");
            } else if (type.equals(TYPE_MONTH_TICKET)) {
                reportEvent("书籍", String.valueOf(bookId));
                AppRouter.openBookDetail(bookId);
            }
        }

        /**
         * The index parameter, not the field of the same name, gates the reading case: 0 shows the
         * no-chapter toast and stops. For any other type outside reading, UGC and topic, nothing
         * happens if buttonForReportEvent equals bookName. For example, with bookName "A", a
         * button of "A" returns, while any other text opens book detail for bookId.
         */
        public void handleClick(String buttonForReportEvent, int index) {
            if (TextUtils.equals(type, TYPE_BOOK_READING)) {
                if (index == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                    return;
                }
                AppRouter.startReading(bookId);
            } else if (TextUtils.equals(type, TYPE_BOOK_UGC)) {
                AppRouter.publishBookTalk(publishBean);
            } else if (type.equals(TYPE_TALK_TOPIC)) {
                AppRouter.openTalkDetail(topic);
            } else {
                if (buttonForReportEvent.equals(bookName)) {
                    return;
                }
                AppRouter.openBookDetail(bookId);
            }
        }

        /**
         * Plain setters with no checks. setIndex writes the field that handleClick's own index
         * parameter hides.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public void setCardTitle(String title) {
            this.cardTitle = title;
        }

        public void setCardSubtitle(String cardSubtitle) {
            this.cardSubtitle = cardSubtitle;
        }

        public void setCardContent(String cardContent) {
            this.cardContent = cardContent;
        }

        public void setCardAction(String cardAction) {
            this.cardAction = cardAction;
        }

        public void setCardExtra(String cardExtra) {
            this.cardExtra = cardExtra;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }
    }

    /**
     * Builds a titled card; its entries still have to come through setItems.
     */
    public FeedCard(String title, boolean header) {
        this.cardTitle = title;
        this.showHeader = header;
        this.viewType = ViewTypes.viewType1;
        placeholder = false;
    }

    /**
     * Builds a placeholder card; cardTitle stays null.
     */
    public FeedCard(boolean header) {
        this.placeholder = true;
        this.showHeader = header;
        this.viewType = ViewTypes.viewType1;
    }

    public void setItems(ArrayList<FeedCardData> items) {
        this.items = items;
    }

    /**
     * Builds a reading entry. handleClick on it still needs a non-zero index argument to open the
     * reader.
     */
    public static FeedCardData createReadingCard(int bookId, String bookName) {
        FeedCardData card = new FeedCardData(FeedCardData.TYPE_BOOK_READING);
        card.bookId = bookId;
        card.bookName = bookName;
        return card;
    }

    /**
     * Builds a UGC entry; bookId stays 0, and clicks pass publishBean to
     * AppRouter.publishBookTalk.
     */
    public static FeedCardData createUgcCard(String bookName, BookTalkPublishBean publishBean) {
        FeedCardData card = new FeedCardData(FeedCardData.TYPE_BOOK_UGC);
        card.bookName = bookName;
        card.publishBean = publishBean;
        return card;
    }
}
