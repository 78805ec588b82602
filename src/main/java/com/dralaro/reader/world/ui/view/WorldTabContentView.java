/*
 * Builds one tab label for the world page from a text view and a bottom indicator image, stacked
 * in a FrameLayout. The selected tab gets a different colour, text size and bold style, and only
 * the selected tab shows its indicator. setTitle sets the text and applies the state through
 * updateSelectedState. setIndicatorColor has to be called to give the indicator a drawable;
 * otherwise the indicator becomes visible when selected but shows nothing.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

/**
 * 世界页tab内容
 */
public class WorldTabContentView extends FrameLayout {

    public BKNImageView indicatorView;

    public BKNTextView textView;

    public int unselectedColor;

    public int selectedColor;

    public int normalTextSize;

    public int selectedTextSize;

    public WorldTabContentView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public WorldTabContentView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WorldTabContentView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors call this, so a tab inflated from XML gets the same children and
     * colours as one built in code. It starts in the unselected state.
     */
    private void initView(Context context) {
        unselectedColor = ResourceUtil.getColor(R.color.Reading_Text_60);
        selectedColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        normalTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal1);
        selectedTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Header3);

        int paddingLeft = AppConstants.DP_3;
        int paddingRight = AppConstants.DP_9;
        int paddingBottom = AppConstants.DP_16;
        setPadding(paddingLeft, 0, paddingRight, paddingBottom);

        int height = ResourceUtil.getDimen(R.dimen.dp_44);
        // The fixed height of dp_44 and the bottom padding fix where the bottom-aligned children
        // sit.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));

        int iconWidth = ResourceUtil.getDimen(R.dimen.dp_28);
        int iconHeight = ResourceUtil.getDimen(R.dimen.dp_7);
        indicatorView = new BKNImageView(context);
        indicatorView.setVisibility(GONE);
        LayoutParams iconLP = new LayoutParams(iconWidth, iconHeight);
        // The indicator is added first and sits at the bottom, so the text, which is also aligned
        // to the bottom, is drawn on top of it.
        iconLP.gravity = Gravity.BOTTOM;
        addView(indicatorView, iconLP);

        int actionMarginLeft = AppConstants.DP_6;
        textView = new BKNTextView(context);
        textView.setTextColor(unselectedColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        textView.getPaint().setFakeBoldText(false);
        LayoutParams actionLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left margin moves the text to the right, so it is offset from the indicator's left
        // edge.
        actionLP.leftMargin = actionMarginLeft;
        actionLP.gravity = Gravity.BOTTOM;
        addView(textView, actionLP);
    }

    public void setIndicatorColor(int color) {
        // Creates a new tinted vector drawable on each call. This must be called before the
        // indicator shows anything.
        indicatorView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.world_tab_bottom, color));
    }

    public void setTitle(String title, boolean isSelected) {
        textView.setText(title);
        updateSelectedState(isSelected);
    }

    /**
     * Switches the colour, the pixel text size, fake bold and the indicator visibility together.
     * The two branches set the same four properties, so calling this again only changes the views
     * to the given state.
     */
    public void updateSelectedState(boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(selectedColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            textView.getPaint().setFakeBoldText(true);
            indicatorView.setVisibility(VISIBLE);
        } else {
            textView.setTextColor(unselectedColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            textView.getPaint().setFakeBoldText(false);
            indicatorView.setVisibility(GONE);
        }
    }
}
