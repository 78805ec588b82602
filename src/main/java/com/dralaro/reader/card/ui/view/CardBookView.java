/*
 * Displays one card-book entry as a vertical column: a small shaded card cover above a single-line
 * name. The cover box is sized from a fixed base width plus the card's shadow offsets. The padding
 * next to the card subtracts the same offsets, so the shadow takes up space the padding would
 * otherwise fill. bindBook pushes the item's images, name and ownership into the views and makes
 * the whole column open the book.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import model.CardBookItem;

import router.CardNavigator;

import constants.UiConstants;

/**
 * 卡册展示用卡片类型视图
 */

public class CardBookView extends LinearLayout {
    public CardView card;
    public BKNTextView titleText;

    public CardBookView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 卡片封面
        card = new SmallShadedCardView(context);
        int hPadding = UiConstants.MARGIN_HORIZONTAL;
        // The right padding is reduced by the shadow's X offset, because the card box below adds
        // that same offset to its width.
        setPadding(hPadding, 0, hPadding - card.getShadowOffsetX(), 0);
        int bgWidth = ResourceUtil.getDimen(R.dimen.dp_110);
        int width = bgWidth + card.getShadowOffsetX();
        // The height is 1.5 times the base width plus the Y shadow offset. For example, if dp_110
        // resolves to 330 px, the box is 495 px plus that offset.
        int height = (int) (bgWidth * 1.5f) + card.getShadowOffsetY();
        LayoutParams cardLp = new LayoutParams(width, height);
        addView(card, cardLp);

        // 文案
        titleText = new BKNTextView(getContext());
        // The top padding subtracts the Y offset, so the name sits MARGIN_NORMAL below the card
        // box minus its shadow. The right padding equals the X offset, so the text stops where the
        // card face ends.
        titleText.setPadding(0, UiConstants.MARGIN_NORMAL - card.getShadowOffsetY(), card.getShadowOffsetX(), UiConstants.MARGIN_TINY);
        titleText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_DESC);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams bookNameTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(titleText, bookNameTextParams);
    }

    /**
     * A null item returns early and leaves the previous binding on screen.
     */
    public void bindBook(final CardBookItem item) {
        if (item == null) {
            return;
        }

        titleText.setText(item.name);
        card.setImage(item.coverUrl, item.backUrl);
        // 判断是否拥有图卡
        card.setMaskVisible(!item.isOwned());

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openCardBook(item.id);
            }
        });
    }

    public CardBookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CardBookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
