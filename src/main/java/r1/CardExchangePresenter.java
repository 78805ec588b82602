/*
 * Loads the gifts a card series can be exchanged for and exchanges one. onCreate takes the series
 * id from the fragment arguments; loadData fetches the list from the network only, rebuilds items
 * with parseItem and calls showData, or showError on failure. exchange posts the series and prize
 * ids and, on success, flags card backgrounds for refresh, shows a toast and reloads the list.
 * selectedIndex is kept across reloads while it still points inside items.
 */
package r1;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.CardExchangeFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import background.CardBackgrounds;
import itemtype.HolderTypes;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import q1.CardExchangeItem;
import router.CardNavigator;

/**
 * Gifts that cards of a series can be exchanged for (cardGiftListUrl: [{prizeId, prizeName,
 * prizeImage, cost, needAddress, receiverName, receiverPhone, province, city, district, street,
 * detailAddress, postcode}]), and exchanging one (cardGiftExchangeUrl).
 */
public class CardExchangePresenter extends FragmentPresenter<CardExchangeFragment> {

    public String seriesId;
    /**
     * Cleared and refilled in place on every successful load rather than replaced by a new list.
     */
    public ArrayList<ListItem> items = new ArrayList<>();
    public int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        if (args != null) {
            // The award id wins when present; the series id is used only when the award id key is
            // absent or holds null.
            seriesId = args.getString(CardNavigator.KEY_AWARD_ID, args.getString(CardNavigator.KEY_SERIES_ID));
        }
    }

    public void loadData() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.cardGiftListUrl, new ResultCallbackAdapter<JSONArray>() {
            @Override
            public void onResult(JSONArray data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                // Cleared even when data is null, so an empty response shows an empty list.
                items.clear();
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.optJSONObject(i);
                        if (obj != null) {
                            items.add(parseItem(obj));
                        }
                    }
                }
                // After a reload with fewer gifts, e.g. selectedIndex 4 with 3 items, the
                // selection falls back to the first gift; an empty list also resets it to 0.
                if (selectedIndex >= items.size()) {
                    selectedIndex = 0;
                }
                getView().showData();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().showError();
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("seriesId", seriesId));
    }

    public static CardExchangeItem parseItem(JSONObject obj) {
        CardExchangeItem item = new CardExchangeItem();
        // Every parsed gift uses the CARD_EXCHANGE holder type; missing strings become empty, and
        // a missing cost or needAddress becomes 0 or false.
        item.viewType = HolderTypes.CARD_EXCHANGE;
        item.prizeId = obj.optString("prizeId");
        item.prizeName = obj.optString("prizeName");
        item.prizeImage = obj.optString("prizeImage");
        item.cost = obj.optInt("cost");
        item.needAddress = obj.optBoolean("needAddress");
        item.receiverName = obj.optString("receiverName");
        item.receiverPhone = obj.optString("receiverPhone");
        item.province = obj.optString("province");
        item.city = obj.optString("city");
        item.district = obj.optString("district");
        item.street = obj.optString("street");
        item.detailAddress = obj.optString("detailAddress");
        item.postcode = obj.optString("postcode");
        return item;
    }

    /** Exchanges cards for a gift that needs no delivery address. */
    public void exchange(String prizeId, String prizeName, String prizeImage, int cost) {
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.cardGiftExchangeUrl, new ToastCallback<Object>("") {
            @Override
            public void onResult(Object data, boolean isFromCache) {
                // Set before the view check, so card backgrounds refresh and the toast shows even
                // if this page has already closed.
                CardBackgrounds.needRefresh = true;
                ToastUtil.showToast(ResourceUtil.getString(R.string.card_exchange));
                if (isViewAttached()) {
                    // Reload so the list reflects the exchange; skipped once the view is detached.
                    loadData();
                }
            }
        }, Param.ofType1("seriesId", seriesId), Param.ofType1("prizeId", prizeId));
    }
}
