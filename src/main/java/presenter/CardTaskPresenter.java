package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.ui.fragment.CardTaskFragment;

public class CardTaskPresenter extends FragmentPresenter<CardTaskFragment> {
}
