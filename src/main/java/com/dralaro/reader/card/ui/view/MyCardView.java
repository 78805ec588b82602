/*
 * Builds one tile of a card grid, sizing the card image from the screen width and binding a
 * MyCardBean according to the presenter it is given. With a BrowsePresenter the tile only shows a
 * smelt total. With a SmeltPresenter whose smelting is enabled, it shows a minus/plus stepper that
 * edits bean.smeltNum in place, keeps it between 0 and bean.own, and calls refreshSmelt after each
 * tap. With any other presenter it shows the owned count, and tapping the tile opens the card
 * detail. bindData sets the visibility of each section and the tile click listener on every call,
 * so a reused tile does not keep a state from an earlier bean.
 */
package com.dralaro.reader.card.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.bean.MyCardBean;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import presenter.BrowsePresenter;
import presenter.SmeltPresenter;

import router.CardNavigator;

import constants.UiConstants;

/**
 * 我的卡片
 */
public class MyCardView extends ConstraintLayout {

    public CardView cardView;
    public BKNTextView cardNameText;
    public BKNTextView ownNumText;
    public ViewGroup smeltLayout;
    public BKNTextView smeltTotalText;
    public BKNTextView smeltStrText;
    public BKNTextView smeltOwnText;
    public BKNImageView smeltAddIcon;
    public ViewGroup smeltAddContainer;
    public BKNImageView smeltMinusIcon;
    public ViewGroup smeltMinusContainer;
    /**
     * Width of the card face without its shadow: one third of the screen width after subtracting
     * dp_84. It also caps the width of the smelt stepper.
     */
    public int itemWidth;
    /**
     * Tints for the stepper: disabled marks a button at its limit or a zero count, normal marks a
     * usable button, and active colours a count above zero.
     */
    public int colorDisabled;
    public int colorNormal;
    public int colorActive;

    public MyCardView(Context context) {
        super(context);
        initView();
    }

