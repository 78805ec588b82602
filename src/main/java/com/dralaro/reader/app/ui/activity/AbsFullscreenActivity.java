/*
 * Runs the activity in full-screen mode and can shift chosen child views so they sit clear of the
 * navigation bar and the status bar. onCreate adds the full-screen flag and registers a
 * global-layout listener only when a subclass makes shouldAdaptLayout return true. The listener
 * then reads the views from getNavBarAdaptViews and getStatusBarAdaptViews on every layout pass,
 * moves them, and calls onLayoutAdapted; onDestroy removes the listener again.
 */
package com.dralaro.reader.app.ui.activity;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import app.ui.StatusBarHelper;

import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.utils.BarUtil;

import java.util.ArrayList;

public class AbsFullscreenActivity extends BaseActivity {

    public ViewTreeObserver viewTreeObserver;
    public ViewGroup decorView;
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (null == decorView) {
                return;
            }

            // Whenever navigationBarBackground exists in the decor view, navigationBarHeight stays
            // 0 and only the first branch below can move a view; the two height-based branches
            // apply only on pre-Lollipop devices with a measured height.
            ArrayList<View> navBarAdaptViews = getNavBarAdaptViews();
            if (null != navBarAdaptViews) {
                View navigationBarView = decorView.findViewById(android.R.id.navigationBarBackground);
                boolean isNavigationBarShown = navigationBarView != null;
                int navigationBarHeight = 0;
                if (!isNavigationBarShown && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    navigationBarHeight = BarUtil.getNavBarHeight();
                    isNavigationBarShown = navigationBarHeight > 0;
                }

                if (isNavigationBarShown) {
                    // 系统本身支持全屏后，虚拟导航栏在decorView中，由自身控制好隐藏及显示
                    // 系统不支持全屏，decorView及虚拟导航栏整个作为一个view添加在其他window上。
                    // (为了方便  假设全面屏底部的状态栏为虚拟导航栏)
                    // decorView内部包含内容与底部虚拟导航栏重叠或不重叠两种情况
                    boolean isNavBarVisible = navigationBarView == null
                            && BarUtil.isNavBarVisible(AbsFullscreenActivity.this);
                    for (int i = 0; i < navBarAdaptViews.size(); i++) {
                        View adaptView = navBarAdaptViews.get(i);
                        if (null == adaptView) {
                            continue;
                        }
                        int oldBottom = adaptView.getBottom();
                        // The parent's bottom is the target edge; a view that already reaches it
                        // has nothing to correct.
                        int curBottom = ((View) adaptView.getParent()).getBottom();
                        if (navigationBarView != null) {
                            // 系统支持全屏，处理虚拟导航栏
                            curBottom = Math.min(navigationBarView.getTop(), curBottom);
                            // A bottom of 0 means the view or its parent has not been laid out
                            // yet, so no shift is applied.
                            if (oldBottom != 0 && curBottom != 0) {
                                adaptView.offsetTopAndBottom(curBottom - oldBottom);
                            }
                        } else if (isNavBarVisible && curBottom == oldBottom
                                && decorView.getBottom() == oldBottom) {
                            // 系统不支持全屏，且decorView区内部内容与虚拟导航栏重叠（虚拟导航栏正常显示）
                            adaptView.offsetTopAndBottom(-navigationBarHeight);
                        } else if (!isNavBarVisible && curBottom > oldBottom) {
                            // 系统不支持全屏，且decorView区内部内容与虚拟导航栏不重叠（虚拟导航栏被隐藏）
                            adaptView.offsetTopAndBottom(navigationBarHeight);
                        }
                    }
                }
            }

            View statusBarBackground = decorView.findViewById(android.R.id.statusBarBackground);
            ArrayList<View> statusBarAdaptViews = getStatusBarAdaptViews();
            if (null != statusBarBackground && statusBarBackground.getVisibility() == View.VISIBLE
                    && statusBarAdaptViews != null) {
                Rect location = new Rect();
                for (int i = 0; i < statusBarAdaptViews.size(); i++) {
                    View adaptView = statusBarAdaptViews.get(i);
                    if (null == adaptView) {
                        continue;
                    }
                    adaptView.getGlobalVisibleRect(location);
                    int oldTop = location.top;
                    // Views are only pushed down, never up: with a status bar bottom of 72, a view
                    // whose top is at 0 moves by 72, and one at 100 stays put.
                    int correctTop = Math.max(statusBarBackground.getBottom(), oldTop);
                    adaptView.offsetTopAndBottom(correctTop - oldTop);
                }
            }

            // This runs on every global layout pass, even when both view lists are null.
            onLayoutAdapted(decorView);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView = (ViewGroup) getWindow().getDecorView();
        // The default here is false, so the listener is never registered unless a subclass
        // overrides shouldAdaptLayout.
        if (shouldAdaptLayout()) {
            viewTreeObserver = decorView.getViewTreeObserver();
        }
        if (null != viewTreeObserver) {
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer taken in onCreate may no longer be alive by now, and it can only be changed
        // while it is alive.
        if (null != viewTreeObserver && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    /**
     * 设置全屏
     *
     * @param enable 开启/关闭
     */
    public void setImmersiveMode(boolean enable) {
        if (enable) {
            StatusBarHelper.hideStatusBar(this);
        } else {
            StatusBarHelper.showStatusBar(this);
        }
    }

    /** 全面屏适配相关方法 **/

    /** 是否需要适配布局 */
    public boolean shouldAdaptLayout() {
        // Subclasses override this and the two list getters; a null list skips that kind of
        // adaptation.
        return false;
    }

    /** 需要适配虚拟导航栏的view列表, return null */
    public ArrayList<View> getNavBarAdaptViews() {
        return null;
    }

    /** 需要适配状态栏的view列表, return null */
    public ArrayList<View> getStatusBarAdaptViews() {
        return null;
    }

    /** 布局适配完成回调 */
    public void onLayoutAdapted(View decorView) {
    }
}
