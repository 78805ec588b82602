/*
 * Builds a one-line search tag chip. An outer LinearLayout wraps an inner horizontal container
 * whose right and bottom padding keeps the chip apart from its neighbours, and inside that sits a
 * rounded-background TextView. Callers set the text through the public tagText field.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class SearchTagView extends LinearLayout {
    public TextView tagText;

    public SearchTagView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout.LayoutParams container = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout tagContainer = new LinearLayout(context);
        tagContainer.setLayoutParams(container);
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Padding only on the right (8dp) and bottom (10dp) gives gaps between chips in a row and
        // between rows, with no space added on the left or top.
        tagContainer.setPadding(0, 0, ResourceUtil.getDimen(R.dimen.dp_8), ResourceUtil.getDimen(R.dimen.dp_10));

        tagText = new TextView(getContext());
        LinearLayout.LayoutParams itemText = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 12dp horizontal and 5dp vertical padding keeps the text inside the 20-radius rounded
        // background.
        tagText.setPadding(
                ResourceUtil.getDimen(R.dimen.dp_12),
                ResourceUtil.getDimen(R.dimen.dp_5),
                ResourceUtil.getDimen(R.dimen.dp_12),
                ResourceUtil.getDimen(R.dimen.dp_5)
        );
        tagText.setLayoutParams(itemText);
        tagText.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_float_content_card_radius_20));
        // Together with single-line and an end ellipsis, this limits long tags to about 20 ems of
        // width.
        tagText.setMaxEms(20);
        tagText.setSingleLine();
        tagText.setEllipsize(TextUtils.TruncateAt.END);
        // The dimension is already in pixels, so the PX unit prevents scaling it twice.
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        tagText.setTextColor(ResourceUtil.getColor(R.color.Text_60));
        tagContainer.addView(tagText);
        addView(tagContainer);
    }

}
