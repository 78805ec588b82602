/*
 * Draws a row of rounded page dots in which the selected dot is twice as wide, sized to fit them
 * exactly. setCount builds one rectangle per page and computes the total width. setCurrentIndex
 * recomputes every rectangle and redraws, and onMeasure reports that width.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollIndicator extends View {
    public Paint normalPaint;
    public Paint selectedPaint;
    public List<RectF> indicatorRects;
    public int currentIndex = 0;
    public int radius = AppConstants.DP_6;
    public int itemWidth = AppConstants.DP_6;
    public int selectedWidth = AppConstants.DP_6 * 2;
    public int spacing = AppConstants.DP_4;
    public int indicatorHeight = AppConstants.DP_6;
    /**
     * Starts from a resource value and is replaced by setCount; onMeasure uses it as the view's
     * width whenever it is positive.
     */
    public int totalWidth = ResourceUtil.getDimen(R.dimen.dp_60);

    public AutoScrollIndicator(Context context) {
        super(context);
        initPaints();
    }

    public AutoScrollIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AutoScrollIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        indicatorRects = new ArrayList<>();
        normalPaint = new Paint();
        normalPaint.setColor(ResourceUtil.getColor(R.color.Text_16)); // 普通状态颜色
        normalPaint.setAntiAlias(true);

        selectedPaint = new Paint();
        selectedPaint.setColor(ResourceUtil.getColor(R.color.BranColor_Main_D)); // 选中状态颜色
        selectedPaint.setAntiAlias(true);
    }

    /**
     * Lays rectangles out leftward from totalWidth, and unselected dots use indicatorHeight as
     * their width. Taking DP_6 as 6 and DP_4 as 4, with count 3 and index 0: rect 2 spans 26..32,
     * rect 1 spans 16..22 and rect 0 spans 0..12. With no rectangles or zero width, the index is
     * not stored.
     */
    public void setCurrentIndex(int currentIndex) {
        if (totalWidth == 0 || indicatorRects == null || indicatorRects.size() == 0) {
            return;
        }

        this.currentIndex = currentIndex;
        int left = totalWidth;
        for (int i = indicatorRects.size() - 1; i >= 0; i--) {
            RectF rectF = indicatorRects.get(i);
            int width = i == this.currentIndex ? selectedWidth : indicatorHeight;
            rectF.set(left - width,
                    0,
                    left,
                    indicatorHeight);
            left -= (width + spacing);
        }

        invalidate();
    }

    public void setCount(int count) {
        currentIndex = 0;
        indicatorRects.clear();
        for (int i = count - 1; i >= 0; i--) {
            RectF rectF = new RectF();
            indicatorRects.add(0, rectF);
        }
        // Reserves room for count-1 normal dots, each followed by spacing, plus one selected dot;
        // count 3 gives (6+4)*2+12 = 32.
        totalWidth = (itemWidth + spacing) * (count - 1) + selectedWidth;
        setCurrentIndex(0);
    }

    public void setColors(int selectedColor, int normalColor) {
        // Zero keeps the current color, so this method can't set a fully transparent color.
        if (selectedColor != 0) {
            selectedPaint.setColor(selectedColor);
        }
        if (normalColor != 0) {
            normalPaint.setColor(normalColor);
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (indicatorRects == null || indicatorRects.size() <= 0) {
            return;
        }

        for (int i = 0; i < indicatorRects.size(); i++) {
            RectF rect = indicatorRects.get(i);

            // 绘制圆角矩形
            canvas.drawRoundRect(rect, radius, radius, i == currentIndex ? selectedPaint : normalPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When totalWidth is positive, it replaces the size the parent measured with the content
        // size.
        if (totalWidth > 0) {
            setMeasuredDimension(totalWidth, indicatorHeight);
        }
    }
}
