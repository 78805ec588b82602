/*
 * Holds the layout objects that paint the block's content: a header bar, a comment item layout, a
 * bottom bar carrying the user avatar, and two reward strips. Outside review mode, draw paints one
 * reward strip. In review mode it paints a background card, then a header or a padding band, then
 * each comment row, moving the canvas down after each part. onTouch walks the same stack,
 * subtracting each part's height from y before testing the next, and uses ReadingFragment.adMode
 * to choose between a reward strip and the rows. columns, set by setSize from the screen height,
 * feeds every row bind.
 */
package reader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.VipUtil;

import app.api.AppConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.reader.chapter.ChapterUgcInfo;

import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.reader.read.ui.view.ChapterUgcBottomLayout;
import com.dralaro.reader.read.ui.view.ChapterUgcHeaderLayout;
import com.dralaro.reader.read.ui.view.ChapterUgcItemLayout;
import com.dralaro.reader.read.ui.view.ChapterUgcRewardLayout;

/**
 * 章读互动内容视图.
 */
public class ChapterUgcViews {

    public final ChapterUgcBackground background;
    public final ChapterUgcHeaderLayout header;
    public final ChapterUgcItemLayout item;
    public final ChapterUgcBottomLayout bottom;
    public final ChapterUgcRewardLayout rewardOther;
    public final ChapterUgcRewardLayout rewardOwn;

    /**
     * 0 until setSize runs, and at least 1 afterwards.
     */
    public int columns;
    /**
     * Set only after a successful bitmap load; a failed load leaves it false, so the next
     * loadAvatar tries again.
     */
    public boolean avatarSet;

    public ChapterUgcViews(Context context, ChapterUgcBackground background) {
        super();
        this.background = background;

        header = new ChapterUgcHeaderLayout(context);
        item = new ChapterUgcItemLayout(context);
        bottom = new ChapterUgcBottomLayout(context);
        rewardOwn = new ChapterUgcRewardLayout(context, true);
        rewardOther = new ChapterUgcRewardLayout(context, false);
    }


    /**
     * Callers pass other flags in these positions; the result is rewardOwn whenever either
     * argument is true and rewardOther otherwise.
     */
    private ChapterUgcRewardLayout pickReward(boolean reviewMode, boolean showCommentList) {
        if (reviewMode || showCommentList) {
            return rewardOwn;
        } else {
            return rewardOther;
        }
    }

    private void setAvatar(ChapterUgcManager.Listener listener) {
        if (avatarSet) {
            return;
        }
        // Clears the old image before the load so a previous avatar is not shown in the meantime.
        bottom.getImageView().setImageDrawable(null);

        ReadingUtil.logInfo(("用户头像, 开始设置"));
        ImageLoader.loadPathFull(VipUtil.getSessionId(), new ImageCallback() {
            @Override
            public void onBitmapLoaded(String uri, @NonNull Bitmap bitmap) {
                ReadingUtil.logInfo(("用户头像, 设置成功"));
                avatarSet = true;
                bottom.getImageView().setImageBitmap(bitmap);

                // A redraw with chapter id -1 is requested only when the default skin is enabled.
                if (listener != null && ReadConfig.isDefaultSkinEnabled()) {
                    listener.onDataChanged(-1, false);
                }
            }

            @Override
            public void onDrawableLoaded(String uri, @Nullable Drawable drawable) {
                ReadingUtil.logInfo("用户头像, 设置失败");
            }
        }, bottom.getIconSize(), bottom.getIconSize(), ImageLoader.getDefaultConfig());

    }

    public void draw(boolean reviewMode, Canvas canvas, final ChapterUgcInfo model, int width, int imageWidth, boolean showCommentList, boolean hasTitle) {
        boolean night = ReadConfig.isNightMode();
        if (!reviewMode) {
            final ChapterUgcRewardLayout item = pickReward(showCommentList, hasTitle);

            if (showCommentList || hasTitle) {
                // State is pushed into the strip only when one of the flags is set; otherwise the
                // strip keeps its previous state.
                item.updateState(showCommentList, hasTitle, model.currentIndex, night);
            }
            // Drawn shifted up by the strip's top padding; translations here are not undone,
            // because the controller's restore does that.
            canvas.translate(0, -item.getPaddingTop());
            item.draw(canvas);
        } else {
            int w = Math.max(0, width);
            int count = model.items == null ? 0 : model.items.size();
            // The header and the header-shaped card appear only when width is zero or negative;
            // otherwise a padding band takes the header's place.
            boolean hasHeader = w == 0;
            int itemHeight = hasHeader ? header.getBarHeight() : background.padding;
            if (imageWidth >= 0) {
                int lastIndex = count - 1;
            }
            // Card height is the header bar height or the padding, plus padding, so a header bar
            // of height H gives H + padding; the rows drawn afterwards do not change it.
            int height = itemHeight + background.padding;

            final int margin = AppConstants.DP_24;

            canvas.translate(0, AppConstants.DP_30);

            // 绘制背景.
            Drawable drawable = background.getDrawable(hasHeader, false);
            // Inset by DP_24 on both sides within the header's width.
            drawable.setBounds(margin, 0, header.getWidth() - margin, height);
            drawable.draw(canvas);

            if (hasHeader) {
                header.updateHint(model);
                header.draw(canvas);
                canvas.translate(0, header.getBarHeight());
            } else {
                canvas.translate(0, background.padding);
            }
            // 绘制章评
            for (int i = 0; i < count; i++) {
                ChapterUgcInfo.ChapterUgcItem ugc = model.items.get(i);
                ugc.itemLayout.bind(ugc, columns, header.getWidth(), night);
                ugc.itemLayout.drawWithTheme(canvas, night);
                // Each row is bound at the header's width with the current columns, and the canvas
                // advances by that row's height.
                canvas.translate(0, ugc.itemLayout.getHeight());
            }

        }

    }

