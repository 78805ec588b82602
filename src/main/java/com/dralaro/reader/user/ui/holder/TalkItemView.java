/*
 * Builds a followable topic row entirely in code: a ConstraintLayout with a one-line title and
 * topic icon, a one-line brief, a fans line and a follow button at the end. The constructor loads
 * the sizes and icon before creating child views, because the view-building step reads those
 * fields. bind fills the texts, styles the follow button from followState, and picks the
 * background rounding and vertical padding from the list position. The holder calls
 * refreshTopicIcon once on init to rebuild the title icon.
 */
package com.dralaro.reader.user.ui.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.widget.view.CommonFollowView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import userbean.FollowItemBean;

import app.ui.ImageHelper;

public class TalkItemView extends ConstraintLayout {
    /**
     * Pixel sizes filled by initDimens from dimension resources. createViews and bind read them,
     * so they must be set before either runs.
     */
    public int verticalSpacing;
    public int smallPadding;
    public int iconSize;
    public int cornerRadius;
    public int largePadding;
    public int horizontalMargin;

    public TextView titleView;
    public TextView subtitleView;
    public TextView fansView;
    public CommonFollowView followView;
    /**
     * Tinted icon built in initDimens and set as the title's start drawable in createViews.
     * refreshTopicIcon does not replace this field.
     */
    public VectorDrawable topicIcon;

    public TalkItemView(Context context) {
        this(context, null);
    }

