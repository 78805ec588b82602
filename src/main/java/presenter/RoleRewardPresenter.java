/*
 * Presenter that holds only the current role's id and name for its view.
 */
package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.framework.mvp.IView;

/**
 * 角色打赏页：当前角色
 */
public class RoleRewardPresenter<V extends IView> extends FragmentPresenter<V> {
    public String id;
    public String name;
}
