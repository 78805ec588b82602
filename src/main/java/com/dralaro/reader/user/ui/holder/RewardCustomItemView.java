/*
 * Builds the card for a custom reward amount. It inflates a layout holding an amount field, a
 * suffix label, an image and a ticket label, and prepares two outline drawables for the inner
 * background view. A holder toggles between those outlines through updateChooseState, while the
 * card's own rounded fill stays fixed.
 */
package com.dralaro.reader.user.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import util.DrawableUtil;

import constants.UiConstants;

public class RewardCustomItemView extends ConstraintLayout {
    public View itemBg;
    public EditText amountEdit;
    public TextView suffixText;
    public BKNImageView rewardImage;
    public TextView ticketText;

    /**
     * Unselected outline: a transparent rounded shape with a thin stroke in the divider colour,
     * built once per view.
     */
    public Drawable normalBg;
    /**
     * Selected outline loaded from a drawable resource; like normalBg, it is applied to itemBg and
     * not to this view.
     */
    public Drawable chooseBg;

    public RewardCustomItemView(Context context) {
        super(context);
        initView();
    }

    public RewardCustomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RewardCustomItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Shared by all three constructors, so the public child fields are filled before a holder can
     * reach them.
     */
    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.item_custom_reward, this);
        itemBg = findViewById(R.id.bg_item_reward);
        amountEdit = findViewById(R.id.et_reward_custom);
        suffixText = findViewById(R.id.tv_reward_custom_suffix);
        rewardImage = findViewById(R.id.iv_rewardcustom_img);
        ticketText = findViewById(R.id.tv_give_month_ticket);
        float round = UiConstants.CORNER_RADIUS;
        int margin = UiConstants.ITEM_MARGIN;
        int height = ResourceUtil.getDimen(R.dimen.dp_96);
        int padding = ResourceUtil.getDimen(R.dimen.dp_7);
        // Only top and bottom padding is set, so the image is inset vertically but keeps its full
        // width.
        rewardImage.setPadding(0, padding, 0, padding);

        // Full parent width, a fixed height from the dimen resource, and the same margin on all
        // four sides.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);

        int strokeWidth = ResourceUtil.getDimen(R.dimen.dp_1);
        int strokeColor = ResourceUtil.getColor(R.color.DividedLine);
        int solidColor = ResourceUtil.getColor(R.color.transparent);
        normalBg = ImageUtil.getShapeRoundBg(strokeWidth, strokeColor, round, solidColor);

        chooseBg = ResourceUtil.getDrawable(R.drawable.shape_bg_reward_choose);
        // The outer rounded fill is set once here; selection changes only itemBg, which is drawn
        // inside it.
        setBackground(DrawableUtil.createCorners(ResourceUtil.getColor(R.color.Bg_FloatContentCardLight), round,
                true, true));

        rewardImage.setImageDrawable(DrawableUtil.getDrawable(R.drawable.ic_money_main));
    }

    /**
     * Passing true shows chooseBg and false shows normalBg; the same two drawable instances are
     * reused on every call.
     */
    public void updateChooseState(boolean choose) {
        itemBg.setBackground(choose ? chooseBg : normalBg);
    }
}
