/*
 * A FragmentPresenter that also carries the gender of the profile being shown, for views that read
 * it.
 */
package l6;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.framework.mvp.IView;

/**
 * 带性别的书籍/用户资料页（粉丝月票模块按性别选徽章）
 */
public class UserProfilePresenter<V extends IView> extends FragmentPresenter<V> {
    public String gender;
}
