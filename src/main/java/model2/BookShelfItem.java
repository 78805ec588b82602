package model2;

import app.recycler.ListItem;

/**
 * One bookshelf cell, built from a BookShelf row (BookShelfManager.toViewItems). bookId -99 is the
 * trailing placeholder cell.
 */
public class BookShelfItem extends ListItem {
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    /** View type of shelf cells in BookShelfLayout. */
    public static final int VIEW_TYPE_SHELF = 1;

    /** Row id of the BookShelf record. */
    public Long id;
    public int bookId;
    public String title;
    public String coverUrl;
    /** Reading position (for audio: fields separated by '#'). */
    public String extra;
    /** Chapters read so far; 0 means not started. */
    public int progress;
    public int totalCount;
    public boolean finished;
    /** The shelf holds a chapter the user has not seen yet. */
    public boolean hasUpdate;
    /** Resource type: 1 book, 2 audio, 3 video. */
    public int type;
    public long latestReadingTime;
    /** Latest chapter id known for the book. */
    public int latestChapterId;
    /** Selected in edit mode. */
    public boolean selected;

    public BookShelfItem() {
        super(VIEW_TYPE_SHELF);
    }

    public Long getId() {
        return id == null ? Long.valueOf(0) : id;
    }

    public boolean isAudio() {
        return type == TYPE_AUDIO;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }
}
