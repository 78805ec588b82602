/*
 * Draws one chapter page from a Paragraph: its text lines, a divider, and any comment, highlight,
 * note or image block, plus a header (title and battery) and a footer (battery with page number)
 * drawn through the controller's pageCanvas. bindChapter installs the page data and uses the
 * chapter catalog to refresh the chapter id, title and paragraph count only when they change.
 * updateTitle shortens the title to the view width, so it needs a laid-out width and runs again
 * from onLayout. onDraw lets the shared VerticalScrollController draw first and draws its own
 * content only when that call returns false.
 */
package com.dralaro.read.readengine.view;

import app.reader.layout.ChapterCatalog;
import app.reader.layout.VerticalScrollController;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.bean.TextLine;

import config2.PageLayout;
import config2.ValueHolder;

import reader.ReadEngine2;

/**
 * 以 pageData 为数据源绘制单个页面的视图。
 */
public class PageView extends View {
    public final ReadEngine2 controller;          // 阅读控制器引用
    public final VerticalScrollController gestureHandler;                 // 翻页手势处理器
    /**
     * Set from bean.paragraphs.length in bindChapter. A value of 0 also forces the next bind that
     * finds a catalog entry to reload the title.
     */
    public int itemCount;                           // 当前章节的页数
    /**
     * -1 until the first bind. It holds bean.chapterId, or paragraph.chapterId when the catalog has
     * no entry.
     */
    public int pageIndex = -1;    // 当前章节ID
    public String title;                               // 章节标题原始文本（不含省略号）
    /**
     * Null means the title must be measured again; updateTitle only fills it while it is null, so
     * every caller clears it first.
     */
    public String displayTitle;                        // 截断后的显示标题（超出宽度时添加"..."）
    /**
     * May be null after a bind with a null paragraph; the has* helpers check for null before
     * reading it.
     */
    public Paragraph pageData;    // 当前页内容

    public PageView(Context context,@NonNull ReadEngine2 controller, @NonNull VerticalScrollController gestureHandler) {
        super(context);
        this.controller = controller;
        this.gestureHandler = gestureHandler;
    }

    /**
     * The divider appears only when extraFlags is positive.
     */
    private void drawDivider(Canvas canvas) {
        if (pageData.extraFlags > 0) {
            PageLayout.drawEdgeDrawable(canvas);
        }
    }

    /**
     * shouldDrawSegment adds the header: the title, shown only when pageCanvas allows it and it is
     * non-empty, and the battery moved down by headerOffset. isLastPage adds the footer at content
     * height. shouldDrawPageNumber selects whether the total is passed, with 0 meaning no total.
     */
    private void drawContent(Canvas canvas, boolean shouldDrawSegment, boolean isLastPage, boolean shouldDrawPageNumber) {
        if (shouldDrawSegment && this.controller.pageCanvas != null) {
            if (this.controller.pageCanvas.shouldDrawTitle() && !TextUtils.isEmpty(this.displayTitle)) {
                // 当前章节标题
                canvas.drawText(this.displayTitle, PageLayout.getTopInset(), PageLayout.headerTextBaseline, PageLayout.titleBarPaint);
            }

            // save/restore keeps the translation from moving anything drawn after the header.
            canvas.save();
            canvas.translate(0.0F, PageLayout.headerOffset);
            this.controller.pageCanvas.drawBattery(canvas, this.getPageIndex(), PageLayout.viewWidth, PageLayout.topInset);
            canvas.restore();
        }

        if (isLastPage) {
            if (this.controller != null && this.controller.pageCanvas != null) {
                canvas.save();
                canvas.translate(0.0F, PageLayout.getContentHeight());
                // The shown number is endIndex + 1, so endIndex 4 appears as page 5.
                this.controller.pageCanvas.drawBatteryWithCount(canvas, this.getPageIndex(), this.pageData.endIndex + 1, shouldDrawPageNumber ? this.itemCount : 0, PageLayout.viewWidth, PageLayout.topInset);
                canvas.restore();
            }
        }

    }

    /**
     * Only called after hasItems(), which guarantees lines is non-null and non-empty.
     */
    private void drawPageItems(Canvas canvas) {
        for(TextLine item : this.pageData.lines) {
            item.draw(canvas, this.controller.pageCanvas);
        }
    }

    private void updateTitle() {
        // Runs only while no shortened title exists, the view has a width and the title is not
        // empty. Before layout getWidth() is 0, so the work waits for onLayout.
        if (this.displayTitle == null && this.getWidth() > 0 && !TextUtils.isEmpty(this.title)) {
            // topInset is also the x position of the title, so it serves as the left margin here.
            int maxWidth = this.getWidth() - PageLayout.topInset - PageLayout.rightInset;
            if (PageLayout.isVerticalScrollMode()) {
                // Vertical scroll mode reserves a further currentValue × 84 px on the right.
                maxWidth -= ValueHolder.currentValue * 84;
            }

            // breakText returns how many leading characters fit in maxWidth.
            int i = PageLayout.titleBarPaint.breakText(this.title, true, maxWidth, (float[])null);
            // Example: a 20-char title where 12 chars fit gives the first 11 chars plus "...",
            // giving up one char for the ellipsis. A result of 0 or 1, or a title that fits whole,
            // keeps the full title.
            if (i > 1 && i < this.title.length()) {
                this.displayTitle = this.title.substring(0, i - 1) + "...";
            } else {
                this.displayTitle = this.title;
            }
        }

    }

