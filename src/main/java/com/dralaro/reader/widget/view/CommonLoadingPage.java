/*
 * Centered vertical page that inflates a loading indicator with a description line and can switch
 * to a Lottie-based loading view. Construction inflates the layout and tints the indicator.
 * setNightMode passes mode changes on to the indicator. showLoading hides the inflated children
 * and shows the Lottie view with the given descriptions.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.theme.NightModeAware;

/**
 * 通用加载状态页
 * 支持夜间模式
 */
public class CommonLoadingPage extends LinearLayout implements NightModeAware {
    public LoadingView loadingView;
    public TextView descView;
    public LoadingViewWithLottie lottieView;
    /**
     * Last value passed to setNightMode. It starts false, so a first call with false changes
     * nothing and returns false.
     */
    public boolean loading;

    public CommonLoadingPage(Context context) {
        this(context, null);
    }

    public CommonLoadingPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater.from(context).inflate(R.layout.common_loading_page, this);
        loadingView = findViewById(R.id.loading_view);
        // Gives the indicator both its day and its night tint at construction, so setNightMode
        // later only passes the mode flag to it.
        loadingView.setFilterColors(ResourceUtil.getColor(R.color.BranColor_Main_Main),
                ResourceUtil.getColor(R.color.BranColor_Main_Main_night));
        descView = findViewById(R.id.loading_desc_tv);
    }

    /**
     * Returns true only when the value actually changed, so repeated calls with the same value
     * skip the indicator update.
     */
    @Override
    public boolean setNightMode(boolean loading) {
        if (this.loading == loading) {
            return false;
        }
        this.loading = loading;
        loadingView.setNightMode(loading);
        return true;
    }

    public void showLoading(String... descs) {
        // With a null or empty argument nothing changes, and the current children keep their
        // visibility.
        if (descs == null || descs.length == 0) {
            return;
        }

        // Walks the children from last to first and hides every one except the Lottie view, so a
        // second call leaves an already added Lottie view visible.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != lottieView) {
                getChildAt(i).setVisibility(GONE);
            }
        }

        // The Lottie view is created on the first non-empty call and added after the hiding loop,
        // so that loop never hides it. Later calls reuse the same instance.
        if (lottieView == null) {
            lottieView = new LoadingViewWithLottie(getContext());
            addView(lottieView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        lottieView.show(descs);
    }

    public void setDescColor(@ColorInt int color) {
        descView.setTextColor(color);
    }

    public void setDescText(int resId) {
        descView.setText(resId);
    }
}
