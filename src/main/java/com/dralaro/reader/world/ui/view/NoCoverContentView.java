/*
 * Builds a vertical block of text with a bold title above a smaller, lighter subtitle, each on one
 * line and ending in an ellipsis when too long. bind copies a book's title and description into
 * the two views.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.model.BookInfo;

import app.api.AppConstants;

public class NoCoverContentView extends LinearLayout {
    public TextView titleView;
    public TextView subtitleView;

    public NoCoverContentView(Context context) {
        super(context);
        initViews();
    }

    public NoCoverContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NoCoverContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this once; each call adds another title and subtitle pair.
     */
    public void initViews() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(VERTICAL);
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin sets the gap between title and subtitle; only the title gets these
        // params, so the subtitle is added with LinearLayout's defaults.
        textLayoutParams.bottomMargin = AppConstants.DP_4;

        titleView = new TextView(getContext());
        titleView.setLayoutParams(textLayoutParams);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header5));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Bold is applied to the title's paint as fake bold rather than through a typeface.
        titleView.getPaint().setFakeBoldText(true);

        subtitleView = new TextView(getContext());
        subtitleView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);

        addView(titleView);
        addView(subtitleView);
    }

    public void bind(BookInfo bookInfo) {
        titleView.setText(bookInfo.title);
        subtitleView.setText(bookInfo.description);
    }

}