    /**
     * The header is reloaded only when no count is recorded, the chapter changed or its paragraph
     * count changed, so paging inside one chapter skips re-measuring. A null catalog or paragraph
     * skips the header but still stores the paragraph and redraws.
     */
    public void bindChapter(ChapterCatalog catalog, Paragraph paragraph) {
        if (catalog != null && paragraph != null) {
            Bean bean = catalog.getChapterById(paragraph.chapterId);
            if (bean != null) {
                int newItemCount = bean.paragraphs == null ? 0 : bean.paragraphs.length;
                if (this.itemCount == 0 || bean.chapterId != this.pageIndex || newItemCount != this.itemCount) {
                    this.pageIndex = bean.chapterId;
                    this.title = bean.title;
                    this.displayTitle = null;
                    this.updateTitle();
                    this.itemCount = newItemCount;
                }
            } else {
                // A missing catalog entry updates the id and keeps the old title. Resetting the count
                // lets a later bind refresh the title once the entry exists.
                this.pageIndex = paragraph.chapterId;
                this.itemCount = 0;
            }
        }

        this.pageData = paragraph;
        this.invalidate();
    }

    /**
     * keepCurrent true leaves the shortened title untouched; false measures it again.
     */
    public void refreshTitle(boolean keepCurrent) {
        if (!keepCurrent) {
            this.displayTitle = null;
            this.updateTitle();
        }

    }

    /**
     * A page with a comment is drawn as that comment alone in onDraw.
     */
    public boolean isPlaceholder() {
        return this.pageData != null && this.pageData.hasComment();
    }

    public boolean hasItems() {
        if (this.pageData != null && this.pageData.lines != null && this.pageData.lines.length > 0) {
            return true;
        }
        return false;
    }

    public boolean hasNote() {
        return this.pageData != null && this.pageData.hasNote();
    }

    public boolean hasHighlight() {
        return this.pageData != null && this.pageData.hasHighlight();
    }

    public boolean hasImage() {
        return this.pageData != null && this.pageData.hasImage();
    }

    public void resetTitle() {
        this.displayTitle = null;
        this.updateTitle();
    }

    /**
     * Returns the chapter id, which drawContent hands to the battery drawing calls.
     */
    public int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * A chapter missing from chapterInfoStore gets an empty title. The count is reset so the next
     * bindChapter reloads the header.
     */
    public void setPageIndex(int index) {
        if (index != this.pageIndex) {
            Bean bean = this.controller.chapterInfoStore.getChapterById(index);
            this.pageIndex = index;
            this.title = bean == null ? "" : bean.title;
            this.displayTitle = null;
            this.updateTitle();
            this.itemCount = 0;
        }

    }

    public Paragraph getPageData() {
        return this.pageData;
    }

    public VerticalScrollController getGestureHandler() {
        return this.gestureHandler;
    }

    /**
     * All three page views share one gesture handler, so scrolling is advanced through whichever
     * view is being computed.
     */
    @Override
    public void computeScroll() {
        this.gestureHandler.computeScroll();
    }


    /**
     * A new layout can change the width, so the title is shortened again.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.displayTitle = null;
        this.updateTitle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // When the handler draws the page itself, this view adds only the header, and only once
        // isPageReady() reports true; the footer and own content are skipped.
        boolean isPageDraw = this.gestureHandler.draw(canvas, this.controller.pageCanvas);
        if (isPageDraw) {
            boolean shouldDrawPageNumber = this.gestureHandler.isPageReady();
            if (shouldDrawPageNumber) {
                this.drawContent(canvas, true, false, false);
            }
            return;
        }
        if (this.isPlaceholder()) {
            this.pageData.comment.draw(canvas);
        } else {
            // The flags build up in order and later content overrides earlier. A highlight keeps
            // the page number only when there are lines. A note takes the header from isFirstLine,
            // takes the footer from isLastLine and drops the page number. An image clears all
            // three, so lines plus an image draw no header or footer.
            boolean shouldDrawSegment = false;
            boolean isLastPage = false;
            boolean shouldDrawPageNumber = false;
            if (this.hasItems()) {
                this.drawPageItems(canvas);
                this.drawDivider(canvas);
                shouldDrawSegment = true;
                isLastPage = true;
                shouldDrawPageNumber = true;
            }

            if (this.hasHighlight()) {
                shouldDrawPageNumber = this.hasItems();
                this.pageData.highlight.draw(canvas);
                isLastPage = true;
                shouldDrawSegment = true;
            }

            if (this.hasNote()) {
                boolean isFirstLine = this.pageData.note.isFirstLine;
                isLastPage = this.pageData.note.isLastLine;
                this.pageData.note.draw(canvas);
                shouldDrawSegment = isFirstLine;
                shouldDrawPageNumber = false;
            }

            if (this.hasImage()) {
                this.pageData.image.draw(canvas);
                shouldDrawSegment = false;
                isLastPage = false;
                shouldDrawPageNumber = false;
            }

            this.drawContent(canvas, shouldDrawSegment, isLastPage, shouldDrawPageNumber);
        }
    }
}
