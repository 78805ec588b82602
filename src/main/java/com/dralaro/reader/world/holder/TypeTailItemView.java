/*
 * Bottom piece of a content card that holds a fixed-height CommonEmptyPage and shows or removes it
 * according to a BooleanItem's enabled flag.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.view.CommonEmptyPage;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.feed.BooleanItem;

public class TypeTailItemView extends LinearLayout {
    public CommonEmptyPage emptyPage;
    public Context context;
    public LayoutParams layoutParams;

    public TypeTailItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setPadding(0, AppConstants.DP_12, 0, 0);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_bottom_radius_18));
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // The layoutParams field is reused: it first held this view's own params, and from here on
        // it holds the empty page's params with the dp_320 height.
        layoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_320));
        emptyPage = new CommonEmptyPage(context);
        emptyPage.setLayoutParams(layoutParams);
        emptyPage.setVisibility(VISIBLE);
        addView(emptyPage);
    }

    public void bind(BooleanItem data) {
        // GONE rather than INVISIBLE, so a disabled item leaves only the 12dp top padding and the
        // rounded background.
        if (data.enabled) {
            emptyPage.setVisibility(VISIBLE);
        } else {
            emptyPage.setVisibility(GONE);
        }
    }
}
