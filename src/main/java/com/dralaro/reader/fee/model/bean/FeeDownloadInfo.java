/*
 * Bean for a download, filled from JSON and passed as a Parcelable; two type constants are defined
 * for downloadType. writeToParcel and the Parcel constructor move every field in the same order.
 */
package com.dralaro.reader.fee.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 下载信息实体类
 */
public class FeeDownloadInfo implements Parcelable {
    /** 下载类型：单章 **/
    public static final int DOWNLOAD_TYPE_CHAPTER = 0x2;
    /** 下载类型：批量下载 **/
    public static final int DOWNLOAD_TYPE_BATCH = 0x4;

    public String downloadUrl;
    public String fileSize;

    public int downloadType;    // 下载类型
    public int bookId;
    public int chapterId;
    public String token;
    public String encData;
    /** 文件名 */
    @JSONField(name = "fileName")
    public String bookName;
    /** 开始下载的章节id **/
    @JSONField(name = "scid")
    public int startChapterId;
    /** 结束下载的章节id **/
    @JSONField(name = "ecid")
    public int endChapterId;

    public int c1;
    public int c2;

    public FeeDownloadInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. A mismatch shifts every later value;
        // for example, swapping two int writes silently exchanges their values.
        dest.writeInt(this.downloadType);
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.bookId);
        dest.writeInt(this.chapterId);
        dest.writeString(this.bookName);
        dest.writeString(this.fileSize);
        dest.writeString(this.token);
        dest.writeInt(this.startChapterId);
        dest.writeInt(this.endChapterId);
        dest.writeInt(this.c1);
        dest.writeInt(this.c2);
        dest.writeString(this.encData);
    }

    /**
     * Mirrors the order of writeToParcel. The JSON names fileName, scid and ecid matter only for
     * parsing, while the parcel goes by position.
     */
    public FeeDownloadInfo(Parcel in) {
        this.downloadType = in.readInt();
        this.downloadUrl = in.readString();
        this.bookId = in.readInt();
        this.chapterId = in.readInt();
        this.bookName = in.readString();
        this.fileSize = in.readString();
        this.token = in.readString();
        this.startChapterId = in.readInt();
        this.endChapterId = in.readInt();
        this.c1 = in.readInt();
        this.c2 = in.readInt();
        this.encData = in.readString();
    }

    /**
     * Lets Parcel rebuild single instances and arrays of this class.
     */
    public static final Creator<FeeDownloadInfo> CREATOR = new Creator<FeeDownloadInfo>() {
        @Override
        public FeeDownloadInfo createFromParcel(Parcel source) {
            return new FeeDownloadInfo(source);
        }

        @Override
        public FeeDownloadInfo[] newArray(int size) {
            return new FeeDownloadInfo[size];
        }
    };
}
