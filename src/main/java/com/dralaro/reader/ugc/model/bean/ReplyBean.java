/*
 * Comment or reply row in a list that can be passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor move the fields in exactly the same order, so any new
 * field must be added at the same position in both.
 */
package com.dralaro.reader.ugc.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.recycler.ListItem;

/**
 * 评论、回复列表数据对象
 */
public class ReplyBean extends ListItem implements Parcelable {

    public String userName;
    public String avatar;
    public String nick;
    public int type;
    public String content;
    public int replyNum;
    public int likeNum;
    public long createTimeTs;
    public int level;
    /**
     * Image list; a null list written by writeStringList is read back as null by
     * createStringArrayList.
     */
    public List<String> imgs;
    public String channel;
    public String channelId;
    public String topReplyId;
    public String parentId;
    public String topicId;
    public String replyId;
    public String topicChannel;
    public boolean isBoyBook;       // 判断是否男频书籍
    /**
     * Optional nested chapter data, written with writeParcelable so null is allowed.
     */
    public SimpleChapterBean mChapterBean;
    public boolean mIsLoadMoreError;
    public boolean mIsLandlord;
    public boolean mIsOpenState;
    public String mInsertTopReplyId;
    public boolean mIsLike;
    public boolean mIsSelfAuthor;
    public int mFansGrade;
    public boolean mIsGold;
    public boolean mIsSilver;


    public ReplyBean() {

    }

    /**
     * Reads each field in the exact order writeToParcel writes it; a mismatch in order or type
     * shifts every later field.
     */
    public ReplyBean(Parcel in) {
        userName = in.readString();
        avatar = in.readString();
        nick = in.readString();
        type = in.readInt();
        content = in.readString();
        replyNum = in.readInt();
        likeNum = in.readInt();
        createTimeTs = in.readLong();
        level = in.readInt();
        imgs = in.createStringArrayList();
        channel = in.readString();
        channelId = in.readString();
        topReplyId = in.readString();
        parentId = in.readString();
        topicId = in.readString();
        replyId = in.readString();
        topicChannel = in.readString();
        // The chapter's own class loader is passed so the nested Parcelable can be rebuilt.
        mChapterBean = in.readParcelable(SimpleChapterBean.class.getClassLoader());
        // Booleans travel as single bytes, and any non-zero byte reads as true.
        mIsLoadMoreError = in.readByte() != 0;
        mIsLike = in.readByte() != 0;
        mIsLandlord = in.readByte() != 0;
        mIsOpenState = in.readByte() != 0;
        mInsertTopReplyId = in.readString();
        mIsSelfAuthor = in.readByte() != 0;
        mFansGrade = in.readInt();
        mIsGold = in.readByte() != 0;
        mIsSilver = in.readByte() != 0;
    }

    /**
     * Parcelable lookup point used to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ReplyBean> CREATOR = new Creator<ReplyBean>() {
        @Override
        public ReplyBean createFromParcel(Parcel in) {
            return new ReplyBean(in);
        }

        @Override
        public ReplyBean[] newArray(int size) {
            return new ReplyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(avatar);
        dest.writeString(nick);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeInt(replyNum);
        dest.writeInt(likeNum);
        dest.writeLong(createTimeTs);
        dest.writeInt(level);
        dest.writeStringList(imgs);
        dest.writeString(channel);
        dest.writeString(channelId);
        dest.writeString(topReplyId);
        dest.writeString(parentId);
        dest.writeString(topicId);
        dest.writeString(replyId);
        dest.writeString(topicChannel);
        dest.writeParcelable(mChapterBean, flags);
        // The boolean order here must match the constructor's reads: load-more error, like,
        // landlord, open state.
        dest.writeByte((byte) (this.mIsLoadMoreError ? 1 : 0));
        dest.writeByte((byte) (this.mIsLike ? 1 : 0));
        dest.writeByte((byte) (this.mIsLandlord ? 1 : 0));
        dest.writeByte((byte) (this.mIsOpenState ? 1 : 0));
        dest.writeString(mInsertTopReplyId);
        dest.writeByte((byte) (mIsSelfAuthor ? 1 : 0));
        dest.writeInt(mFansGrade);
        dest.writeByte((byte) (this.mIsGold ? 1 : 0));
        dest.writeByte((byte) (this.mIsSilver ? 1 : 0));
    }
}
