/*
 * Turns a list of label data into clickable text chips inside the inherited FlowLayout, with DP_8
 * spacing both ways and a line limit passed on each call. setLabels rebuilds every chip from
 * scratch, picks each chip's text by the entry's type, and reports clicks with the index in the
 * original list. The text and background colours are kept in fields. setLabelStyle and
 * setTagBackground therefore restyle the chips already shown and also apply to chips made later.
 */
package com.dralaro.reader.widget.flowlayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.api.AppConstants;
import app.feed.TitleValueItem;
import app.items.TalkItem;
import listener.OnItemClickListener;

/**
 * 标签流式布局：书籍标签（TitleValueItem）、帖子话题（TalkItem）等，限制最大行数，点击回调标签下标
 */
public class BKNLabelLayout extends FlowLayout {
    /**
     * Read when a click happens, not when the chip is made, so a listener set after setLabels
     * still receives clicks.
     */
    public OnItemClickListener onItemClickListener;
    public int labelTextColor;

    public BKNLabelLayout(Context context) {
        super(context);
        init();
    }

    public BKNLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BKNLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * A value of 0 means no custom colour, and chips use the
     * shape_bg_float_contentcard_light_radius drawable. Any other value builds a rounded
     * GradientDrawable in that colour.
     */
    public int labelBackgroundColor;

    private void init() {
        labelTextColor = AppConstants.COLOR_TEXT_60;
        setSpacing(AppConstants.DP_8, AppConstants.DP_8);
    }

    /**
     * @param labels   标签数据，TitleValueItem 取 name，TalkItem 取 talkName，其他取 toString
     * @param maxLines 最多显示行数
     */
    public void setLabels(List<?> labels, int maxLines) {
        // The old chips are removed and the line limit applied before the null check. Passing null
        // therefore clears the layout instead of keeping the previous labels.
        removeAllViews();
        setMaxLines(maxLines);
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            String text = getLabelText(labels.get(i));
            // Skipped entries still use up their index. For labels ["A", null, "B"], the chips get
            // positions 0 and 2, so a click position always indexes the list passed in, not the
            // chip order.
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            addView(createLabelView(text, i));
        }
    }

    private String getLabelText(Object label) {
        if (label instanceof TitleValueItem) {
            return ((TitleValueItem) label).name;
        }
        if (label instanceof TalkItem) {
            return ((TalkItem) label).talkName;
        }
        // Any other type falls back to toString, so plain Strings show as they are. A null entry
        // gives null, which setLabels skips.
        return label == null ? null : label.toString();
    }

    private TextView createLabelView(String text, final int position) {
        TextView labelView = new TextView(getContext());
        labelView.setText(text);
        labelView.setSingleLine();
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(labelTextColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        labelView.setPadding(AppConstants.DP_8, ResourceUtil.getDimen(R.dimen.dp_4), AppConstants.DP_8, ResourceUtil.getDimen(R.dimen.dp_4));
        // The background is chosen from labelBackgroundColor when the chip is created, so a colour
        // set by setTagBackground before setLabels carries over to the new chips.
        labelView.setBackground(labelBackgroundColor != 0 ? createLabelBackground(labelBackgroundColor)
                : ResourceUtil.getDrawable(R.drawable.shape_bg_float_contentcard_light_radius));
        labelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return labelView;
    }

    /**
     * 标签背景色，0 表示保持默认；已显示的标签同时更新
     */
    public void setTagBackground(int color) {
        labelBackgroundColor = color;
        // Replaces the background of every current child, building a new GradientDrawable for each
        // one when the colour is not 0.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackground(color != 0 ? createLabelBackground(color)
                    : ResourceUtil.getDrawable(R.drawable.shape_bg_float_contentcard_light_radius));
        }
    }

    private android.graphics.drawable.Drawable createLabelBackground(int color) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(ResourceUtil.getDimen(R.dimen.dp_4));
        return drawable;
    }

    /**
     * 标签文字颜色，0 表示保持默认
     */
    public void setLabelStyle(int textColor) {
        // Unlike setTagBackground, 0 leaves both the stored colour and the shown chips untouched
        // rather than resetting them to COLOR_TEXT_60.
        if (textColor == 0) {
            return;
        }
        labelTextColor = textColor;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
