/*
 * Base presenter that holds a view reference and gets each fragment lifecycle callback as an empty
 * hook for subclasses to override. setView binds the view, registers this presenter back on it,
 * and clears viewDestroyed. destroyUI marks the view as gone, so isViewAttached turns false even
 * though mView stays set.
 */
package com.dralaro.framework.ui.presenter.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.dralaro.framework.mvp.IPresenter;
import com.dralaro.framework.mvp.IView;

/**
 * Fragment 的 Presenter 基类。由 AbsBaseFragment 按泛型参数反射创建并通过 {@link #setView} 绑定，
 * 随后收到 Fragment 的各个生命周期回调。
 */
public class FragmentPresenter<V extends IView> implements IPresenter<V> {
    public static final String TAG = "FragmentPresenter";

    public V mView;
    /**
     * destroyUI 之后为 true，异步回调据此放弃更新界面
     */
    public boolean viewDestroyed;

    /**
     * 绑定视图，并把自己设为视图的 Presenter
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setView(V view) {
        this.mView = view;
        // Binding again after destroyUI clears the destroyed flag, so isViewAttached can become
        // true once more.
        this.viewDestroyed = false;
        // A null view is stored as is and is not called back, which leaves isViewAttached false.
        if (view != null) {
            view.setPresenter(this);
        }
    }

    public V getView() {
        return mView;
    }

    /**
     * 视图仍然可用（已绑定且未销毁）
     */
    public boolean isViewAttached() {
        // Both checks are needed because destroyUI does not null out mView.
        return mView != null && !viewDestroyed;
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    /**
     * Fragment 销毁后调用，此后 {@link #isViewAttached()} 返回 false
     */
    public void destroyUI() {
        // Only the flag changes and mView is kept, so getView still returns the old view; callers
        // must check isViewAttached before touching it.
        viewDestroyed = true;
    }

    public void onDetach() {
    }

    /**
     * 先于 Fragment 的父回调处理消息，返回 true 表示已处理
     */
    public boolean handleMessage(Message msg) {
        // The default declines every message, so the fragment's own handling always runs.
        return false;
    }
}
