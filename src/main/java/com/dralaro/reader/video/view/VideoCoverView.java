/*
 * Stacks a rounded-corner cover image of a caller-given width with a small text badge at the
 * bottom of the frame showing the episode count. The width-taking constructor stores coverWidth
 * before initView builds both children. bindVideoInfo then fills the image and the badge from a
 * BookInfo.
 */
package com.dralaro.reader.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.model.BookInfo;
import app.api.AppConstants;

/**
 * 功能：封面和底部集数遮罩
 */
public class VideoCoverView extends FrameLayout {
    public BookCoverView coverView;
    public int           coverWidth;
    public BKNTextView   episodeCountText;

    public VideoCoverView(@NonNull Context context, int width) {
        super(context);
        this.coverWidth = width;
        initView(context);
    }

    private void initView(Context context) {
        // 封面
        coverView = new BookCoverView(context);
        coverView.setCornerRadius(AppConstants.DP_6);
        coverView.setCoverWidth(coverWidth);
        // Cover height is left to BookCoverView, which gets the width through setCoverWidth;
        // getCoverHeight reads the height back from there.
        addView(coverView, new LayoutParams(coverWidth, LayoutParams.WRAP_CONTENT));

        // 集数更新
        episodeCountText = new BKNTextView(getContext());
        episodeCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        episodeCountText.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
        episodeCountText.setPadding(AppConstants.DP_6, AppConstants.DP_2, AppConstants.DP_6, AppConstants.DP_2);
        episodeCountText.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatimgcontentd_radius_6));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = AppConstants.DP_10;
        // Bottom gravity lays the badge over the lower edge of the cover, since FrameLayout
        // children overlap.
        params.gravity = Gravity.BOTTOM;
        addView(episodeCountText, params);
    }

    public int getCoverHeight() {
        return coverView.getCoverHeight();
    }

    /**
     * bookInfo must be non-null. The count is capped at 999, so 1200 chapters show as 999. A
     * finished book picks one format string and an unfinished book the other, each filled with the
     * capped count.
     */
    public void bindVideoInfo(BookInfo bookInfo) {
        coverView.setImageWithIcon(bookInfo.coverUrl, bookInfo.hasCoverIcon());
        int episodeCount = Math.min(999, bookInfo.chapterNum);
        episodeCountText.setText(ResourceUtil.getString(bookInfo.finished ? R.string.video_all_episode_finish : R.string.video_update_episode, episodeCount));
    }

    public VideoCoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VideoCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
