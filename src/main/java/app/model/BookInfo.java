package app.model;

import app.feed.ViewTypes;
import app.recycler.ListItem;

/**
 * A book as the bookstore, search, rank and recommend lists show it (parsed from the book JSON:
 * bid, showName, picUrl, authorName, levelTwoName, wordNum, isFinish, description, resourceType
 * ...). resourceType is 1 for a text book, 2 for audio and 3 for video.
 */
public class BookInfo extends ListItem {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    public int bookId;
    public String title;
    public String coverUrl;
    public String author;
    public String authorId;
    public String category;
    public String categoryId;
    public int wordCount;
    /** Finish state text (finished / updating). */
    public String status;
    public String description;
    public String score;
    public String tag;
    public String label;
    public int resourceType = TYPE_TEXT;
    public int chapterNum;
    public boolean finished;
    public String chapterUpdateTime;

    // VIP corner mark
    public boolean vipLevelBook;
    public String cornerMarkUrl;
    public String vipLevel;
    /** Key of the colours the VIP read button uses for this book. */
    public String vipColorKey;

    // background picture
    public int bgPicType;
    public String bgPicUrl;
    public String bgSmallPicUrl;

    // rank and search
    public boolean isRankItem;
    public String rankId;
    public int level;
    public String cateId;
    public int ticketCount;
    public boolean hasRankBooks;
    public boolean inCurrentRank;
    public int infoOffset;
    public String keyword;
    public String keywordType;
    public boolean exactSearch;

    // audio / video playing state
    public String trackId;
    public String trackTitle;
    public String trackName;

    public BookInfo() {
    }

    public BookInfo(int bookId, String title, String coverUrl) {
        this.bookId = bookId;
        this.title = title;
        this.coverUrl = coverUrl;
    }

    /**
     * The short form that BookInfoFormatter prints: title, author, word count and status.
     */
    public BookInfo(String author, String title, int wordCount, String status) {
        this.author = author;
        this.title = title;
        this.wordCount = wordCount;
        this.status = status;
    }

    public BookInfo(int bookId, String title, String coverUrl, String author, String category, int wordCount,
                    String status, String description, int resourceType, String categoryId, String score) {
        this(bookId, title, coverUrl);
        this.author = author;
        this.category = category;
        this.wordCount = wordCount;
        this.status = status;
        this.description = description;
        this.resourceType = resourceType;
        this.categoryId = categoryId;
        this.score = score;
    }

    public BookInfo(int bookId, String title, String coverUrl, String author, String category, int wordCount,
                    String status, String description, String tag, String label, int viewType) {
        this(bookId, title, coverUrl);
        this.author = author;
        this.category = category;
        this.wordCount = wordCount;
        this.status = status;
        this.description = description;
        this.tag = tag;
        this.label = label;
        this.viewType = viewType;
    }

    public void setCornerMark(boolean vipLevelBook, String cornerMarkUrl) {
        this.vipLevelBook = vipLevelBook;
        this.cornerMarkUrl = cornerMarkUrl;
    }

    /** The corner mark drawn on the cover. */
    public String getCoverTag() {
        return cornerMarkUrl;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isAudio() {
        return resourceType == TYPE_AUDIO;
    }

    public boolean isVideo() {
        return resourceType == TYPE_VIDEO;
    }

    /** Audio and video covers carry a play icon. */
    public boolean hasCoverIcon() {
        return resourceType == TYPE_AUDIO || resourceType == TYPE_VIDEO;
    }

    /** Audio and video books open their detail page instead of the text reader. */
    public boolean isDetail() {
        return resourceType != TYPE_TEXT;
    }

    public boolean isVipLevelBook() {
        return vipLevelBook;
    }

    /** Audio and video count episodes instead of words. */
    public boolean isSerial() {
        return resourceType != TYPE_TEXT;
    }

    /** Resource types the app cannot show are left out of lists. */
    public boolean isFiltered() {
        return resourceType != TYPE_TEXT && resourceType != TYPE_AUDIO && resourceType != TYPE_VIDEO;
    }

    public boolean isGridStyle() {
        return viewType == ViewTypes.viewType25;
    }

    public boolean isEmpty() {
        return bookId <= 0;
    }
}
