/*
 * Widens a TextView to fit its character count at the width of the widest digit 0–9, so the width
 * stays fixed while digit text such as a countdown changes. The normal measure runs first; the
 * result is only ever widened, never shrunk, and an exact width spec is left untouched.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 固定宽度的数字TextView：宽度按同样位数的最宽数字计算，倒计时数字变化时不跳动
 */
public class FixTextView extends AppCompatTextView {

    public FixTextView(Context context) {
        super(context);
    }

    public FixTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        CharSequence text = getText();
        // At least two character slots are reserved; every character, digit or not, gets the
        // widest digit's width.
        int length = Math.max(text == null ? 0 : text.length(), 2);
        float widest = 0;
        for (char c = '0'; c <= '9'; c++) {
            widest = Math.max(widest, getPaint().measureText(String.valueOf(c)));
        }
        // Example: widest digit 20.4px and text "5" gives 2 slots, ceil(40.8)=41px plus padding.
        int width = (int) Math.ceil(widest * length) + getPaddingLeft() + getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        // Widening only, so text wider than the digit estimate keeps its normal measured width.
        if (width > getMeasuredWidth()) {
            setMeasuredDimension(width, getMeasuredHeight());
        }
    }
}
