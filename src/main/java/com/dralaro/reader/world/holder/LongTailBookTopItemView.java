/*
 * Builds, entirely in code, the header card of a recommendation section. An outer full-width
 * LinearLayout with a card background colour and 8dp side and top padding wraps an inner vertical
 * layout, whose top-rounded drawable forms the top of the card. That inner layout holds one bold,
 * single-line title. The title starts with a string resource and is public, so a view holder can
 * replace or hide it after construction.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

/**
 * 长尾页面”作者推荐“ 上半部分itemView
 */
public class LongTailBookTopItemView extends LinearLayout {

    public Context context;
    public TextView titleView;

    /**
     * Reused as a scratch field: every block assigns a fresh LayoutParams before passing it on, so
     * each view keeps its own params object.
     */
    public LinearLayout.LayoutParams itemParams;
    public LinearLayout contentLayout;

    public LongTailBookTopItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(itemParams);
        // Bottom padding is zero, so the lower edge sits flush with whatever row follows.
        contentLayout.setPadding(ResourceUtil.getDimen(R.dimen.dp_16), ResourceUtil.getDimen(R.dimen.dp_18), ResourceUtil.getDimen(R.dimen.dp_16), 0);
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_top_radius_18));

        {
            itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleView = new TextView(context);
            titleView.setLayoutParams(itemParams);
            // The size is given in raw pixels, so AppConstants.TEXT_SIZE_HEADER_3 must already be
            // a pixel value, not sp.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
            titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setText(ResourceUtil.getString(R.string.author_recommend));
            titleView.setSingleLine();
            // Fake bold thickens the glyphs in the paint itself, whatever typeface is set.
            titleView.getPaint().setFakeBoldText(true);
            titleView.setPadding(0, ResourceUtil.getDimen(R.dimen.dp_4), 0, ResourceUtil.getDimen(R.dimen.dp_8));
            contentLayout.addView(titleView);
        }

        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(itemParams);
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        // The outer layout also has no bottom padding, so the card's top section has no gap below
        // it.
        setPadding(ResourceUtil.getDimen(R.dimen.dp_8), ResourceUtil.getDimen(R.dimen.dp_8), ResourceUtil.getDimen(R.dimen.dp_8), 0);

        addView(contentLayout);
    }
}
