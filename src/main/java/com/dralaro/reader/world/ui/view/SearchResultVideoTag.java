/*
 * Builds a small rounded video tag: a 10dp video icon followed by a one-line white label showing
 * the video string resource. All four constructors store the context and run the same initView,
 * which sets the tag's own background, size, margin and padding and then adds the icon and the
 * label in that order.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.api.AppConstants;

import app.ui.card.ContentCardUtil;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class SearchResultVideoTag extends LinearLayout {
    /**
     * Kept so initView can build its child views with the constructor's context.
     */
    public Context context;
    public TextView labelView;

    public SearchResultVideoTag(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SearchResultVideoTag(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SearchResultVideoTag(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public SearchResultVideoTag(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_3), ResourceUtil.getColor(R.color.Video_Tag)));
        // The height is fixed at 16dp, and the 2dp top and bottom padding leave 12dp of content
        // height, which fits the 10dp icon. The 4dp left margin spaces the tag from whatever
        // precedes it.
        LayoutParams tagLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, AppConstants.DP_16);
        tagLayout.leftMargin = AppConstants.DP_4;
        setLayoutParams(tagLayout);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AppConstants.DP_4, AppConstants.DP_2, AppConstants.DP_4, AppConstants.DP_2);

        // Typed as AppCompatImageView; the tag uses only image methods on it.
        AppCompatImageView tagIcon = new BKNImageView(context);
        tagIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_video));
        LayoutParams imgLayout = new LayoutParams(AppConstants.DP_10, AppConstants.DP_10);
        // A 2dp gap separates the icon from the label.
        imgLayout.rightMargin = AppConstants.DP_2;
        addView(tagIcon, imgLayout);

        LayoutParams textLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelView = ContentCardUtil.createTextView(context);
        // The size constant is used as pixels, so the PX unit stops any sp scaling.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_5);
        labelView.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
        labelView.setMaxLines(1);
        // The text is set once here; labelView is public, so callers can overwrite it after
        // construction.
        labelView.setText(ResourceUtil.getString(R.string.video));
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        addView(labelView, textLayout);
    }
}
