/*
 * Builds a page frame that stacks an optional title bar, the caller's content view and a
 * CommonCompositeView that shows loading, empty and error states; the content view is wrapped in a
 * SmartRefreshLayout when refresh is wanted. A new page starts in the loading state with its
 * content hidden. showLoading, showError and setEmptyState switch visibility through
 * setContentVisible, which also finishes any running pull refresh. The pull-to-refresh gesture and
 * the error retry action both call the single OnRefreshListener set through setRefreshListener. A
 * PlaybackListener given to the page is kept and applied again whenever the view is attached.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.permission.ToastUtil;

import player.ui.PlaybackListener;
import player.ui.PlayerViewHelper;

import com.dralaro.reader.widget.refresh.RefreshLottieHeader;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * @description: 基础的页面View
 */
public class BasePageView extends FrameLayout {
    public final View contentView;
    public TitleBar titleBar;
    public SmartRefreshLayout refreshLayout;
    public CommonCompositeView compositeView;
    public OnRefreshListener refreshListener;
    /**
     * Stored only when a refresh layout exists; onAttachedToWindow applies it again.
     */
    public PlaybackListener pageHandler;

    public BasePageView(@NonNull Context context, View contentView, boolean needRefresh) {
        // Fits the status bar, shows a title with the content starting below it, and uses the
        // default refresh header.
        this(context, true, true, contentView, false, needRefresh);
    }

    public BasePageView(@NonNull Context context, boolean statusBarFit, boolean needTitle,
                        View contentView, boolean titleOnTop, boolean needRefresh) {
        this(context, statusBarFit, needTitle, contentView, titleOnTop, needRefresh, 0);
    }

    /**
     * @param titleOnTop 将标题栏置于refresh_layout之上（refresh_layout不会向下偏移）
     */
    public BasePageView(@NonNull Context context, boolean statusBarFit, boolean needTitle,
                        View contentView, boolean titleOnTop, boolean needRefresh, int refreshStyle) {
        super(context);
        this.contentView = contentView;
        initViews(context, statusBarFit, needTitle, titleOnTop, needRefresh, refreshStyle);
    }

    private void initViews(Context context, boolean fit, boolean needTitle, boolean titleOnTop,
                           boolean needRefresh, int refreshStyle) {
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FullScreenBg));
        // Becomes the top margin of both the content and the composite view. It stays 0 without a
        // title or with titleOnTop, so the content then runs under the title bar. With a 48px
        // title bar and a 24px status bar under fit, the margin is 72.
        int titleHeight = 0;
        int titleMargin = ResourceUtil.getDimen(R.dimen.titlebar_height);
        if (needTitle) {
            if (!titleOnTop) {
                titleHeight += titleMargin + (fit ? BarUtil.getStatusBarHeight() : 0);
            }
            titleBar = new TitleBar(context);
            titleBar.setId(R.id.id_common_titlebar);
            titleBar.setStatusBarFit(fit);
            titleBar.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, titleMargin));
            // Views added later are inserted at index 0, so the title bar stays drawn above them.
            addView(titleBar);
        }

        // The same params, and so the same top margin, are given to the composite view and to the
        // content or refresh layout.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = titleHeight;

        // composite view
        compositeView = new CommonCompositeView(context);
        // Return to the loading state before asking for a reload. With no refreshListener set,
        // retry only hides the error.
        compositeView.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                compositeView.showLoading();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        // Inserted at index 0 now; the content branch, inserted at index 0 next, ends up beneath
        // it, giving the order content, composite view, title bar.
        addView(compositeView, 0, layoutParams);

        // refresh layout
        if (needRefresh) {
            refreshLayout = new SmartRefreshLayout(getContext());
            // With style 0 the SmartRefreshLayout keeps its default header. Any other value
            // installs a RefreshLottieHeader of that style, the only header type applyPageHandler
            // passes a handler to.
            if (refreshStyle != 0) {
                RefreshLottieHeader header = new RefreshLottieHeader(getContext(), refreshStyle);
                PlayerViewHelper.applyDefaultStyle(refreshLayout);
                refreshLayout.setRefreshHeader(header);
            }
            refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Pulling calls the same listener as the error retry; with none set, no reload
                    // is requested.
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });
            refreshLayout.addView(contentView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(refreshLayout, 0, layoutParams);
        } else {
            addView(contentView, 0, layoutParams);
        }

        compositeView.showLoading();
        setContentVisible(false);
    }

    public View getContentView() {
        return contentView;
    }

    public CommonCompositeView getCompositeView() {
        return compositeView;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Null when the page was built without refresh.
     */
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * 是否处于刷新中
     */
    public boolean isRefreshing() {
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    public void setEmptyState(boolean isEmpty) {
        compositeView.setEmptyVisible(isEmpty);
        setContentVisible(!isEmpty);
    }

    public void showError() {
        setContentVisible(false);
        compositeView.showError();
    }

    public void showLoading() {
        setContentVisible(false);
        compositeView.showLoading();
    }

    public void setContentVisible(boolean visible) {
        // INVISIBLE, not GONE, so the hidden content keeps its layout size.
        int state = visible ? View.VISIBLE : View.INVISIBLE;
        if (refreshLayout != null) {
            // Runs on every call, whether showing or hiding, so setEmptyState, showError and
            // showLoading all stop the refresh animation.
            refreshLayout.finishRefresh();
            // When the content is wrapped, the refresh layout is toggled as a whole instead of the
            // content view.
            refreshLayout.setVisibility(state);
        } else {
            contentView.setVisibility(state);
        }
    }

    public void setEmptyImage(int resId) {
        if (compositeView != null) {
            compositeView.setEmptyImage(resId);
        }
    }

    public void setEmptyText(String text) {
        if (compositeView != null) {
            compositeView.setEmptyDesc(text);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enabled);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(enabled);
        }
    }

    /**
     * Pull mode of the page, as bits: 1 pull-down refresh, 2 pull-up load more (0 none, 3 both).
     */
    public void setMode(int mode) {
        // Mode 2, for example, gives 2 & 1 = 0, so refresh is off, and 2 & 2 = 2, so load more is
        // on.
        setRefreshEnabled((mode & 1) != 0);
        setLoadMoreEnabled((mode & 2) != 0);
    }

    public void setTips(String... tips) {
        if (compositeView != null) {
            compositeView.setLoadingText(tips);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 延后重新应用已缓存的监听
        if (pageHandler != null) {
            // Posted to ToastUtil's handler rather than called directly; it re-runs setPageHandler
            // with caching on.
            ToastUtil.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    setPageHandler(pageHandler);
                }
            });
        }
    }

    /**
     * 设置事件监听
     */
    public void setPageHandler(PlaybackListener handler) {
        applyPageHandler(handler, true);
    }

    /**
     * 设置事件监听
     */
    public void applyPageHandler(PlaybackListener handler, boolean cache) {
        // Without a refresh layout, the handler is neither stored nor applied.
        if (refreshLayout != null) {
            pageHandler = handler;

            // Only a RefreshLottieHeader receives the handler; with the default header it is
            // stored but not passed anywhere.
            if (refreshLayout.getRefreshHeader() instanceof RefreshLottieHeader) {
                ((RefreshLottieHeader) refreshLayout.getRefreshHeader()).setListener(handler, cache);
            }
        }
    }

    public BasePageView setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
