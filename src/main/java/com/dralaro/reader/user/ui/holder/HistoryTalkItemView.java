/*
 * Builds, in code, one card row of a talk history list: a single-line title, a single-line grey
 * content line and a divider, stacked vertically. The holder calls setData to fill the texts and
 * setCardBackground to shape the card by list position, so the two together decide how rows at
 * either end of the list look. Colours and sizes are read through ResourceUtil.
 */
package com.dralaro.reader.user.ui.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.view.CommonDividedLine;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import history.HistoryTalkBean;

import app.ui.ImageHelper;

public class HistoryTalkItemView extends LinearLayout {

    public TextView      titleView;
    public TextView      contentView;
    public CommonDividedLine dividerLine;

    public HistoryTalkItemView(Context context) {
        this(context, null);
    }

    public HistoryTalkItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        initViews();
    }

    private void initViews() {
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The dp_18 top padding is matched by the content view's own dp_18 bottom padding, so the
        // text sits evenly between the card's top and the divider. The container's bottom padding
        // is 0, so nothing follows the divider.
        setPadding(ResourceUtil.getDimen(R.dimen.common_page_margin_hor), ResourceUtil.getDimen(R.dimen.dp_18), ResourceUtil.getDimen(R.dimen.common_page_margin_hor), 0);
        setLayoutParams(lp);
        titleView = new TextView(getContext());
        titleView.setTextAppearance(getContext(), R.style.Text_Header5);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(0, 0, 0, ResourceUtil.getDimen(R.dimen.dp_10));
        contentView = new TextView(getContext());
        contentView.setPadding(0, 0, 0, ResourceUtil.getDimen(R.dimen.dp_18));
        contentView.setTextAppearance(getContext(), R.style.Text_Normal4);
        // The colour is set after setTextAppearance, so Text_60 replaces whatever colour the
        // Text_Normal4 style sets; the reverse order would let the style win.
        contentView.setTextColor(ResourceUtil.getColor(R.color.Text_60));
        contentView.setSingleLine(true);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        dividerLine = new CommonDividedLine(getContext());

        addView(titleView);
        addView(contentView);
        addView(dividerLine);
    }

    @SuppressLint("SetTextI18n")
    public void setData(HistoryTalkBean data) {
        // The name is shown with a leading "#", e.g. a name of books displays as #books. The
        // SuppressLint above covers this concatenation.
        titleView.setText("#" + data.name);
        contentView.setText(data.content);
        // The last row drops its divider with GONE rather than INVISIBLE, so the divider takes no
        // space and the card ends right after the content's bottom padding.
        dividerLine.setVisibility(data.isLastItem ? GONE : VISIBLE);
    }

    public void setCardBackground(boolean isLast, boolean isFirst) {
        // In each of the four branches the third argument to createVerticalRoundRect equals
        // isFirst and the fourth equals isLast. For example, a single-row list passes true, true
        // and a middle row passes false, false; every branch uses the same card colour and corner
        // radius.
        setBackground(isLast && isFirst ? ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), ResourceUtil.getDimen(R.dimen.app_content_card_corner_radius), true, true) : isFirst ? ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), ResourceUtil.getDimen(R.dimen.app_content_card_corner_radius), true, false) : isLast ? ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), ResourceUtil.getDimen(R.dimen.app_content_card_corner_radius), false, true) : ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), ResourceUtil.getDimen(R.dimen.app_content_card_corner_radius), false, false));
    }
}
