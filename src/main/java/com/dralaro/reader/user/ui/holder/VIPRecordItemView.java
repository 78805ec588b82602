/*
 * Builds a two-row record item in code. The first row puts the name, which takes all the free
 * width on one line and ends in an ellipsis when too long, beside an amount sized to its text. The
 * second row holds a smaller, lighter time line with a dp_6 gap above it. The fields are public so
 * VIPRecordItemHolder sets their text directly.
 */
package com.dralaro.reader.user.ui.holder;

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
 * 会员开通记录条目：名称与金额一行，时间一行
 */
public class VIPRecordItemView extends LinearLayout {
    public TextView nameView;
    public TextView amountView;
    public TextView timeView;

    public VIPRecordItemView(@NonNull Context context) {
        super(context);
        int horizontalMargin = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
        setOrientation(VERTICAL);
        setPadding(horizontalMargin, AppConstants.DP_12, horizontalMargin, AppConstants.DP_12);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout firstRow = new LinearLayout(context);
        firstRow.setOrientation(HORIZONTAL);
        firstRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(firstRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        nameView = new TextView(context);
        nameView.setTextColor(AppConstants.COLOR_TEXT_80);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_5);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 on a single ellipsized line means a long name gets cut, never
        // the amount, which keeps its full text at the right end of the row.
        firstRow.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        amountView = new TextView(context);
        amountView.setTextColor(AppConstants.COLOR_TEXT_80);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_5);
        firstRow.addView(amountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Added to the outer vertical layout rather than firstRow, so the time sits on its own
        // line, left-aligned under the name.
        timeView = new TextView(context);
        timeView.setTextColor(AppConstants.COLOR_TEXT_40);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_6);
        addView(timeView, timeParams);
    }
}
