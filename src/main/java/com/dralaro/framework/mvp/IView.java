package com.dralaro.framework.mvp;

/**
 * MVP 中的视图，持有其 Presenter
 */
public interface IView<P> {
    void setPresenter(P presenter);
}
