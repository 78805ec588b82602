/*
 * Plain data entity for one bookshelf row, with public fields, matching getters and setters, and a
 * full constructor. BookShelfDao reads and writes every field through these accessors and maps
 * each one to a column. isFinish is stored as 0 or 1, and id is the autoincrement key.
 */
package com.dralaro.reader.bookshelf.model.bean.db;

/**
 * 书架上的一本书（书籍、听书、短剧）。readPosition 与 int_extra_params1..3 的含义见 BookShelfManager。
 */
public class BookShelf {

    /**
     * Null until the entity is inserted; BookShelfDao then sets it from the new row id. While it
     * is null, hasKey is false.
     */
    public Long id;
    /**
     * Primitive value, always written to its NOT NULL column, so a value that is never set is
     * stored as 0.
     */
    public int bookId; // 书籍id
    public String name; // 书名
    public String coverUrl; // 封面
    /**
     * Kept as free text; the DAO stores it unchanged, and null is stored as SQL NULL.
     */
    public String readPosition; // 阅读位置
    /**
     * Stored separately from totalChapterCount; nothing in this class keeps the current count at
     * or below the total.
     */
    public int currentChapterCount; // 当前阅读到第几章
    public int totalChapterCount; // 总章节数
    public boolean isFinish; // 是否完结
    /**
     * Stored as a long in an INTEGER column with no unit conversion in the DAO.
     */
    public long latestReadingTime; // 最近阅读时间
    public int int_extra_params1; // 1 表示有更新
    public int int_extra_params2; // 最新章节id
    public int int_extra_params3; // 资源类型：1 书籍，2 听书，3 短剧

    /**
     * Leaves id and all strings null and every number zero or false, so a new entity has no key
     * yet.
     */
    public BookShelf() {
    }

    /**
     * Parameters follow the table's column order; BookShelfDao.readEntity builds each row through
     * this constructor.
     */
    public BookShelf(Long id, int bookId, String name, String coverUrl, String readPosition, int currentChapterCount, int totalChapterCount, boolean isFinish, long latestReadingTime, int int_extra_params1, int int_extra_params2, int int_extra_params3) {
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.coverUrl = coverUrl;
        this.readPosition = readPosition;
        this.currentChapterCount = currentChapterCount;
        this.totalChapterCount = totalChapterCount;
        this.isFinish = isFinish;
        this.latestReadingTime = latestReadingTime;
        this.int_extra_params1 = int_extra_params1;
        this.int_extra_params2 = int_extra_params2;
        this.int_extra_params3 = int_extra_params3;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getBookId() {
        return this.bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getReadPosition() {
        return this.readPosition;
    }

    public void setReadPosition(String readPosition) {
        this.readPosition = readPosition;
    }

    public int getCurrentChapterCount() {
        return this.currentChapterCount;
    }

    public void setCurrentChapterCount(int currentChapterCount) {
        this.currentChapterCount = currentChapterCount;
    }

    public int getTotalChapterCount() {
        return this.totalChapterCount;
    }

    public void setTotalChapterCount(int totalChapterCount) {
        this.totalChapterCount = totalChapterCount;
    }

    /**
     * Named getIsFinish rather than isFinish; the DAO calls it by this name when binding values.
     */
    public boolean getIsFinish() {
        return this.isFinish;
    }

    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public long getLatestReadingTime() {
        return this.latestReadingTime;
    }

    /**
     * Overwrites the value as given; nothing here checks that the new time is later than the old
     * one.
     */
    public void setLatestReadingTime(long latestReadingTime) {
        this.latestReadingTime = latestReadingTime;
    }

    public int getInt_extra_params1() {
        return this.int_extra_params1;
    }

    public void setInt_extra_params1(int int_extra_params1) {
        this.int_extra_params1 = int_extra_params1;
    }

    public int getInt_extra_params2() {
        return this.int_extra_params2;
    }

    public void setInt_extra_params2(int int_extra_params2) {
        this.int_extra_params2 = int_extra_params2;
    }

    public int getInt_extra_params3() {
        return this.int_extra_params3;
    }

    public void setInt_extra_params3(int int_extra_params3) {
        this.int_extra_params3 = int_extra_params3;
    }
}
