/*
 * Runs a stack of AbsBaseFragment pages inside one activity by calling their lifecycle methods
 * itself. Each page sits in a FragmentClient in fragmentList, bottom first, and its root view is
 * added to a shared container, usually the window's content view, so the top page draws last. Only
 * the top page is started and resumed, following flags set by the activity's own lifecycle calls.
 * Activity results are routed by request code, and page results go from a finished page to a
 * chosen receiver or the new top. Back, key and touch events go to the top page.
 */
package com.dralaro.framework.ui.fragment.base.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.framework.ui.fragment.base.Fragment;
import com.dralaro.framework.ui.widget.WrapNoSaveStateFrameLayout;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一个 Activity 内的页面栈。页面（AbsBaseFragment）不是系统 Fragment，这里按顺序手动调用其生命周期：
 * 入栈时 onAttach → onCreate → onCreateView → onViewCreated → onActivityCreated，
 * 并随 Activity 的 start/resume/pause/stop 只驱动栈顶页面；出栈时 onPause → onStop →
 * onDestroyView → onDestroy → onDetach，并把结果交给下面的页面。
 * 所有页面的 View 依次叠放在同一个容器里，栈顶在最上层。
 */
public class FragmentManagerImpl {
    public static final String TAG = "FragmentManagerImpl";

    /**
     * Hosting activity; it is the context, supplies the window's content view and input mode, and
     * is finished when the last page closes.
     */
    public final Activity activity;
    /**
     * 宿主 Activity 的窗口动画资源
     */
    public final int windowAnimationsResId;
    /**
     * Handed to each page before onAttach so the page can reach this stack.
     */
    public FragmentManagerWrapper wrapper;
    /**
     * Chosen by the first startFragment call and reused afterwards; while null, no page can be
     * pushed through isEnableAddLayer.
     */
    public ViewGroup container;
    /**
     * Index 0 is the bottom page and the last element is the top; a client may hold no fragment
     * when its page was released and awaits rebuilding.
     */
    public final ArrayList<FragmentClient> fragmentList = new ArrayList<FragmentClient>();
    /**
     * 以 startActivityForResult 发起请求的页面，按请求码记录
     */
    public final SparseArray<AbsBaseFragment> activityResultTargets = new SparseArray<AbsBaseFragment>();
    /**
     * 以 startFragmentForResult 打开的页面 → 接收其结果的页面
     */
    public final HashMap<AbsBaseFragment, AbsBaseFragment> fragmentResultTargets = new HashMap<AbsBaseFragment, AbsBaseFragment>();

    /**
     * Mirror the host activity's state so pages pushed or uncovered later get onStart and onResume
     * only when the activity is in that state.
     */
    public boolean started;
    public boolean resumed;
    /**
     * Set once by onDestroy(); after that startFragment does nothing and isEnableAddLayer is
     * false.
     */
    public boolean destroyed;
    /**
     * Set from outside through setAnimating; while true, dispatchTouchEvent consumes every touch.
     */
    public boolean animating;
    public boolean gestureEnable = true;
    /**
     * Optional cover view kept above all page views whenever it is a direct child of the
     * container.
     */
    public View nightView;

    public FragmentManagerImpl(Activity activity, int windowAnimationsResId) {
        this.activity = activity;
        this.windowAnimationsResId = windowAnimationsResId;
    }

