/*
 * A chip-style rating option. It sets its own wrap-width, dp_20-high LinearLayout params with a
 * trailing margin, a text style and a background, and swaps that background when selected.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 自定义评分选项View
 */
public class StarTagTextView extends AppCompatTextView {

    public StarTagTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_20));
        params.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_10));
        setLayoutParams(params);

        setPadding(ResourceUtil.getDimen(R.dimen.dp_12), 0, ResourceUtil.getDimen(R.dimen.dp_12), 0);
        setTextAppearance(getContext(), R.style.Text_Normal4);
        // Set after setTextAppearance so this colour overrides any colour coming from the style.
        setTextColor(ResourceUtil.getColor(R.color.Text_60));
        setBackgroundResource(R.drawable.shape_bg_float_content_card_dividedline);
    }

    /**
     * Only the background changes. super is not called, so the View's own selected state stays as
     * it was.
     */
    @Override
    public void setSelected(boolean selected) {
        int bgRes = selected ? R.drawable.shape_bg_brancolor_mainl2_sel_6 : R.drawable.shape_bg_float_content_card_dividedline;
        setBackgroundResource(bgRes);
    }
}
