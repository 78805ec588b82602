/*
 * Builds a top bar in code: a 48dp wide close icon on the left edge and a title centred across the
 * whole bar. No click handling is set here; callers reach the button through closeButton and set
 * the text with setTitle.
 */
package com.dralaro.reader.ugc.ui.weight.edit;

import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 带关闭按钮和居中标题的顶部栏
 */
public class UGCHalfTitleBar extends FrameLayout {
    public ImageView closeButton;
    public TextView titleView;


    public UGCHalfTitleBar(@NonNull Context context) {
        this(context, null);
    }

    public UGCHalfTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain into this one, so initViews runs exactly once for every
     * instance.
     */
    public UGCHalfTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The button is 48dp wide and 14dp of padding is applied on each side, which leaves 48 − 28 =
     * 20dp for the 20dp icon. It fills the bar's height.
     */
    private void initViews() {
        closeButton = new BKNImageView(getContext());
        VectorDrawable drawable = ImageUtil.getVectorDrawable(
                R.drawable.ic_close,
                ResourceUtil.getColor(R.color.Text_80),
                ResourceUtil.getDimen(R.dimen.dp_20)
        );
        closeButton.setImageDrawable(drawable);
        int padding = ResourceUtil.getDimen(R.dimen.dp_14);
        closeButton.setPadding(padding, padding, padding, padding);
        addView(closeButton, new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_48), LayoutParams.MATCH_PARENT));

        titleView = new TextView(getContext());
        titleView.setTextAppearance(getContext(), R.style.Text_Header3);
        LayoutParams titleLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the full bar and not in the space to the right of the button, so
        // its position does not change with the button's width.
        titleLP.gravity = Gravity.CENTER;
        addView(titleView, titleLP);
    }

    /**
     * Relies on titleView, which is created in every constructor through initViews.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
}