    public void setWrapper(FragmentManagerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    // ===================== 查询 ============================

    public Context getContext() {
        return activity;
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(activity);
    }

    public ViewGroup getContainer() {
        return container;
    }

    public boolean isContainerNull() {
        return container == null;
    }

    public ArrayList<FragmentClient> getFragmentList() {
        return fragmentList;
    }

    public int getFragmentCount() {
        return fragmentList.size();
    }

    public FragmentClient getFragmentClientByIndex(int index) {
        if (index < 0 || index >= fragmentList.size()) {
            return null;
        }
        return fragmentList.get(index);
    }

    /**
     * Counts from the top: 0 is the top page, 1 the page below it; out-of-range values give null.
     */
    public FragmentClient getFragmentClientByLastIndex(int index) {
        return getFragmentClientByIndex(fragmentList.size() - 1 - index);
    }

    public AbsBaseFragment getFragmentByIndex(int index) {
        FragmentClient client = getFragmentClientByIndex(index);
        return client == null ? null : client.getFragment();
    }

    public AbsBaseFragment getFragmentByLastIndex(int index) {
        FragmentClient client = getFragmentClientByLastIndex(index);
        return client == null ? null : client.getFragment();
    }

    public AbsBaseFragment getTopFragment() {
        return getFragmentByLastIndex(0);
    }

    public boolean isContainTopFragment() {
        return getTopFragment() != null;
    }

    public int indexOfFragment(AbsBaseFragment fragment) {
        if (fragment == null) {
            return -1;
        }
        for (int i = 0; i < fragmentList.size(); i++) {
            if (fragmentList.get(i).getFragment() == fragment) {
                return i;
            }
        }
        return -1;
    }

    public View getFragmentView(int pos) {
        AbsBaseFragment fragment = getFragmentByIndex(pos);
        return fragment == null ? null : fragment.getView();
    }

    /**
     * 根 View 为 fragmentView 的页面自栈顶起的序号，没有时返回 -1
     */
    public int getFragmentIndexByLast(View fragmentView) {
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            AbsBaseFragment fragment = fragmentList.get(i).getFragment();
            if (fragment != null && fragment.getView() == fragmentView) {
                // For four pages with the match at list index 1, this returns 4 - 1 - 1 = 2.
                return fragmentList.size() - 1 - i;
            }
        }
        return -1;
    }

    public boolean isEnableAddLayer() {
        // A stack that is destroyed or has no container yet cannot take new pages.
        return !destroyed && container != null;
    }

    public boolean isCoverViewShow() {
        return nightView != null && nightView.getVisibility() == View.VISIBLE;
    }

    // ===================== 设置 ============================

    public void setNightView(View coverView) {
        nightView = coverView;
        bringCoverToFront();
    }

    public void setGestureEnable(boolean enable) {
        gestureEnable = enable;
    }

    public void setAnimating(boolean flag) {
        animating = flag;
    }

    public void setStatusBarMode(boolean dark) {
        BarUtil.setStatusBarMode(activity, dark);
    }

    /**
     * 只有栈顶页面可以改变状态栏
     */
    public void setStatusBarMode(AbsBaseFragment fg, boolean dark) {
        // Pages below the top cannot change the status bar, so a covered page reacting late does
        // not override the visible page's setting.
        if (fg != null && fg == getTopFragment()) {
            setStatusBarMode(dark);
        }
    }

    // ===================== 入栈 ============================

    public void startFragment(AbsBaseFragment fragment) {
        startFragment(fragment, (ViewGroup) null);
    }

    public void startFragment(AbsBaseFragment fragment, Bundle arguments) {
        if (fragment != null && arguments != null) {
            fragment.setArguments(arguments);
        }
        startFragment(fragment);
    }

    /**
     * 在另一个 Activity 的页面栈中打开；是本 Activity 时等同 startFragment(fragment)
     */
    public void startFragment(AbsBaseFragment fragment, Activity baseAct) {
        // A target activity that is neither this one nor an AbsBaseActivity receives nothing.
        if (baseAct == null || baseAct == activity) {
            startFragment(fragment);
        } else if (baseAct instanceof AbsBaseActivity) {
            ((AbsBaseActivity) baseAct).getFragmentManagerWrapper().startFragment(fragment);
        }
    }

