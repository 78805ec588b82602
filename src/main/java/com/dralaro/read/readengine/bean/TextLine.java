package com.dralaro.read.readengine.bean;

import app.reader.layout.TextPaginator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import config2.PageLayout;
import config2.ReaderUtil;
import config2.ValueHolder;

import engine.PageCanvas;

import java.util.ArrayList;
import java.util.List;

public class TextLine implements Parcelable {
    public RectInfo[] segments;
    public String text;
    public float baselineY;
    public int startOffset;
    public boolean indented;
    public boolean endsParagraph;
    public boolean hyphenated;
    public int paragraphIndex;
    public boolean vertical;
    public float topInset;
    public float bottomInset;

    public RectF backgroundRect;

    public RectF selectionRect;

    public Rect noteRect;
    public int noteIndex;
    public PageCanvas callback;

    public TextLine(boolean vertical, String text, float baselineY, float topInset, float bottomInset, boolean indented, boolean endsParagraph, int startOffset, int paragraphIndex, boolean hyphenated) {
        this.text = text;
        this.baselineY = baselineY;
        this.startOffset = startOffset;
        this.indented = indented;
        this.endsParagraph = endsParagraph;
        this.paragraphIndex = paragraphIndex;
        this.vertical = vertical;
        this.hyphenated = hyphenated;
        if (text == null) return;

        this.topInset = topInset;
        this.bottomInset = bottomInset;

        char[] chars = text.toCharArray();
        int limit = chars.length;
        int range = limit;
        int remaining = 0;
        float offset = PageLayout.offsetByAscent(this.baselineY, vertical);
        float top = offset - topInset;
        float bottom = offset + (vertical ? PageLayout.titleLineHeight : PageLayout.lineHeight) + bottomInset;
        float x;

        // Indented lines skip their leading characters and start after the indent width.
        if (!vertical && indented) {
            remaining = PageLayout.indentCharCount;
            x = PageLayout.getTopInset() + PageLayout.indentCharCount * PageLayout.emptyTextWidth;
            range = limit - remaining;
        } else {
            x = PageLayout.getTopInset();
        }

        this.segments = new RectInfo[range];
        int slot = 0;
        Paint paint = vertical ? PageLayout.titlePaint : PageLayout.bodyPaint;
        boolean hasSurrogate = false;
        for (int index = remaining; index < limit; ++index) {
            char current = chars[index];
            boolean surrogate = Character.isHighSurrogate(current)
                    && index + 1 < limit
                    && Character.isLowSurrogate(chars[index + 1]);
            String token = surrogate
                    ? text.substring(index, index + 2)
                    : String.valueOf(current);
            boolean trailingSpace = !surrogate
                    && (remaining == index || index == limit - 1)
                    && ReaderUtil.isWhitespace(current);
            float width = trailingSpace
                    ? 0.0f
                    : paint.measureText(token);
            float right = x + width;
            char before = index > 0 ? chars[index - 1] : '\u0000';
            char after = index < limit - 1 ? chars[index + 1] : '\u0000';
            boolean justify = surrogate
                    || !(trailingSpace
                    || ReaderUtil.isLetter(current)
                    || ReaderUtil.isNumericContext(current, before, after));
            this.segments[slot++] = new RectInfo(token, justify, this.startOffset + slot - 1,
                    x, top, right, bottom);
            if (surrogate) {
                hasSurrogate = true;
                ++index;
            }
            x = right;
        }

        // Surrogate pairs take one segment for two chars, so the array may be too long.
        int expected = range;
        if (hasSurrogate) {
            expected = slot;
            RectInfo[] trimmed = new RectInfo[slot];
            System.arraycopy(this.segments, 0, trimmed, 0, slot);
            this.segments = trimmed;
        }

        float reserve = hyphenated
                ? PageLayout.getHyphenWidth(vertical)
                : 0.0f;
        float extra = PageLayout.getContentWidth()
                - reserve - x;
        if (extra < 0.0f) {
            // Line is too wide: squeeze the space around punctuation.
            List<Integer> prefix = new ArrayList<>();
            List<Integer> suffix = new ArrayList<>();
            float startAdjust = 0.0f;
            float endAdjust = 0.0f;

            for (int index = 0; index < expected; ++index) {
                char head = this.segments[index].text.charAt(0);
                if (TextPaginator.isLineEndForbidden(head)) {
                    prefix.add(index);
                    if (index == expected - 1) {
                        endAdjust = PageLayout.emptyTextWidth / 2f;
                        extra += endAdjust;
                        endAdjust = -endAdjust;
                    }
                } else if (TextPaginator.isLineStartForbidden(head)) {
                    suffix.add(index);
                    if (index == 0) {
                        startAdjust = PageLayout.emptyTextWidth / 2f;
                        extra += startAdjust;
                        startAdjust = -startAdjust;
                    }
                }
            }

            int total = prefix.size() + suffix.size();
            if (total > 0) {
                float shrink = 0.0f;
                float grow = 0.0f;
                int shrinkAnchors = (startAdjust != 0.0f ? 1 : 0)
                        + (endAdjust != 0.0f ? 1 : 0);
                int growAnchors = total - shrinkAnchors;
                if (extra < 0.0f && growAnchors > 0) {
                    shrink = extra / growAnchors;
                } else if (extra > 0.0f && shrinkAnchors > 0) {
                    grow = extra / shrinkAnchors;
                }

                float left = this.segments[0].bounds.left;
                int size = this.segments.length;
                for (int index = 0; index < size; ++index) {
                    float shiftLeft;
                    float shiftRight;
                    if (index == 0) {
                        shiftRight = 0.0f;
                        if (startAdjust != 0.0f) {
                            shiftRight = grow;
                        } else if (prefix.contains(index)) {
                            shiftRight = shrink;
                        }
                        shiftLeft = startAdjust;
                    } else if (index == size - 1) {
                        shiftLeft = 0.0f;
                        if (endAdjust != 0.0f) {
                            shiftLeft = grow;
                        } else if (suffix.contains(index)) {
                            shiftLeft = shrink;
                        }
                        shiftRight = endAdjust;
                    } else {
                        shiftLeft = 0.0f;
                        if (suffix.contains(index)) {
                            shiftLeft = shrink;
                        }
                        shiftRight = 0.0f;
                        if (prefix.contains(index)) {
                            shiftRight = shrink;
                        }
                    }
                    this.segments[index].adjustSpacing(left, shiftLeft, shiftRight);
                    left = this.segments[index].bounds.right;
                }
            }
        } else if (expected > 0) {
            // Line has room left: spread it over the justifiable gaps.
            float startAdjust = 0.0f;
            float endAdjust = 0.0f;
            char head = this.segments[0].text.charAt(0);
            if (TextPaginator.isLineStartForbidden(head)) {
                startAdjust = PageLayout.emptyTextWidth / 2f;
                extra += startAdjust;
                startAdjust = -startAdjust;
            }
            char tail = this.segments[expected - 1].text.charAt(0);
            if (!endsParagraph && TextPaginator.isLineEndForbidden(tail)) {
                endAdjust = PageLayout.emptyTextWidth / 2f;
                extra += endAdjust;
                endAdjust = -endAdjust;
            }
            if (!endsParagraph || startAdjust != 0.0f) {
                if (extra > ValueHolder.currentValue) {
                    int gaps = !endsParagraph ? countJustifiable() : 0;
                    float gapWidth = gaps > 0
                            ? (extra / gaps)
                            : 0.0f;
                    float cursor = this.segments[0].bounds.left;
                    int size = this.segments.length;
                    for (int index = 0; index < size; ++index) {
                        if (index == 0) {
                            this.segments[index].adjustSpacing(cursor, startAdjust, gapWidth);
                        } else if (index == size - 1) {
                            this.segments[index].adjustSpacing(cursor, gapWidth, endAdjust);
                        } else {
                            this.segments[index].adjustSpacing(cursor, gapWidth, gapWidth);
                        }
                        cursor = this.segments[index].bounds.right;
                    }
                }
            }
        }
    }

