package rolepresenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.role.ui.fragment.RoleFansFragment;

public class RoleInfoExt extends FragmentPresenter<RoleFansFragment> {
}
