package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.ui.fragment.CardBoxExchangeSuccessFragment;

public class CardBoxExchangePresenter extends FragmentPresenter<CardBoxExchangeSuccessFragment> {
}
