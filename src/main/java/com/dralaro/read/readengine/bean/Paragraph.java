/*
 * Models one laid-out paragraph: its text lines, optional highlight, note, image and comment
 * attachments, character offsets, and links to neighbouring paragraphs that form a doubly linked
 * chain. Query methods derive the end offset, a bit set of the parts present, the attachment
 * object, and the line under a vertical position. Parceling writes the lines and the neighbours
 * recursively, cutting each back-link during the write and relinking on read. The attachments are
 * not written, so an unparceled copy has none.
 */
package com.dralaro.read.readengine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import config2.PageLayout;

import layout.ChapterLineView;
import layout.PageDrawer;
import layout.TextLineView;
import layout.TextRowView;

public class Paragraph implements Parcelable {
    public TextLine[] lines;
    public TextRowView highlight;
    public TextLineView note;
    public ChapterLineView image;
    public PageDrawer comment;
    public int chapterId;
    public int endIndex;
    public int startOffset;
    public int extraFlags;
    public Paragraph previous;
    public Paragraph next;

    /**
     * Arguments are stored by position: the first goes to chapterId, the second to endIndex, the
     * third to startOffset.
     */
    public Paragraph(int chapterId, int endIndex, int startOffset) {
        this.chapterId = chapterId;
        this.endIndex = endIndex;
        this.startOffset = startOffset;
    }

    /**
     * With no lines, the end offset falls back to startOffset.
     */
    public int getEndOffset() {
        return hasLines()
                ? lines[lines.length - 1].getEndOffset()
                : startOffset;
    }

    public boolean hasLines() {
        return lines != null && lines.length > 0;
    }

    public boolean hasComment() {
        return comment != null;
    }

    public boolean hasHighlight() {
        return highlight != null;
    }

    public boolean hasNote() {
        return note != null;
    }

    public boolean hasImage() {
        return image != null;
    }

    /**
     * Returns a line only when offsetY lies strictly between the header height and the content
     * height. It scans the lines in order, stops at the first line without segments, and picks the
     * first line whose first segment's bottom lies below offsetY. With bottoms of 40 and 80 and an
     * offsetY of 60, the second line is returned.
     */
    public TextLine findLineAt(float offsetY) {
        if (offsetY > PageLayout.getHeaderHeight()
                && offsetY < PageLayout.getContentHeight()
                && lines != null
                && lines.length > 0) {
            for (int i = 0; i < lines.length; ++i) {
                if (!lines[i].hasSegments()) {
                    break;
                }
                if (lines[i].segments[0].bounds.bottom > offsetY) {
                    return lines[i];
                }
            }
        }
        return null;
    }

    /**
     * Bit 1 marks lines, 2 a highlight, 4 a note and 8 an image; a comment has no bit. Lines plus
     * a note give 1|4 = 5.
     */
    public int getFlags() {
        int flags = hasLines() ? 1 : 0;
        if (hasHighlight()) {
            flags |= 2;
        }

        if (hasNote()) {
            flags |= 4;
        }

        if (hasImage()) {
            flags |= 8;
        }
        return flags;
    }

    /**
     * When both exist, the note's text wins over the image's adIndex.
     */
    public Object getAttachment() {
        return hasNote()
                ? note.text
                : hasImage()
                ? image.adIndex
                : null;
    }

    public Paragraph(Parcel in) {
        chapterId = in.readInt();
        endIndex = in.readInt();
        startOffset = in.readInt();
        lines = in.createTypedArray(TextLine.CREATOR);
        previous = in.readParcelable(Paragraph.class.getClassLoader());
        next = in.readParcelable(Paragraph.class.getClassLoader());
        // The neighbour was written with its link to this paragraph cut, so that link reads back
        // as null and is restored here.
        if (previous != null && previous.next == null) {
            previous.next = this;
        }
        if (next != null && next.previous == null) {
            next.previous = this;
        }
        extraFlags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chapterId);
        dest.writeInt(endIndex);
        dest.writeInt(startOffset);
        dest.writeTypedArray(lines, flags);
        // Cutting previous.next stops the neighbour's own write from recursing back into this
        // paragraph; the finally block restores the link even if writing throws.
        boolean prevLinksBack = previous != null && previous.next == this;
        if (prevLinksBack) {
            previous.next = null;
        }
        try {
            dest.writeParcelable(previous, flags);
        } finally {
            if (prevLinksBack) {
                previous.next = this;
            }
        }
        boolean nextLinksBack = next != null && next.previous == this;
        if (nextLinksBack) {
            next.previous = null;
        }
        try {
            dest.writeParcelable(next, flags);
        } finally {
            if (nextLinksBack) {
                next.previous = this;
            }
        }
        dest.writeInt(extraFlags);
    }

    public static final Creator<Paragraph> CREATOR = new Creator<Paragraph>() {
        @Override
        public Paragraph createFromParcel(Parcel source) {
            return new Paragraph(source);
        }

        @Override
        public Paragraph[] newArray(int length) {
            return new Paragraph[length];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
