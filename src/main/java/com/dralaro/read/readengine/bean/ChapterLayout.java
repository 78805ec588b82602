/*
 * Holds one chapter's laid-out rows, with an optional custom drawer, tail, floats and blocks, and
 * tracks which of them overlap the current vertical scroll window. setLines, setTail, setFloats
 * and removeBlock change geometry and then call layout, which recomputes positions and totalHeight
 * and re-runs setScrollY so the visible state stays current. setScrollY derives the visible row
 * range and visibility flags for the tail, floats and blocks. draw renders only those pieces,
 * shifted by scrollY. A chapter built from a PageDrawer skips row handling, and parceling carries
 * only rows, totalHeight, the visible range and scrollY.
 */
package com.dralaro.read.readengine.bean;

import app.reader.layout.VerticalScrollController;

import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;

import layout.ChapterLineView;
import layout.PageDrawer;
import layout.TextLineView;
import layout.TextRowView;

import config2.PageLayout;
import config2.ValueHolder;

import engine.PageCanvas;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 排版后的章节数据
 */
public class ChapterLayout implements Parcelable {
    /** 章节序ID */
    public int chapterId;
    /**
     * Space at the chapter top: PageLayout.charSpacing, plus ValueHolder.currentValue * 96 when
     * hasPreSpace is set; layout adds it to totalHeight last.
     */
    public int headerHeight;
    /* --------------------------------------排版结果，用于渲染--------------------------------------------- */
    /** 页面行数据 */
    public TextLine[] lines;
    /** 自定义正文内容 */
    public PageDrawer customContent;
    /** 尾部文本 */
    public TextRowView tail;
    /** 尾部组装偏移量 */
    public int tailOffset;
    /** 浮动内容 */
    public TextLineView[] floats;
    /**
     * Inserted after row afterRow; layout sets each block's top, and removeBlock marks a removed
     * block by setting its height to 0.
     */
    public ChapterLineView[] blocks;

    /* -----------------------------------布局控制，排版阶段使用--------------------------------------------- */
    public boolean floatsLaidOut;

    /* --------------------------------------渲染是使用的滚动状态--------------------------------------------- */
    /** 可见的{@link #lines}下标范围 */
    public int startIndex, endIndex;
    /** 章节文本总高度 */
    public int totalHeight;
    /**
     * Scroll offset from the chapter top; setScrollY compares a new value with this stored one to
     * pick its search direction before overwriting it.
     */
    public int scrollY;
    /**
     * Set by setScrollY when the tail's span overlaps the window; hasTail also requires a non-null
     * tail.
     */
    public boolean drawTail;

    public ChapterLayout(int chapterId, boolean hasPreSpace) {
        this.chapterId = chapterId;
        this.headerHeight = PageLayout.charSpacing;
        if (hasPreSpace) {
            // Example: a currentValue of 2 adds 192 to the header height.
            this.headerHeight += ValueHolder.currentValue * 96;
        }
    }

    /**
     * chapterId is -2 and totalHeight one view height; lines stays null and layout is not run, so
     * setScrollY only stores the offset and draw uses only the drawer.
     */
    public ChapterLayout(PageDrawer drawer) {
        this(-2, false);
        this.customContent = drawer;
        this.totalHeight = PageLayout.viewHeight;
    }

    private void scrollToTop() {
        setScrollY(0);
    }

    /**
     * New rows reset scrolling to the top through layout(true), which also repositions floats,
     * blocks and the tail.
     */
    public void setLines(TextLine[] pageLines) {
        this.lines = pageLines;
        layout(true);
    }