    public int getEndOffset() {
        return this.startOffset + (this.segments != null
                ? this.segments.length - 1
                : 0);
    }

    public boolean setSelection(int start, int end) {
        clearSelection();
        if (this.selectionRect == null) {
            this.selectionRect = new RectF();
        }

        int lineStart = this.startOffset;
        int lineEnd = getEndOffset();
        int left = Math.max(lineStart, start);
        int right = Math.min(lineEnd, end);
        if (left > right || !hasSegments()) {
            return false;
        }

        int begin = left - this.segments[0].index;
        int finish = right - this.segments[0].index;
        this.selectionRect.set(this.segments[begin].bounds.left,
                this.segments[begin].bounds.top + this.topInset,
                this.segments[finish].bounds.right,
                this.segments[finish].bounds.bottom - this.bottomInset);
        return true;
    }

    public Rect getNoteRect() {
        return this.noteRect;
    }

    public String getDisplayText() {
        if (this.indented
                && !this.vertical
                && PageLayout.indentCharCount > 0
                && this.text.length() > PageLayout.indentCharCount) {
            return this.text.substring(PageLayout.indentCharCount);
        }
        return this.text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeFloat(this.baselineY);
        dest.writeInt(this.startOffset);
        dest.writeTypedArray(this.segments, flags);
        dest.writeByte((byte) (this.vertical ? 1 : 0));
        dest.writeByte((byte) (this.hyphenated ? 1 : 0));
        dest.writeByte((byte) (this.indented ? 1 : 0));
        dest.writeByte((byte) (this.endsParagraph ? 1 : 0));
        dest.writeFloat(this.topInset);
        dest.writeFloat(this.bottomInset);
        dest.writeInt(this.paragraphIndex);
    }

