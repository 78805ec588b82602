/*
 * Pull-to-refresh header for the scwang refresh layout that passes the layout's callbacks on to a
 * bottom-centred RefreshLoadingView and to an optional PlaybackListener. Drag progress from
 * onMoving sets the loading frame, onStartAnimator starts playback and onFinish stops it. The
 * listener hears header moves, release, and refreshing starting and stopping. loadingEnabled, set
 * through setListener, decides whether the loading view is driven at all.
 */
package com.dralaro.reader.widget.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import player.ui.PlaybackListener;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * 下拉刷新 Header
 */
public class RefreshLottieHeader extends FrameLayout implements RefreshHeader {

    /**
     * Optional; each callback checks it for null before calling it.
     */
    public PlaybackListener listener;
    public RefreshLoadingView loadingView;

    /**
     * When false, pulling and refreshing no longer drive the loading view; starts out true.
     */
    public boolean loadingEnabled = true;

    public RefreshLottieHeader(Context context) {
        super(context);
        initView(context, false, 0);
    }

    public RefreshLottieHeader(Context context, int backgroundStyle) {
        super(context);
        initView(context, true, backgroundStyle);
    }

    private void initView(Context context, boolean isSetStyle, int backgroundStyle) {
        // Full width, height from the content, which RefreshLoadingView fixes at its own measured
        // height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView = new RefreshLoadingView(context);
        if (isSetStyle) {
            loadingView.setLoadingStyle(backgroundStyle);
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addView(loadingView, params);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
        if (loadingEnabled) {
            // RefreshLoadingView clamps this value and folds anything above 0.5, so percent values
            // past a full pull still map into 0 to 1.
            loadingView.setPullProgress(percent);
        }
        if (this.listener != null) {
            this.listener.onHeaderMoving(isDragging, percent, offset, headerHeight, extendHeight);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // 结束刷新动画
        if (loadingEnabled) {
            loadingView.setRefreshing(false);
        }
        // The listener is told refreshing stopped even when loadingEnabled is false.
        if (this.listener != null) {
            this.listener.onRefreshingChanged(false);
        }
        // Returning 0 asks the refresh layout for no extra delay before the header closes.
        return 0;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onInitialized(@NonNull RefreshKernel kernel, int headerHeight, int extendHeight) {

    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int max) {
        if (loadingEnabled) {
            // Switches the loading view from showing a still frame to playing once the refresh
            // animation starts.
            loadingView.setRefreshing(true);
        }
        if (this.listener != null) {
            this.listener.onRefreshingChanged(true);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onReleased(@NonNull RefreshLayout refreshLayout, int headerHeight, int extendHeight) {
        if (this.listener != null) {
            this.listener.onHeaderReleased(headerHeight, extendHeight);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onHorizontalDrag(float percent, int headerHeight, int extendHeight) {

    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setPrimaryColors(int... rgbValue) {
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate: the header moves together with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is not supported, which is why onHorizontalDrag is left empty.
        return false;
    }

    public void setListener(PlaybackListener listener, boolean loadingEnabled) {
        // Listener and loadingEnabled are replaced together; a null listener silences every
        // listener callback.
        this.listener = listener;
        this.loadingEnabled = loadingEnabled;
        // With loading disabled, style 0 goes to setLoadingStyle, which hands it to
        // LoadingView.setFilterColor.
        if (!loadingEnabled) {
            loadingView.setLoadingStyle(0);
        }
    }
}
