package r1;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.ui.fragment.CardOrderFragment;

public class CardOrderPresenter extends FragmentPresenter<CardOrderFragment> {
}
