/*
 * Presenter that holds only the current character's id and name for its view.
 */
package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.framework.mvp.IView;

/**
 * 角色页的打赏入口：当前角色
 */
public class RolePresenter<V extends IView> extends FragmentPresenter<V> {
    public String characterId;
    public String characterName;
}
