/*
 * Holds one bookmark: the book and chapter it belongs to, a position string, the quoted text, its
 * creation time, flags for deleted and synced to the server, and four spare extension fields. The
 * short constructor makes a new bookmark for the user who is signed in at that moment. The full
 * constructor and the getter and setter pairs cover every field, which suits rebuilding a stored
 * row.
 */
package com.dralaro.reader.read.model.bean.db;

import account.VipUtil;

public class ReadBookMarkInfo {
    /**
     * Boxed, so it can be null; the short constructor leaves it null until setMId or the full
     * constructor sets it.
     */
    public Long    mId;

    public String mUserName; // 用户名称

    public int mBookId; // 书籍id

    /**
     * Kept as an opaque string; nothing in this class parses or checks its format.
     */
    public String mReadPosition; // 阅读位置

    public int mChapterId; // 书签所在的章节Id

    public String mChapterName; // 书签所在章节名称

    public String mQuotedContent; // 引用内容

    /**
     * Whatever the caller passes is stored unchanged; no clock is read here.
     */
    public long mCreateTime; // 创建时间

    public boolean mIsDeleted; // 是否已经删除

    public boolean mIsSyncToServer; // 是否已经同步到服务器

    /**
     * The extension fields default to 0 or null when the short or no-argument constructor is used.
     */
    public int  mExtInt1; //扩展int字段

    public int  mExtInt2; //扩展int字段

    public String mExtStr1; // 扩展String字段

    public String mExtStr2; // 扩展String字段

    /**
     * The user name is read from VipUtil when the object is built, so the bookmark is tied to
     * whoever is signed in at that moment. mIsDeleted always starts false, while the sync flag
     * comes from the caller.
     */
    public ReadBookMarkInfo(int bookId, String position, int chapterId, String chapterName,
                    String quoted, long createTime, boolean mIsSyncToServer){
        mUserName = VipUtil.getUserName();
        this.mBookId = bookId;
        this.mReadPosition = position;
        mChapterId = chapterId;
        mChapterName = chapterName;
        mQuotedContent = quoted;
        mCreateTime = createTime;
        mIsDeleted = false;
        this.mIsSyncToServer = mIsSyncToServer;
    }

    /**
     * Restores every field exactly as given, including mId and mIsDeleted, with no checks, so a
     * stored row's state comes back unchanged.
     */
    public ReadBookMarkInfo(Long mId, String mUserName, int mBookId, String mReadPosition, int mChapterId,
                    String mChapterName, String mQuotedContent, long mCreateTime, boolean mIsDeleted, boolean mIsSyncToServer,
                    int mExtInt1, int mExtInt2, String mExtStr1, String mExtStr2) {
        this.mId = mId;
        this.mUserName = mUserName;
        this.mBookId = mBookId;
        this.mReadPosition = mReadPosition;
        this.mChapterId = mChapterId;
        this.mChapterName = mChapterName;
        this.mQuotedContent = mQuotedContent;
        this.mCreateTime = mCreateTime;
        this.mIsDeleted = mIsDeleted;
        this.mIsSyncToServer = mIsSyncToServer;
        this.mExtInt1 = mExtInt1;
        this.mExtInt2 = mExtInt2;
        this.mExtStr1 = mExtStr1;
        this.mExtStr2 = mExtStr2;
    }

    /**
     * Leaves all fields at Java defaults: mId and the strings null, numbers 0, flags false.
     */
    public ReadBookMarkInfo() {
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

    public String getMReadPosition() {
        return this.mReadPosition;
    }

    public void setMReadPosition(String mReadPosition) {
        this.mReadPosition = mReadPosition;
    }

    public String getMChapterName() {
        return this.mChapterName;
    }

    public void setMChapterName(String mChapterName) {
        this.mChapterName = mChapterName;
    }

    public String getMQuotedContent() {
        return this.mQuotedContent;
    }

    public void setMQuotedContent(String mQuotedContent) {
        this.mQuotedContent = mQuotedContent;
    }

    public long getMCreateTime() {
        return this.mCreateTime;
    }

    public void setMCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    /**
     * Boolean getters use the get prefix rather than is, matching the M-prefixed naming of the
     * other accessors.
     */
    public boolean getMIsDeleted() {
        return this.mIsDeleted;
    }

    public void setMIsDeleted(boolean mIsDeleted) {
        this.mIsDeleted = mIsDeleted;
    }

    public int getMChapterId() {
        return this.mChapterId;
    }

    public void setMChapterId(int mChapterId) {
        this.mChapterId = mChapterId;
    }

    public boolean getMIsSyncToServer() {
        return this.mIsSyncToServer;
    }

    public void setMIsSyncToServer(boolean mIsSyncToServer) {
        this.mIsSyncToServer = mIsSyncToServer;
    }

    public int getMExtInt1() {
        return this.mExtInt1;
    }

    public void setMExtInt1(int mExtInt1) {
        this.mExtInt1 = mExtInt1;
    }

    public int getMExtInt2() {
        return this.mExtInt2;
    }

    public void setMExtInt2(int mExtInt2) {
        this.mExtInt2 = mExtInt2;
    }

    public String getMExtStr1() {
        return this.mExtStr1;
    }

    public void setMExtStr1(String mExtStr1) {
        this.mExtStr1 = mExtStr1;
    }

    public String getMExtStr2() {
        return this.mExtStr2;
    }

    public void setMExtStr2(String mExtStr2) {
        this.mExtStr2 = mExtStr2;
    }
}
