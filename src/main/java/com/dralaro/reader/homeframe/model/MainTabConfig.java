/*
 * Holds the home screen's fixed bottom-tab list and the index of the tab now shown. getTabs builds
 * four HomeBottomTab entries on its first call and caches them in the static tabs field. TAB_COUNT
 * is initialised by calling getTabs, so the list exists once the class is initialised. The static
 * currentTab is written by the tab fragment and read by the getters below, which look up the
 * cached entry at that index. createTabFragment maps a tab index to a new page fragment, and each
 * entry's list position equals its type constant.
 */
package com.dralaro.reader.homeframe.model;

import android.graphics.drawable.Drawable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.bookshelf.ui.fragment.BookShelfFragment;
import com.dralaro.reader.user.ui.fragment.MineFragment;
import com.dralaro.reader.world.ui.fragment.TypeTabFragment;
import com.dralaro.reader.world.ui.fragment.WorldFragment;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 首页底部tab菜单配置
 */
public class MainTabConfig {
    // 世界
    public static final int TAB_WORLD = 0;
    // 书架
    public static final int TAB_BOOKSHELF = 1;
    // 分类
    public static final int TAB_TYPE = 2;
    // 我的
    public static final int TAB_MINE = 3;
    // tab数
    public static final int TAB_COUNT = getTabs().size();
    // 默认展示tab
    public static final int TAB_DEFAULT = TAB_BOOKSHELF;
    // 不进入任何tab
    public static final int NO_TAB = -1;
    // 首页tab展示记录
    public static int currentTab = NO_TAB;
    // 首页tab配置
    public static List<HomeBottomTab> tabs;

    /**
     * Returns the cached list if it is already built. Otherwise it builds the list in the order
     * world, bookshelf, type, mine, so entry i has type i (get(1) is the bookshelf entry). Callers
     * get the shared list itself, not a copy.
     */
    public static List<HomeBottomTab> getTabs() {
        if (tabs != null) {
            return tabs;
        }

        tabs = new ArrayList<>();

        HomeBottomTab worldTab = new HomeBottomTab();
        worldTab.tabIconRes = R.drawable.ic_home_maintab_shijie;
        worldTab.tabIconSelectLottiePath = "lottie/maintab/shijie.json";
        worldTab.tabNameRes = R.string.home_tab_world;
        worldTab.type = TAB_WORLD;
        tabs.add(worldTab);

        HomeBottomTab bookShelfTab = new HomeBottomTab();
        bookShelfTab.tabIconRes = R.drawable.ic_home_maintab_shujia;
        bookShelfTab.tabIconSelectLottiePath = "lottie/maintab/shujia.json";
        bookShelfTab.tabNameRes = R.string.home_tab_bookshelf;
        bookShelfTab.type = TAB_BOOKSHELF;
        tabs.add(bookShelfTab);

        // The type tab sets no Lottie path, so its tabIconSelectLottiePath stays null, and readers
        // of that field must allow null.
        HomeBottomTab typeTab = new HomeBottomTab();
        typeTab.tabIconRes = R.drawable.ic_home_maintab_type;
        typeTab.tabNameRes = R.string.home_tab_type;
        typeTab.type = TAB_TYPE;
        tabs.add(typeTab);

        HomeBottomTab mineTab = new HomeBottomTab();
        mineTab.tabIconRes = R.drawable.ic_home_maintab_wode;
        mineTab.tabIconSelectLottiePath = "lottie/maintab/wode.json";
        mineTab.tabNameRes = R.string.home_tab_mine;
        mineTab.type = TAB_MINE;
        tabs.add(mineTab);

        return tabs;
    }

    /**
     * Serializable data holder for one bottom tab: resource ids for the icon and label, plus an
     * optional Lottie asset path.
     */
    public static class HomeBottomTab implements Serializable {
        // tab图标id
        public int tabIconRes;
        // tab图标lottie路径
        public String tabIconSelectLottiePath;
        // tab名称id
        public int tabNameRes;
        // 0-世界 1-书架 2-分类 3-我的
        public int type;
    }

    public static Drawable getCurrentTabIcon() {
        // Returns null instead of throwing when the list is unbuilt or currentTab is out of range.
        // This includes NO_TAB (-1); with four tabs, currentTab 4 fails the size check.
        if (tabs == null || tabs.isEmpty() || tabs.size() <= currentTab || currentTab < 0) {
            return null;
        }

        return ImageUtil.getVectorDrawable(tabs.get(currentTab).tabIconRes);
    }

    public static String getCurrentTabName() {
        // Same range guard as getCurrentTabIcon, but an out-of-range tab yields an empty string.
        if (tabs == null || tabs.isEmpty() || tabs.size() <= currentTab || currentTab < 0) {
            return "";
        }

        return ResourceUtil.getString(tabs.get(currentTab).tabNameRes);
    }

    public static boolean isWorldTabSelected() {
        return currentTab == MainTabConfig.TAB_WORLD;
    }
    public static boolean isBookShelfSelected() {
        return currentTab == MainTabConfig.TAB_BOOKSHELF;
    }

    public static boolean isMineTabSelected() {
        return currentTab == MainTabConfig.TAB_MINE;
    }

    /**
     * Creates a new fragment on each call. Any index outside 0..3, including NO_TAB, falls to the
     * default branch and yields a MineFragment, so every input gets a non-null fragment.
     */
    public static BaseFragment createTabFragment(int index) {
        BaseFragment fragment;
        switch (index) {
            case TAB_WORLD:
                fragment = new WorldFragment();
                break;
            case TAB_BOOKSHELF:
                fragment = new BookShelfFragment();
                break;
            case TAB_TYPE:
                fragment = new TypeTabFragment();
                break;
            case TAB_MINE:
                fragment = new MineFragment();
                break;
            default:
                fragment = new MineFragment();
                break;
        }
        return fragment;
    }
}