    /**
     * 把页面压入栈顶，页面 View 放入 containerView；首次调用确定本栈的容器，
     * 之后 containerView 为 null 时沿用该容器
     */
    public void startFragment(AbsBaseFragment fragment, ViewGroup containerView) {
        if (fragment == null || destroyed) {
            return;
        }
        // The first push fixes the container: the given view, or the window's content view when
        // none is given.
        if (container == null) {
            container = containerView != null ? containerView : findContentView();
        }
        // A later call may pass its own containerView; the page then goes there while container
        // stays unchanged.
        ViewGroup parent = containerView != null ? containerView : container;
        if (parent == null) {
            LogUtil.e(TAG, "startFragment, no container for " + fragment.getClass().getName());
            return;
        }

        // The previous top is captured before the new client is added, because afterwards
        // getTopFragment would return the new page.
        AbsBaseFragment lastTop = getTopFragment();
        FragmentClient client = new FragmentClient(fragment);
        View view = createFragmentView(fragment, parent, null);
        // When onCreateView gives no view, the client is released and never enters the list, so
        // the stack and the old top page are unchanged.
        if (view == null) {
            client.releaseFragment();
            return;
        }
        fragmentList.add(client);

        // A view that already has a parent, for example one the page attached itself, is not added
        // again.
        if (view.getParent() == null) {
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the cover view above the page view just added.
        bringCoverToFront();

        // The old top is paused and stopped whether or not the new page is full screen; a
        // full-screen page is also made clickable so touches on it do not fall through to the
        // views beneath.
        if (lastTop != null) {
            // 被覆盖的页面暂停；只有全屏页面会挡住下面的页面
            pauseAndStop(lastTop);
            if (fragment.isFullScreen()) {
                view.setClickable(true);
            }
        }

        // Lifecycle catches up with the host: a page pushed while the activity is stopped gets
        // neither call and is started later by onStart as the top page.
        applyInputMode(fragment);
        if (started) {
            fragment.onStart();
        }
        if (resumed) {
            fragment.onResume();
        }

        // Runs last, so the page is attached and resumed before its enter animation begins.
        runEnterAnimation(fragment, view, lastTop);
    }

    public void startFragmentWithAnimation(AbsBaseFragment fragment, int lastFragmentIndex) {
        startFragment(fragment);
    }

    /**
     * 打开页面，页面结束时把结果交给序号为 lastFragmentPosition 的页面（不存在时交给新的栈顶）
     */
    public void startFragmentForResult(AbsBaseFragment fragment, int lastFragmentPosition) {
        // The receiver is chosen by list position from the bottom; an out-of-range position stores
        // nothing, so finishFragment falls back to the new top page.
        AbsBaseFragment target = getFragmentByIndex(lastFragmentPosition);
        if (fragment != null && target != null) {
            fragmentResultTargets.put(fragment, target);
        }
        startFragment(fragment);
    }

    public void startDyncFragmentForResult(boolean needRegistScreenListener, AbsBaseFragment fragment, int lastFragmentIndex) {
        startFragmentForResult(fragment, lastFragmentIndex);
    }

    /**
     * 页面的创建流程；失败时返回 null
     */
    private View createFragmentView(AbsBaseFragment fragment, ViewGroup parent, Bundle savedState) {
        // Order matters: the wrapper is set before onAttach, and the view is stored with setView
        // before onViewCreated and onActivityCreated, so those calls can use getView.
        try {
            fragment.setFragmentManagerWrapper(wrapper);
            fragment.onAttach(activity);
            fragment.onCreate(savedState);
            View view = fragment.onCreateView(fragment.getLayoutInflater(), parent, savedState);
            if (view == null) {
                return null;
            }
            // A root view without a parent is wrapped in WrapNoSaveStateFrameLayout, and the
            // wrapper becomes the page's view.
            if (view.getParent() == null) {
                view = WrapNoSaveStateFrameLayout.wrap(view);
            }
            fragment.setView(view);
            fragment.onViewCreated(view, savedState);
            fragment.onActivityCreated(savedState);
            return view;
        } catch (RuntimeException e) {
            // Logs the failing page class and rethrows, so the exception reaches the caller of
            // startFragment, replaceFragment or restoreFragmentView.
            LogUtil.e(TAG, "createFragmentView, " + fragment.getClass().getName() + ", " + e);
            throw e;
        }
    }

    private ViewGroup findContentView() {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        // Window.findViewById 直接查 DecorView，避开 AbsBaseActivity 对 android.R.id.content 的改写
        return (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
    }

    private void runEnterAnimation(final AbsBaseFragment fragment, View view, final AbsBaseFragment below) {
        Animation animation = loadAnimation(fragment, true);
        if (animation == null) {
            // No enter animation: the page has entered at once.
            fragment.onEnterAnimationComplete();
            hideCoveredView(fragment, below);
            return;
        }
        // The page is marked animating until the animation ends; the covered page is hidden only
        // then, so it stays visible behind the entering view.
        fragment.setIsAnimating(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fragment.setIsAnimating(false);
                fragment.onEnterAnimationComplete();
                hideCoveredView(fragment, below);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * 仍在栈顶的全屏页面盖住下面的页面时，把下面页面的 View 隐藏（下面页面的 View 就是本栈的容器时不隐藏）
     */
    private void hideCoveredView(AbsBaseFragment top, AbsBaseFragment below) {
        // The check that top is still the top page matters because another push or finish may have
        // happened while the animation ran; in that case below stays visible.
        if (below != null && top == getTopFragment() && top.isFullScreen() && below.getView() != null
                && below.getView() != container) {
            below.getView().setVisibility(View.INVISIBLE);
        }
    }

    private Animation loadAnimation(AbsBaseFragment fragment, boolean enter) {
        int animRes = fragment.onCreateAnimation(enter);
        // A zero or negative resource id from onCreateAnimation, or one that fails to load, means
        // no animation and an immediate entry.
        if (animRes <= 0) {
            return null;
        }
        try {
            return AnimationUtils.loadAnimation(activity, animRes);
        } catch (Exception e) {
            return null;
        }
    }

    private void applyInputMode(AbsBaseFragment fragment) {
        if (activity != null && activity.getWindow() != null) {
            // Each page may ask for its own soft input mode; it is applied whenever that page
            // becomes the top.
            activity.getWindow().setSoftInputMode(fragment.getInputMode());
        }
    }

    private void bringCoverToFront() {
        if (nightView != null && container != null && nightView.getParent() == container) {
            nightView.bringToFront();
        }
    }

    // ===================== 出栈 ============================

    public void finishFragmentWithAnimation(AbsBaseFragment fragment) {
        finishFragment(fragment, true);
    }

    /**
     * 关闭页面。栈中只剩这一个页面时关闭所在 Activity（Activity 以该页面的结果作为结果）。
     * 关闭的是栈顶时，下一个页面回到栈顶并收到其结果（请求码不为 0 时）。
     */
    public void finishFragment(AbsBaseFragment fragment, boolean anim) {
        // A page not in this stack is ignored.
        int index = indexOfFragment(fragment);
        if (index < 0) {
            return;
        }
        fragment.setIsFinishing(true);
        // The last page stays in the list and only the activity is finished.
        if (fragmentList.size() == 1) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            return;
        }

        // Only a top page was running, so only then is it paused and stopped before removal.
        boolean wasTop = index == fragmentList.size() - 1;
        if (wasTop) {
            pauseAndStop(fragment);
        }
        // The receiver is taken out before removeClient, which would otherwise delete this entry
        // with the page.
        AbsBaseFragment resultTarget = fragmentResultTargets.remove(fragment);
        removeClient(index);
        if (wasTop) {
            AbsBaseFragment newTop = getTopFragment();
            if (newTop != null) {
                // The uncovered page may have been hidden by hideCoveredView, so it is made
                // visible again.
                if (newTop.getView() != null) {
                    newTop.getView().setVisibility(View.VISIBLE);
                }
                applyInputMode(newTop);
                if (started) {
                    newTop.onStart();
                }
                if (resumed) {
                    newTop.onResume();
                }
            }
            // A receiver that has since left the stack is replaced by the new top; with pages A,
            // B, C where C was opened for B's result and B is gone, A receives it.
            if (resultTarget == null || indexOfFragment(resultTarget) < 0) {
                resultTarget = newTop;
            }
            // A request code of 0 means no result is delivered; pages removed from below the top
            // never deliver results.
            if (resultTarget != null && fragment.getRequestCode() != 0) {
                resultTarget.onFragmentResult(fragment.getRequestCode(), fragment.getResultCode(), fragment.getResultData());
            }
        }
    }

    /**
     * 用 fragmentTo 替换栈中的 fragmentFrom，位置不变
     */
    public void replaceFragment(AbsBaseFragment fragmentFrom, AbsBaseFragment fragmentTo) {
        int index = indexOfFragment(fragmentFrom);
        // When fragmentFrom is not in the stack, or fragmentTo is null, this becomes a plain push
        // of fragmentTo, which startFragment drops if null.
        if (index < 0 || fragmentTo == null) {
            startFragment(fragmentTo);
            return;
        }
        boolean wasTop = index == fragmentList.size() - 1;
        View oldView = fragmentFrom.getView();
        // The new view goes into whatever parent holds the old view, falling back to the shared
        // container.
        ViewGroup parent = oldView != null && oldView.getParent() instanceof ViewGroup
                ? (ViewGroup) oldView.getParent() : container;
        if (wasTop) {
            pauseAndStop(fragmentFrom);
        }
        View view = createFragmentView(fragmentTo, parent, null);
        if (view == null) {
            return;
        }
        // The old view's child index is read before removeClient detaches it, so the new view
        // takes the same drawing position; without it the view is appended on top.
        int viewIndex = oldView != null && parent != null ? parent.indexOfChild(oldView) : -1;
        removeClient(index);
        // The new client goes to the same list index, keeping the pages above and below in place.
        fragmentList.add(index, new FragmentClient(fragmentTo));
        if (parent != null && view.getParent() == null) {
            parent.addView(view, viewIndex >= 0 ? viewIndex : parent.getChildCount(),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (wasTop) {
            applyInputMode(fragmentTo);
            if (started) {
                fragmentTo.onStart();
            }
            if (resumed) {
                fragmentTo.onResume();
            }
        }
        // A page nested under a parent page also reports the swap to that parent.
        Fragment parentFragment = fragmentFrom.getParentFragment();
        if (parentFragment instanceof AbsBaseFragment) {
            ((AbsBaseFragment) parentFragment).replaceFragment(fragmentFrom, fragmentTo);
        }
    }

    /**
     * 关闭栈底之上的所有页面，回到栈底页面
     */
    public void clearTop() {
        clearTop(true);
    }

    public void clearTop(boolean immediate) {
        // Pages between the bottom and the top are removed directly, without lifecycle calls or
        // results; with five pages, indexes 3, 2, 1 are removed in that order, leaving bottom and
        // top.
        while (fragmentList.size() > 2) {
            removeClient(fragmentList.size() - 2);
        }
        if (fragmentList.size() == 2) {
            AbsBaseFragment top = getTopFragment();
            // 清栈不回传结果
            top.setRequestCode(AbsBaseFragment.RESULT_CANCELED);
            fragmentResultTargets.remove(top);
            // Closing the top through finishFragment pauses and stops it and brings the bottom
            // page back to the top.
            finishFragment(top, !immediate);
        }
    }

    /**
     * 释放页面并移除其 View
     */
    private void removeClient(int index) {
        FragmentClient client = fragmentList.remove(index);
        AbsBaseFragment fragment = client.getFragment();
        if (fragment == null) {
            return;
        }
        View view = fragment.getView();
        if (view != null) {
            // The view is detached from whatever parent holds it, not only from the shared
            // container.
            view.clearAnimation();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // Iterates backwards so removeAt does not shift entries not yet checked; every request
        // code pointing at this page is dropped.
        for (int i = activityResultTargets.size() - 1; i >= 0; i--) {
            if (activityResultTargets.valueAt(i) == fragment) {
                activityResultTargets.removeAt(i);
            }
        }
        fragmentResultTargets.remove(fragment);
        // Released last, after its view and map entries are gone.
        client.releaseFragment();
    }

    private void pauseAndStop(AbsBaseFragment fragment) {
        // Calls follow the host state: with the activity already paused, only onStop runs; with it
        // already stopped, neither runs.
        if (resumed) {
            fragment.onPause();
        }
        if (started) {
            fragment.onStop();
        }
    }

    // ===================== 释放与恢复 ============================

    /**
     * 栈顶页面若已被释放（只剩 FragmentClient），按类名、参数和保存的状态重建
     */
    public void checkHasReleaseFragment() {
        // Only the top client is checked, once per onStart.
        FragmentClient client = getFragmentClientByLastIndex(0);
        if (client != null && client.getFragment() == null) {
            View view = restoreFragmentView(client);
            // A rebuilt view is appended to the shared container, above the existing page views.
            if (view != null && view.getParent() == null && container != null) {
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public View restoreFragmentView(FragmentClient fragmentStub) {
        if (fragmentStub == null) {
            return null;
        }
        AbsBaseFragment fragment = fragmentStub.getFragment();
        if (fragment != null) {
            // A client that still holds its page just returns the existing view.
            return fragment.getView();
        }
        Class cls = fragmentStub.getFragmentClass();
        if (cls == null) {
            return null;
        }
        try {
            fragment = (AbsBaseFragment) cls.newInstance();
        } catch (Exception e) {
            LogUtil.e(TAG, "restoreFragmentView, " + e);
            return null;
        }
        // The new instance gets the saved arguments and is stored in the client before its view is
        // built with the saved state.
        fragment.setArguments(fragmentStub.getArguments());
        fragmentStub.setFragment(fragment);
        return createFragmentView(fragment, container, fragmentStub.getSavedState());
    }

    // ===================== 生命周期分发 ============================

    public void onPostCreate() {
    }

    /**
     * started is set before the top page's onStart, so a page pushed during that call is started
     * too.
     */
    public void onStart() {
        started = true;
        checkHasReleaseFragment();
        AbsBaseFragment top = getTopFragment();
        if (top != null) {
            top.onStart();
        }
    }

    public void onResume() {
        resumed = true;
        AbsBaseFragment top = getTopFragment();
        if (top != null) {
            top.onResume();
        }
    }

    public void onPause() {
        // The flag is cleared first, so a page pushed from inside the top page's onPause is not
        // resumed.
        resumed = false;
        AbsBaseFragment top = getTopFragment();
        if (top != null) {
            top.onPause();
        }
    }

    public void onStop() {
        started = false;
        AbsBaseFragment top = getTopFragment();
        if (top != null) {
            top.onStop();
        }
    }

    /**
     * Activity 销毁：自栈顶起释放全部页面
     */
    public void onDestroy() {
        // Marked destroyed before releasing, so a page that tries to push during teardown is
        // refused.
        destroyed = true;
        onDestroy(fragmentList.size());
    }

    /**
     * 自栈顶起释放 fragmentNum 个页面
     */
    public void onDestroy(int fragmentNum) {
        // Pages are released from the top down; only the first, the running top, is paused and
        // stopped, and the loop ends early once the stack is empty.
        for (int i = 0; i < fragmentNum && !fragmentList.isEmpty(); i++) {
            AbsBaseFragment top = getTopFragment();
            if (i == 0 && top != null) {
                pauseAndStop(top);
            }
            removeClient(fragmentList.size() - 1);
        }
    }

    /**
     * 释放 View 位于 container 中的页面
     */
    public void onDestroy(View container) {
        // topIndex is fixed before the loop, so only the page that was top on entry gets pause and
        // stop; scanning downwards keeps removals from shifting unchecked indexes.
        int topIndex = fragmentList.size() - 1;
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            AbsBaseFragment fragment = fragmentList.get(i).getFragment();
            if (fragment != null && fragment.getView() != null && fragment.getView().getParent() == container) {
                if (i == topIndex) {
                    pauseAndStop(fragment);
                }
                removeClient(i);
            }
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (FragmentClient client : fragmentList) {
            if (client.getFragment() != null) {
                client.getFragment().onMultiWindowModeChanged(isInMultiWindowMode);
            }
        }
    }

    /**
     * indexFromLast counts from the top, 0 being the top page; hiding leaves the page in the stack
     * and its lifecycle state unchanged.
     */
    public void onHide(int indexFromLast) {
        AbsBaseFragment fragment = getFragmentByLastIndex(indexFromLast);
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(View.INVISIBLE);
        }
    }

    public void onShow(int indexFromLast) {
        AbsBaseFragment fragment = getFragmentByLastIndex(indexFromLast);
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(View.VISIBLE);
        }
    }

    // ===================== 结果 ============================

    public void startActivityForResult(AbsBaseFragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            // Only a non-null page is recorded; the activity starts the request either way, and a
            // later request with the same code replaces the recorded page.
            activityResultTargets.put(requestCode, fragment);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Activity 结果交给发起请求的页面；不是页面发起的（或该页面已关闭）交给栈顶页面
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AbsBaseFragment target = activityResultTargets.get(requestCode);
        // Each stored target is used once.
        activityResultTargets.remove(requestCode);
        if (target == null || indexOfFragment(target) < 0) {
            target = getTopFragment();
        }
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ===================== 事件 ============================

    /**
     * 栈顶页面先处理返回；不处理时关闭栈顶页面，只剩一个页面时交给 Activity
     */
    public boolean onBackPress() {
        AbsBaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        // With two or more pages an unhandled back closes the top and returns true; with one page
        // false goes back to the caller.
        if (top.onBackPress()) {
            return true;
        }
        if (fragmentList.size() > 1) {
            finishFragment(top, true);
            return true;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AbsBaseFragment top = getTopFragment();
        return top != null && top.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AbsBaseFragment top = getTopFragment();
        return top != null && top.onKeyUp(keyCode, event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        AbsBaseFragment top = getTopFragment();
        return top != null && top.dispatchKeyEvent(event);
    }

    /**
     * 页面切换动画进行中时吞掉触摸事件
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While animating is set, touches are consumed here and never reach any page.
        if (animating) {
            return true;
        }
        AbsBaseFragment top = getTopFragment();
        return top != null && top.dispatchTouchEvent(event);
    }
}
