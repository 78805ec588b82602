/*
 * Builds a small rounded tag chip: a fixed-size topic-tag icon followed by a single-line label.
 * The label text is not set here; callers write it through the public tagText field after
 * construction.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class ReadTailTagView extends LinearLayout {
    public final Context context;
    public TextView tagText;
    public ReadTailTagView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }


    /**
     * The chip is an inner LinearLayout inside this wrap_content view, so its right and bottom
     * margins become part of each tag's size and space tags laid out next to each other.
     */
    private void initViews() {
        LayoutParams mainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mainParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_8);
        mainParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_12);
        LinearLayout mainView = new LinearLayout(context);
        mainView.setLayoutParams(mainParams);
        mainView.setOrientation(LinearLayout.HORIZONTAL);
        mainView.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding (dp_12) is wider than the left (dp_8), and the icon adds its own dp_4
        // gap before the text.
        mainView.setPadding(ResourceUtil.getDimen(R.dimen.dp_8), ResourceUtil.getDimen(R.dimen.dp_7), ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getDimen(R.dimen.dp_7));
        mainView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_reading_bg_floatcontentcard_light_dividedline_radius_14));

        // 标签
        BKNImageView tagImage = new BKNImageView(context);
        LayoutParams tagParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getDimen(R.dimen.dp_12));
        tagParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_4);
        tagImage.setLayoutParams(tagParams);
        tagImage.setScaleType(ImageView.ScaleType.FIT_XY);
        tagImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_topic_tag));
        // 标签文字
        tagText = new TextView(getContext());
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagText.setLayoutParams(textParams);
        // Limited to 8 ems on a single line, so a long tag ends in an ellipsis and the chip's
        // width stays bounded.
        tagText.setMaxEms(8);
        tagText.setSingleLine();
        tagText.setEllipsize(TextUtils.TruncateAt.END);
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        tagText.setTextColor(ResourceUtil.getColor(R.color.Text_80));

        // The icon is added before the text, so it sits on the left.
        mainView.addView(tagImage);
        mainView.addView(tagText);
        addView(mainView);
    }
}
