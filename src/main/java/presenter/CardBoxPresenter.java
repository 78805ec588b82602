package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.ui.fragment.CardBoxExchangeFragment;

public class CardBoxPresenter extends FragmentPresenter<CardBoxExchangeFragment> {
}
