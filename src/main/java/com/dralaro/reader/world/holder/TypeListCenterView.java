/*
 * Draws a section heading for the category page: one bold title TextView that fills a band the
 * full width and dp_56 tall. initViews runs once from the constructor, and after that setTitle
 * only replaces the text.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.ui.card.ContentCardUtil;

/**
 * 分类页的中间栏itemView
 */
public class TypeListCenterView extends FrameLayout {

    public TextView titleView;

    public TypeListCenterView(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        int TOP_MARGIN = AppConstants.DP_8;
        int LEFT_MARGIN = AppConstants.DP_16;
        int HEIGHT = ResourceUtil.getDimen(R.dimen.dp_56);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = ContentCardUtil.createTextView(context);
        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_4);
        titleView.getPaint().setFakeBoldText(true);
        // Bottom gravity plus the bottom padding, which is the value named TOP_MARGIN (DP_8), sets
        // the text just above the band's lower edge and DP_16 in from the left.
        titleView.setGravity(Gravity.BOTTOM);
        titleView.setPadding(LEFT_MARGIN, 0, 0, TOP_MARGIN);
        // The background is set on the TextView, so the colored band is exactly the dp_56 title
        // area.
        titleView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT);
        addView(titleView, lp);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
