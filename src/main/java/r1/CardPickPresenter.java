package r1;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.ui.fragment.CardPickFragment;

public class CardPickPresenter extends FragmentPresenter<CardPickFragment> {
}
