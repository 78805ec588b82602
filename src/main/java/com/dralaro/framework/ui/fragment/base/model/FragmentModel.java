/*
 * Describes a page stack as a swipe-back container sees it. It gives indexed access to pages and
 * their views, a count, and checks for pages below the top. It also has calls that pop or remove
 * pages and report scrolling and idle state.
 */
package com.dralaro.framework.ui.fragment.base.model;

import android.view.View;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;

/**
 * 页面栈的视图模型，供滑动返回容器（SwipeBackLayout）读取与弹出页面
 */
public interface FragmentModel {

    AbsBaseFragment getTopFragment();

    AbsBaseFragment getFragmentAt(int index);

    View getViewAt(int index);

    int getCount();

    /**
     * 顶层之下还有页面
     */
    boolean hasBackFragment();

    /**
     * 还有未放入容器的页面
     */
    boolean hasMoreFragments();

    void popFragment(int index);

    /**
     * 容器移除了某页面的 View（如滑动返回完成），模型随之移除该页面
     */
    void removeView(View view);

    void setScrolling(boolean scrolling);

    void setFragmentIdle(boolean idle);
}
