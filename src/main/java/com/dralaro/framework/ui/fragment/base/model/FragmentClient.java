/*
 * Pairs one fragment with its class name, creation arguments and last saved state, and keeps a
 * static map from class name to Class that every instance shares. The constructor that takes a
 * fragment registers the fragment's class and copies its arguments. saveState fills savedState,
 * and releaseFragment runs the teardown callbacks and drops the fragment. The static methods and
 * that constructor lock on FragmentClient.class around each map access.
 */
package com.dralaro.framework.ui.fragment.base.model;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.framework.ui.fragment.base.Fragment;

/**
 * 持有 fragment 及其类名、参数与保存的状态.
 */
public class FragmentClient {
    /**
     * 按类名缓存 Fragment 类
     */
    public static ArrayMap<String, Class> fragmentClassMap = new ArrayMap<String, Class>();

    public String fragmentClassName = null;
    public AbsBaseFragment fragment = null;
    public Bundle arguments = null; // 用于保存创建fragment用到的bundle参数
    public Bundle savedState = null; // 用于恢复fragment用到的bundle参数

    /**
     * An empty result leaves any earlier savedState in place, so a fragment that writes nothing
     * does not erase state kept from a prior save.
     */
    public void saveState(Fragment fragment) {
        Bundle result = new Bundle();
        fragment.onSaveInstanceState(result);
        if (!result.isEmpty()) {
            savedState = result;
        }
    }

    public FragmentClient() {
    }

    public AbsBaseFragment getFragment() {
        return fragment;
    }

    /**
     * Returns null when no class is registered under fragmentClassName, including after
     * clearClassMap has run.
     */
    public Class getFragmentClass() {
        synchronized (FragmentClient.class) {
            return fragmentClassMap.get(fragmentClassName);
        }
    }

    public String getClassName() {
        return fragmentClassName;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    public void setFragment(AbsBaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Teardown calls onDestroyView, onDestroy and onDetach in that order, and the reference is set
     * to null even when it was already null.
     */
    public void releaseFragment() {
        if (fragment != null) {
            fragment.onDestroyView();
            fragment.onDestroy();
            fragment.onDetach();

        }

        fragment = null;
    }

    public static Class getClassByName(String className) {
        if (className == null) {
            return null;
        }
        synchronized (FragmentClient.class) {
            return fragmentClassMap.get(className);
        }
    }

    /**
     * The fragment must be non-null because it is dereferenced at once; registering its class
     * overwrites any earlier entry under the same name.
     */
    public FragmentClient(AbsBaseFragment fragment) {
        this.fragment = fragment;
        this.fragmentClassName = fragment.getClass().getName();
        synchronized (FragmentClient.class) {
            fragmentClassMap.put(fragmentClassName, fragment.getClass());
        }
        arguments = fragment.getArguments();
    }

    /**
     * Null names or classes are ignored rather than stored, and a later registration under the
     * same name replaces the earlier one.
     */
    public static void registerClass(String className, Class clsModel) {
        if (className == null || clsModel == null) {
            return;
        }
        synchronized (FragmentClient.class) {
            fragmentClassMap.put(className, clsModel);
        }
    }

    public static void clearClassMap() {

        synchronized (FragmentClient.class) {
            fragmentClassMap.clear();
        }

    }
}
