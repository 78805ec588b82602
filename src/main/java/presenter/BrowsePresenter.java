package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.framework.mvp.IView;

/**
 * 浏览他人卡牌（只看不操作）的页面
 */
public class BrowsePresenter<V extends IView> extends FragmentPresenter<V> {
}
