/*
 * Holds the data for an album card inserted into a list, tagged with the INSERT_ALBUM view type
 * and a middle-position card background. Its nested AlbumItem describes one work and implements
 * Parcelable, storing its cards as a typed AdAlbumItemBean array.
 */
package com.dralaro.reader.world.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.feed.ViewTypes;
import app.recycler.ListItem;
import app.ui.CardBackgroundHelper;

import com.dralaro.reader.read.model.bean.AdAlbumItemBean;

import java.util.List;

public class InsertAlbumBean  extends ListItem {

    public int           albumCount;   // 作品数
    public String        title;        // 标题
    public String        subtitle;     // 副标题
    public String        coverUrl;     // 封面地址
    public String        jumpUrl;      // 跳转地址
    public List<AlbumItem> albumItems; // 作品列表
    public String        extraTitle;
    public String        extraUrl;

    public InsertAlbumBean() {
        super();
        // Every new instance starts with these two values; fields set by callers afterwards are
        // not checked here.
        viewType = ViewTypes.INSERT_ALBUM;
        headOrTail = CardBackgroundHelper.MIDDLE;
    }

    public static class AlbumItem implements  Parcelable {
        public int    mId;        // 作品ID
        public int    mLikeNum;   // 喜欢数目
        public int    mCommentNum;// 评论数目
        public String mAlbumDesc;  // 作品描述
        public AdAlbumItemBean[] mItems;   // 作品卡片列表
        public String mImageKey;

        public AlbumItem() {
        }

        public AlbumItem(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them, so a new field must
            // be added at the same place in both.
            mId = in.readInt();
            mLikeNum = in.readInt();
            mCommentNum = in.readInt();
            mAlbumDesc = in.readString();
            // createTypedArray rebuilds each card through AdAlbumItemBean.CREATOR. A null array
            // written by writeTypedArray comes back as null.
            mItems = in.createTypedArray(AdAlbumItemBean.CREATOR);
            mImageKey = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mId);
            dest.writeInt(mLikeNum);
            dest.writeInt(mCommentNum);
            dest.writeString(mAlbumDesc);
            dest.writeTypedArray(mItems, flags);
            dest.writeString(mImageKey);
        }

        public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
            @Override
            public AlbumItem createFromParcel(Parcel in) {
                return new AlbumItem(in);
            }

            @Override
            public AlbumItem[] newArray(int size) {
                return new AlbumItem[size];
            }
        };
    }
}
