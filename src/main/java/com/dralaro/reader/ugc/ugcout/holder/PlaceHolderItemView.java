/*
 * Stacks three full-size layers in one FrameLayout (a centred loading spinner, an error page and
 * an empty page) and switches which one is visible. showLoading and showError each hide the other
 * layers and cancel the spinner animation. Tapping reload on the error page, when a retry listener
 * is set, swaps to the spinner, starts its animation and then runs the listener. setNightMode
 * pushes the mode to all three children only when it differs from the stored value.
 */
package com.dralaro.reader.ugc.ugcout.holder;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.view.CommonEmptyPage;
import com.dralaro.reader.widget.view.CommonErrorPage;
import com.dralaro.reader.widget.view.LoadingView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 列表中的占位条目：无数据（空页 + 提示文字，MenuItem2 index 1）或加载失败（点击重试，重试时显示加载动画）
 */
public class PlaceHolderItemView extends FrameLayout {
    public LinearLayout loadingLayout;
    public LoadingView loadingView;
    public CommonErrorPage errorPage;
    public CommonEmptyPage emptyPage;
    /**
     * Null until setOnRetryListener is called. While it is null, tapping reload does nothing and
     * the error page stays shown.
     */
    public Runnable retryListener;
    /**
     * Starts false, and setNightMode compares against it to skip repeated calls with the same
     * mode.
     */
    public boolean nightMode;

    public PlaceHolderItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int size = ResourceUtil.getDimen(R.dimen.dp_40);
        loadingView = new LoadingView(context);
        loadingLayout.addView(loadingView, new LinearLayout.LayoutParams(size, size));

        errorPage = new CommonErrorPage(context);
        errorPage.setReloadAction(new Runnable() {
            @Override
            public void run() {
                // The visibility changes happen before retryListener.run(). A listener that calls
                // showError or showLoading right away therefore wins over them.
                if (retryListener != null) {
                    errorPage.setVisibility(GONE);
                    loadingLayout.setVisibility(VISIBLE);
                    loadingView.playAnimation();
                    retryListener.run();
                }
            }
        });
        // The error and empty layers start GONE while the loading layer stays visible, so a new
        // view shows the loading layer until showLoading or showError is called.
        errorPage.setVisibility(GONE);
        addView(errorPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyPage = new CommonEmptyPage(context);
        emptyPage.setVisibility(GONE);
        addView(emptyPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTipText(String text) {
        emptyPage.setDesc(text);
    }

    /**
     * The app's "no data" place item (index 1): the empty page, not a loading animation, since no
     * load follows it.
     */
    public void showLoading(boolean show) {
        // With show set to false, all three layers end up hidden and the view is blank.
        loadingView.cancelAnimation();
        loadingLayout.setVisibility(GONE);
        errorPage.setVisibility(GONE);
        emptyPage.setVisibility(show ? VISIBLE : GONE);
    }

    public void showError() {
        loadingView.cancelAnimation();
        loadingLayout.setVisibility(GONE);
        emptyPage.setVisibility(GONE);
        errorPage.setVisibility(VISIBLE);
    }

    public void setOnRetryListener(Runnable listener) {
        retryListener = listener;
    }

    /**
     * Returns true only when the mode changed and was pushed to the loading view, error page and
     * empty page. A false result means the call did nothing.
     */
    public boolean setNightMode(boolean isNightMode) {
        if (nightMode == isNightMode) {
            return false;
        }
        nightMode = isNightMode;
        loadingView.setNightMode(isNightMode);
        errorPage.setNightMode(isNightMode);
        emptyPage.setNightMode(isNightMode);
        return true;
    }
}
