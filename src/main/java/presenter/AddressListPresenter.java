/*
 * Loads the user's delivery addresses and applies changes to them. onCreate decides from the
 * arguments whether the page chooses an address or manages them, and which id was chosen before.
 * loadAddresses replaces addressList with the parsed items and asks the fragment to redraw.
 * deleteAddress and setDefaultAddress each post one change and, on success, reload the whole list
 * instead of editing it in place.
 */
package presenter;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.card.ui.fragment.AddressListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.recycler.ListItem;
import itemtype.HolderTypes;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import q1.AddressInfo;
import router.CardNavigator;

/**
 * Delivery addresses (consigneeListUrl: [{id, name, phone, province, city, district,
 * detailAddress, isDefault}]). Opened to choose one (select) or to manage them; selectedId is the
 * address chosen before.
 */
public class AddressListPresenter extends FragmentPresenter<AddressListFragment> {

    /**
     * Rebuilt from scratch on each successful load. It holds AddressInfo items with viewType
     * ADDRESS_ITEM.
     */
    public ArrayList<ListItem> addressList = new ArrayList<>();
    /**
     * Stays null when it is not passed in.
     */
    public String selectedId;
    /** Opened from settings (manage), not to choose an address for an order. */
    public boolean isFromSet;
    public boolean isManageMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        if (args != null) {
            selectedId = args.getString(CardNavigator.KEY_INFO_ID);
            // KEY_SELECT true means choose mode, and an absent or false value means manage mode.
            // With no arguments at all, isFromSet keeps its default of false, so the page starts
            // in choose mode.
            isFromSet = !args.getBoolean(CardNavigator.KEY_SELECT, false);
        }
        isManageMode = isFromSet;
    }

    public void loadAddresses() {
        // Requested with CacheMode.NET_ONLY. The delete and default calls below depend on this
        // reload to show their changes.
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.consigneeListUrl, new ResultCallbackAdapter<JSONArray>() {
            @Override
            public void onResult(JSONArray data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                // Cleared before parsing, so a null reply or an empty array gives an empty list.
                // Entries that are not objects are skipped.
                addressList.clear();
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.optJSONObject(i);
                        if (obj != null) {
                            addressList.add(parseAddress(obj));
                        }
                    }
                }
                getView().refreshList();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    // On failure the previous list is kept and the fragment shows its error state.
                    getView().showErrorState();
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY);
    }

    /**
     * Static, so any caller can build the same list item from a single JSON address. Missing keys
     * become empty strings, and a missing isDefault becomes false.
     */
    public static AddressInfo parseAddress(JSONObject obj) {
        AddressInfo info = new AddressInfo();
        info.viewType = HolderTypes.ADDRESS_ITEM;
        info.id = obj.optString("id");
        info.name = obj.optString("name");
        info.phone = obj.optString("phone");
        info.province = obj.optString("province");
        info.city = obj.optString("city");
        info.district = obj.optString("district");
        info.detailAddress = obj.optString("detailAddress");
        info.isDefault = obj.optBoolean("isDefault");
        return info;
    }

    public void deleteAddress(String id) {
        // Failures are left to ToastCallback. On success the whole list is reloaded rather than
        // removing a single row.
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.consigneeDeleteUrl, new ToastCallback<Object>("") {
            @Override
            public void onResult(Object data, boolean isFromCache) {
                loadAddresses();
            }
        }, Param.ofType1("id", id));
    }

    /**
     * The flag is sent as "1" or "0". The reload on success also refreshes the previous default
     * address's flag from the server.
     */
    public void setDefaultAddress(String id, boolean isDefault) {
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.consigneeDefaultUrl, new ToastCallback<Object>("") {
            @Override
            public void onResult(Object data, boolean isFromCache) {
                loadAddresses();
            }
        }, Param.ofType1("id", id), Param.ofType1("isDefault", isDefault ? "1" : "0"));
    }
}