    /**
     * The comment rows' height at this width, laid out as draw lays them; 0 in ad mode, where the
     * chapter end shows the reward strip instead.
     */
    public int getItemsHeight(ChapterUgcInfo model, int width, boolean night) {
        int total = 0;
        for (int i = 0; ReadingFragment.adMode == 0 && model.items != null && i < model.items.size(); i++) {
            ChapterUgcInfo.ChapterUgcItem ugc = model.items.get(i);
            ugc.itemLayout.bind(ugc, columns, width, night);
            total += ugc.itemLayout.getHeight();
        }
        return total;
    }

    public int getRewardHeight(boolean reviewMode) {
        // Review mode leaves out the bottom bar; the controller asks for both variants.
        int bottomHeight = reviewMode ? 0 : bottom.getBarHeight();
        return rewardOther.getAvatarSize() + bottomHeight;
    }

    public int getHeaderHeight() {
        return header.getBarHeight();
    }

    public void resetRewards(ChapterUgcManager.Listener listener) {
        rewardOther.updateAdTips();
        if (listener != null) {
            listener.onDataChanged(-1, false);
        }
    }

    public void updateReward(boolean night, SkinLoader loader) {
        rewardOwn.updateAuthor(!night, loader);
    }

    public void loadAvatar(ChapterUgcManager.Listener listener) {
        setAvatar(listener);
    }

    public void setNightMode(boolean night) {
        header.applyTheme(night);
        bottom.applyTheme(night);
        rewardOther.applyTheme(night);
        rewardOwn.applyTheme(night);
    }

    public void setSize(int w, int h) {
        // Screen height left after the title bar, a DP_40 band, the background spacing, the
        // header, three item heights, the bottom bar and the reward avatar.
        float spaceLeft = h - ReadConfig.TITLEBAR_HEIGHT - ReadConfig.DP_40 - background.totalHeight - header.getBarHeight() - item.getItemHeight() * 3 - bottom.getBarHeight() - rewardOther.getAvatarSize();
        // A third of that space divided by one content height, with a minimum of 1: 900 left with
        // a content height of 100 gives 3, and negative space gives 1.
        columns = Math.max(1, (int) (spaceLeft / 3f / item.getContentHeight()));
    }

    public boolean onTouch(boolean reviewMode, int startY, int imageWidth, int height, ChapterUgcManager.Listener listener, ChapterUgcInfo model, int x, int y, boolean showCommentList, String authorName) {

        // In adMode 1, or in adMode 0 outside review mode with the comment list shown, the tap
        // goes to a reward strip; adMode 0 outside review mode without the list ignores it; every
        // other case tests the card.
        if (ReadingFragment.adMode == 1 || (ReadingFragment.adMode == 0 && !reviewMode && showCommentList)) {
            Log.e("lddd", "11");
            final ChapterUgcRewardLayout reward = pickReward(showCommentList, !TextUtils.isEmpty(authorName));
            return reward.handleClick(listener, startY, x, y, authorName);
        } else if (ReadingFragment.adMode == 0 && !reviewMode && !showCommentList) {
            return false;
        }


        // Undoes the DP_30 offset that draw applies before the card.
        y -= AppConstants.DP_30;
        // 点击头部
        boolean drawHeader = Math.max(0, imageWidth) == 0;
        if (drawHeader) {
            if (header.handleTap(listener, startY, x, y)) {
                return true;
            } else {
                header.getBarHeight();
            }
        } else {
            int totalHeight = background.totalHeight;
        }
        // 点击章评: a row opens the chapter's comment list (startY is the chapter id)
        y -= drawHeader ? header.getBarHeight() : background.padding;
        for (int i = 0; model.items != null && i < model.items.size(); i++) {
            ChapterUgcInfo.ChapterUgcItem ugc = model.items.get(i);
            if (ugc.itemLayout.handleTouch(listener, startY, ugc.topicId, x, y)) {
                return true;
            }
            // Moves y into the next row's local space.
            y -= ugc.itemLayout.getHeight();
        }
        return false;

    }

    /**
     * The header is measured with padding below its bar; comment rows are not measured here but
     * bound row by row in draw and getItemsHeight.
     */
    public void updateLayouts(int w) {
        ReadingUtil.measureAndLayout(header, w, header.getBarHeight() + background.padding);
        ReadingUtil.measureAndLayout(bottom, w, bottom.getBarHeight());
        ReadingUtil.measureAndLayout(rewardOther, w, rewardOther.getAvatarSize());
        ReadingUtil.measureAndLayout(rewardOwn, w, rewardOwn.getAvatarSize());
    }

    public void reloadAvatar(ChapterUgcManager.Listener listener) {
        // Clearing the flag forces a fresh load even after an earlier success.
        avatarSet = false;
        setAvatar(listener);
    }

}
