/*
 * Coordinates the chapter-end interaction block from one background, one author header holder and
 * one set of content views, with the background shared by the content views. measure lays the
 * views out again only when the inner width changes, and merges the author part's and tail part's
 * offsets into one array. draw and onTouch both shift into the block's local space and offer the
 * author part first, then the content views. lastWidth, written by measure, bounds the horizontal
 * hit test in onTouch, so measure has to run before touches are handled.
 */
package reader.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.MotionEvent;

import app.api.AppConstants;

import app.reader.chapter.ChapterTailBean;

import reader.ReadEngine;

/**
 * 章读互动布局控制.
 */
public class ChapterUgcController {

    public final ChapterUgcBackground background;
    public final ChapterAuthorHeaderHolder titleView;
    public final ChapterUgcViews contentViews;
    public final int gap = AppConstants.DP_12;

    public int lastWidth;

    public ChapterUgcController(Context context) {
        background = new ChapterUgcBackground(context);
        titleView = new ChapterAuthorHeaderHolder(context);
        contentViews = new ChapterUgcViews(context, background);

        // Publishes the spacing computed in the background constructor to the engine before any
        // measuring happens.
        ReadEngine.setUgcSpacing(background.height, background.totalHeight);

        boolean night = ReadConfig.isNightMode();
        setNightMode(night);
    }

    public Pair<Boolean, int[]> measure(ChapterTailBean model, int width, int horizontalPadding) {
        // Inner width after padding on both sides; a null model or a non-positive inner width
        // returns null instead of a pair.
        width -= horizontalPadding * 2;
        if (model == null || width <= 0) {
            return null;
        }

        // 读取是否夜间模式
        boolean night = ReadConfig.isNightMode();

        // 计算视图尺寸
        boolean layoutChanged = false;
        // Header and content layouts depend on width, so they are rebuilt only when it changes,
        // and layoutChanged tells both layout checks below to recompute.
        if (width != lastWidth) {
            titleView.applyTheme(width);
            contentViews.updateLayouts(width);
            layoutChanged = true;
        }
        lastWidth = width;

        // 检测视图尺寸是否需要更新
        Pair<Boolean, int[]> titleRes = model.authorInfo.layout(width, layoutChanged, titleView.getView().getHeight());
        // The last argument is the review-mode reward height plus the bound height of every
        // comment row at this width.
        Pair<Boolean, int[]> dataRes = model.tailInfo.checkItemIds(width, layoutChanged, night,
                contentViews.columns,
                contentViews.getHeaderHeight(),
                contentViews.getRewardHeight(false),
                contentViews.getRewardHeight(true) + contentViews.getItemsHeight(model.tailInfo, width, night));

        // 标题偏移量
        int titleOffsetCount = 0;
        if (titleRes.second != null && titleRes.second.length > 0) {
            titleOffsetCount = titleRes.second.length;
        }
        int[] textOffsets = new int[titleOffsetCount + dataRes.second.length];
        // Data offsets are shifted to sit after the title: title {0, 40} and data {0, 30} merge
        // into {0, 40, 40 + gap, 70 + gap}; with no title offsets they are copied unshifted.
        int base = 0;
        if (titleOffsetCount > 0) {
            System.arraycopy(titleRes.second, 0, textOffsets, 0, titleRes.second.length);
            base = titleRes.second[titleRes.second.length - 1] + gap;
        }
        for (int i = titleOffsetCount; i < textOffsets.length; i++) {
            textOffsets[i] = dataRes.second[i - titleOffsetCount] + base;
        }
        // The flag is true when either part reports a change.
        return Pair.create(titleRes.first || dataRes.first, textOffsets);
    }

    public void draw(boolean reviewMode, Canvas canvas, ChapterTailBean model, boolean drawChapterTitle, int width, int imageWidth, boolean drawReward, boolean drawTitle) {
        if (model == null) {
            return;
        }

        int translateY = 0;
        canvas.save();
        // Local origin is the horizontal padding, plus background.gap when drawChapterTitle is
        // set; onTouch applies the same shift to the touch point.
        canvas.translate(ReadFontConfig.getHorizontalPadding(), drawChapterTitle ? background.gap : 0);

        // 绘制标题
        if (model.authorInfo.draw(canvas, background, titleView.getView(), width, imageWidth)) {
            // Only a drawn author part adds gap before the content.
            translateY += gap;
        }
        canvas.translate(0, translateY);

        // 绘制数据
        int drawHeight = (model.authorInfo.offsets == null ? 0 : model.authorInfo.offsets.length);
        // The count of author offsets is taken off both width and imageWidth, and the content is
        // skipped when the reduced imageWidth is negative; onTouch repeats this calculation so
        // taps match what was drawn.
        int expectWidth = width - drawHeight;
        int expectHeight = imageWidth - drawHeight;
        if (expectHeight >= 0) {
            contentViews.draw(reviewMode, canvas, model.tailInfo, expectWidth, expectHeight, drawReward, drawTitle);
        }
        // Undoes every translation above, including those the content views leave behind.
        canvas.restore();
    }

    public void updateTheme(boolean night, SkinLoader skinLoader) {
        // Only day mode applies the book color, since applyBookColor ignores a false flag.
        background.applyBookColor(!night, skinLoader);
        contentViews.updateReward(night, skinLoader);
    }

    public void resetRewards(ChapterUgcManager.Listener listener) {
        contentViews.resetRewards(listener);
    }

    public void loadAvatar(ChapterUgcManager.Listener listener) {
        contentViews.loadAvatar(listener);
    }

    public void setNightMode(boolean night) {
        background.setNightMode(night);
        titleView.setHeaderState(night);
        contentViews.setNightMode(night);
    }

    public void setSize(int w, int h) {
        contentViews.setSize(w, h);
    }

    public boolean onTouch(boolean reviewMode, int height, boolean drawChapterTitle, int width, int imageWidth, ChapterUgcManager.Listener listener, ChapterTailBean modelData, MotionEvent event, boolean drawReward, String authorName, SkinLoader skinLoader) {
        if (modelData == null) {
            return false;
        }

        // Only ACTION_UP is handled, so a tap is acted on once, at release.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        // 计算点击位置
        int px = ReadFontConfig.getHorizontalPadding();
        int tx = (int) event.getX();
        int ty = (int) event.getY();
        // Tests against the width from the last measure, not the width argument.
        if (tx < px || tx > px + lastWidth) {
            return false;
        }
        tx -= px;
        ty -= drawChapterTitle ? background.gap : 0;

        // 处理点击
        int[] p = new int[]{tx, ty};
        // The author part gets the point first; if it declines, the content views test p[0] and
        // p[1] as they stand after this call.
        if (modelData.authorInfo.handleClick(height, width, imageWidth, gap, event, listener, p, skinLoader)) {
            return true;
        }
        int drawHeight = (modelData.authorInfo.offsets == null ? 0 : modelData.authorInfo.offsets.length);
        int expectWidth = width - drawHeight;
        int expectHeight = imageWidth - drawHeight;
        if (expectHeight >= 0) {
            return contentViews.onTouch(reviewMode, height, expectWidth, expectHeight, listener, modelData.tailInfo, p[0], p[1], drawReward, authorName);
        } else {
            return false;
        }
    }

    public void reloadAvatar(ChapterUgcManager.Listener listener) {
        contentViews.reloadAvatar(listener);
    }

}