    /**
     * With row content and no rows, this returns without storing scrollY or touching the range.
     * Rows that are null or have no segments are skipped by both scans below.
     */
    public void setScrollY(int scrollY) {
        if (customContent != null) {
            this.scrollY = scrollY;
            return;
        }
        int size = lines == null ? 0 : lines.length;
        if (size < 1) {
            return;
        }
        int index = startIndex;
        startIndex = 0;
        // top is the window top in chapter coordinates plus the header height, so a row counts as
        // visible only if it ends below the header area.
        int top = PageLayout.getHeaderHeight() + scrollY;
        // At scrollY 0 or below, the search is skipped and startIndex stays 0.
        if (scrollY > 0) {
            TextLine line = lines[size - 1];
            float lastBottom = line != null ? line.getContentBottom() : 0.0F;
            if (lastBottom < top) {// 整章内容都在可视区域之上
                startIndex = size;
            } else {
                // 从上次的起始行开始，按滚动方向查找新的起始行
                boolean scrollNext = index == 0 || scrollY > this.scrollY;
                float stepBottom, stepTop;
                // Example: scrolling down from startIndex 5, where rows 5 and 6 end at or above
                // top and row 7 ends below it, gives startIndex 7. Scrolling up, the first row
                // walking back that ends at or above top makes the next row the start, and one
                // starting at or above top is the start. If no row matches, startIndex stays 0.
                while (index >= 0 && index < size) {
                    line = lines[index];
                    if (line != null && line.hasSegments()) {
                        stepTop = line.getContentTop();
                        stepBottom = line.getContentBottom();
                        if (scrollNext && (stepBottom > top)) {
                            startIndex = index;
                            break;
                        } else if (!scrollNext) {
                            if (stepBottom <= top) {
                                startIndex = index + 1;
                                break;
                            } else if (stepTop <= top) {
                                startIndex = index;
                                break;
                            }
                        }
                    }
                    index += scrollNext ? 1 : -1;
                }
            }
        }

        // endIndex defaults to the last row. When startIndex equals size the loop does not run and
        // endIndex falls below startIndex, so no rows are visible.
        endIndex = lines.length - 1;
        // Clamped to the chapter end. Example: viewHeight 1000, scrollY 500 and totalHeight 1200
        // give bottom 1200, not 1500.
        int bottom = PageLayout.viewHeight + scrollY;
        if (bottom > totalHeight) {
            bottom = totalHeight;
        }
        TextLine line;
        for (int i = startIndex; i < size; i++) {
            line = lines[i];
            if (line != null && line.hasSegments() && line.getContentTop() > bottom) {
                endIndex = i - 1;
                break;
            }
        }

        // Stored only after the search, which needs the previous value to choose its direction.
        this.scrollY = scrollY;

        /* ---------------------------------组装其他的一些内容（尾部、弹窗、块）--------------------------- */
        drawTail = false;
        if (tail != null) {
            // The tail spans offsetY to offsetY + tailOffset and is shown when that span overlaps
            // the window.
            drawTail = tail.offsetY + tailOffset > top && tail.offsetY < bottom;
        }
        if (floats != null && floats.length > 0) {
            for (TextLineView item : floats) {
                // selected doubles as visibility; draw, hasVisibleFloat and getFocusedObject read
                // it.
                item.selected = item.bottom > top && item.top < bottom;
            }
        }
        if (this.blocks != null && this.blocks.length > 0) {
            for (ChapterLineView block : blocks) {
                // A zero height marks a removed block, which is never visible.
                block.isVisible = block.getHeight() > 0 && block.getBottom() > top && block.top < bottom;
            }
        }
        // Only a log; the wide range is still used.
        if ((endIndex - startIndex) > 30) {// 可见行过多时打印警告
            VerticalScrollController.logWarn(
                    "setScrollY, chapterId=" + chapterId + ", drawTail=" + drawTail + ", totalHeight=" + totalHeight + ", mScrollY=" + this.scrollY + ", [" + startIndex + "," + endIndex + "]");
        }
    }

    public boolean hasCustomContent() {
        return customContent != null;
    }

