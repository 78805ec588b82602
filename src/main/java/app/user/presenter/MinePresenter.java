/*
 * Ties MineFragment to the fragment presenter base without adding behaviour.
 */
package app.user.presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.user.ui.fragment.MineFragment;

public class MinePresenter extends FragmentPresenter<MineFragment> {

}
