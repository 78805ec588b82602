/*
 * A thin facade over a FragmentManagerImpl: every instance method forwards its arguments to the
 * impl and returns its result unchanged, adding no logic or ordering of its own. The constructor
 * builds the impl for the given activity and container id, then hands the impl a back reference to
 * this wrapper. Two static flags for left and right scrolling are shared by all wrappers through
 * plain static accessors.
 */
package com.dralaro.framework.ui.fragment.base.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;

import java.util.ArrayList;

/**
 * fragment wrapper 装饰.
 */
public class FragmentManagerWrapper {
    /**
     * Created once in the constructor and never reassigned in this class, so every forwarded call
     * reaches the same impl.
     */
    public FragmentManagerImpl impl;

    public FragmentManagerWrapper(Activity baseAct, int containerId) {
        impl = new FragmentManagerImpl(baseAct, containerId);
        // setWrapper runs only after the impl constructor has returned, so the back reference is
        // not yet set while the impl is being built.
        impl.setWrapper(this);
    }

    public void setNightView(View coverView) {
        impl.setNightView(coverView);
    }

    /**
     * Implemented by whatever owns a wrapper, so that owner can hand the wrapper out through one
     * method.
     */
    public interface FragmentManagerWrapperDelegate {
        FragmentManagerWrapper getFragmentManagerWrapper();
    }

    /**
     * These flags are static, so changing either one affects every wrapper in the process, not
     * just this instance.
     */
    public static boolean enableScrollToLeft = true;
    public static boolean enableScrollToRight = true;

    public static boolean getEnableScrollToLeft() {
        return enableScrollToLeft;
    }

    public static boolean getEnableScrollToRight() {
        return enableScrollToRight;
    }

    public static void setEnableScrollToLeft(boolean enable) {
        enableScrollToLeft = enable;
    }

    public static void setEnableScrollToRight(boolean enable) {
        enableScrollToRight = enable;
    }


    public AbsBaseFragment getTopFragment() {
        return impl.getTopFragment();
    }

    public int indexOfFragment(AbsBaseFragment fragment) {
        return impl.indexOfFragment(fragment);
    }

    public void setStatusBarMode(boolean dark) {
        impl.setStatusBarMode(dark);
    }

    public void setStatusBarMode(AbsBaseFragment fg, boolean dark) {
        impl.setStatusBarMode(fg, dark);
    }

    public Context getContext() {
        return impl.getContext();
    }

    /**
     * The index is passed through as given; the wrapper does no bounds checking of its own.
     */
    public FragmentClient getFragmentClientByLastIndex(int index) {
        return impl.getFragmentClientByLastIndex(index);
    }

    public void setGestureEnable(boolean enable) {
        impl.setGestureEnable(enable);
    }

    public void startFragmentWithAnimation(AbsBaseFragment fragment, int lastFragmentIndex) {
        impl.startFragmentWithAnimation(fragment, lastFragmentIndex);
    }

    /**
     * Forwards to checkHasReleaseFragment; the two method names differ only in spelling.
     */
    public void checkHasRealseFragment() {
        impl.checkHasReleaseFragment();
    }

    public AbsBaseFragment getFragmentByIndex(int index) {
        return impl.getFragmentByIndex(index);
    }

    public AbsBaseFragment getFragmentByLastIndex(int index) {
        return impl.getFragmentByLastIndex(index);
    }

    public int getFragmentCount() {
        return impl.getFragmentCount();
    }

    public FragmentClient getFragmentClientByIndex(int index) {
        return impl.getFragmentClientByIndex(index);
    }

    public LayoutInflater getInflater() {
        return impl.getInflater();
    }

    public ViewGroup getContainer() {
        return impl.getContainer();
    }

    /**
     * The immediate flag is passed through, and the no-argument clearTop below calls a separate
     * impl overload rather than supplying a default here.
     */
    public void clearTop(boolean immediate) {
        impl.clearTop(immediate);
    }

    public void setAnimating(boolean flag) {
        impl.setAnimating(flag);
    }

    public boolean isCoverViewShow() {
        return impl.isCoverViewShow();
    }

    public void clearTop() {
        impl.clearTop();
    }

    /**
     * Each lifecycle call is forwarded to the impl method of the same name, and no state is kept
     * here.
     */
    public void onStart() {
        impl.onStart();
    }

    public void onStop() {
        impl.onStop();
    }

