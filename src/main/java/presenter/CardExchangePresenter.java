/*
 * Holds one card gift exchange order: the prize id and a delivery address read from the fragment
 * arguments in onCreate. The page can change these through the public fields before submit posts
 * them to cardGiftExchangeUrl. On success it marks the card backgrounds for refresh, shows a
 * confirmation toast and closes the page if it is still attached.
 */
package presenter;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.card.ui.fragment.CardExchangeSuccessFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import background.CardBackgrounds;
import net.ellazo.Param;

/**
 * Confirming a card gift exchange that is delivered: the gift and the delivery address (taken
 * from the page's arguments, edited on the page or chosen from the address list), then submit
 * (cardGiftExchangeUrl with the address).
 */
public class CardExchangePresenter extends FragmentPresenter<CardExchangeSuccessFragment> {

    /**
     * Comes from the "prizeId" argument, while the address fields below use upper-case keys such
     * as "PRO" and "DIS"; all stay null without arguments.
     */
    public String prizeId;
    public String infoId;
    public String name;
    public String phone;
    public String province;
    public String city;
    public String district;
    public String street;
    public String detailAddress;
    public String postcode;
    public boolean isDefault;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        if (args != null) {
            prizeId = args.getString("prizeId");
            // The saved address's id, posted as the consigneeId parameter.
            infoId = args.getString("INFO_ID");
            name = args.getString("NAME");
            phone = args.getString("PHONE");
            province = args.getString("PRO");
            city = args.getString("CITY");
            district = args.getString("DIS");
            street = args.getString("STREET");
            detailAddress = args.getString("DETAIL_ADDRESS");
            postcode = args.getString("POSTCODE");
            // False when the flag is absent.
            isDefault = args.getBoolean("IS_DEFAULT", false);
        }
    }

    public void submit() {
        // Only success is overridden here; failures go to ToastCallback's own handling.
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.cardGiftExchangeUrl, new ToastCallback<Object>("") {
            @Override
            public void onResult(Object data, boolean isFromCache) {
                // This static flag is set before the view check, so other screens see that card
                // state changed even when this page is already gone.
                CardBackgrounds.needRefresh = true;
                ToastUtil.showToast(ResourceUtil.getString(R.string.card_exchange));
                if (isViewAttached()) {
                    getView().finish();
                }
            }
        }, Param.ofType1("prizeId", prizeId), Param.ofType1("consigneeId", infoId), Param.ofType1("name", name),
                Param.ofType1("phone", phone), Param.ofType1("province", province), Param.ofType1("city", city),
                Param.ofType1("district", district), Param.ofType1("detailAddress", detailAddress));
    }
}
