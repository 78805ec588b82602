/*
 * Builds the top bar of the chapter-end block with a centered title line, and holds a comment
 * icon, a hint label and a right arrow whose sizes, gravity and margins are set up in initViews.
 * The constructor turns day and night colors into SRC_IN color filters once, so applyTheme only
 * picks between ready objects for the icons and text. handleTap treats any point inside the bar as
 * a refresh request. updateHint rewrites the title according to the current page-turn mode.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.AppConstants;

import app.reader.chapter.ChapterUgcInfo;

import app.ui.card.ContentCardUtil;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import reader.ad.ChapterUgcManager;
import reader.ad.ReadConfig;

/**
 * 章尾板块顶部布局
 */
public class ChapterUgcHeaderLayout extends FrameLayout {
    public ImageView commentIcon;
    public TextView titleText;
    public TextView arrowText;
    public ImageView arrowIcon;
    public final int barHeight;
    public final int textColor;
    public final int nightTextColor;
    /**
     * SRC_IN keeps the drawable's shape and replaces its pixels with the filter color, so one icon
     * resource serves both themes.
     */
    public final ColorFilter commentFilter;
    public final ColorFilter nightCommentFilter;
    public final ColorFilter arrowFilter;
    public final ColorFilter nightArrowFilter;
    public int state;

    public ChapterUgcHeaderLayout(@NonNull Context context) {
        super(context);
        // A fixed height; handleTap uses it as the vertical limit of a tap, whatever height the
        // view is measured at.
        barHeight = ResourceUtil.getDimen(R.dimen.dp_28);
        textColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        nightTextColor = ResourceUtil.getColor(R.color.Reading_Text_80_night);
        commentFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        // The comment-icon filters reuse the two text colors, so the icon and title are always
        // tinted alike.
        nightCommentFilter = new PorterDuffColorFilter(nightTextColor, PorterDuff.Mode.SRC_IN);

        int color = ResourceUtil.getColor(R.color.Reading_Text_60);
        int nightColor = ResourceUtil.getColor(R.color.Reading_Text_60_night);
        // The arrow gets its own color pair, separate from the text colors.
        arrowFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        nightArrowFilter = new PorterDuffColorFilter(nightColor, PorterDuff.Mode.SRC_IN);
        state = -1;
        initViews(context);
    }

    private void initViews(Context context) {
        final int titleSize = AppConstants.TEXT_SIZE_HEADER_4;
        final int arrowTextSize = AppConstants.TEXT_SIZE_NORMAL_4;
        final int margin = AppConstants.SIDE_MARGIN;
        // Side margins go into the padding; the bar spans its whole background (ChapterUgcViews.updateLayouts).
        setPadding(margin, 0, margin, 0);

        // 评论图标
        int commentIconSize = ResourceUtil.getDimen(R.dimen.dp_14);
        commentIcon = ContentCardUtil.createImageView(context);
        commentIcon.setImageResource(R.drawable.ic_pinglun);
        LayoutParams iconParams = new LayoutParams(commentIconSize, commentIconSize);
        iconParams.gravity = Gravity.CENTER_VERTICAL;

        // 标题文字
        titleText = ContentCardUtil.createTextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        TextPaint titlePaint = titleText.getPaint();
        // Fake bold is turned off explicitly, so the title draws at regular weight whatever the
        // paint was set to before.
        titlePaint.setFakeBoldText(false);
        titleText.setText(R.string.read_chapter_tail_title);
        // Centered both as text gravity and as child gravity, so the line sits in the middle of
        // the bar's full width between the paddings.
        titleText.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        addView(titleText, titleParams);

        // 右箭头
        int arrowSize = AppConstants.DP_12;
        arrowIcon = ContentCardUtil.createImageView(context);
        arrowIcon.setImageResource(R.drawable.ic_arrow_right);
        LayoutParams arrowParams = new LayoutParams(arrowSize, arrowSize);
        // Pins the arrow to the right edge and centers it vertically.
        arrowParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        // 箭头说明文字
        arrowText = ContentCardUtil.createTextView(context);
        arrowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrowTextSize);
        arrowText.setGravity(Gravity.RIGHT);
        LayoutParams arrowTextParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        arrowTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // The right margin reserves the arrow's width plus a 4dp gap, so the right-aligned label
        // ends just left of the arrow.
        arrowTextParams.rightMargin = arrowSize + AppConstants.DP_4;
    }

    public int getBarHeight() {
        return barHeight;
    }

    public void applyTheme(boolean isNightMode) {
        commentIcon.setColorFilter(isNightMode ? nightCommentFilter : commentFilter);
        titleText.setTextColor(isNightMode ? nightTextColor : textColor);
        arrowText.setTextColor(isNightMode ? nightTextColor : textColor);
        // The arrow switches between its own filters, while both text views share the text colors.
        arrowIcon.setColorFilter(isNightMode ? nightArrowFilter : arrowFilter);
    }

    public boolean handleTap(ChapterUgcManager.Listener callback, int index, int x, int y) {
        // Accepts x in (0, width] and y in (0, barHeight]; a hit returns true even when no
        // callback is given.
        if (x <= 0 || x > getWidth() || y <= 0 || y > getBarHeight()) {
            return false;
        }
        if (callback != null) {
            callback.onRefresh();
        }
        return true;
    }

    public void updateHint(@NonNull ChapterUgcInfo data) {
        // The hint is chosen by whether scroll page turn is enabled, so this must be called again
        // after that setting changes for the title to match it.
        String refreshText = ReadConfig.isScrollPageTurn() ? "点我或下划继续阅读" : "点我或右划继续阅读";
        titleText.setText(refreshText);
    }
}