    public void startFragment(AbsBaseFragment fragment) {
        impl.startFragment(fragment);
    }

    public void startFragment(AbsBaseFragment fragment, ViewGroup containerView) {
       impl.startFragment(fragment, containerView);
    }

    /**
     * Always animates: it passes true, which makes it the same as finishFragment(fragment, true)
     * below.
     */
    public void finishFragment(AbsBaseFragment fragment) {
        impl.finishFragment(fragment, true);
    }

    public void startFragment(AbsBaseFragment fragment, Activity baseAct) {
        impl.startFragment(fragment, baseAct);
    }

    public void finishFragmentWithAnimation(AbsBaseFragment fragment) {
        impl.finishFragmentWithAnimation(fragment);
    }

    public boolean isEnableAddLayer() {
        return impl.isEnableAddLayer();
    }

    public void startFragment(AbsBaseFragment fragment, Bundle arguments) {
        impl.startFragment(fragment, arguments);
    }

    public void replaceFragment(AbsBaseFragment fragmentFrom, AbsBaseFragment fragmentTo) {
        impl.replaceFragment(fragmentFrom, fragmentTo);
    }

    public void onHide(final int indexFromLast) {
        impl.onHide(indexFromLast);
    }

    public void startActivityForResult(AbsBaseFragment fragment, Intent intent, int requestCode) {
        impl.startActivityForResult(fragment, intent, requestCode);
    }

    public boolean isContainTopFragment() {
        return impl.isContainTopFragment();
    }

    /**
     * Reaches the same impl.setGestureEnable as setGestureEnable above, so the two methods are
     * interchangeable.
     */
    public void setGuestEnable(boolean enable) {
        impl.setGestureEnable(enable);
    }

    public void onPause() {
        impl.onPause();
    }

    public void onResume() {
        impl.onResume();
    }

    public boolean isContainerNull() {
        return impl.isContainerNull();
    }

    public void onShow(final int indexFromLast) {
        impl.onShow(indexFromLast);
    }

    /**
     * The impl's boolean is returned as is, so whatever it signals about handling the back press
     * reaches the caller unchanged.
     */
    public boolean onBackPress() {
        return impl.onBackPress();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return impl.onKeyUp(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return impl.onKeyDown(keyCode, event);
    }

    /**
     * Touch and key dispatch results are handed back to the caller exactly as the impl returns
     * them.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return impl.dispatchTouchEvent(event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return impl.dispatchKeyEvent(event);
    }

    /**
     * The three-argument form reaches impl.startDyncFragmentForResult and carries the
     * screen-listener flag.
     */
    public void startDyncFragmentForResult(boolean needRegistScreenListener, AbsBaseFragment fragment, int lastFragmentIndex) {
        impl.startDyncFragmentForResult(needRegistScreenListener, fragment, lastFragmentIndex);
    }

    public void startDyncFragmentForResult(AbsBaseFragment fragment, int lastFragmentIndex) {
        // The two-argument form calls impl.startFragmentForResult, the same target as
        // startFragmentForResult below, not the Dync variant.
        impl.startFragmentForResult(fragment, lastFragmentIndex);
    }

    public void startFragmentForResult(AbsBaseFragment fragment, int lastFragmentPosition) {
        impl.startFragmentForResult(fragment, lastFragmentPosition);
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        impl.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        impl.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * There are three onDestroy overloads, taking a view, a count or nothing, and each maps to the
     * impl overload with the same parameters.
     */
    public void onDestroy(View container) {
        impl.onDestroy(container);
    }

    public void onDestroy(int fragmentNum) {
        impl.onDestroy(fragmentNum);
    }

    public void onDestroy() {
        impl.onDestroy();
    }

    public View getFragmentView(int pos) {
        return impl.getFragmentView(pos);
    }

    public int getFragmentIndexByLast(View fragmentView) {
        return impl.getFragmentIndexByLast(fragmentView);
    }

    /**
     * The FragmentClient is passed straight through, so a client built from a fragment carries the
     * class name and arguments it recorded.
     */
    public View restoreFragmentView(FragmentClient fragmentStub) {
        return impl.restoreFragmentView(fragmentStub);
    }

    public void finishFragment(AbsBaseFragment fragment, boolean anim) {
        impl.finishFragment(fragment, anim);
    }

    public void onPostCreate() {
        impl.onPostCreate();
    }

    public ArrayList<FragmentClient> getFragmentList() {
        return impl.getFragmentList();
    }
}
