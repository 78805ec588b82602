package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.user.ui.fragment.MonthTicketFragment;

public class MonthTicketPresenter extends FragmentPresenter<MonthTicketFragment> {
}
