/*
 * Holds one image's remote URL, local cache path and gravity value, and carries them between
 * components as a Parcelable.
 */
package com.dralaro.reader.read.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 作品集/插画卡片中的一张图片
 */
public class AdAlbumItemBean implements Parcelable {
    public String imageUrl;       // 图片地址
    public String imageLocalPath; // 图片本地缓存路径
    public int gravity;           // 对齐方式（接口字段 vertical），-1 表示未指定

    public AdAlbumItemBean(String imageUrl, String imageLocalPath, int gravity) {
        this.imageUrl = imageUrl;
        this.imageLocalPath = imageLocalPath;
        this.gravity = gravity;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (URL, local path, then
     * gravity); changing one order without the other mixes up the values.
     */
    public AdAlbumItemBean(Parcel in) {
        imageUrl = in.readString();
        imageLocalPath = in.readString();
        gravity = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(imageLocalPath);
        dest.writeInt(gravity);
    }

    /**
     * Static creator that the platform uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<AdAlbumItemBean> CREATOR = new Creator<AdAlbumItemBean>() {
        @Override
        public AdAlbumItemBean createFromParcel(Parcel in) {
            return new AdAlbumItemBean(in);
        }

        @Override
        public AdAlbumItemBean[] newArray(int size) {
            return new AdAlbumItemBean[size];
        }
    };
}