    /**
     * True when the last setScrollY marked any float as overlapping the window.
     */
    public boolean hasVisibleFloat() {
        if (floats != null && floats.length > 0) {
            for (TextLineView item : floats) {
                if (item.selected) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasVisiblePages() {
        // This also rejects startIndex equal to lines.length, which is set when the whole chapter
        // is above the view.
        return lines != null && startIndex >= 0 && startIndex <= endIndex && endIndex < lines.length;
    }

    public boolean hasTail() {
        return drawTail && tail != null;
    }

    public boolean hasVisibleBlock() {
        if (blocks != null && blocks.length > 0) {
            for (ChapterLineView item : blocks) {
                if (item.isVisible) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * chapterId, headerHeight, tail, floats, blocks and customContent are not written, so a
     * restored instance lacks them and has chapterId 0. The write order must match the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(lines, flags);
        dest.writeInt(totalHeight);
        dest.writeInt(startIndex);
        dest.writeInt(endIndex);
        dest.writeInt(scrollY);
    }

    /**
     * Reads in the order writeToParcel wrote, and does not run layout or setScrollY, so the stored
     * range is used as is.
     */
    public ChapterLayout(Parcel in) {
        lines = in.createTypedArray(TextLine.CREATOR);
        totalHeight = in.readInt();
        startIndex = in.readInt();
        endIndex = in.readInt();
        scrollY = in.readInt();
    }

    /**
     * Heights add up across blocks. Example: a block of height 100 after row 2 and one of 50 after
     * row 5 shift rows 3 to 5 by 100 and rows 6 on by 150. Unlike setTail and setFloats, this does
     * not call layout.
     */
    public void setBlocks(ChapterLineView[] blocks) {
        this.blocks = blocks;
        // 块之后的行整体下移块的高度
        if (lines != null && lines.length > 0 && blocks != null && blocks.length > 0) {
            int size = lines.length;
            int rowIndex;
            int deltaY;
            for (ChapterLineView block : blocks) {
                deltaY = block.getHeight();
                // Every row after row afterRow moves down by the block's height. Calling this twice
                // shifts the rows twice, and totalHeight and the
                // visible range are not recomputed here.
                rowIndex = block.afterRow + 1;
                while (rowIndex < size) {
                    lines[rowIndex].shiftVertical(deltaY);
                    rowIndex++;
                }
            }
        }
    }

    /**
     * Returns true only when an in-range block with nonzero height exists and there are rows. The
     * rows after it are shifted by its negated height, undoing setBlocks for that block, and
     * layout(false) then recomputes heights while keeping scrollY.
     */
    public boolean removeBlock(int index) {
        if (index >= 0 && blocks != null && blocks.length > index) {
            if (blocks[index].height == 0) { // 已经移除过了，无需重复操作
                return false;
            }
            // Captured before height is zeroed on the next step.
            final int move = -blocks[index].getHeight();
            // Zero height marks the block as removed. It is set before the empty-rows check, so a
            // repeat call returns false even if no rows moved.
            blocks[index].height = 0;

            if (lines == null || lines.length == 0) {
                return false;
            }
            int i = blocks[index].afterRow + 1;
            while (i < lines.length) {
                lines[i].shiftVertical(move);
                i++;
            }
            // Only floats that layout has already placed are moved. Invalid ones are skipped, and
            // the loop stops at the first float isOverflow reports for the last row's paragraph,
            // since layout places those after the tail.
            if (floats != null && floats.length > 0 && floatsLaidOut) {
                final TextLine last = lines[lines.length - 1];
                for (TextLineView item : floats) {
                    if (item.isInvalid()) {
                        continue;
                    } else if (item.isOverflow(last.paragraphIndex)) {
                        break;
                    } else if (item.top > blocks[index].top) {// 只移动位于该块之后的浮动内容
                        item.layoutAt(item.top + move);
                    }
                }
            }
            // Keeps the current scrollY and re-derives the visible range against the shorter
            // height.
            layout(false);
            return true;
        }
        return false;
    }

    /**
     * layout then puts the tail right under the content and extends totalHeight by offset.
     */
    public void setTail(TextRowView current, int offset) {
        this.tail = current;
        this.tailOffset = offset;
        layout(false);
    }

    /**
     * With two or more floats, lineNo is overwritten on the passed items and then sorted, with
     * ties broken by type. Example: (type 3, lineNo 5), (1, 9), (2, 5) sort to (1, 0), (2, 5), (3,
     * 5).
     */
    public void setFloats(TextLineView[] floats) {
        this.floats = floats;
        if (this.floats != null && this.floats.length > 1) {
            // 类型1排在最前，类型4排在最后
            for (TextLineView item : this.floats) {
                if (item.type == 1) {
                    item.lineNo = 0;
                } else if (item.type == 4) {
                    item.lineNo = Integer.MAX_VALUE;
                }
            }
            Arrays.sort(this.floats, new Comparator<TextLineView>() {
                @Override
                public int compare(TextLineView o1, TextLineView o2) {
                    int compare = Integer.compare(o1.lineNo, o2.lineNo);
                    if (compare == 0) {
                        return Integer.compare(o1.type, o2.type);
                    }
                    return compare;
                }
            });
        }
        layout(false);
    }

    /**
     * Bit 0 rows, bit 1 tail, bit 2 float, bit 3 block. Example: visible rows plus a visible block
     * give 1 | 8 = 9.
     */
    public int getStateFlags() {
        int result = 0;
        if (hasVisiblePages()) {
            result |= 1;
        }
        if (hasTail()) {
            result |= 1 << 1;
        }
        if (hasVisibleFloat()) {
            result |= 1 << 2;
        }
        if (hasVisibleBlock()) {
            result |= 1 << 3;
        }
        return result;
    }

    /**
     * The first selected float's text, in sorted order, wins over any visible block's adIndex;
     * null when neither is visible.
     */
    public Object getFocusedObject() {
        if (floats != null && floats.length > 0) {
            for (TextLineView item : floats) {
                if (item.selected) {
                    return item.text;
                }
            }
        }
        if (blocks != null && blocks.length > 0) {
            for (ChapterLineView item : blocks) {
                if (item.isVisible) {
                    return item.adIndex;
                }
            }
        }
        return null;
    }

    /**
     * 当前页面的绘制
     *
     * @param canvas 绘制的canvas
     * @param p      页面相关的参数
     */
    public void draw(Canvas canvas, PageCanvas p) {
        // Custom content is drawn whole under the scroll translation, and nothing else is drawn
        // for this chapter.
        if (customContent != null) {
            canvas.save();
            canvas.translate(0, -scrollY);
            customContent.draw(canvas);
            canvas.restore();
            return;
        }
        if (hasVisiblePages()) {
            canvas.save();
            // Rows are drawn in chapter coordinates under a -scrollY translation. The tail, floats
            // and blocks below are instead given their on-screen y directly.
            canvas.translate(0, -scrollY);
            for (int i = startIndex; i <= endIndex; i++) {
                lines[i].draw(canvas, p);
            }
            canvas.restore();
        }
        if (hasTail()) {
            tail.drawAt(canvas, tail.offsetY - scrollY);
        }
        if (floats != null && floats.length > 0) {
            for (TextLineView item : floats) {
                if (item.selected) {
                    item.drawAt(canvas, item.top - scrollY);
                }
            }
        }
        if (blocks != null && blocks.length > 0) {
            for (ChapterLineView item : blocks) {
                if (item.isVisible) {
                    item.drawAt(canvas, item.top - scrollY);
                }
            }
        }
    }

    // 重新计算各部分的位置和章节总高度
    private void layout(boolean reset) {
        // With no rows, only totalHeight is set, and the scroll state is not refreshed.
        if (lines == null || lines.length == 0) {
            totalHeight = PageLayout.viewHeight;
            return;
        }
        totalHeight = 0;
        TextLine last = lines[lines.length - 1];

        // Runs once per instance because it shifts rows, and repeating it would shift them again.
        if (floats != null && floats.length > 0 && !floatsLaidOut) {
            floatsLaidOut = true;
            // 排在最前面的浮动内容依次放在头部，所有行整体下移
            int functionHeight = 0, headerOffset = PageLayout.getHeaderHeight();
            int spacing = PageLayout.paragraphSpacing;
            // The leading floats that isInvalid reports true are stacked downward from the header
            // height, each next one starting at the previous bottom plus paragraphSpacing. The
            // first float that is not invalid stops the loop. Every row then moves by the summed
            // spacing plus paragraphSpacing.
            for (TextLineView item : floats) {
                if (!item.isInvalid()) {
                    break;
                }
                item.layoutAt(headerOffset);
                functionHeight += item.spacing + spacing;
                headerOffset = item.bottom + spacing;
            }
            if (functionHeight > 0) {
                for (TextLine line : lines) {
                    line.shiftVertical(functionHeight);
                }
            }

            // 其余浮动内容插入到对应段落的位置
            int nextLine = PageLayout.paragraphSpacing / 2;
            int lineNo, order;
            int temp = 0;
            for (TextLineView item : floats) {
                if (item.isInvalid()) {
                    continue;
                } else if (item.isOverflow(last.paragraphIndex)) {
                    break;
                }
                // With no match, the float sits at the last row's top and only that row shifts. In
                // paragraph lineNo, type 2 goes at an indented row's top and shifts from that row
                // on, and type 3 goes at the paragraph-ending row's bottom and shifts the rows
                // after it.
                lineNo = lines.length - 1;
                order = 1;
                TextLine anchor = last;
                for (int i = 0, size = lines.length; i < size; i++) {
                    TextLine row = lines[i];
                    if (row.paragraphIndex != item.lineNo) {
                        continue;
                    }
                    if (row.indented && item.type == 2) {
                        lineNo = i;
                        order = 1;
                        anchor = row;
                        break;
                    } else if (row.endsParagraph && item.type == 3) {
                        lineNo = i + 1;
                        order = 0;
                        anchor = row;
                        break;
                    }
                }
                temp = order == 1 ? (int) anchor.getTop() : (int) anchor.getBottom();
                // 紧跟在块之后时需要加上块的高度
                if (order == 0 && blocks != null && blocks.length > 0) {
                    for (ChapterLineView block : blocks) {
                        // A block after the anchor row sits between it and the float.
                        if (block.afterRow == lineNo - 1) {
                            temp += block.getHeight();
                            break;
                        }
                    }
                }
                item.layoutAt(temp + nextLine);
                int shift = item.spacing + nextLine * 2;
                // lineNo is reused as the loop counter from the insertion row.
                for (int count = lines.length; lineNo < count; lineNo++) {
                    lines[lineNo].shiftVertical(shift);
                }
            }
        }
        // Starts at the last row's bottom plus bottomInset, then adds the tail, overflowing floats
        // and headerHeight, with one view height as the floor.
        totalHeight = (int) last.getBottom() + PageLayout.bottomInset;
        if (blocks != null && blocks.length > 0) {
            for (ChapterLineView item : blocks) {
                // A block's top is the bottom of row afterRow, so afterRow must index lines.
                item.top = (int) lines[item.afterRow].getBottom();
            }
        }
        // Example: last bottom 1500, bottomInset 40 and tailOffset 200 give offsetY 1540 and
        // totalHeight 1740 before headerHeight.
        if (tail != null) {
            tail.offsetY = totalHeight;
            totalHeight = tail.offsetY + tailOffset;
        }
        if (floats != null && floats.length > 0) {
            for (TextLineView item : floats) {
                if (item.isOverflow(last.paragraphIndex)) {
                    // Overflowing floats are appended after the tail, with floatMargin as the gap
                    // above and below each one.
                    item.layoutAt(totalHeight + PageLayout.floatMargin);
                    totalHeight += item.spacing + 2 * PageLayout.floatMargin;
                }
            }
        }
        totalHeight += headerHeight;
        // A short chapter still fills one full view.
        if (totalHeight < PageLayout.viewHeight) {
            totalHeight = PageLayout.viewHeight;
        }
        // 排版结束后更新滚动状态
        if (reset) {
            // scrollToTop goes through setScrollY(0), so the visible range is recomputed from the
            // top.
            scrollToTop();
        } else {
            setScrollY(scrollY);
        }
    }

    /**
     * Standard Parcelable factory using the Parcel constructor.
     */
    public static final Parcelable.Creator<ChapterLayout> CREATOR = new Parcelable.Creator<ChapterLayout>() {
        public ChapterLayout createFromParcel(Parcel in) {
            return new ChapterLayout(in);
        }

        public ChapterLayout[] newArray(int size) {
            return new ChapterLayout[size];
        }
    };
}
