/*
 * Layout unit for one piece of text in a line: its string, chapter index, bounding rectangle and
 * glyph width. adjustSpacing moves the unit and widens its rectangle by side padding, and getX
 * gives where the glyph starts. Parcel writing and reading use one fixed field order.
 */
package com.dralaro.read.readengine.bean;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一行中的一个排版单元（一个字符，或一对代理字符）及其占位矩形。
 * 两端对齐时可在字形左右加入间距（可为负，用于挤压标点），字形绘制在 {@link #getX()}。
 */
public class RectInfo implements Parcelable {
    public String text;
    /**
     * 是否允许在两侧调整间距（西文单词内部的字母、数字不允许）
     */
    public boolean justifiable;
    /**
     * 在章节文本中的字符序号
     */
    public int index;
    /**
     * 占位矩形，含两侧间距
     */
    public RectF bounds;
    /**
     * 与 bounds 是同一对象
     */
    public RectF rect;
    public float glyphWidth;
    public float paddingLeft;
    public float paddingRight;

    public RectInfo(String text, boolean justifiable, int index, float left, float top, float right, float bottom) {
        this.text = text;
        this.justifiable = justifiable;
        this.index = index;
        this.bounds = new RectF(left, top, right, bottom);
        // rect and bounds are the same object, so a change made through either field shows in
        // both.
        this.rect = bounds;
        // The glyph width is fixed from the first rectangle; later padding changes bounds but
        // never this width.
        this.glyphWidth = right - left;
    }

    /**
     * 把单元移到 left 处，并在字形左右加入间距；不可调整的单元只移动位置
     */
    public void adjustSpacing(float left, float shiftLeft, float shiftRight) {
        // A non-justifiable unit has its padding reset to zero, which also clears any padding set
        // by an earlier call.
        if (justifiable) {
            paddingLeft = shiftLeft;
            paddingRight = shiftRight;
        } else {
            paddingLeft = 0f;
            paddingRight = 0f;
        }
        bounds.left = left;
        // Example: left 10, paddings 2 and 3, glyph width 20 gives right 35. The same call on a
        // non-justifiable unit gives right 30.
        bounds.right = left + paddingLeft + glyphWidth + paddingRight;
    }

    /**
     * 字形绘制的横坐标
     */
    public float getX() {
        // With left 10 and paddingLeft 2 the glyph is drawn at 12. A negative padding moves it
        // left of bounds.left.
        return bounds.left + paddingLeft;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(justifiable ? 1 : 0);
        dest.writeInt(index);
        // Only bounds is written. rect is rebuilt on read as the same object, so it needs no
        // separate entry.
        dest.writeFloat(bounds.left);
        dest.writeFloat(bounds.top);
        dest.writeFloat(bounds.right);
        dest.writeFloat(bounds.bottom);
        dest.writeFloat(glyphWidth);
        dest.writeFloat(paddingLeft);
        dest.writeFloat(paddingRight);
    }

    public RectInfo(Parcel in) {
        text = in.readString();
        justifiable = in.readInt() != 0;
        index = in.readInt();
        // Reads must follow the write order exactly. Java evaluates the four readFloat arguments
        // left to right, so they land as left, top, right, bottom.
        bounds = new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        rect = bounds;
        glyphWidth = in.readFloat();
        paddingLeft = in.readFloat();
        paddingRight = in.readFloat();
    }

    public static final Parcelable.Creator<RectInfo> CREATOR = new Parcelable.Creator<RectInfo>() {
        @Override
        public RectInfo createFromParcel(Parcel source) {
            return new RectInfo(source);
        }

        @Override
        public RectInfo[] newArray(int size) {
            return new RectInfo[size];
        }
    };
}
