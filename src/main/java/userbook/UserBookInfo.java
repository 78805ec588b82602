/*
 * Per-user settings of one book, identified by user name, resource type and book id, stored as
 * plain public fields with matching accessors. A record comes into being in one of three ways. The
 * no-argument constructor is filled through the setters. The two-argument constructor starts a new
 * record for whoever is logged in. The full constructor rebuilds a record from every stored
 * column. Only isFeeEnabled derives anything from the fields; every other member just reads or
 * assigns one.
 */
package userbook;

import account.VipUtil;

/**
 * Per-user settings of a book (greenDAO entity, table USER_BOOK_INFO). mFeeMode 1 means the book is
 * read in fee (ad-free paid) mode. The getMX/setMX accessor names keep the m prefix of the fields.
 */
public class UserBookInfo {

    /**
     * The row key is a Long so it can be null; the two-argument constructor leaves it null, and
     * only setMId or the full constructor give it a value.
     */
    public Long mId;
    public String mUserName;
    public int mResourceType;
    public int mBookId;
    /**
     * Only isFeeEnabled reads this, comparing it with 1; the 0 a new record starts with, and any
     * other value such as 2, count as not fee mode.
     */
    public int mFeeMode;
    /**
     * Eight spare int columns and, from mExtStr1, eight spare string columns; nothing in this
     * class gives them a meaning, they only pass through the full constructor and their accessors,
     * and a new record holds 0 and null in them.
     */
    public int mExtInt1;
    public int mExtInt2;
    public int mExtInt3;
    public int mExtInt4;
    public int mExtInt5;
    public int mExtInt6;
    public int mExtInt7;
    public int mExtInt8;
    public String mExtStr1;
    public String mExtStr2;
    public String mExtStr3;
    public String mExtStr4;
    public String mExtStr5;
    public String mExtStr6;
    public String mExtStr7;
    public String mExtStr8;

    /**
     * Leaves every field at its default (mId and all strings null, all ints 0) until the setters
     * fill it.
     */
    public UserBookInfo() {
    }

    /** A new record of the current user for bookId. */
    public UserBookInfo(int resourceType, int bookId) {
        // The user name is read once, here, so the record stays with the user who was logged in at
        // construction even if the login changes later.
        mUserName = VipUtil.getUserName();
        mResourceType = resourceType;
        mBookId = bookId;
    }

    /**
     * Takes every column in field order, mId first and mExtStr8 last; values are stored as given
     * with no checks, so a null mId or mUserName stays null.
     */
    public UserBookInfo(Long mId, String mUserName, int mResourceType, int mBookId, int mFeeMode, int mExtInt1, int mExtInt2, int mExtInt3, int mExtInt4, int mExtInt5, int mExtInt6, int mExtInt7, int mExtInt8, String mExtStr1, String mExtStr2, String mExtStr3, String mExtStr4, String mExtStr5, String mExtStr6, String mExtStr7, String mExtStr8) {
        this.mId = mId;
        this.mUserName = mUserName;
        this.mResourceType = mResourceType;
        this.mBookId = mBookId;
        this.mFeeMode = mFeeMode;
        this.mExtInt1 = mExtInt1;
        this.mExtInt2 = mExtInt2;
        this.mExtInt3 = mExtInt3;
        this.mExtInt4 = mExtInt4;
        this.mExtInt5 = mExtInt5;
        this.mExtInt6 = mExtInt6;
        this.mExtInt7 = mExtInt7;
        this.mExtInt8 = mExtInt8;
        this.mExtStr1 = mExtStr1;
        this.mExtStr2 = mExtStr2;
        this.mExtStr3 = mExtStr3;
        this.mExtStr4 = mExtStr4;
        this.mExtStr5 = mExtStr5;
        this.mExtStr6 = mExtStr6;
        this.mExtStr7 = mExtStr7;
        this.mExtStr8 = mExtStr8;
    }

    public boolean isFeeEnabled() {
        return mFeeMode == 1;
    }

    /**
     * Each accessor only reads or assigns its field, with no checks or side effects.
     */
    public Long getMId() {
        return mId;
    }

    public void setMId(Long mId) {
        this.mId = mId;
    }

    public String getMUserName() {
        return mUserName;
    }

    public void setMUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public int getMResourceType() {
        return mResourceType;
    }

    public void setMResourceType(int mResourceType) {
        this.mResourceType = mResourceType;
    }

    public int getMBookId() {
        return mBookId;
    }

    public void setMBookId(int mBookId) {
        this.mBookId = mBookId;
    }

    public int getMFeeMode() {
        return mFeeMode;
    }

    public void setMFeeMode(int mFeeMode) {
        this.mFeeMode = mFeeMode;
    }

    public int getMExtInt1() {
        return mExtInt1;
    }

    public void setMExtInt1(int mExtInt1) {
        this.mExtInt1 = mExtInt1;
    }

    public int getMExtInt2() {
        return mExtInt2;
    }

    public void setMExtInt2(int mExtInt2) {
        this.mExtInt2 = mExtInt2;
    }

    public int getMExtInt3() {
        return mExtInt3;
    }

    public void setMExtInt3(int mExtInt3) {
        this.mExtInt3 = mExtInt3;
    }

    public int getMExtInt4() {
        return mExtInt4;
    }

    public void setMExtInt4(int mExtInt4) {
        this.mExtInt4 = mExtInt4;
    }

    public int getMExtInt5() {
        return mExtInt5;
    }

    public void setMExtInt5(int mExtInt5) {
        this.mExtInt5 = mExtInt5;
    }

    public int getMExtInt6() {
        return mExtInt6;
    }

    public void setMExtInt6(int mExtInt6) {
        this.mExtInt6 = mExtInt6;
    }

    public int getMExtInt7() {
        return mExtInt7;
    }

    public void setMExtInt7(int mExtInt7) {
        this.mExtInt7 = mExtInt7;
    }

    public int getMExtInt8() {
        return mExtInt8;
    }

    public void setMExtInt8(int mExtInt8) {
        this.mExtInt8 = mExtInt8;
    }

    public String getMExtStr1() {
        return mExtStr1;
    }

    public void setMExtStr1(String mExtStr1) {
        this.mExtStr1 = mExtStr1;
    }

    public String getMExtStr2() {
        return mExtStr2;
    }

    public void setMExtStr2(String mExtStr2) {
        this.mExtStr2 = mExtStr2;
    }

    public String getMExtStr3() {
        return mExtStr3;
    }

    public void setMExtStr3(String mExtStr3) {
        this.mExtStr3 = mExtStr3;
    }

    public String getMExtStr4() {
        return mExtStr4;
    }

    public void setMExtStr4(String mExtStr4) {
        this.mExtStr4 = mExtStr4;
    }

    public String getMExtStr5() {
        return mExtStr5;
    }

    public void setMExtStr5(String mExtStr5) {
        this.mExtStr5 = mExtStr5;
    }

    public String getMExtStr6() {
        return mExtStr6;
    }

    public void setMExtStr6(String mExtStr6) {
        this.mExtStr6 = mExtStr6;
    }

    public String getMExtStr7() {
        return mExtStr7;
    }

    public void setMExtStr7(String mExtStr7) {
        this.mExtStr7 = mExtStr7;
    }

    public String getMExtStr8() {
        return mExtStr8;
    }

    public void setMExtStr8(String mExtStr8) {
        this.mExtStr8 = mExtStr8;
    }
}
