/*
 * Horizontal pair of a comment icon and a reply count, inflated from a text-and-image layout.
 * setReplyCount shows or hides the count based on its formatted label, and applyNightTheme
 * recolors both the icon and the text.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.TextFormatter;

public class CommonReplyView extends LinearLayout {
    public ImageView iconView;
    public TextView textView;
    public VectorDrawable icon;
    /**
     * Field initializers run before the constructor body, so this size is ready when initView
     * builds the icon.
     */
    public int iconSize = ResourceUtil.getDimen(R.dimen.dp_14);

    public CommonReplyView(Context context) {
        this(context, null);
    }

    public CommonReplyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonReplyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.compose_view_text_img, this);
        iconView = findViewById(R.id.compose_img);
        textView = findViewById(R.id.compose_text);
        icon = ImageUtil.getVectorDrawable(R.drawable.ic_common_comment, ResourceUtil.getColor(R.color.Text_40),
                iconSize, iconSize);
        iconView.setImageDrawable(icon);
        // The count starts empty until setReplyCount is called.
        textView.setText("");
    }

    public void setReplyCount(int replyCount) {
        // Hides the text when TextFormatter gives an empty label for the count and shows it
        // otherwise. The label is set in both branches, so the text always matches the last count,
        // even while hidden.
        if (TextUtils.isEmpty(TextFormatter.formatBadgeLabel(replyCount))) {
            textView.setText(TextFormatter.formatBadgeLabel(replyCount));
            textView.setVisibility(GONE);
        } else {
            textView.setText(TextFormatter.formatBadgeLabel(replyCount));
            textView.setVisibility(VISIBLE);
        }
    }

    public void applyNightTheme() {
        int nightColor = ResourceUtil.getColor(R.color.Reading_Text_40_night);
        // Builds a new drawable tinted with the night color rather than recoloring the icon field,
        // which keeps its Text_40 tint.
        VectorDrawable nightIcon = ImageUtil.getVectorDrawable(R.drawable.ic_common_comment, nightColor,
                iconSize, iconSize);
        iconView.setImageDrawable(nightIcon);
        textView.setTextColor(nightColor);
    }
}
