/*
 * Builds a horizontally centred, vertically padded row that holds a single title TextView, which
 * RankLeftViewHolder styles and fills.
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

public class RankLeftItemView extends LinearLayout {
    public Context context;
    public TextView titleView;
    public LinearLayout.LayoutParams layoutParams;

    public RankLeftItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The field is reused: it first holds the row's own full-width params, then is replaced by
        // the title's wrap-content params, so after construction it refers to the title's params.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(0, ResourceUtil.getDimen(R.dimen.dp_12), 0, ResourceUtil.getDimen(R.dimen.dp_12));
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView = new TextView(context);
        titleView.setLayoutParams(layoutParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        // Text_40 matches the unselected colour that RankLeftViewHolder applies, so a row that has
        // not been bound yet already looks unselected.
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        // Titles stay on one line, capped at ten ems, and any overflow is cut off with a trailing
        // ellipsis.
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxEms(10);
        addView(titleView);
    }
}
