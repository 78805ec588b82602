/*
 * Paragraph data for a book chapter, passed between components as a Parcel and carried inside
 * ReplyBean. Fields go through the Parcel in one fixed order, ints and strings mixed, with
 * booleans as bytes. writeToParcel and the Parcel constructor have to change together whenever a
 * field is added, removed or moved, or every later field will read the wrong value.
 */
package com.dralaro.reader.ugc.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.recycler.ListItem;

/**
 * 段落数据实体对象
 */
public class SimpleChapterBean extends ListItem implements Parcelable {

    public int mBookId;
    public int mChapterId;
    public int mParagraphId;
    public String mBookName;
    public String mChapterName;
    public String mReference;
    public String mBookAuthor;
    public int mAttitudeLabel;
    public int mRoast;
    public int mStem;
    public int mLike;
    public int mRewardNum;      // 打赏个数
    public boolean mExistReward;
    public int mFaceKey;
    public boolean mIsFirst; // 首尾段落判断
    public boolean mApplyThemeByReading;
    public boolean mIsNightMode;

    public SimpleChapterBean() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them: three ids, four strings, five
     * counters, then the mixed reward, face and flag values.
     */
    public SimpleChapterBean(Parcel in) {
        mBookId = in.readInt();
        mChapterId = in.readInt();
        mParagraphId = in.readInt();
        mBookName = in.readString();
        mChapterName = in.readString();
        mReference = in.readString();
        mBookAuthor = in.readString();
        mAttitudeLabel = in.readInt();
        mRoast = in.readInt();
        mStem = in.readInt();
        mLike = in.readInt();
        mRewardNum = in.readInt();
        // Any non-zero byte reads as true.
        mExistReward = in.readByte() != 0;
        mFaceKey = in.readInt();
        mIsFirst = in.readByte() != 0;
        mApplyThemeByReading = in.readByte() != 0;
        mIsNightMode = in.readByte() != 0;
    }

    /**
     * Used by readParcelable in ReplyBean to rebuild nested chapter data.
     */
    public static final Creator<SimpleChapterBean> CREATOR = new Creator<SimpleChapterBean>() {
        @Override
        public SimpleChapterBean createFromParcel(Parcel in) {
            return new SimpleChapterBean(in);
        }

        @Override
        public SimpleChapterBean[] newArray(int size) {
            return new SimpleChapterBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order here is the Parcel layout; the constructor depends on it field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBookId);
        dest.writeInt(mChapterId);
        dest.writeInt(mParagraphId);
        dest.writeString(mBookName);
        dest.writeString(mChapterName);
        dest.writeString(mReference);
        dest.writeString(mBookAuthor);
        dest.writeInt(mAttitudeLabel);
        dest.writeInt(mRoast);
        dest.writeInt(mStem);
        dest.writeInt(mLike);
        dest.writeInt(mRewardNum);
        // Booleans are written as bytes 1 or 0 to match the constructor's non-zero test.
        dest.writeByte((byte) (mExistReward ? 1 : 0));
        dest.writeInt(mFaceKey);
        dest.writeByte((byte) (mIsFirst ? 1 : 0));
        dest.writeByte((byte) (mApplyThemeByReading ? 1 : 0));
        dest.writeByte((byte) (mIsNightMode ? 1 : 0));
    }
}
