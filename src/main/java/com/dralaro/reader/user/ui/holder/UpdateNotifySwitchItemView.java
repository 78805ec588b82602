/*
 * Lays out one setting row in code: a vertical text column that takes the free width through
 * weight 1, and a switch on the right with a DP_12 gap. The column holds a title and a description
 * that can be hidden. bind fills every part in one call, and it is the only method here that
 * changes the description's visibility and the switch's state.
 */
package com.dralaro.reader.user.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

/**
 * 消息通知设置项：标题、说明与开关
 */
public class UpdateNotifySwitchItemView extends LinearLayout {
    public TextView titleView;
    public TextView descView;
    public SwitchView switchView;

    public UpdateNotifySwitchItemView(@NonNull Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, AppConstants.DP_12, 0, AppConstants.DP_12);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        titleView = new TextView(context);
        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_5);
        textLayout.addView(titleView);

        descView = new TextView(context);
        descView.setTextColor(AppConstants.COLOR_TEXT_40);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This dp_4 gap only takes effect while the description is visible, because a GONE view
        // takes no space.
        descParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_4);
        textLayout.addView(descView, descParams);

        switchView = new SwitchView(context);
        LayoutParams switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.leftMargin = AppConstants.DP_12;
        addView(switchView, switchParams);
    }

    /**
     * An empty or null desc sets the description to GONE, leaving the title alone in the
     * vertically centred column. When switchEnabled is false, only the switch drops to 40% alpha;
     * the texts stay fully opaque.
     */
    public void bind(String title, String desc, boolean switchOn, boolean switchEnabled) {
        titleView.setText(title);
        descView.setText(desc);
        descView.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
        switchView.setChecked(switchOn);
        switchView.setEnabled(switchEnabled);
        switchView.setAlpha(switchEnabled ? 1f : 0.4f);
    }
}
