/*
 * Builds one tappable row that shows a caption, a book or series name in corner brackets and a
 * right arrow, all aligned to the end. Each constructor runs initViews, which creates the three
 * children once. bindData then fills in the text, picks the click target and caps the name's
 * width, and it can be called again on the same view to rebind it.
 */
package com.dralaro.reader.card.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import router.CardNavigator;

import text.TextMeasure;

import constants.UiConstants;

public class CardDetailContentView extends LinearLayout {
    public BKNTextView labelView;
    public BKNTextView valueView;

    public CardDetailContentView(Context context) {
        super(context);
        initViews(context);
    }

    public CardDetailContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CardDetailContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The same dark card colour tints both the value text and the arrow icon, so the two read
        // as one link.
        int color = ResourceUtil.getColor(R.color.CardColor_Dark);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setPadding(0, UiConstants.SPACE_TIGHT, 0, UiConstants.SPACE_TIGHT);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = UiConstants.SPACE_SECTION;
        // The row sets its own params here: full width, wrapped height and a bottom gap of the
        // section spacing.
        setLayoutParams(params);

        labelView = new BKNTextView(context);
        labelView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CAPTION);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(labelView, params);

        valueView = new BKNTextView(context);
        valueView.setTextColor(color);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CAPTION);
        // Single-line text with a middle ellipsis keeps both ends of a long name visible once
        // bindData sets a max width.
        valueView.setSingleLine();
        valueView.setGravity(Gravity.END);
        valueView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = UiConstants.SPACE_INNER;
        params.rightMargin = UiConstants.SPACE_INNER;
        addView(valueView, params);

        BKNImageView imageView = new BKNImageView(context);
        imageView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, color));
        addView(imageView, new LayoutParams(UiConstants.ICON_SIZE, UiConstants.ICON_SIZE));
    }

    @SuppressLint("SetTextI18n")
    public void bindData(boolean isSeries, boolean isSchool, int bookId, String bookName, String seriesId, String seriesName) {
        String valueStr;
        if (isSchool) {
            labelView.setText(ResourceUtil.getString(R.string.card_book_from));
            valueStr = "《" + bookName + "》";
            setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    CardNavigator.openBookDetail(bookId);
                }
            });
        } else {
            labelView.setText(ResourceUtil.getString(R.string.card_series_from));
            valueStr = "《" + seriesName + "》";
            setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    CardNavigator.openSeries(seriesId);
                }
            });
        }
        valueView.setText(valueStr);

        // The caption's width is reserved by measuring a fixed sample string rather than the
        // caption actually set. It is left out entirely when isSeries is true.
        int labelWidth = isSeries ? 0 : TextMeasure.measureWidth("来自书籍", UiConstants.TEXT_SIZE_CAPTION, false);
        // The name's budget is the screen width minus a dp_120 allowance, the card_pick string at
        // label size and the caption. For example, 1080 − 360 − 120 − 150 leaves 450 px.
        int width = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_120) - TextMeasure.measureWidth(
                ResourceUtil.getString(R.string.card_pick), UiConstants.TEXT_SIZE_LABEL, false) - labelWidth;

        // Only a name wider than the budget gets a cap. Otherwise the cap is reset to unlimited,
        // so a limit left by an earlier, longer bind does not linger.
        if (TextMeasure.measureWidth(valueStr, UiConstants.TEXT_SIZE_CAPTION, false) > width) {
            valueView.setMaxWidth(width);
        } else {
            valueView.setMaxWidth(Integer.MAX_VALUE);
        }
    }
}
