package com.dralaro.reader.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppConstants;

/**
 * The picker's check mark on a picture: the app's check view that can also show the picture's
 * selection number, and be made not checkable (when the selection is full).
 */
public class CheckView extends com.dralaro.reader.widget.widget.CheckView {

    public static final int UNCHECKED = Integer.MIN_VALUE;

    public int checkedNum = UNCHECKED;
    public boolean checkable = true;
    public final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CheckView(@NonNull Context context) {
        this(context, null);
    }

    public CheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_1);
    }

    /** Selection number to show; UNCHECKED (or less than 1) shows none. */
    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
        setChecked(checkedNum != UNCHECKED && checkedNum > 0);
        invalidate();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        setAlpha(checkable ? 1f : 0.5f);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checkedNum != UNCHECKED && checkedNum > 0) {
            Paint.FontMetrics metrics = numberPaint.getFontMetrics();
            float y = getHeight() / 2.0F - (metrics.ascent + metrics.descent) / 2.0F;
            canvas.drawText(String.valueOf(checkedNum), getWidth() / 2.0F, y, numberPaint);
        }
    }
}
