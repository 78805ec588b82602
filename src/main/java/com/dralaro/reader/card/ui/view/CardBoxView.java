/*
 * Shows one card from a card box with a picker for how many copies to select: a big shaded cover,
 * a line with the owned count, and a minus, count, plus row. The selection lives in the count
 * field, which is reset to 0 by setData and kept between 0 and ownedCount by the tap handlers.
 * Each change is copied into the bound CardBookItem's selectedCount. Only plus and minus taps
 * notify the CardBoxPresenter; fillToMax, setCount and reset change the count without a callback.
 * Every count method does nothing until setData binds a non-null item.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import model.CardBookItem;

import presenter.CardBoxPresenter;

import constants.UiConstants;

/**
 * 卡盒里卡片展开的带加减功能的 view
 */

public class CardBoxView extends LinearLayout {
    public CardView card;
    public BKNTextView titleText;
    public RelativeLayout addArea;
    public BKNImageView addButton;
    public RelativeLayout minusArea;
    public BKNImageView minusButton;
    public BKNTextView countText;

    /**
     * Each icon is prepared in two tints, the darker text colour for active and the grey for
     * inactive, so updateIcons only swaps drawables.
     */
    public VectorDrawable addIconActive;
    public VectorDrawable addIconInactive;
    public VectorDrawable minusIconActive;
    public VectorDrawable minusIconInactive;

    public int normalTextColor;
    public int selectedTextColor;
    public int count = 0;
    public CardBookItem cardData;
    public CardBoxPresenter listener;

