package com.dralaro.framework.mvp;

/**
 * MVP 中的 Presenter，绑定到视图
 */
public interface IPresenter<V extends IView> {
    void setView(V view);
}
