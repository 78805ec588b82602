package presenter;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.ui.fragment.CardSmeltFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import background.CardBackgrounds;
import net.ellazo.Param;
import router.CardNavigator;

/**
 * Smelting cards into diamonds (cardSmeltingUrl): the cards chosen on the card square page,
 * the diamonds they give, and the smelt itself.
 */
public class SmeltPresenter extends FragmentPresenter<CardSmeltFragment> {

    /** View type of the card cells of the smelt grid. */
    public int itemType = 3011;
    public boolean hasMore;
    public int diamondCount;
    public String cardId;
    public boolean smeltEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        if (args != null) {
            cardId = args.getString(CardNavigator.KEY_CARD_ID);
            diamondCount = args.getInt("diamondCount", 0);
        }
    }

    public boolean isSmeltEnabled() {
        return smeltEnabled;
    }

    /** A card's smelt count changed: the page shows the new total. */
    public void refreshSmelt() {
        if (isViewAttached() && getView().getView() != null) {
            getView().getView().invalidate();
        }
    }

    public void smelt() {
        smeltEnabled = false;
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.cardSmeltingUrl, new ToastCallback<Object>("") {
            @Override
            public void onResult(Object data, boolean isFromCache) {
                smeltEnabled = true;
                CardBackgrounds.needRefresh = true;
                ToastUtil.showToast(ResourceUtil.getString(R.string.card_smelt_sure));
                if (isViewAttached()) {
                    getView().finish();
                }
            }

            @Override
            public void onError(com.dralaro.libs.net.NetException ex) {
                super.onError(ex);
                smeltEnabled = true;
            }
        }, Param.ofType1("cardId", cardId));
    }
}
