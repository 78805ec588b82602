/*
 * Builds an abstract bottom sheet: a full-screen click layer with a content panel anchored to the
 * bottom, holding a title row, a status view and an invisible placeholder for subclass content.
 * The constructor builds the layout and calls the subclass hooks getContentSize, getTitleText,
 * onTitleBarCreated and measureContentHeight. In Java that happens before the subclass's own field
 * initializers have run. show attaches the sheet, then either shows existing content or a loading
 * state, requests data and slides the panel in. loadData sends getRequestUrl through TicketHelper,
 * reveals the content on success and hands the JSON to handleResponse. Selected failure codes
 * close the sheet.
 */
package com.dralaro.reader.role.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import network.NetCallback;

import network.TicketHelper;
import request.RequestParam;

import util.DrawableUtil;

import org.json.JSONObject;

import constants.UiConstants;

import viewfactory.TextViewFactory;

/**
 * 底部弹窗容器
 */
public abstract class RoleBottomAbstractView extends FrameLayout {
    /**
     * Holds the title plus any controls added in onTitleBarCreated; the extra controls stay
     * invisible until data first arrives.
     */
    public LinearLayout titleRow;
    public TextView titleView;
    public RoleBottomContentRootLayout contentLayout;
    // 数据加载状态页面
    public CommonCompositeView statusView;
    // 内容区域，初始时隐藏，也用于计算内容高度
    public FrameLayout placeholder;

    /**
     * Used only to drop network callbacks once its view is detached.
     */
    public final FragmentPresenter<?> presenter;
    /**
     * Notified when hiding starts, before the slide-out finishes.
     */
    public final OnHideListener listener;

    /**
     * Title bar height plus the measured content height; the panel uses it as its fixed height and
     * as the start offset of the show animation.
     */
    public int contentHeight;
    /**
     * The most recent slide animation; animateVisible reads it to decide whether a new call is
     * ignored or cancels the old one.
     */
    public Animator animator;

    public RoleBottomAbstractView(@NonNull Context context, FragmentPresenter<?> presenter, OnHideListener listener) {
        super(context);
        this.presenter = presenter;
        this.listener = listener;
        initViews(context);
    }

    /**
     * 初始化UI
     */
    private void initViews(@NonNull Context context) {
        LayoutParams flp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        setLayoutParams(flp);

        int titlebarHeight = ResourceUtil.getDimen(R.dimen.titlebar_height);

        // 初始化内容容器
        contentLayout = new RoleBottomContentRootLayout(context);
        // 内容容器需要声明点击，否则父容器点击事件会透传下来，触发关闭
        contentLayout.setClickable(true);
        // A null result, the default, leaves the panel without a size limit; otherwise both limits
        // grow by the title bar height.
        Pair<Integer, Integer> contentSize = getContentSize();
        if (contentSize != null) {
            contentLayout.setSizeLimit(
                    contentSize.first + titlebarHeight,
                    contentSize.second + titlebarHeight
            );
        }
        addView(contentLayout);

        int bottomMargin = UiConstants.titleBottomPadding;
        int sidePadding = UiConstants.sidePadding;

        // 内容容器标题栏行容器，横向布局
        titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.BOTTOM);
        titleRow.setPadding(sidePadding, 0, sidePadding, 0);

        flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titlebarHeight);
        contentLayout.addView(titleRow, flp);

        // 标题用textview
        titleView = TextViewFactory.createTextView(context);
        titleView.setPadding(0, 0, 0, bottomMargin);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.titleTextSize);
        titleView.setTextColor(UiConstants.titleTextColor);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(getTitleText());

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                1);
        titleRow.addView(titleView, llp);

        // 扩展点，子类可向标题栏添加控件
        onTitleBarCreated(titleRow, bottomMargin);

        // 初始时，非标题的其他控件都临时隐藏
        if (titleRow.getChildCount() > 1) {
            // Runs only when onTitleBarCreated added something, and hides every child except the
            // title.
            for (int i = titleRow.getChildCount() - 1; i >= 0; i--) {
                View view = titleRow.getChildAt(i);
                if (view != titleView) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }

        // 初始化状态容器，用于显示加载、网络错误等状态页面
        statusView = new CommonCompositeView(context);
        // The status view and the placeholder share these params, so both start just below the
        // title bar.
        flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flp.topMargin = titlebarHeight;

        contentLayout.addView(statusView, flp);

        // 占位View，用于计算内容实际高度
        placeholder = new FrameLayout(context);
        placeholder.setVisibility(View.INVISIBLE);
        contentLayout.addView(placeholder, flp);

        // 计算内容容器最终高度
        contentHeight = titlebarHeight + measureContentHeight(placeholder);
        // 配置内容容器布局参数
        flp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
        // Bottom gravity keeps the panel at the bottom edge, so a translationY of contentHeight
        // moves it fully off screen.
        flp.gravity = Gravity.BOTTOM;
        contentLayout.setLayoutParams(flp);

        // 容器层点击事件，点击内容区域外部关闭弹窗
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                hide();
            }
        });

        // 状态页重试，重新加载数据
        statusView.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                statusView.showLoading();
                placeholder.setVisibility(View.INVISIBLE);
                loadData();
            }
        });
    }

    /**
     * 请求对应的数据
     */
    private void loadData() {
        // With no network the request is skipped. The error page is shown only if the status view
        // is already visible, so existing content stays on screen.
        if (NetUtil.isInvalid()) {
            if (statusView.getVisibility() == View.VISIBLE) {
                statusView.showError();
            }
            return;
        }

        // 请求网络数据
        TicketHelper.getInstance().request(
                getRequestUrl(),
                new NetCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json, boolean isCache) {
                        // Callbacks that arrive after the presenter's view detaches are ignored.
                        if (!isPresenterAttached()) {
                            return;
                        }

                        // A visible status view means no content was shown yet, so this first
                        // success reveals the placeholder and the hidden title controls.
                        if (statusView.getVisibility() == View.VISIBLE) {
                            statusView.hideEmpty();
                            placeholder.setVisibility(View.VISIBLE);
                            // 显示标题栏中的其他控件
                            if (titleRow.getChildCount() > 1) {
                                for (int i = titleRow.getChildCount() - 1; i >= 0; i--) {
                                    View view = titleRow.getChildAt(i);
                                    if (view != titleView) {
                                        view.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        // A true return collapses the panel through setExpanded(false).
                        if (handleResponse(json)) {
                            setExpanded(false);
                        }
                    }

                    @Override
                    public void onFailure(NetException e) {
                        if (!isPresenterAttached()) {
                            return;
                        }

                        // These codes close the sheet; any other code reports the error, passing
                        // true only when the status view was visible and has just switched to its
                        // error page.
                        switch (e.code) {
                            case 401:
                            case 403:
                            case 410:
                            case 80000:
                                hide();
                                break;
                            default:
                                // 刷新状态，如果之前状态容器显示中，先刷新下，再提示错误，否则仅提示错误
                                if (statusView.getVisibility() == View.VISIBLE) {
                                    statusView.showError();
                                    onLoadError(e, true);
                                } else {
                                    onLoadError(e, false);
                                }
                                break;
                        }
                    }
                },
                getExtraItems()
        );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// public interface
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置内容容器背景
     *
     * @param color 背景颜色
     */
    public void setBackgroundStyle(int color) {
        // Rebuilds the panel background with rounded corners on each call, using the given color.
        Drawable drawable = DrawableUtil.createCorners(color, UiConstants.cornerRadius, true, false);
        contentLayout.setBackground(drawable);
    }

    /**
     * 显示容器
     *
     * @param backgroundColor 内容容器的背景颜色
     * @param parent          加载到的父布局
     */
    public void show(int backgroundColor, ViewGroup parent) {
        // 动态添加到父布局「只添加一次」
        if (getParent() == null && parent != null) {
            // The sheet is attached only once; later calls keep the first parent even if another
            // one is passed.
            parent.addView(this);
        }

        // 设置内容容器背景颜色
        setBackgroundStyle(backgroundColor);

        contentLayout.reset();

        // 根据是否有内容，决定是完全展开还是需要加载数据
        if (hasContent()) {
            // Existing content is shown expanded at once; shouldLoadOnShow then decides whether it
            // is refreshed.
            statusView.hideEmpty();
            placeholder.setVisibility(View.VISIBLE);
            setExpanded(true);
            // 需要在展开下加载数据
            if (shouldLoadOnShow()) {
                loadData();
            }
        } else {
            // Without content the loading page is shown, and the success callback replaces it.
            statusView.showLoading();
            loadData();
        }

        animateVisible(true);
    }

    /**
     * 关闭容器
     */
    public void hide() {
        animateVisible(false);
    }

    /**
     * 若展示中则隐藏当前view
     *
     * @return true，发生隐藏；false，未发生隐藏
     */
    public boolean dismissIfShown() {
        // Still true while a hide animation runs, because GONE is set only at its end; the repeat
        // hide is then ignored by animateVisible.
        if (getVisibility() == View.VISIBLE) {
            hide();
            return true;
        }
        return false;
    }

    public boolean isPresenterAttached() {
        return presenter != null && presenter.isViewAttached();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// abstract interface
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 容器展示动画
     */
    private void animateVisible(boolean show) {
        // A running show animation has no listeners, so a hide cancels it and takes over from the
        // current position. A running hide has an end listener, so any new call is ignored. Any
        // call made during a show is ignored too.
        if (animator != null && animator.isRunning()) {
            // 动画进行中时，仅关闭操作可取消未设置监听的动画，其余情况忽略本次调用
            if (show || animator.getListeners() != null) {
                return;
            } else {
                animator.cancel();
            }
        }

        if (show) {
            setVisibility(View.VISIBLE);
        } else if (getVisibility() == View.VISIBLE) {
            if (listener != null) {
                listener.onHide();
            }
        } else {
            return;
        }

        // Showing slides from contentHeight to 0; hiding slides from the current offset down by
        // the panel's height, so an interrupted show continues smoothly.
        animator = ObjectAnimator.ofFloat(
                contentLayout,
                "translationY",
                show ? contentHeight : contentLayout.getTranslationY(),
                show ? 0 : contentLayout.getHeight()
        );

        // GONE is set only when the slide ends, which keeps the panel drawn while it moves out.
        if (!show) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                }
            });
        }

        animator.setDuration(300);
        animator.start();
    }

    public abstract void onDataLoading();

    /**
     * 数据加载异常
     *
     * @param e         异常
     * @param hasCached 出错时状态页面是否显示中
     */
    public void onLoadError(@NonNull NetException e, boolean hasCached) {
    }

    /**
     * 处理数据加载返回的结果
     *
     * @param json 返回的数据
     * @return true 时以 false 调用 setExpanded
     */
    public abstract boolean handleResponse(@NonNull JSONObject json);

    /**
     * 计算内容容器所需的高度，不含标题栏
     *
     * @param parent 占位父容器
     * @return 高度
     */
    public abstract int measureContentHeight(@NonNull FrameLayout parent);

    /**
     * 设置内容容器展开中
     *
     * @param expanded true，展开中；false，折叠中
     */
    public abstract void setExpanded(boolean expanded);

    /**
     * 是否已有内容可直接展示
     *
     * @return true，直接展示内容；false，显示加载页并加载数据
     */
    public abstract boolean hasContent();

    /**
     * 已有内容时，展示后是否仍需加载数据
     *
     * @return true，加载数据；false，不加载
     */
    public boolean shouldLoadOnShow() {
        // The default true means a sheet that already has content still reloads every time it is
        // shown.
        return true;
    }

    /**
     * 返回内容容器的尺寸参数，不含标题栏高度
     *
     * @return 尺寸参数
     */
    public Pair<Integer, Integer> getContentSize() {
        // The default null means no size limit is applied.
        return null;
    }

    /**
     * 标题栏创建回调
     *
     * @param container 容器
     */
    public void onTitleBarCreated(@NonNull LinearLayout container, int bottomMargin) {
    }

    /**
     * 获取标题文案
     *
     * @return 文案
     */
    public abstract String getTitleText();

    /**
     * 获取请求地址
     *
     * @return 地址
     */
    public abstract String getRequestUrl();

    /**
     * 获取额外请求参数
     *
     * @return 额外参数
     */
    public abstract RequestParam[] getExtraItems();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// interface
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 容器关闭回调接口
     */
    public interface OnHideListener {
        /**
         * Called when the hide animation begins, not after the sheet becomes GONE.
         */
        void onHide();
    }
}
