/*
 * Per-user record of a book set to auto-buy its next chapter, holding the book id, name, cover and
 * resource type, with plain fields, getters and setters and no logic.
 */
package com.dralaro.reader.fee.model.bean.db;

/**
 * 自动购买下一章的书籍记录，按用户保存。
 */
public class AutoBuyInfo {

    /**
     * Boxed so a record can have no id yet; the other numeric fields are primitives and default to
     * 0.
     */
    public Long id;
    public String userName; // 用户名
    public int bookId; // 书籍id
    public String bookName; // 书名
    public String coverUrl; // 封面
    public int type; // 资源类型

    public AutoBuyInfo() {
    }

    /**
     * Sets every field at once, in the same order as the field declarations.
     */
    public AutoBuyInfo(Long id, String userName, int bookId, String bookName, String coverUrl, int type) {
        this.id = id;
        this.userName = userName;
        this.bookId = bookId;
        this.bookName = bookName;
        this.coverUrl = coverUrl;
        this.type = type;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getBookId() {
        return this.bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return this.bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
