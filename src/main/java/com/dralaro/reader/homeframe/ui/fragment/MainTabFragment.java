/*
 * Manages the home bottom tabs and their page fragments by calling each fragment's lifecycle
 * methods directly. Each tab has a TabSlot holding its fragment and a Bundle of saved state.
 * onCreateView adds one item view per config entry and resets currentTab to NO_TAB. It then
 * switches to AppLeaveTimer's last tab position and schedules building the other tab fragments one
 * second later. switchTab pauses, saves and hides the current fragment, then obtains or builds the
 * target, shows it and updates MainTabConfig.currentTab. Handler, page name, page keys, back
 * presses and lifecycle calls are forwarded to the current slot's fragment.
 */
package com.dralaro.reader.homeframe.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import account.VipUtil;
import analytics.AnalyticsHelper;
import reader.persist.AppLeaveTimer;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.framework.ui.widget.WrapNoSaveStateFrameLayout;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.homeframe.model.MainTabConfig;
import com.dralaro.reader.homeframe.ui.widget.MainTabFrameLayout;
import com.dralaro.reader.homeframe.ui.widget.MainTabItemView;
import com.dralaro.reader.user.ui.fragment.MineFragment;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ReflectUtil;
import com.dralaro.utils.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 首页tab
 */
public class MainTabFragment extends BaseFragment {

    /**
     * Per-tab record: the fragment, built once and reused, and the Bundle that saveCurrentTabState
     * fills when the tab is left.
     */
    public static class TabSlot {
        public Bundle savedState;
        public BaseFragment fragment;
    }

    public static final String KEY_TAB_FOCUS = "tabFocus";
    public MainTabFrameLayout tabLayout;
    /**
     * Indexed by tab position; a null entry means that tab's fragment has not been built yet.
     */
    public TabSlot[] tabSlots = new TabSlot[MainTabConfig.TAB_COUNT];
    /**
     * Tracks whether the current child has been resumed, so onResume and onPause forward to it
     * only once each.
     */
    public boolean isChildResumed;