    public TextLine(Parcel in) {
        this.text = in.readString();
        this.baselineY = in.readFloat();
        this.startOffset = in.readInt();
        this.segments = in.createTypedArray(RectInfo.CREATOR);
        this.vertical = in.readByte() != 0;
        this.hyphenated = in.readByte() != 0;
        this.indented = in.readByte() != 0;
        this.endsParagraph = in.readByte() != 0;
        this.topInset = in.readFloat();
        this.bottomInset = in.readFloat();
        this.paragraphIndex = in.readInt();
    }

    public static final Parcelable.Creator<TextLine> CREATOR = new Parcelable.Creator<TextLine>() {
        @Override
        public TextLine createFromParcel(Parcel source) {
            return new TextLine(source);
        }

        @Override
        public TextLine[] newArray(int size) {
            return new TextLine[size];
        }
    };

    private int countJustifiable() {
        int gaps = 0;
        int total = this.segments != null ? this.segments.length : 0;
        for (int index = 0; index < total; ++index) {
            if (this.segments[index].justifiable) {
                gaps += !(index == 0
                        || index == total - 1)
                        ? 2 : 1;
            }
        }
        return gaps;
    }

    private void drawBackground(Canvas canvas) {
        RectF rect = getBackgroundRect();
        if (rect != null) {
            canvas.drawRect(rect, PageLayout.highlightPaint);
        }
    }

    private void drawSelection(Canvas canvas) {
        RectF rect = getSelectionRect();
        if (rect != null) {
            canvas.drawRect(rect, PageLayout.ttsHighlightPaint);
        }
    }

    private void drawNote(Canvas canvas, PageCanvas callback) {
        if (callback != null && PageLayout.paragraphMarksEnabled && hasNoteRect()) {
            callback.drawParagraphTag(canvas, this.noteIndex, this.paragraphIndex);
        }
    }

    public void draw(Canvas canvas, PageCanvas callback) {
        if (!hasSegments()) {
            return;
        }

        Paint paint = vertical
                ? PageLayout.titlePaint
                : PageLayout.bodyPaint;
        for (RectInfo segment : this.segments) {
            canvas.drawText(segment.text, segment.getX(), this.baselineY, paint);
        }

        if (this.hyphenated) {
            canvas.drawText("-", this.segments[this.segments.length - 1].bounds.right,
                    this.baselineY, paint);
        }

        drawBackground(canvas);
        drawSelection(canvas);
        drawNote(canvas, callback);
    }