    public CardBoxView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        normalTextColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        selectedTextColor = ResourceUtil.getColor(R.color.CardColor_Dark);
        int buttonSize = ResourceUtil.getDimen(R.dimen.dp_10);
        int dividerSize = ResourceUtil.getDimen(R.dimen.dp_18);
        int bgWidth = ResourceUtil.getDimen(R.dimen.dp_92);
        Drawable dividerDrawable = ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_4);

        addIconActive = ImageUtil.getVectorDrawable(R.drawable.ic_follow_add, textColor);
        addIconInactive = ImageUtil.getVectorDrawable(R.drawable.ic_follow_add, normalTextColor);

        minusIconInactive = ImageUtil.getVectorDrawable(R.drawable.ic_jian, normalTextColor);
        minusIconActive = ImageUtil.getVectorDrawable(R.drawable.ic_jian, textColor);

        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, UiConstants.MARGIN_BOX_TOP, 0, UiConstants.MARGIN_HORIZONTAL);

        // 卡片封面
        card = new BigShadedCardView(context);
        // The card box is the base width plus the X offset wide, and 1.5 times the base width plus
        // the Y offset high. The right margin then subtracts the X offset so the shadow overlaps
        // the margin. For example, with dp_92 at 276 px the face is 276 x 414 px before the
        // offsets.
        int width = bgWidth + card.getShadowOffsetX();
        int height = (int) (bgWidth * 1.5f) + card.getShadowOffsetY();
        LayoutParams cardLp = new LayoutParams(width, height);
        cardLp.leftMargin = UiConstants.MARGIN_NORMAL;
        cardLp.rightMargin = UiConstants.MARGIN_NORMAL - card.getShadowOffsetX();
        addView(card, cardLp);

        // 文案
        titleText = new BKNTextView(context);
        titleText.setTextColor(textColor);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = UiConstants.MARGIN_NORMAL;
        // Subtracting the Y offset measures the title's gap from the card face rather than from
        // the bottom of its shadow.
        textParams.topMargin = UiConstants.MARGIN_TITLE_TOP - card.getShadowOffsetY();
        addView(titleText, textParams);

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        buttonRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(buttonRow);

        // 减号按钮
        minusArea = new RelativeLayout(context);
        int buttonPaddingH = UiConstants.MARGIN_NORMAL;
        int buttonPaddingV = UiConstants.MARGIN_SMALL;
        minusArea.setPadding(buttonPaddingH, buttonPaddingV, 0, buttonPaddingV);
        LayoutParams minusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonRow.addView(minusArea, minusParams);

        View minusBg = new View(context);
        minusBg.setBackground(dividerDrawable);
        LayoutParams minusBgParams = new LayoutParams(dividerSize, dividerSize);
        minusArea.addView(minusBg, minusBgParams);

        minusButton = new BKNImageView(context);
        minusButton.setImageDrawable(minusIconInactive);
        RelativeLayout.LayoutParams minusButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        minusButtonParams.leftMargin = UiConstants.MARGIN_HORIZONTAL;
        minusButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        minusArea.addView(minusButton, minusButtonParams);

        // 中间的数量
        countText = new BKNTextView(context);
        countText.setPadding(UiConstants.MARGIN_HORIZONTAL, 0, UiConstants.MARGIN_HORIZONTAL, 0);
        countText.setTextColor(normalTextColor);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        countText.setSingleLine();
        countText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams numTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonRow.addView(countText, numTextParams);

        // 加号按钮
        addArea = new RelativeLayout(context);
        addArea.setPadding(0, UiConstants.MARGIN_SMALL, UiConstants.MARGIN_NORMAL, UiConstants.MARGIN_SMALL);
        LayoutParams addParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonRow.addView(addArea, addParams);

        View addBg = new View(context);
        addBg.setBackground(dividerDrawable);
        LayoutParams addBgParams = new LayoutParams(dividerSize, dividerSize);
        addArea.addView(addBg, addBgParams);

        addButton = new BKNImageView(context);
        addButton.setImageDrawable(addIconActive);
        RelativeLayout.LayoutParams addButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        addButtonParams.leftMargin = UiConstants.MARGIN_HORIZONTAL;
        addButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addArea.addView(addButton, addButtonParams);

        bindClickListeners();
    }

    /**
     * Adds one copy while the count is below ownedCount. For example, with 2 owned, taps take the
     * count 0, 1, 2, and a third tap does nothing and sends no callback. The presenter is told
     * that the count went up and whether the card's rarity equals 3.
     */
    private void increase() {
        if (cardData != null && count < cardData.ownedCount) {
            count++;
            cardData.selectedCount = count;
            countText.setText(String.valueOf(count));
            updateIcons();
            if (this.listener != null) {
                this.listener.onSelectedCountChanged(true, cardData.rarity == 3);
            }
        }
    }

    /**
     * Works like increase but with a floor of 0. A tap at 0 is ignored; otherwise the count drops
     * by one and the presenter receives false plus the rarity check.
     */
    private void decrease() {
        if (cardData != null && count > 0) {
            count--;
            cardData.selectedCount = count;
            countText.setText(String.valueOf(count));
            updateIcons();
            if (this.listener != null) {
                this.listener.onSelectedCountChanged(false, cardData.rarity == 3);
            }
        }
    }

    /**
     * Reads cardData without a null check, so data must be bound first. The add icon goes inactive
     * at exactly ownedCount, and the minus icon and count colour switch at 0. A count outside
     * 0..ownedCount, which only setCount can set, matches no branch on that side and leaves that
     * icon unchanged.
     */
    private void updateIcons() {
        if (count < cardData.ownedCount) {
            addButton.setImageDrawable(addIconActive);
        } else if (count == cardData.ownedCount) {
            addButton.setImageDrawable(addIconInactive);
        }

        if (count > 0) {
            minusButton.setImageDrawable(minusIconActive);
            countText.setTextColor(selectedTextColor);
        } else if (count == 0) {
            minusButton.setImageDrawable(minusIconInactive);
            countText.setTextColor(normalTextColor);
        }
    }

    private void bindClickListeners() {
        card.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                card.startEffect();
            }
        });

        // Plus and minus use a plain OnClickListener, unlike the card tap, so every rapid tap
        // changes the count.
        addArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increase();
            }
        });

        minusArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrease();
            }
        });
    }

    /**
     * A null item returns early and leaves the previous binding in place. The card gets a null
     * back image, so only the cover is set. The count returns to 0 in the field and on screen, but
     * cardData.selectedCount is not written here and keeps any value it already had.
     */
    public void setData(final CardBookItem cardData, final CardBoxPresenter listener) {
        if (cardData == null) {
            return;
        }

        this.cardData = cardData;
        this.listener = listener;
        int userHas = cardData.ownedCount;

        // 设置卡片封面
        card.setImage(cardData.coverUrl, null);

        // 设置我的库存数量
        String textContent = ResourceUtil.getString(R.string.card_my_card_own, userHas);
        titleText.setText(textContent);

        // 设置当前的数量
        count = 0;
        countText.setText(String.valueOf(count));
        updateIcons();
    }

    /**
     * 填满至拥有数量
     */
    public void fillToMax() {
        if (cardData == null) {
            return;
        }
        // Only raises the count. With 4 owned and 1 selected it jumps to 4, while a count already
        // at or above ownedCount is left alone. No presenter callback is sent.
        if (count < cardData.ownedCount) {
            count = cardData.ownedCount;
            cardData.selectedCount = count;
            countText.setText(String.valueOf(count));
            updateIcons();
        }
    }

    public void setCount(int count) {
        if (cardData == null) {
            return;
        }
        // Any value is stored as given, with no clamping to 0..ownedCount and no presenter
        // callback, so the caller must keep it in range.
        this.count = count;
        cardData.selectedCount = count;
        countText.setText(String.valueOf(count));
        updateIcons();
    }

    public void reset() {
        setCount(0);
    }

    public CardBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CardBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
