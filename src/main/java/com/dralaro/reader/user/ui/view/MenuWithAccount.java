/*
 * Menu row that shows a small icon before the title and a number after it. The right end holds
 * either the inherited icon or, when an action text is given, a tappable action button.
 * initContent places children by absolute left margins: it shifts the title right of the new icon
 * and puts the value just past the measured title width. setIconClickListener sends clicks to the
 * action button when one exists, else to the right icon.
 */
package com.dralaro.reader.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;

import app.api.AppConstants;

import app.ui.FontUtil;
import app.ui.TextFormatter;
import app.ui.ImageHelper;

@SuppressLint("ViewConstructor")
public class MenuWithAccount extends MenuWithIcon {

    public TextView valueView;
    public TextView actionView;

    public MenuWithAccount(@NonNull Context context, int iconResId, String title, boolean roundedTop, boolean roundedBottom) {
        // Without an action, the right icon is the ic_doubt drawable at DP_14 with a DP_18 corner
        // radius instead of the default arrow.
        super(context, title, roundedTop, roundedBottom, R.drawable.ic_doubt, AppConstants.DP_14, AppConstants.DP_18);
        initContent(iconResId, title, null);
    }

    public MenuWithAccount(@NonNull Context context, int iconResId, String title, String action, boolean roundedTop, boolean roundedBottom) {
        // With an action, the default right icon is still created, then hidden in initContent.
        super(context, title, roundedTop, roundedBottom);
        initContent(iconResId, title, action);
    }

    private void initContent(int iconResId, String title, String action) {
        int iconSize = AppConstants.DP_24;
        AppCompatImageView icon = new BKNImageView(getContext());
        icon.setImageResource(iconResId);
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.leftMargin = horizontalPadding;
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(icon, params);

        int titleStart = horizontalPadding + iconSize + AppConstants.DP_6;
        ((LayoutParams) titleView.getLayoutParams()).leftMargin = titleStart;
        // The title is measured with its own paint, whose text size the base constructor already
        // set, so the width matches what is drawn. A null title counts as width 0.
        int titleWidth = (int) titleView.getPaint().measureText(title != null ? title : "");

        valueView = ContentCardUtil.createTextView(getContext());
        FontUtil.applyFont(valueView);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN17));
        valueView.setTextColor(AppConstants.COLOR_TEXT_80);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // The value follows the title with a DP_18 gap. For example, if horizontalPadding is 48
        // px, the icon 72 px, DP_6 18 px, DP_18 54 px and the title 200 px wide, titleStart is 138
        // and the value starts at 138 + 200 + 54 = 392 px.
        params.leftMargin = titleStart + titleWidth + AppConstants.DP_18;
        addView(valueView, params);

        if (!TextUtils.isEmpty(action)) {
            // The right icon is hidden rather than removed, and the action button takes the same
            // right-end slot.
            iconView.setVisibility(View.INVISIBLE);
            actionView = ContentCardUtil.createTextView(getContext());
            actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
            actionView.setText(action);
            actionView.setPadding(AppConstants.DP_18, AppConstants.DP_6, AppConstants.DP_18, AppConstants.DP_6);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = horizontalPadding;
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            addView(actionView, params);
        }
    }

    @Override
    public void setIconClickListener(ClickUtil.OnAvoidQuickClickListener clickListener) {
        // Once an action button exists it receives the click instead of the hidden icon.
        if (actionView != null) {
            actionView.setOnClickListener(clickListener);
        } else {
            super.setIconClickListener(clickListener);
        }

    }

    public void setAmount(int amount) {
        // A negative amount is shown as a placeholder; zero and above are grouped by thousands.
        if (amount < 0) {
            valueView.setText("--");
        } else {
            valueView.setText(TextFormatter.formatThousands(amount));
        }
    }

    public void setActionStyle(int bgColor, int textColor) {
        // Does nothing on rows created without an action.
        if (actionView == null) {
            return;
        }
        actionView.setTextColor(textColor);
        actionView.setBackground(ImageHelper.createRoundRect(bgColor, AppConstants.DP_400));
    }

}
