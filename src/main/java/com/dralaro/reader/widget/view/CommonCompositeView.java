/*
 * Stacks an empty page, an error page and a loading page, each filling the container, and
 * switchState shows one of them at a time. showLoading, showError and setEmptyVisible map to the
 * states, and hideEmpty is setEmptyVisible(false). The container enters the loading state during
 * construction. Night mode and content setters forward to the child pages.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.NightModeAware;

import com.dralaro.utils.ViewUtil;

/**
 * 加载页、空页、错误页的组合view
 */
public class CommonCompositeView extends FrameLayout implements NightModeAware {
    /**
     * State codes for switchState; any other value, such as 3, makes it do nothing.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_EMPTY = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_HIDDEN = 4;

    public CommonLoadingPage loadingPage;
    public CommonEmptyPage emptyPage;
    public CommonErrorPage errorPage;

    public CommonCompositeView(@NonNull Context context) {
        this(context, null);
    }

    public CommonCompositeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonCompositeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPages(context);
    }

    private void switchState(int state) {
        switch (state) {
            case STATE_LOADING:
                // Each showing state passes the container along with its page to showViews, so the
                // whole view reappears after STATE_HIDDEN.
                ViewUtil.showViews(this, loadingPage);
                ViewUtil.hideView(errorPage, emptyPage);
                break;
            case STATE_ERROR:
                ViewUtil.showViews(this, errorPage);
                ViewUtil.hideView(loadingPage, emptyPage);
                break;
            case STATE_EMPTY:
                ViewUtil.showViews(this, emptyPage);
                ViewUtil.hideView(loadingPage, errorPage);
                break;
            case STATE_HIDDEN:
                // Hides only the container and the loading page; the empty and error pages keep
                // their own visibility, but nothing is drawn while the container is hidden, and
                // the next showing state sets them explicitly.
                ViewUtil.hideView(this, loadingPage);
                break;
        }
    }

    private void initPages(Context context) {
        emptyPage = new CommonEmptyPage(context);
        addView(emptyPage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        errorPage = new CommonErrorPage(context);
        addView(errorPage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added last, so this FrameLayout draws it above the other two pages.
        loadingPage = new CommonLoadingPage(context);
        addView(loadingPage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        showLoading();
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        // All three pages are switched, but only the error page's result is returned.
        emptyPage.setNightMode(isNightMode);
        loadingPage.setNightMode(isNightMode);
        return errorPage.setNightMode(isNightMode);
    }

    public boolean isLoadingShown() {
        // Looks only at the loading page's own visibility; STATE_HIDDEN hides that page too, so
        // this returns false then.
        return loadingPage != null && loadingPage.getVisibility() == VISIBLE;
    }

    public void showError() {
        switchState(STATE_ERROR);
    }

    public void hideEmpty() {
        setEmptyVisible(false);
    }

    public void setEmptyVisible(boolean visible) {
        switchState(visible ? STATE_EMPTY : STATE_HIDDEN);
    }

    public void showLoading() {
        switchState(STATE_LOADING);
    }

    public void setEmptyImage(@DrawableRes int resId) {
        if (emptyPage != null) {
            emptyPage.setImageRes(resId);
        }
    }

    public void setEmptyAction(String text, boolean showArrow, Runnable action) {
        // Puts the text, the optional arrow and the click action on the empty page's jump entry;
        // empty text or a null action hides that entry instead.
        emptyPage.showJump(text, showArrow, action);
    }

    public void setEmptyDesc(String text) {
        if (emptyPage != null) {
            emptyPage.setDesc(text);
        }
    }

    public void setLoadingText(String... tips) {
        if (loadingPage != null) {
            loadingPage.showLoading(tips);
        }
    }

    public void setErrorRetry(Runnable reloadAction) {
        // Sets the error page's jump entry to the common_error_net_reload text, with reloadAction
        // run on tap.
        errorPage.setReloadAction(reloadAction);
    }
}
