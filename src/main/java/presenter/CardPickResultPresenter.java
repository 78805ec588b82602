package presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.ui.fragment.CardPickResultFragment;

public class CardPickResultPresenter extends FragmentPresenter<CardPickResultFragment> {
}
