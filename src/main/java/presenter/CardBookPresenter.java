package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.ui.fragment.CardBookFragment;

public class CardBookPresenter extends FragmentPresenter<CardBookFragment> {
}
