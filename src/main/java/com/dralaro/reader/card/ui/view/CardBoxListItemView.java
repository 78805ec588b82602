/*
 * A horizontal row of two single-line texts in the same grey list style. Both texts have zero
 * width and weight 1, so they split equally whatever width is left after the right text's left
 * margin. Long text is cut with an ellipsis in the middle, so both the start and the end of each
 * string stay visible.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import constants.UiConstants;

/**
 * 卡盒里卡片展开的列表 itemView
 */

public class CardBoxListItemView extends LinearLayout {
    public BKNTextView leftText;
    public BKNTextView rightText;

    public CardBoxListItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int textColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = UiConstants.MARGIN_SMALL;
        // The row sets its own layout params, whose small top margin separates it from the row
        // above it.
        setLayoutParams(params);

        leftText = new BKNTextView(context);
        leftText.setTextColor(textColor);
        leftText.setSingleLine();
        leftText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_LIST);
        LayoutParams leftTextParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(leftText, leftTextParams);

        rightText = new BKNTextView(context);
        rightText.setTextColor(textColor);
        rightText.setSingleLine();
        rightText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_LIST);
        LayoutParams rightTextParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        rightTextParams.leftMargin = UiConstants.MARGIN_NORMAL;
        addView(rightText, rightTextParams);
    }

    /**
     * Each side is written only when its string is non-empty. A null or empty string leaves that
     * text view showing what it held before, so clearing a side needs a direct setText call.
     */
    public void setTexts(String leftStr, String rightStr) {
        if (!TextUtils.isEmpty(leftStr)) {
            leftText.setText(leftStr);
        }
        if (!TextUtils.isEmpty(rightStr)) {
            rightText.setText(rightStr);
        }
    }

    public CardBoxListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CardBoxListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