    public void shiftVertical(int offset) {
        if (!hasSegments()) {
            return;
        }

        this.baselineY += offset;
        if (this.backgroundRect != null && !this.backgroundRect.isEmpty()) {
            this.backgroundRect.offset(0.0f, offset);
        }
        if (hasNoteRect()) {
            layoutNoteMark();
        }
        for (RectInfo segment : this.segments) {
            segment.bounds.offset(0.0f, offset);
        }
    }

    public void clearBackground() {
        if (this.backgroundRect != null) {
            this.backgroundRect.setEmpty();
        }
    }

    public void clearSelection() {
        if (this.selectionRect != null) {
            this.selectionRect.setEmpty();
        }
    }

    private int rightEdge() {
        return (int) this.segments[this.segments.length - 1].bounds.right;
    }

    private void layoutNoteMark() {
        int x = rightEdge();
        int y = (int) PageLayout.computeCenteredY(this.baselineY, this.vertical);
        int size = PageLayout.noteMarkHeight;
        int top = y - size / 2;
        int bottom = top + size;
        int right = PageLayout.viewWidth;
        int overflow;
        // Keep the mark inside the view; report how far it was pushed back.
        if (x + PageLayout.noteMarkWidth >= right) {
            int left = right - PageLayout.noteMarkWidth;
            overflow = x - left;
            x = left;
        } else {
            right = x + PageLayout.noteMarkWidth;
            overflow = 0;
        }
        this.noteRect.set(x, top, right, bottom);
        if (this.callback != null) {
            this.callback.onPositionUpdated(this.noteIndex, this.paragraphIndex, x, overflow, y);
        }
    }

    public boolean updateNote(int index, int paragraph, boolean show, PageCanvas callback) {
        if (this.endsParagraph && this.paragraphIndex == paragraph) {
            if (this.noteRect == null) {
                this.noteRect = new Rect();
            }
            if (show) {
                this.noteIndex = index;
                this.callback = callback;
                layoutNoteMark();
            } else {
                this.noteIndex = 0;
                this.callback = null;
                this.noteRect.setEmpty();
            }
            return true;
        }
        return false;
    }

    public RectF getBackgroundRect() {
        if (this.backgroundRect != null && !this.backgroundRect.isEmpty()) {
            return this.backgroundRect;
        }
        return null;
    }

    public RectF getSelectionRect() {
        if (this.selectionRect != null && !this.selectionRect.isEmpty()) {
            return this.selectionRect;
        }
        return null;
    }

    public float getBottom() {
        return hasSegments()
                ? this.segments[0].bounds.bottom
                : 0.0f;
    }

    public float getTop() {
        return hasSegments()
                ? this.segments[0].bounds.top
                : 0.0f;
    }

    public float getContentBottom() {
        return hasSegments()
                ? this.segments[0].bounds.bottom - this.bottomInset
                : 0.0f;
    }

    public float getContentTop() {
        return hasSegments()
                ? this.segments[0].bounds.top + this.topInset
                : 0.0f;
    }

    public boolean hasSegments() {
        return this.segments != null && this.segments.length > 0;
    }

    public boolean hasNoteRect() {
        return this.noteRect != null && !this.noteRect.isEmpty();
    }

    public RectF updateBackgroundRect() {
        clearBackground();
        if (this.backgroundRect == null) {
            this.backgroundRect = new RectF();
        }

        if (!hasSegments()) {
            return this.backgroundRect;
        }
        int last = this.segments.length - 1;
        float right = this.segments[last].bounds.right;
        if (this.hyphenated) {
            right += PageLayout.getHyphenWidth(this.vertical);
        }
        this.backgroundRect.set(this.segments[0].bounds.left,
                this.segments[0].bounds.top + this.topInset,
                right,
                this.segments[last].bounds.bottom - this.bottomInset);
        return this.backgroundRect;
    }
}
