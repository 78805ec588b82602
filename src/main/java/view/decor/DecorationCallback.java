package view.decor;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;

import app.theme.ThemeStyle;

/**
 * ViewGroup提供接口
 */
public interface DecorationCallback<D> {

    /**
     * 绑定
     */
    void bindItem(ThemeStyle style, D data);

    /**
     * 解绑
     */
    void unbindItem(ThemeStyle style, D data);

    /**
     * 回收装修
     */
    void recycleItem(ThemeStyle style);

    /**
     * 底部间距
     */
    int getBottomPadding();

    /**
     * 顶部间距
     */
    int getTopPadding();

    /**
     * 支持从presenter获取信息决定样式
     */
    void bindPresenter(ThemeStyle style, FragmentPresenter presenter);
}
