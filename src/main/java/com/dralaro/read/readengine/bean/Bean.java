/*
 * Carries one chapter's identity, title, volume name, position and page count, plus optional
 * content: a paragraph array and a layout object. hasContent reports whether either content part
 * is present, and clearContent drops both while keeping the metadata. The Parcelable methods copy
 * every field.
 */
package com.dralaro.read.readengine.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Bean implements Parcelable {
    public int chapterId;
    public String title;
    public String volumeName;
    public int chapterIndex;
    public int pageCount;
    public ChapterLayout extra;
    public Paragraph[] paragraphs;

    /**
     * True when extra is set, even if paragraphs is null or empty; an empty paragraph array on its
     * own counts as no content.
     */
    public boolean hasContent() {
        return extra != null
                || (paragraphs != null && paragraphs.length > 0);
    }

    public void clearContent() {
        paragraphs = null;
        extra = null;
    }

    public Bean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chapterId);
        dest.writeString(this.title);
        dest.writeString(this.volumeName);
        dest.writeInt(this.chapterIndex);
        dest.writeInt(this.pageCount);
        // Bean(Parcel) reads the fields back in exactly this order, so the two must change
        // together.
        dest.writeTypedArray(this.paragraphs, flags);
        dest.writeParcelable(this.extra, flags);
    }

    public Bean(Parcel in) {
        this.chapterId = in.readInt();
        this.title = in.readString();
        this.volumeName = in.readString();
        this.chapterIndex = in.readInt();
        this.pageCount = in.readInt();
        this.paragraphs = in.createTypedArray(Paragraph.CREATOR);
        this.extra = in.readParcelable(ChapterLayout.class.getClassLoader());
    }

    public static final Parcelable.Creator<Bean> CREATOR = new Parcelable.Creator<Bean>() {
        @Override
        public Bean createFromParcel(Parcel source) {
            return new Bean(source);
        }

        @Override
        public Bean[] newArray(int size) {
            return new Bean[size];
        }
    };
}
