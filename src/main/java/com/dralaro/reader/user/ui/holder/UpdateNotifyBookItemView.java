/*
 * Builds one horizontal row in code: a cover of fixed dp_40 width, a name that takes all the
 * remaining width, and a switch sized to its content at the right end. The fields are public so
 * UpdateNotifyItemHolder fills them directly. The DP_8 top and bottom padding set here is replaced
 * for each item by that holder.
 */
package com.dralaro.reader.user.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

/**
 * 追更上新列表中的书籍：封面、书名与该书的上新提醒开关
 */
public class UpdateNotifyBookItemView extends LinearLayout {
    public BookCoverView coverView;
    public TextView nameView;
    public SwitchView switchView;

    public UpdateNotifyBookItemView(@NonNull Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, AppConstants.DP_8, 0, AppConstants.DP_8);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int coverWidth = ResourceUtil.getDimen(R.dimen.dp_40);
        coverView = new BookCoverView(context);
        coverView.setCoverWidth(coverWidth);
        addView(coverView, new LayoutParams(coverWidth, LayoutParams.WRAP_CONTENT));

        nameView = new TextView(context);
        nameView.setTextColor(AppConstants.COLOR_TEXT_80);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_5);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 makes the name absorb whatever space the cover and switch
        // leave. Together with the single line and end ellipsis, a long title is cut short instead
        // of pushing the switch off the row.
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        nameParams.leftMargin = AppConstants.DP_12;
        nameParams.rightMargin = AppConstants.DP_12;
        addView(nameView, nameParams);

        switchView = new SwitchView(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