    public TalkItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TalkItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        initDimens();
        // initDimens must run first, because createViews reads horizontalMargin, cornerRadius,
        // verticalSpacing and topicIcon.
        createViews();
    }

    private void initDimens() {
        verticalSpacing = ResourceUtil.getDimen(R.dimen.dp_6);
        smallPadding = ResourceUtil.getDimen(R.dimen.dp_12);
        iconSize = ResourceUtil.getDimen(R.dimen.dp_16);
        cornerRadius = ResourceUtil.getDimen(R.dimen.dp_18);
        largePadding = ResourceUtil.getDimen(R.dimen.dp_20);
        horizontalMargin = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
        topicIcon = ImageUtil.getVectorDrawable(R.drawable.ic_topic,
                ResourceUtil.getColor(R.color.BranColor_Main_Main),
                ResourceUtil.getDimen(R.dimen.dp_16), ResourceUtil.getDimen(R.dimen.dp_16));
    }

    private void createViews() {
        LayoutParams layoutParams;
        // The container gets a generated id so that child constraints can name it as their parent.
        setId(View.generateViewId());
        // 添加followView
        layoutParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_72), ResourceUtil.getDimen(R.dimen.dp_24));
        // Constraining both top and bottom to the parent centres the button vertically at the end
        // edge.
        layoutParams.endToEnd = getId();
        layoutParams.topToTop = getId();
        layoutParams.bottomToBottom = getId();
        layoutParams.setMarginEnd(horizontalMargin);
        followView = new CommonFollowView(getContext());
        followView.setId(View.generateViewId());
        followView.setIconColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
        followView.setLayoutParams(layoutParams);

        // 添加titleView
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = getId();
        layoutParams.startToStart = getId();
        layoutParams.endToStart = followView.getId();
        layoutParams.setMarginEnd(cornerRadius);
        layoutParams.setMarginStart(horizontalMargin);
        titleView = new TextView(getContext());
        titleView.setLayoutParams(layoutParams);
        titleView.setId(View.generateViewId());
        titleView.setTextAppearance(getContext(), R.style.Text_Header5);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setCompoundDrawables(topicIcon, null, null, null);
        titleView.setCompoundDrawablePadding(ResourceUtil.getDimen(R.dimen.dp_4));

        // 添加subtitleView
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.topToBottom = titleView.getId();
        layoutParams.startToStart = getId();
        layoutParams.endToStart = followView.getId();
        layoutParams.setMarginEnd(cornerRadius);
        layoutParams.setMarginStart(horizontalMargin);
        layoutParams.topMargin = verticalSpacing;
        subtitleView = new TextView(getContext());
        subtitleView.setLayoutParams(layoutParams);
        subtitleView.setId(View.generateViewId());
        subtitleView.setTextAppearance(getContext(), R.style.Text_Normal4);
        subtitleView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        // Starts GONE, so ConstraintLayout collapses it and the fans line sits under the title
        // until bind makes it visible.
        subtitleView.setVisibility(GONE);

        // 添加fansView
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.topToBottom = subtitleView.getId();
        layoutParams.startToStart = getId();
        layoutParams.bottomToBottom = getId();
        layoutParams.endToStart = followView.getId();
        layoutParams.topMargin = verticalSpacing;
        layoutParams.setMarginStart(horizontalMargin);
        fansView = new TextView(getContext());
        fansView.setLayoutParams(layoutParams);
        fansView.setId(View.generateViewId());
        fansView.setTextAppearance(getContext(), R.style.Text_Normal4);
        fansView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        fansView.setMaxLines(1);
        fansView.setEllipsize(TextUtils.TruncateAt.END);

        addView(followView);
        addView(titleView);
        addView(fansView);
        addView(subtitleView);
    }

    @SuppressLint("SetTextI18n")
    public void bind(FollowItemBean item, int pos) {
        titleView.setText(item.name);
        followView.setFollowState(item.followState);
        // States 3 and 4 share the brand-tinted background pair, and every other state uses the
        // neutral pair. Only state 3 gets the brand text colour, so state 4 combines a brand
        // background with grey text.
        followView.setBackgroundColors(
                ResourceUtil.getColor((item.followState == 3 || item.followState == 4) ? R.color.BranColor_Main_L2 : R.color.DividedLine),
                ResourceUtil.getColor((item.followState == 3 || item.followState == 4) ? R.color.BranColor_Main_L3 : R.color.Bg_FloatContentCard)
        );
        followView.setTextColor(ResourceUtil.getColor(item.followState == 3 ? R.color.BranColor_Main_D : R.color.Text_40));
        // The hint string and description are joined directly; no separator is added here.
        fansView.setText(ResourceUtil.getString(R.string.follow_fans_hint) + item.description);
        subtitleView.setVisibility(VISIBLE);
        subtitleView.setText(item.brief);
        GradientDrawable drawable;
        int paddingTop;
        int paddingBottom;
        // rounded corners and larger padding only at the ends of the list
        if (item.isLastItem && pos == 0) {
            drawable = ImageHelper.createVerticalRoundRect(
                    ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, true, true);
            paddingTop = largePadding;
            paddingBottom = largePadding;
        } else if (pos == 0) {
            drawable = ImageHelper.createVerticalRoundRect(
                    ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, true, false);
            paddingTop = largePadding;
            paddingBottom = smallPadding;
        } else if (item.isLastItem) {
            drawable = ImageHelper.createVerticalRoundRect(
                    ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, false, true);
            paddingTop = smallPadding;
            paddingBottom = largePadding;
        } else {
            drawable = ImageHelper.createVerticalRoundRect(
                    ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, false, false);
            paddingTop = smallPadding;
            paddingBottom = smallPadding;
        }
        // Horizontal padding is 0 because each child sets its own start and end margins.
        setPadding(0, paddingTop, 0, paddingBottom);
        setBackground(drawable);
    }

    /**
     * Rebuilds the icon at iconSize in the brand colour and sets it again with its 4dp padding.
     * The new drawable is held only in a local, so the topicIcon field keeps the constructor's
     * instance.
     */
    public void refreshTopicIcon() {
        VectorDrawable topicIcon = ImageUtil.getVectorDrawable(R.drawable.ic_topic,
                ResourceUtil.getColor(R.color.BranColor_Main_Main),
                iconSize, iconSize);
        titleView.setCompoundDrawables(topicIcon, null, null, null);
        titleView.setCompoundDrawablePadding(ResourceUtil.getDimen(R.dimen.dp_4));
    }

}
