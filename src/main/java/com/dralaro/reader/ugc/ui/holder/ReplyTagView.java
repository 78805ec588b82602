/*
 * Builds a fixed-height reply-list header row entirely in code: a bold title, with a small dot and
 * a count chained after it along the bottom-left, plus an optional right-aligned "book ring" pill
 * that is built only when first needed. bindData sets the title and count through setTitle and
 * setCount, then shows, hides or creates the pill through setBookRing. The card-style methods
 * change the row's RecyclerView margins, its background and the top-rounding mask. setNightMode
 * only ever sets nightMode to true, and applyColors reads it whenever the pill is built or
 * recoloured, so the pill gets night colours whether setNightMode runs before or after the first
 * bind.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.widget.view.CommonRadiusMaskView2;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;
import app.api.AppConstants;
import app.permission.AppRouter;
import app.ui.FontUtil;
import app.ui.ImageHelper;
import app.ui.TextFormatter;

public class ReplyTagView extends ConstraintLayout {

    public TextView titleView, countView;
    public View dividerView;

    public CommonRadiusMaskView2 maskView;

    /**
     * Kept as a field so setNightMode can recolour the title dot directly, without casting the
     * view's background back to a GradientDrawable.
     */
    public GradientDrawable dotDrawable;
    public boolean nightMode;
    /**
     * Stays null until setBookRing first receives a positive id; setBookRing and applyColors both
     * treat null as "pill not built". ringTitleView, ringDividerView and ringCountView are created
     * together with it.
     */
    public LinearLayout ringContainer;
    public TextView ringTitleView;
    public View ringDividerView;
    public TextView ringCountView;

    public ReplyTagView(Context context) {
        this(context, null);
    }

    public ReplyTagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout needs its own id before the children are built, because several child
        // constraints name this.getId() as their anchor.
        setId(View.generateViewId());

        int height = ResourceUtil.getDimen(R.dimen.dp_51);
        // setCardStyle and setBottomCardStyle cast getLayoutParams() to RecyclerView.LayoutParams,
        // so the params set here must stay of that type.
        RecyclerView.LayoutParams rootLp = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, height);
        setPadding(0, 0, 0, 0);
        setLayoutParams(rootLp);

        // 设置文字颜色和大小
        int originColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        int countSize = ResourceUtil.getDimen(R.dimen.TextSize_BKN12);

        // 标题
        titleView = ContentCardUtil.createTextView(getContext());
        titleView.setId(View.generateViewId());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header4));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(originColor);
        // Anchored to the bottom-start with a 9dp bottom margin, so the title sits near the bottom
        // of the 51dp row rather than centred in it.
        Constraints.LayoutParams titleParams = new Constraints.LayoutParams(Constraints.LayoutParams.WRAP_CONTENT, Constraints.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_9);
        titleParams.startToStart = this.getId();
        titleParams.bottomToBottom = this.getId();
        titleParams.setMarginStart(AppConstants.DP_MARGIN_EDGE);
        titleView.setLayoutParams(titleParams);
        // The same gap separates title from dot and dot from count.
        int margin = AppConstants.DP_5;

        // 分隔点
        dividerView = new View(getContext());
        dividerView.setId(View.generateViewId());
        // This drawable is the background of this dot only; setNightMode recolours it, and the
        // book-ring dot created in setBookRing is recoloured by applyColors.
        dotDrawable = new GradientDrawable();
        dotDrawable.setShape(GradientDrawable.OVAL);
        dotDrawable.setColor(originColor);
        dividerView.setBackground(dotDrawable);
        // Hidden until setCount receives a nonzero count.
        dividerView.setVisibility(GONE);
        int dotSize = AppConstants.DP_4;
        // Centred vertically on the title and placed after it; the count is chained to the dot in
        // the same way, so both follow the title's baseline area.
        Constraints.LayoutParams dotParams = new Constraints.LayoutParams(dotSize, dotSize);
        dotParams.topToTop = titleView.getId();
        dotParams.bottomToBottom = titleView.getId();
        dotParams.startToEnd = titleView.getId();
        dotParams.setMarginStart(margin);
        dividerView.setLayoutParams(dotParams);
        // 数字样式
        countView = ContentCardUtil.createTextView(getContext());
        countView.setId(View.generateViewId());
        countView.setTextColor(originColor);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countSize);
        countView.setTypeface(Typeface.DEFAULT_BOLD);
        FontUtil.applyFontWithPadding(countView, true);
        Constraints.LayoutParams countParams = new Constraints.LayoutParams(Constraints.LayoutParams.WRAP_CONTENT, Constraints.LayoutParams.WRAP_CONTENT);
        countParams.topToTop = dividerView.getId();
        countParams.bottomToBottom = dividerView.getId();
        countParams.startToEnd = dividerView.getId();
        countParams.setMarginStart(margin);
        countView.setLayoutParams(countParams);

        // 圆角
        LayoutParams maskParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        maskParams.topToTop = getId();
        maskView = new CommonRadiusMaskView2(getContext());
        maskView.setVisibility(GONE);
        maskView.setLayoutParams(maskParams);
        maskView.roundTopOnly();

        // Child order sets drawing order, so the mask, added last, draws over the title, dot and
        // count.
        addView(titleView);
        addView(dividerView);
        addView(countView);
        addView(maskView);

        // Default background, replaced by setCardStyle or setBottomCardStyle when those run.
        setBackgroundResource(R.drawable.shape_bg_contentcard_top_radius_24);
    }

    /**
     * 设置标题
     *
     * @param title 标题
     * @param count 评论数
     */
    public void setTitle(String title, int count) {
        titleView.setText(title);
        setCount(count);
    }

    /**
     * Title and count are set first, then the pill; a bookRingId of zero or less hides an existing
     * pill and never creates one.
     */
    public void bindData(String title, int count, int bookRingId, int bookRingCount) {
        setTitle(title, count);
        setBookRing(bookRingId, bookRingCount);
    }

    /**
     * True insets the row by the edge margin on both sides with the light floating background;
     * false makes it full width with the plain card background. Both hide the mask. The margins
     * are changed on the existing params object in place.
     */
    public void setCardStyle(boolean isTopItem) {
        int bg;
        if (isTopItem) {
            bg = R.color.Bg_FloatContentCardLight;

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMarginStart(AppConstants.DP_MARGIN_EDGE);
            lp.setMarginEnd(AppConstants.DP_MARGIN_EDGE);
        } else {
            bg = R.color.Bg_ContentCard;

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMarginStart(0);
            lp.setMarginEnd(0);
        }
        setBackgroundColor(ResourceUtil.getColor(bg));
        maskView.setVisibility(GONE);
    }

    /**
     * The false branch only shows the mask, so margins and background stay as an earlier call left
     * them; true insets the row and draws a 12dp rounded background.
     */
    public void setBottomCardStyle(boolean isBottomItem) {
        if (isBottomItem) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMarginStart(AppConstants.DP_MARGIN_EDGE);
            lp.setMarginEnd(AppConstants.DP_MARGIN_EDGE);

            setBackground(ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_FloatContentCardLight),
                    AppConstants.DP_12, true, false));
            maskView.setVisibility(GONE);
        } else {
            maskView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置评论数
     *
     * @param count 评论数
     */
    public void setCount(int count) {
        // Zero hides the dot and the count together; any other value, negative included, shows
        // both. For example 0 gives two GONE views, while 3 gives both views VISIBLE with the
        // formatted label.
        countView.setText(TextFormatter.formatBadgeLabel(count));
        dividerView.setVisibility(count == 0 ? GONE : VISIBLE);
        countView.setVisibility(count == 0 ? GONE : VISIBLE);
    }

    /**
     * 设置夜间模式
     */
    public void setNightMode() {
        // Recolours the always-present title, dot and count here; applyColors then handles the
        // pill, and returns early if the pill is not built yet.
        nightMode = true;
        int originColor = ResourceUtil.getColor(R.color.Reading_Text_80_night);
        titleView.setTextColor(originColor);
        dotDrawable.setColor(originColor);
        countView.setTextColor(originColor);
        applyColors();
    }

    private void applyColors() {
        if (ringContainer == null) {
            return;
        }

        // One colour serves the pill's title, dot and count; the border and fill colours are
        // chosen separately by the same flag.
        int color = ResourceUtil.getColor(nightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
        ringContainer.setBackground(ImageUtil.getShapeRoundBg(
                ResourceUtil.getDimen(R.dimen.divider_line),
                ResourceUtil.getColor(nightMode ? R.color.DividedLine_night : R.color.DividedLine),
                AppConstants.DP_400,
                ResourceUtil.getColor(nightMode ? R.color.Reading_Bg_FloatContentCard_Light_night : R.color.Reading_Bg_FloatContentCard_Light)));
        ringTitleView.setTextColor(color);
        ((GradientDrawable) ringDividerView.getBackground()).setColor(color);
        ringCountView.setTextColor(color);
    }

    private void setBookRing(int bookRingId, int bookRingCount) {
        // Returns before the listener and count are touched, so a hidden pill keeps its previous
        // listener and text.
        if (bookRingId <= 0) {
            if (ringContainer != null) {
                ringContainer.setVisibility(GONE);
            }
            return;
        }

        // Built once; later binds reuse the same views and only update visibility, listener and
        // count.
        if (ringContainer == null) {
            ringContainer = new LinearLayout(getContext());
            ringContainer.setOrientation(LinearLayout.HORIZONTAL);
            ringContainer.setGravity(Gravity.CENTER_VERTICAL);
            int padding = AppConstants.DP_18;
            ringContainer.setPadding(padding, 0, padding, 0);
            Constraints.LayoutParams lp = new Constraints.LayoutParams(Constraints.LayoutParams.WRAP_CONTENT,
                    ResourceUtil.getDimen(R.dimen.dp_25));
            lp.topToTop = titleView.getId();
            lp.bottomToBottom = titleView.getId();
            // Pinned to the right edge of this layout and centred vertically on the title.
            lp.rightToRight = this.getId();
            lp.setMarginEnd(AppConstants.DP_MARGIN_EDGE);
            ringContainer.setLayoutParams(lp);
            addView(ringContainer);

            ringTitleView = ContentCardUtil.createTextView(getContext());
            ringTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_5);
            ringTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            ringTitleView.setText(R.string.comment_book_ring);
            ringContainer.addView(ringTitleView);

            ringDividerView = new View(getContext());
            // This dot has its own drawable, so its colour is set by applyColors.
            GradientDrawable ringDot = new GradientDrawable();
            ringDot.setShape(GradientDrawable.OVAL);
            ringDividerView.setBackground(ringDot);
            LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(AppConstants.DP_3, AppConstants.DP_3);
            dotLp.leftMargin = dotLp.rightMargin = AppConstants.DP_4;
            ringContainer.addView(ringDividerView, dotLp);

            ringCountView = ContentCardUtil.createTextView(getContext());
            ringCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN12));
            ringCountView.setTypeface(Typeface.DEFAULT_BOLD);
            FontUtil.applyFontWithPadding(ringCountView, true);
            ringContainer.addView(ringCountView);

            // Runs after the three children exist, so applyColors can recolour them using the
            // current nightMode.
            applyColors();
        }

        ringContainer.setVisibility(VISIBLE);
        // A new listener on each bind captures the current bookRingId, so a recycled row opens the
        // id from its latest bind.
        ringContainer.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openBookComment(bookRingId, null, 0);
            }
        });
        // A ring count above zero shows the dot and the count; zero or less hides both and leaves
        // the old text in place. For example 12 shows the formatted label, while 0 shows only the
        // pill's title.
        boolean hasRingCount = bookRingCount > 0;
        ringDividerView.setVisibility(hasRingCount ? VISIBLE : GONE);
        ringCountView.setVisibility(hasRingCount ? VISIBLE : GONE);
        if (hasRingCount) {
            ringCountView.setText(TextFormatter.formatBadgeLabel(bookRingCount));
        }
    }

}
