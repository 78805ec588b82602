/*
 * A RecyclerView whose height is capped by a dimension read from its layout attributes, applied by
 * rewriting the height spec in onMeasure.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.brinotro.reader.R;

/**
 * 限制高度的RecyclerView
 * 最大高度通过布局属性设置
 */
public class MaxHeightLimitRecyclerView extends RecyclerView {
    public int maxHeight;

    public MaxHeightLimitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLimitRecyclerView);

        // Defaults to 0 when the attribute is absent; match_parent or wrap_content come back
        // negative, and any value of 0 or below leaves the height uncapped.
        maxHeight = typedArray.getLayoutDimension(0, this.maxHeight);

        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Example: with maxHeight 300px and a parent spec of EXACTLY 500px, the list is measured
        // AT_MOST 300px, and the parent's spec is discarded.
        heightSpec = this.maxHeight > 0 ?
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec;
        super.onMeasure(widthSpec, heightSpec);
    }
}
