/*
 * Describes one media file read from the media store, with its id, MIME type, content URI, size,
 * video duration and local path, and passes between screens as a Parcelable. Each instance is a
 * list row of view type 1. An instance with id ITEM_ID_CAPTURE marks the camera cell rather than a
 * real file. Equality ignores the path, so two copies of the same media row match even if only one
 * of them has a path.
 */
package com.dralaro.reader.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.dralaro.reader.matisse.MimeType;

import app.recycler.ListItem;

/**
 * 一个媒体文件（图片或视频）；在发布页的图片列表中以 viewType 1 显示
 */
public class Item extends ListItem implements Parcelable {
    public static final long ITEM_ID_CAPTURE = -1;
    public static final String ITEM_DISPLAY_NAME_CAPTURE = "Capture";
    public static final int VIEW_TYPE_IMAGE = 1;

    public long id;
    public String mimeType;
    public Uri uri;
    public long size;
    public long duration; // only for video, in ms
    public String mPath;  // 本地文件路径

    /**
     * Every constructor runs this first, so each item gets the image view type.
     */
    public Item() {
        viewType = VIEW_TYPE_IMAGE;
    }

    public Item(long id, String mimeType, long size, long duration, String path) {
        this();
        this.id = id;
        this.mimeType = mimeType;
        Uri contentUri;
        // The base URI follows the MIME type: images and videos use their own tables and anything
        // else uses the generic files table. The id is then appended, so an image with id 42 gets
        // the images URI ending in /42.
        if (isImage()) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (isVideo()) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Files.getContentUri("external");
        }
        this.uri = ContentUris.withAppendedId(contentUri, id);
        this.size = size;
        this.duration = duration;
        this.mPath = path;
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, MIME type, URI, size, duration,
     * path.
     */
    public Item(Parcel source) {
        this();
        id = source.readLong();
        mimeType = source.readString();
        uri = source.readParcelable(Uri.class.getClassLoader());
        size = source.readLong();
        duration = source.readLong();
        mPath = source.readString();
    }

    /**
     * The _ID, MIME type and size columns must exist, or getColumnIndexOrThrow throws. Duration
     * and the data path are optional and fall back to 0 and null.
     */
    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                getLongOrZero(cursor, "duration"),
                getStringOrNull(cursor, MediaStore.MediaColumns.DATA));
    }

    private static long getLongOrZero(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Returns 0 both when the column is absent (index -1) and when its value is NULL.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static String getStringOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public Uri getContentUri() {
        return uri;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isCapture() {
        return id == ITEM_ID_CAPTURE;
    }

    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isGif() {
        return MimeType.isGif(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, 0);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(mPath);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        @Nullable
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Item)) {
            return false;
        }
        Item other = (Item) obj;
        // Compares id, MIME type, URI, size and duration, treating two nulls as equal. The path is
        // not compared, which matches hashCode, and hashCode also skips null fields.
        return id == other.id
                && (mimeType != null && mimeType.equals(other.mimeType) || (mimeType == null && other.mimeType == null))
                && (uri != null && uri.equals(other.uri) || (uri == null && other.uri == null))
                && size == other.size
                && duration == other.duration;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + Long.valueOf(id).hashCode();
        if (mimeType != null) {
            result = 31 * result + mimeType.hashCode();
        }
        if (uri != null) {
            result = 31 * result + uri.hashCode();
        }
        result = 31 * result + Long.valueOf(size).hashCode();
        result = 31 * result + Long.valueOf(duration).hashCode();
        return result;
    }
}