    public MyCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The bottom padding sets the vertical gap between tiles.
        setPadding(0, 0, 0, UiConstants.cardMargin);
        LayoutInflater.from(getContext()).inflate(R.layout.item_my_card, this);
        cardView = findViewById(R.id.card_view);
        cardNameText = findViewById(R.id.tv_card_name);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardNameText.getLayoutParams();
        // Subtracting the card's vertical shadow offset lets the shadow strip count toward the
        // cardMargin gap above the name.
        layoutParams.topMargin = UiConstants.cardMargin - cardView.getShadowOffsetY();
        ownNumText = findViewById(R.id.tv_own_num);
        smeltTotalText = findViewById(R.id.tv_smelt_total);
        smeltLayout = findViewById(R.id.ll_smelt);
        smeltStrText = smeltLayout.findViewById(R.id.tv_smelt_str);
        smeltOwnText = smeltLayout.findViewById(R.id.tv_smelt_own);
        smeltAddIcon = smeltLayout.findViewById(R.id.iv_smelt_add);
        smeltMinusIcon = smeltLayout.findViewById(R.id.iv_smelt_minus);
        smeltAddContainer = smeltLayout.findViewById(R.id.fl_smelt_add);
        smeltMinusContainer = smeltLayout.findViewById(R.id.fl_smelt_minus);
        colorDisabled = ResourceUtil.getColor(R.color.Reading_Text_40);
        colorNormal = ResourceUtil.getColor(R.color.Text_80);
        colorActive = ResourceUtil.getColor(R.color.CardColor_Dark);
        // One drawable instance serves as the background of both icons, so both share any change
        // made to it.
        Drawable drawable = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.divider_line),
                ResourceUtil.getColor(R.color.DividedLine), UiConstants.smallShadowOffset, ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
        smeltMinusIcon.setBackground(drawable);
        smeltAddIcon.setBackground(drawable);
        // For example, a 1080 px screen with dp_84 resolving to 252 px gives (1080 - 252) / 3 =
        // 276.
        itemWidth = (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_84)) / 3;
        layoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
        layoutParams.leftMargin = UiConstants.cardMargin;
        // The shadow offsets are added to the size and taken from the right margin, so the visible
        // face stays itemWidth by 1.5 × itemWidth. For example, 276 gives a face 414 high.
        layoutParams.rightMargin = UiConstants.cardMargin - cardView.getShadowOffsetX();
        layoutParams.width = itemWidth + cardView.getShadowOffsetX();
        layoutParams.height = (int) (itemWidth * 1.5f) + cardView.getShadowOffsetY();
        // These tints match a count of zero. bindData overwrites them when the stepper is shown.
        smeltMinusIcon.setImageTintList(ColorStateList.valueOf(colorDisabled));
        smeltAddIcon.setImageTintList(ColorStateList.valueOf(colorNormal));
    }

    /**
     * Width = max(measured count text, minSmeltTextWidth) + measured label width + dp_48 +
     * shadowOffsetX, capped at itemWidth - cardMargin. The minimum width stops the stepper from
     * shrinking for single-digit counts.
     */
    private void updateSmeltLayoutWidth(String smeltCountStr) {
        float ownTextWidth = smeltOwnText.getPaint().measureText(smeltCountStr);
        ownTextWidth = ownTextWidth < UiConstants.minSmeltTextWidth ? UiConstants.minSmeltTextWidth : ownTextWidth;
        float strWidth = smeltStrText.getPaint().measureText(ResourceUtil.getString(R.string.card_smelt));
        int width = (int) (ownTextWidth + strWidth + (ResourceUtil.getDimen(R.dimen.dp_48) + UiConstants.shadowOffsetX));
        smeltLayout.getLayoutParams().width = Math.min(width, itemWidth - UiConstants.cardMargin);
    }

    /**
     * Increments only while smeltNum is below own, so a tap at the limit changes nothing. For
     * example, own 2 and smeltNum 1 gives 2, which greys out plus and enables minus.
     */
    private void addSmelt(MyCardBean bean) {
        if (bean.smeltNum < bean.own) {
            bean.smeltNum++;
            String smeltCountStr = String.valueOf(bean.smeltNum);
            smeltOwnText.setText(smeltCountStr);
            updateSmeltLayoutWidth(smeltCountStr);
            if (bean.smeltNum == bean.own) {
                smeltAddIcon.setImageTintList(ColorStateList.valueOf(colorDisabled));
            }
            if (bean.smeltNum > 0) {
                smeltMinusIcon.setImageTintList(ColorStateList.valueOf(colorNormal));
                smeltOwnText.setTextColor(colorActive);
            }
        }
    }

    /**
     * Mirror of addSmelt. It decrements only above zero and, on reaching 0, greys out both the
     * minus icon and the count.
     */
    private void minusSmelt(MyCardBean bean) {
        if (bean.smeltNum > 0) {
            bean.smeltNum--;
            String smeltCountStr = String.valueOf(bean.smeltNum);
            updateSmeltLayoutWidth(smeltCountStr);
            smeltOwnText.setText(smeltCountStr);
            if (bean.smeltNum == 0) {
                smeltMinusIcon.setImageTintList(ColorStateList.valueOf(colorDisabled));
            }
            if (bean.smeltNum < bean.own) {
                smeltAddIcon.setImageTintList(ColorStateList.valueOf(colorNormal));
            }
            if (bean.smeltNum == 0) {
                smeltOwnText.setTextColor(colorDisabled);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindData(MyCardBean bean, FragmentPresenter presenter) {
        // The browse check wins: a presenter that is also a SmeltPresenter is still shown
        // read-only.
        boolean browsePresenter = presenter instanceof BrowsePresenter;
        boolean smeltEnabled = !browsePresenter && presenter instanceof SmeltPresenter && ((SmeltPresenter) presenter).isSmeltEnabled();
        cardView.setImage(bean.thumbUrl, bean.code);
        cardNameText.setText(bean.cardName);

        if (browsePresenter) {
            ownNumText.setVisibility(GONE);
            smeltLayout.setVisibility(GONE);
            smeltTotalText.setVisibility(VISIBLE);
            // Shows an asterisk followed by the smelt count, for example "*3".
            smeltTotalText.setText("*" + bean.smeltNum);
            // Clears any detail-opening listener left from an earlier bind.
            setOnClickListener(null);
        } else {
            smeltTotalText.setVisibility(GONE);
            ownNumText.setVisibility(VISIBLE);
            ownNumText.setText(ResourceUtil.getString(R.string.card_my_card_own, bean.own));
            if (smeltEnabled) {
                smeltLayout.setVisibility(VISIBLE);
                smeltOwnText.setTextColor(bean.smeltNum > 0 ? colorActive : colorDisabled);
                smeltOwnText.setText(String.valueOf(bean.smeltNum));
                // Uses >= so that a count at or above own disables plus.
                if (bean.smeltNum >= bean.own) {
                    smeltAddIcon.setImageTintList(ColorStateList.valueOf(colorDisabled));
                } else {
                    smeltAddIcon.setImageTintList(ColorStateList.valueOf(colorNormal));
                }
                if (bean.smeltNum > 0) {
                    smeltMinusIcon.setImageTintList(ColorStateList.valueOf(colorNormal));
                } else {
                    smeltMinusIcon.setImageTintList(ColorStateList.valueOf(colorDisabled));
                }
                updateSmeltLayoutWidth(String.valueOf(bean.smeltNum));
                // Both listeners capture this bean and presenter, and a rebind replaces them.
                // refreshSmelt is called after every tap, even when the count is at a limit and
                // did not change.
                smeltAddContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSmelt(bean);
                        if (presenter instanceof SmeltPresenter) {
                            ((SmeltPresenter) presenter).refreshSmelt();
                        }
                    }
                });
                smeltMinusContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        minusSmelt(bean);
                        if (presenter instanceof SmeltPresenter) {
                            ((SmeltPresenter) presenter).refreshSmelt();
                        }
                    }
                });
                // The tile itself takes no taps in stepper mode, so only the plus and minus areas
                // respond.
                setOnClickListener(null);
            } else {
                smeltLayout.setVisibility(GONE);
                // Only in this mode does tapping the tile open the card's detail page, by cardId.
                setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        CardNavigator.openCardDetail(bean.cardId);
                    }
                });
            }
        }
    }
}
