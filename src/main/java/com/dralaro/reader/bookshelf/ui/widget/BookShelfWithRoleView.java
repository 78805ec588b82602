/*
 * Builds a role entry panel entirely in code: a full-size RoleActionView at the back, then on top
 * of it a card with the role name and like rating, a dialog bubble with the role's line, a
 * companion-day badge and a "more" button. Most top margins add the status bar height so these
 * overlays sit below the status bar. bindData and bindWord fill in the views and store the jump
 * URL, role id and a word-visibility flag; the click listeners read these fields to choose where
 * to navigate. setExtrasVisible shows or hides the four overlays together, and resume and
 * stopAnimation forward to the action view.
 */
package com.dralaro.reader.bookshelf.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.role.ui.view.RoleActionView;
import com.dralaro.reader.role.ui.widget.DialogWordView;
import com.dralaro.reader.role.ui.widget.RoleLikeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import router.CardNavigator;

import constants.UiConstants;

import roledata.RoleShelfData;
import app.ui.NumberParser;

/**
 * <p> Description: 小说角色简介入口View
 */
@SuppressLint("ViewConstructor")
public class BookShelfWithRoleView extends FrameLayout {
    public RoleActionView actionView;
    public LinearLayout roleCard;
    public BKNTextView titleView;
    public RoleLikeView likeView;
    public BKNTextView dayView;
    public FrameLayout bubbleContainer;
    public DialogWordView wordView;
    public BKNImageView moreButton;

    /**
     * Empty or null disables the card click, the more button and the word fallback.
     */
    public String targetUrl; // 跳转链接
    /**
     * Set from data.roleId by NumberParser.parseInt with 0 as the default argument; the word click
     * treats 0 as no role.
     */
    public int roleId;
    /**
     * From bindWord; with a non-zero roleId, a word tap opens the actor detail instead of the URL.
     */
    public boolean wordVisible;

    public BookShelfWithRoleView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        int margin = UiConstants.pageMargin;
        int paddingSmall = UiConstants.spacingSmall;
        int paddingMedium = UiConstants.spacingMedium;
        int curStatusBarHeight = BarUtil.getStatusBarHeight();

        // Added first, so it is drawn beneath every later overlay.
        actionView = new RoleActionView(getContext(), true, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(actionView, layoutParams);

        // 角色小卡
        roleCard = new LinearLayout(getContext());
        roleCard.setBackground(ImageUtil.getShapeRoundBg(0, 0,
                UiConstants.spacingSmall, ResourceUtil.getColor(R.color.Bg_ContentCard)));
        roleCard.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Top margin includes the status bar height so the card clears it.
        layoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_144) + curStatusBarHeight;
        layoutParams.rightMargin = margin;
        layoutParams.gravity = Gravity.END;
        addView(roleCard, layoutParams);