    private void addTabItems(MainTabFrameLayout tabLayout) {
        List<MainTabConfig.HomeBottomTab> tabs = MainTabConfig.getTabs();
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            MainTabConfig.HomeBottomTab tab = tabs.get(i);
            MainTabItemView itemView = new MainTabItemView(getActivity());
            itemView.setContent(tab.tabIconRes, tab.tabNameRes);
            // The tag stores the tab index that the click listener reads back.
            itemView.setTag(i);
            itemView.setOnClickListener(tabClickListener);
            tabLayout.addTabView(itemView);
            // Each item starts unselected; switchTab marks the chosen one.
            setTabItemSelected(i, false);
        }
    }

    /**
     * After one second on the UI thread, builds each tab fragment still missing, using the same
     * attach, create and view sequence as obtainTabFragment. These views are not added to
     * tabLayout here; switchTab adds a view when its tab is first shown. Preloaded fragments get
     * the creation bundle but no onStart or onResume.
     */
    private void preloadTabFragments(final Bundle savedInstanceState) {
        Util.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < tabSlots.length; i++) {
                    if (tabSlots[i] == null || tabSlots[i].fragment == null) {
                        TabSlot tabSlot = new TabSlot();
                        BaseFragment fragment = MainTabConfig.createTabFragment(i);
                        fragment.setFragmentManagerWrapper(getFragmentManagerWrapper());
                        fragment.setParentFragment(MainTabFragment.this);
                        fragment.onAttach(getActivity());
                        fragment.onCreate(savedInstanceState);

                        View view = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, savedInstanceState);
                        // A view with no parent is wrapped in a WrapNoSaveStateFrameLayout before
                        // being set on the fragment.
                        if (view.getParent() == null) {
                            view = WrapNoSaveStateFrameLayout.wrap(view);
                        }
                        fragment.setView(view);

                        fragment.onViewCreated(view, savedInstanceState);
                        fragment.onActivityCreated(savedInstanceState);
                        fragment.setParentCallback(MainTabFragment.this);
                        tabSlot.fragment = fragment;

                        tabSlots[i] = tabSlot;
                    }
                }
            }
        }, 1000L);
    }

    private TabSlot getCurrentSlot() {
        // Returns null while currentTab is NO_TAB, as between onCreateView's reset and the first
        // switch.
        if (MainTabConfig.currentTab >= 0 && MainTabConfig.currentTab <= tabSlots.length) {
            return tabSlots[MainTabConfig.currentTab];
        }
        return null;
    }

    /**
     * The bundle is not consulted; the initial tab always comes from AppLeaveTimer.
     */
    private int getInitialTab(Bundle savedInstanceState) {
        return AppLeaveTimer.getLastMainTabPosition();
    }

    /**
     * Leaving a tab: its fragment is paused and stopped only while this fragment is showing. The
     * fragment then writes its state into the slot's Bundle, and its view is hidden with GONE, so
     * it stays in tabLayout for reuse.
     */
    private void saveCurrentTabState() {
        if (MainTabConfig.currentTab == MainTabConfig.NO_TAB) {
            return;
        }

        TabSlot slot = tabSlots[MainTabConfig.currentTab];
        if (slot == null) {
            return;
        }

        BaseFragment fragment = slot.fragment;
        if (isShowing()) {
            fragment.onPause();
            fragment.onStop();
        }

        Bundle savedState = slot.savedState;
        if (savedState != null) {
            // Clearing keeps the same Bundle object, which onSaveInstanceState later puts into the
            // outgoing state.
            savedState.clear();
        }
        else {
            savedState = new Bundle();
        }
        fragment.onSaveInstanceState(savedState);
        slot.savedState = savedState;

        if (fragment.getView() != null) {
            fragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Returns the cached fragment when the slot exists. Otherwise it creates one and calls attach,
     * create, view-created and activity-created in that order, then stores it in a new slot.
     */
    private BaseFragment obtainTabFragment(int index, Bundle savedInstanceState) {
        if (index != -1 && tabSlots[index] != null) {
            return tabSlots[index].fragment;
        }

        TabSlot slot = new TabSlot();
        BaseFragment fragment = MainTabConfig.createTabFragment(index);
        fragment.setFragmentManagerWrapper(getFragmentManagerWrapper());
        fragment.setParentFragment(this);
        fragment.onAttach(getActivity());
        fragment.onCreate(savedInstanceState);

        View view = fragment.onCreateView(fragment.getLayoutInflater(), tabLayout, savedInstanceState);
        if (view.getParent() == null) {
            view = WrapNoSaveStateFrameLayout.wrap(view);
        }
        fragment.setView(view);

        fragment.onViewCreated(view, savedInstanceState);
        fragment.onActivityCreated(savedInstanceState);
        fragment.setParentCallback(this);

        slot.fragment = fragment;
        tabSlots[index] = slot;

        return fragment;
    }

    private void setTabItemSelected(int tabItemIndex, boolean isSelected) {
        if (tabItemIndex < 0) {
            return;
        }

        MainTabItemView tabView = (MainTabItemView) tabLayout.getTabView(tabItemIndex);
        tabView.setSelected(isSelected);
    }

    /**
     * Switching to the tab already shown is a no-op, so that tab's fragment is not paused and
     * restarted.
     */
    private void switchTab(int index, Bundle savedInstanceState) {
        if (index == MainTabConfig.currentTab) {
            return;
        }

        saveCurrentTabState();

        BaseFragment fragment = obtainTabFragment(index, savedInstanceState);
        View view = fragment.getView();
        // A view already added earlier is simply made visible again. A new view is added at child
        // index 0, so it is drawn beneath the layout's other children.
        if (view.getParent() != null) {
            view.setVisibility(View.VISIBLE);
        }
        else {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            tabLayout.addView(view, 0);
        }

        // The old currentTab is unselected before being overwritten; when it is NO_TAB (-1),
        // setTabItemSelected returns early.
        setTabItemSelected(MainTabConfig.currentTab, false);
        setTabItemSelected(index, true);
        MainTabConfig.currentTab = index;
        // Start and resume are sent only while this fragment is showing; otherwise this fragment's
        // own onStart and onResume forward them later.
        if (isShowing()) {
            fragment.onStart();
            fragment.onResume();
        }
    }

    private void setMineTabBadge(boolean isLogin) {
        // The badge is shown exactly when the user is logged in.
        View mineTabView = tabLayout.getTabView(MainTabConfig.TAB_MINE);
        if (mineTabView instanceof MainTabItemView) {
            ((MainTabItemView) mineTabView).setBadgeVisible(isLogin);
        }
    }

    /**
     * 更新个人中心登录状态
     */
    public void refreshMineTab() {
        boolean isLogin = VipUtil.isLoggedIn();
        setMineTabBadge(isLogin);
        // Only the current slot's fragment is told the login state, and only if it is a
        // MineFragment.
        TabSlot slot = getCurrentSlot();
        if (slot != null && slot.fragment instanceof MineFragment) {
            ((MineFragment) slot.fragment).updateLoginState(isLogin);
        }
    }

    public void switchToTab(int index) {
        switchTab(index, null);
    }

    public void setTabLayoutEnabled(boolean enable) {
        if (tabLayout != null) {
            tabLayout.setTabsVisible(enable);
        }
    }

    public View.OnClickListener tabClickListener = new ClickUtil.OnAvoidQuickClickListener(false, 100L) {
        @Override
        public void onAvoidQuickClick(View v) {
            int position = (int) v.getTag();
            // A click on another tab switches to it. A click on the already selected tab sends
            // empty message 2 to the current tab fragment's handler instead.
            if (position != MainTabConfig.currentTab) {
                switchToTab(position);
                // The analytics event is sent only for the bookshelf and mine tabs. It runs after
                // the switch, so getCurrentTabName returns the new tab's name.
                if (position == MainTabConfig.TAB_BOOKSHELF || position == MainTabConfig.TAB_MINE) {
                    AnalyticsHelper.track("home_tabNavigate",
                            "tarTab",
                            MainTabConfig.getCurrentTabName());
                }
            }
            else {
                // 重复点击当前tab
                getHandler().sendEmptyMessage(2);
            }
        }
    };

    /**
     * While a slot is selected, messages sent to this fragment's handler are handled by the
     * visible tab's fragment.
     */
    @Override
    public Handler getHandler() {
        TabSlot slot = getCurrentSlot();
        if (slot != null) {
            return slot.fragment.getHandler();
        }
        return super.getHandler();
    }

    @Override
    public JSONObject getPageKeys() {
        TabSlot slot = getCurrentSlot();
        if (slot != null && slot.fragment != null) {
            return slot.fragment.getPageKeys();
        }
        return super.getPageKeys();
    }

    @Override
    public boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public boolean isBackButtonEnabled() {
        return false;
    }

    @Override
    public boolean shouldSkipStatusBarMode() {
        return false;
    }

    @Override
    public boolean isUmengEventEnabled() {
        return false;
    }

    @Override
    public String getPageName() {
        TabSlot slot = getCurrentSlot();
        if (slot != null && slot.fragment != null) {
            return slot.fragment.getPageName();
        }
        return super.getPageName();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

        }
        return super.handleMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to every built tab fragment, not just the visible one, and then to this
        // fragment.
        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] != null && tabSlots[i].fragment != null) {
                tabSlots[i].fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress() {
        TabSlot slot = getCurrentSlot();
        if (slot != null && slot.fragment != null) {
            // The current tab may consume back first; the default handling runs only if it returns
            // false.
            if (slot.fragment.onBackPress()) {
                return true;
            }
        }

        return super.onBackPress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // tabLayout is the container the activity passes in, and that layout is also returned as
        // this fragment's view.
        if (container instanceof MainTabFrameLayout) {
            tabLayout = (MainTabFrameLayout) container;
        }
        // Reset so the first switchToTab is not skipped as a same-tab switch, and no stale index
        // from an earlier instance is used.
        MainTabConfig.currentTab = MainTabConfig.NO_TAB;

        addTabItems(tabLayout);
        switchToTab(getInitialTab(savedInstanceState));

        // Preloading is scheduled after the initial tab is built, so the loop skips that slot.
        preloadTabFragments(savedInstanceState);
        return tabLayout;
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys every built tab fragment after this fragment's own onDestroy.
        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] != null && tabSlots[i].fragment != null) {
                tabSlots[i].fragment.onDestroy();
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Calls the current child's onFragmentResult through reflection on BaseFragment, then runs
        // this fragment's own handling.
        final Method resultMethod = ReflectUtil.getMethod(BaseFragment.class, "onFragmentResult",
                new Class[]{int.class, int.class, Intent.class});
        try {
            resultMethod.invoke(getCurrentSlot().fragment, requestCode, resultCode, data);
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onMenuOpened() {
        if (getCurrentSlot().fragment != null) {
            return getCurrentSlot().fragment.onMenuOpened();
        }
        return super.onMenuOpened();
    }

    @Override
    public void onMultiWindowModeChanged(boolean mode) {
        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] != null && tabSlots[i].fragment != null) {
                tabSlots[i].fragment.onMultiWindowModeChanged(mode);
            }
        }
        super.onMultiWindowModeChanged(mode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the current child only if it was marked resumed, then clears the mark.
        if (isChildResumed) {
            TabSlot slot = getCurrentSlot();
            if (slot != null && slot.fragment != null) {
                slot.fragment.onPause();
            }
        }
        isChildResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the current child only if it is not yet marked resumed, then refreshes the mine
        // tab badge from the login state.
        if (!isChildResumed) {
            TabSlot slot = getCurrentSlot();
            if (slot != null && slot.fragment != null) {
                slot.fragment.onResume();
            }
        }
        isChildResumed = true;

        setMineTabBadge(VipUtil.isLoggedIn());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current tab under tabFocus, and each tab's non-empty saved Bundle under its
        // index as a string key, e.g. "1" for the bookshelf.
        outState.putInt(KEY_TAB_FOCUS, MainTabConfig.currentTab);
        for (int i = 0; i < tabSlots.length; i++) {
            if (tabSlots[i] != null && tabSlots[i].savedState != null && !tabSlots[i].savedState.isEmpty()) {
                outState.putBundle(String.valueOf(i), tabSlots[i].savedState);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TabSlot slot = getCurrentSlot();
        if (slot != null && slot.fragment != null) {
            slot.fragment.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TabSlot slot = getCurrentSlot();
        if (slot != null && slot.fragment != null) {
            slot.fragment.onStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * If oldFragment is the current tab's fragment, newFragment takes its slot and gets the same
     * lifecycle calls with null state. Its view is then shown: made visible if it already has a
     * parent, otherwise added at index 0 after the old view is removed. If oldFragment belongs to
     * another slot, that slot is cleared so obtainTabFragment rebuilds it on next use.
     */
    @Override
    public void replaceFragment(AbsBaseFragment oldFragment, AbsBaseFragment newFragment) {
        if (getCurrentSlot() != null && getCurrentSlot().fragment == oldFragment) {
            getCurrentSlot().fragment = (BaseFragment) newFragment;
            newFragment.setFragmentManagerWrapper(getFragmentManagerWrapper());
            newFragment.setParentFragment(this);
            newFragment.onAttach(getActivity());
            newFragment.onCreate(null);

            View view = newFragment.onCreateView(newFragment.getLayoutInflater(), tabLayout, null);
            if (view.getParent() == null) {
                view = WrapNoSaveStateFrameLayout.wrap(view);
            }
            newFragment.setView(view);
            newFragment.onViewCreated(view, null);

            newFragment.onActivityCreated(null);
            newFragment.setParentCallback(this);
            if (view.getParent() != null) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                tabLayout.removeView(oldFragment.getView());
                tabLayout.addView(view, 0);
            }
        }
        else {
            for (int i = 0; i < tabSlots.length; i++) {
                if (tabSlots[i] != null && tabSlots[i].fragment == oldFragment) {
                    tabSlots[i] = null;
                }
            }
        }
    }

    @Override
    public boolean hasWebView() {
        return false;
    }

    @Override
    public boolean enableGesture() {
        return false;
    }
}
