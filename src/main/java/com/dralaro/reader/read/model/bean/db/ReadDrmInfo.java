/*
 * A plain record of DRM data keyed by user name, book id and chapter id, plus a nullable storage
 * id. Each field has a getter and setter named after the m-prefixed field.
 */
package com.dralaro.reader.read.model.bean.db;

/**
 * 章节 drm 数据，按用户、书籍、章节保存。
 */
public class ReadDrmInfo {

    /**
     * A boxed Long, so unlike the int ids it can be null.
     */
    public Long mId;
    public String mUserName; // 用户名称
    public int mBookId; // 书籍id
    public int mChapterId; // 章节id
    public String mData; // drm数据

    public ReadDrmInfo() {
    }

    /**
     * Leaves mId null, for a record that has not been given an id yet.
     */
    public ReadDrmInfo(String userName, int bookId, int chapterId, String data) {
        mUserName = userName;
        mBookId = bookId;
        mChapterId = chapterId;
        mData = data;
    }

    /**
     * Sets every field including the id, for rebuilding a stored record.
     */
    public ReadDrmInfo(Long mId, String mUserName, int mBookId, int mChapterId, String mData) {
        this.mId = mId;
        this.mUserName = mUserName;
        this.mBookId = mBookId;
        this.mChapterId = mChapterId;
        this.mData = mData;
    }

    public Long getMId() {
        return this.mId;
    }

    public void setMId(Long mId) {
        this.mId = mId;
    }

    public String getMUserName() {
        return this.mUserName;
    }

    public void setMUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public int getMBookId() {
        return this.mBookId;
    }

    public void setMBookId(int mBookId) {
        this.mBookId = mBookId;
    }

    public int getMChapterId() {
        return this.mChapterId;
    }

    public void setMChapterId(int mChapterId) {
        this.mChapterId = mChapterId;
    }

    public String getMData() {
        return this.mData;
    }

    public void setMData(String mData) {
        this.mData = mData;
    }
}