        // 角色名
        titleView = new BKNTextView(getContext());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.labelTextSize);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = margin;
        titleParams.leftMargin = margin;
        titleParams.bottomMargin = paddingMedium;
        titleParams.topMargin = paddingMedium;
        roleCard.addView(titleView, titleParams);


        // 角色点赞
        likeView = new RoleLikeView(getContext());
        titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = margin;
        titleParams.leftMargin = margin;
        titleParams.bottomMargin = paddingMedium;
        roleCard.addView(likeView, titleParams);


        // 对话气泡 内容容器
        bubbleContainer = new FrameLayout(getContext());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_82) + curStatusBarHeight;
        layoutParams.leftMargin = margin;
        addView(bubbleContainer, layoutParams);

        // 对话文案卡片内容
        FrameLayout wordCardLayout = new FrameLayout(getContext());
        // The bubble card is pushed down by its top margin so the bubble tail image, added after
        // it and drawn above it, sits at the card's top edge.
        wordCardLayout.setPadding(UiConstants.cardPadding, UiConstants.spacingMedium, UiConstants.cardPadding, UiConstants.spacingMedium);
        wordCardLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius_12));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_17);
        bubbleContainer.addView(wordCardLayout, layoutParams);

        // 对话描述
        wordView = new DialogWordView(getContext(), false);
        wordView.setVisibility(VISIBLE);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, UiConstants.panelHeight);
        wordCardLayout.addView(wordView, layoutParams);

        // 气泡样式
        BKNImageView bubbleImg = new BKNImageView(getContext());
        bubbleImg.setScaleType(ImageView.ScaleType.FIT_XY);
        bubbleImg.setImageDrawable(ResourceUtil.getDrawable(R.drawable.role_bubble));
        layoutParams = new LayoutParams(UiConstants.cardPadding, ResourceUtil.getDimen(R.dimen.dp_21));
        layoutParams.leftMargin = UiConstants.pageMargin;
        bubbleContainer.addView(bubbleImg, layoutParams);

        // 陪伴天数
        dayView = new BKNTextView(getContext());
        dayView.setPadding(paddingSmall, 0, paddingSmall, 0);
        dayView.setGravity(Gravity.CENTER);
        dayView.setBackground(ImageUtil.getShapeRoundBg(0, 0,
                UiConstants.cornerRadius, ResourceUtil.getColor(R.color.Reading_Text_60)));
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.labelTextSize);
        dayView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        // Placeholder with zero days until bindData sets the real count.
        dayView.setText(ResourceUtil.getString(R.string.role_bookshelf_day_value, 0));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_28));
        layoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_172) + curStatusBarHeight;
        layoutParams.leftMargin = margin;
        addView(dayView, layoutParams);

        // 更多按钮
        moreButton = new BKNImageView(getContext());
        moreButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_third_more));
        final int padding = UiConstants.iconPadding;
        moreButton.setPadding(padding, padding, padding, padding);
        layoutParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_30), ResourceUtil.getDimen(R.dimen.dp_30));
        layoutParams.gravity = Gravity.END;
        layoutParams.topMargin = curStatusBarHeight + paddingSmall;
        layoutParams.rightMargin = margin;
        addView(moreButton, layoutParams);

        roleCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(targetUrl)) {
                    CardNavigator.openUrl(targetUrl);
                }
            }
        });

        // Only taps that pass the OnAvoidQuickClickListener check reach onAvoidQuickClick.
        moreButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Checks targetUrl although navigation uses roleId, so the button does nothing
                // until a jump URL is bound.
                if (!TextUtils.isEmpty(targetUrl)) {
                    CardNavigator.open(roleId, 2);
                }
            }
        });

        wordView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // While the text animates, a tap finishes the animation instead of navigating.
                if (!wordView.isAnimating()) {
                    // Detail page only when a role id was parsed and the word was marked visible;
                    // otherwise falls back to the jump URL.
                    if (roleId != 0 && wordVisible) {
                        CardNavigator.openActorDetail(roleId);
                    } else {
                        if (!TextUtils.isEmpty(targetUrl)) {
                            CardNavigator.openUrl(targetUrl);
                        }
                    }
                } else {
                    wordView.finishAnimation();
                }
            }
        });
    }

    public void resume() {
        actionView.resume();
    }

    public void stopAnimation() {
        actionView.pause();
    }

    /**
     * Replaces all bound state; later clicks use these values.
     */
    public void bindData(RoleShelfData data) {
        targetUrl = data.jumpUrl;
        roleId = NumberParser.parseInt(data.roleId, 0);
        actionView.showStatic(data.getActionInfo(), data.getRoleImage(), null, null);
        titleView.setText(data.name);
        likeView.setRatingStep(NumberParser.parseRatio(data.likeInfo));
        // Zero or negative companion days show the alternate string instead of a count.
        dayView.setText(data.companionDays > 0 ? ResourceUtil.getString(R.string.role_bookshelf_day_value, data.companionDays)
                : ResourceUtil.getString(R.string.role_impression_remain_null));
    }

    public void bindWord(Pair<Boolean, String> word) {
        // A null pair leaves the previous text and flag in place.
        if (word == null) {
            return;
        }
        wordVisible = word.first;
        wordView.setText(word.second);
    }

    public void setExtrasVisible(boolean visible) {
        if (visible) {
            // dayView's visibility stands for all four overlays, so a repeat call with the same
            // value changes nothing; overlays changed separately elsewhere are not brought back in
            // line.
            if (dayView.getVisibility() == GONE) {
                dayView.setVisibility(VISIBLE);
                moreButton.setVisibility(VISIBLE);
                roleCard.setVisibility(VISIBLE);
                bubbleContainer.setVisibility(VISIBLE);
            }
        } else {
            if (dayView.getVisibility() == VISIBLE) {
                dayView.setVisibility(GONE);
                moreButton.setVisibility(GONE);
                roleCard.setVisibility(GONE);
                bubbleContainer.setVisibility(GONE);
            }
        }
    }
}
