/*
 * Lays out three pill-shaped tag buttons side by side, each taking an equal share of one row. The
 * constructor builds the three ItemLayout children with the same styling. bindData fills the first
 * button from the item's title and the other two from the second and third labels, hiding the ones
 * that are empty. applyBackground adds the card color and padding and is called separately, by the
 * holder at init.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.feed.TagItem;
import app.permission.AppRouter;
import app.ui.card.ContentCardUtil;

/**
 * 分类页里的分类标签的itemView
 */
public class TypeListTagView extends LinearLayout {

    public ItemLayout firstItem, secondItem, thirdItem;

    public TypeListTagView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int HEIGHT = ResourceUtil.getDimen(R.dimen.dp_40);
        int STROKE_WIDTH = ResourceUtil.getDimen(R.dimen.divider_line);
        int STROKE_COLOR = ResourceUtil.getColor(R.color.DividedLine);
        int bgColor = ResourceUtil.getColor(R.color.Bg_FloatContentCardLight);
        // Using half the dp_40 height as the corner radius gives each button fully round ends.
        int RADIUS = HEIGHT / 2;
        int TEXT_COLOR = AppConstants.COLOR_TEXT_80;
        int TEXT_SIZE = AppConstants.TEXT_SIZE_NORMAL_3;
        int TEXT_MARGIN = AppConstants.DP_4;

        firstItem = new ItemLayout(context, TEXT_COLOR, TEXT_SIZE, TEXT_MARGIN, RADIUS, STROKE_WIDTH, STROKE_COLOR, bgColor);
        // Width 0 with weight 1 splits the row's free width into equal parts. The first and second
        // items share this one params object, so both get the DP_10 right margin and any change to
        // it affects both. The third item gets its own params without a margin, so the row ends
        // flush.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, HEIGHT, 1);
        lp.rightMargin = AppConstants.DP_10;
        addView(firstItem, lp);

        secondItem = new ItemLayout(context, TEXT_COLOR, TEXT_SIZE, TEXT_MARGIN, RADIUS, STROKE_WIDTH, STROKE_COLOR, bgColor);
        addView(secondItem, lp);

        thirdItem = new ItemLayout(context, TEXT_COLOR, TEXT_SIZE, TEXT_MARGIN, RADIUS, STROKE_WIDTH, STROKE_COLOR, bgColor);
        LinearLayout.LayoutParams thirdParams = new LinearLayout.LayoutParams(0, HEIGHT, 1);
        addView(thirdItem, thirdParams);
    }

    /**
     * The first button is always bound. A missing second or third label makes that button
     * INVISIBLE rather than GONE, so it keeps its third of the width; for example, an item with
     * only a title shows a single button in the left third. A hidden button keeps its old text and
     * listener until a later bind shows it.
     */
    public void bindData(TagItem tag) {
        firstItem.bindLabel(tag.title, tag.firstUrl);
        if (TextUtils.isEmpty(tag.secondLabel)) {
            secondItem.setVisibility(INVISIBLE);
        } else {
            secondItem.setVisibility(VISIBLE);
            secondItem.bindLabel(tag.secondLabel, tag.secondUrl);
        }
        if (TextUtils.isEmpty(tag.thirdLabel)) {
            thirdItem.setVisibility(INVISIBLE);
        } else {
            thirdItem.setVisibility(VISIBLE);
            thirdItem.bindLabel(tag.thirdLabel, tag.thirdUrl);
        }
    }

    public void applyBackground() {
        int BG_COLOR = ResourceUtil.getColor(R.color.Bg_ContentCard);
        int PADDING = AppConstants.SIDE_MARGIN;
        int TOP_BOTTOM_PADDING = AppConstants.DP_8;

        setBackgroundColor(BG_COLOR);
        setPadding(PADDING, TOP_BOTTOM_PADDING, PADDING, TOP_BOTTOM_PADDING);
    }

    /**
     * A rounded, outlined FrameLayout holding a centered one-line label that is ellipsized at the
     * end.
     */
    public static class ItemLayout extends FrameLayout {

        public final TextView labelView;

        public ItemLayout(@NonNull Context context, int textColor, int textSize, int marginHorizontal, int radius, int strokeWidth, int strokeColor, int bgColor) {
            super(context);

            setBackground(ImageUtil.getShapeRoundBg(strokeWidth, strokeColor, radius, bgColor));

            labelView = ContentCardUtil.createTextView(context);
            labelView.setTextColor(textColor);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            labelView.setSingleLine();
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            // The side margins keep the label clear of the rounded ends.
            lp.leftMargin = marginHorizontal;
            lp.rightMargin = marginHorizontal;
            addView(labelView, lp);
        }

        /**
         * An empty or null url removes the click listener, so a tap does nothing; otherwise the
         * listener is replaced on every bind and routes to the new url.
         */
        public void bindLabel(String text, String url) {
            labelView.setText(text);

            if (TextUtils.isEmpty(url)) {
                setOnClickListener(null);
            } else {
                setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        AppRouter.jump(url);
                    }
                });
            }
        }
    }
}
