/*
 * Builds a card for a preset reward. It inflates a layout with a value label, an image and a
 * ticket label, sets a fixed size and margins, and prepares unselected and selected outlines for
 * the inner background view. bindData fills the card from a RewardBean, and updateChooseState
 * swaps the outline, while the card's own rounded fill never changes.
 */
package com.dralaro.reader.user.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import j5.RewardBean;

import util.DrawableUtil;

import constants.UiConstants;

import app.image.ImageLoader;

public class RewardItemView extends ConstraintLayout {
    public View bgView;
    public LinearLayout parLayout;
    public TextView valueText;
    public BKNImageView rewardImage;
    public TextView ticketText;

    /**
     * Unselected outline: a transparent rounded shape with a thin divider-coloured stroke.
     */
    public Drawable normalBg;
    /**
     * Selected outline from a drawable resource, swapped onto bgView by updateChooseState.
     */
    public Drawable chooseBg;

    public RewardItemView(Context context) {
        super(context);
        initView();
    }

    public RewardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RewardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Called from every constructor, so the child fields are set before bindData or
     * updateChooseState can run.
     */
    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.item_reward, this);
        bgView = findViewById(R.id.bg_item_reward);
        parLayout = findViewById(R.id.layout_reward_par);
        valueText = findViewById(R.id.tv_reward_parvalue);
        rewardImage = findViewById(R.id.iv_reward_img);
        ticketText = findViewById(R.id.tv_give_month_ticket);
        float round = UiConstants.CORNER_RADIUS;
        int margin = UiConstants.ITEM_MARGIN;
        int height = ResourceUtil.getDimen(R.dimen.dp_96);
        // Full parent width, a fixed height from the dimen resource, and one margin on all sides.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);

        int strokeWidth = ResourceUtil.getDimen(R.dimen.dp_1);
        int strokeColor = ResourceUtil.getColor(R.color.DividedLine);
        int solidColor = ResourceUtil.getColor(R.color.transparent);
        normalBg = ImageUtil.getShapeRoundBg(strokeWidth, strokeColor, round, solidColor);

        chooseBg = ResourceUtil.getDrawable(R.drawable.shape_bg_reward_choose);
        setBackground(DrawableUtil.createCorners(ResourceUtil.getColor(R.color.Bg_FloatContentCardLight), round,
                true, true));
    }

    public void bindData(RewardBean bean) {
        // parLayout is made visible again on every bind.
        parLayout.setVisibility(VISIBLE);
        valueText.setText(String.valueOf(bean.value));

        // A fixed 1000 per ticket is used here, unlike the custom card's ticketUnit. A value of
        // 2500 shows 2 tickets; any value below 1000 hides the label with GONE.
        if (bean.value >= 1000) {
            ticketText.setVisibility(VISIBLE);
            ticketText.setText("送" + bean.value / 1000 + "月票");
        } else {
            ticketText.setVisibility(GONE);
        }
        // Loads the bean's image URL into rewardImage, with the local money icon set as the
        // placeholder resource.
        ImageLoader.loadUrl(bean.imageUrl).setPlaceholderRes(R.drawable.ic_money_main).into(rewardImage);
    }

    /**
     * Passing true shows chooseBg and false shows normalBg, always on bgView.
     */
    public void updateChooseState(boolean choose) {
        bgView.setBackground(choose ? chooseBg : normalBg);
    }
}
