/*
 * Horizontal VIP call-to-action built in code from a gradient background, a custom-font label and
 * a right arrow. The label text comes from two joined resource strings passed through
 * FontUtil.setVipHighlight, and the label and arrow share the Text_VIPText_L color.
 */
package com.dralaro.reader.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.FontUtil;

/**
 * VIP按钮
 */
public class CommonVipButton extends LinearLayout {
    /**
     * Kept from the constructor and used to create the label.
     */
    public Context context;
    public TextView vipTextView;
    public ImageView arrowIcon;

    public CommonVipButton(Context context) {
        this(context, (AttributeSet) null);
    }

    public CommonVipButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonVipButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_gradient_vip));
        setOrientation(HORIZONTAL);
        vipTextView = new TextView(context);
        arrowIcon = new ImageView(getContext());
        // The custom font is applied before the highlight call that sets the label text.
        FontUtil.applyFont(vipTextView);

        // The arrow is dp_10 wide with wrapping height and sits dp_8 after the label, since it is
        // added second.
        LayoutParams arrowParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_10), LayoutParams.WRAP_CONTENT);
        arrowParams.setMarginStart(ResourceUtil.getDimen(R.dimen.dp_8));
        arrowIcon.setLayoutParams(arrowParams);
        arrowIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.Text_VIPText_L),
                ResourceUtil.getDimen(R.dimen.dp_10), ResourceUtil.getDimen(R.dimen.dp_10)));
        vipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));

        // The label is the two resource strings joined with nothing between them. setVipHighlight
        // gets that text with the TextSize_BKN14 size, while the TextView's own size is
        // TextSize_Normal4.
        FontUtil.setVipHighlight(vipTextView,
                ResourceUtil.getString(R.string.vip_btn_open_vip_book_start) + ResourceUtil.getString(R.string.vip_btn_open_vip_book_end),
                ResourceUtil.getDimen(R.dimen.TextSize_BKN14));
        vipTextView.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText_L));

        addView(vipTextView);
        addView(arrowIcon);
    }
}
