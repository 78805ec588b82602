package r1;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.ui.fragment.CardSeriesFragment;

public class CardSeriesPresenter extends FragmentPresenter<CardSeriesFragment> {
}
