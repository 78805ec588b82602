/*
 * Loads VIP products and gears for the short VIP screen in one request and fills products and
 * gears for the view. loadVipData replaces both lists and keeps its own list as a marker, so a
 * response arriving after a newer call has started is ignored. Only products with vipLevel "5" are
 * kept, and only gears whose subtitle equals the first kept product's id are added, at most six.
 * Missing or empty arrays hide the content, and a request error shows the placeholder.
 */
package fee.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.fee.model.bean.OrderBean;
import com.dralaro.reader.fee.ui.fragment.ShortVIPFragment;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.fee2.FeeInfo2;
import app.view.item.VipProduct;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortVipPresenter extends RechargePresenter<ShortVIPFragment> {

    /**
     * orderBean comes from the fragment arguments in onCreate and stays null when none were
     * passed.
     */
    public OrderBean orderBean;
    public ArrayList<VipProduct> products;
    public ArrayList<FeeInfo2> gears;
    public int selectedIndex = -1;


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            orderBean = bundle.getParcelable("BUNDLE_ORDER_BEAN");
        }
    }

    public void loadVipData() {
        // requestProducts marks this call; comparing it with products in the callback drops
        // answers to earlier calls.
        final ArrayList<VipProduct> requestProducts = new ArrayList<>();
        products = requestProducts;
        gears = new ArrayList<>();
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.vipGearListUrl,
                new ResultCallbackAdapter<JSONObject>() {

                    @Override
                    public void onResult(JSONObject jsonObject, boolean isCache) {
                        if (!isViewAttached() || products != requestProducts) {
                            return;
                        }
                        JSONArray productsArr = jsonObject.optJSONArray("products");
                        JSONArray itemsArr = jsonObject.optJSONArray("items");
                        // Both arrays must be present and non-empty; otherwise the content is
                        // hidden, even when one of them has entries.
                        if (productsArr != null && productsArr.length() > 0 && itemsArr != null && itemsArr.length() > 0) {
                            for (int i = 0; i < productsArr.length(); i++) {
                                JSONObject object1 = productsArr.optJSONObject(i);
                                VipProduct vipProduct = new VipProduct(object1.optString("id")
                                        , object1.optString("frequencyId")
                                        , object1.optString("productDisplayName")
                                        , object1.optString("text1")
                                        , object1.optString("vipIconUrl")
                                        , object1.optString("cornerMarkUrl")
                                        , object1.optString("backgroundUrl")
                                        , object1.optString("displayImageUrl")
                                        , object1.optString("agreementOneUrl")
                                        , object1.optString("agreementTwoUrl")
                                        , object1.optString("vipLevel")
                                        , object1.optInt("vipType")
                                        , object1.optString("resourceType")
                                        , object1.optString("sortWeight")
                                        , object1.optString("showDialog")
                                        , object1.optString("dialogContent")
                                        , object1.optString("colorValue")
                                );
                                // Products whose vipLevel is not "5" are parsed but discarded, so
                                // products may end up empty.
                                if (TextUtils.equals(vipProduct.vipLevel, "5")) {
                                    products.add(vipProduct);
                                }
                            }
                            for (int i = 0; i < itemsArr.length(); i++) {
                                JSONObject object2 = itemsArr.optJSONObject(i);
                                FeeInfo2 feeInfo2 = new FeeInfo2(
                                        object2.optString("vipLevel")
                                        , object2.optString("showName")
                                        , object2.optDouble("amount")
                                        , object2.optDouble("showAmount")
                                        , object2.optString("gearDesc")
                                        , object2.optInt("type")
                                        , object2.optLong("stopTime")
                                        , object2.optInt("days", 0)
                                        , object2.optInt("firstRenewDays", 0)
                                        , object2.optString("giftValue")
                                        , object2.optString("giftType")
                                        , object2.optString("productId")
                                        , object2.optString("vipProductId")
                                        , object2.optString("id")
                                        , object2.optInt("renewSupport", 0)
                                        , object2.optString("firstRenewName"));
                                // Gears are matched only against the first kept product, in array
                                // order, so 8 matching items keep the first six. With no kept
                                // product nothing matches, and showGears is still called with an
                                // empty list.
                                if (products != null && products.size()>0 && TextUtils.equals(products.get(0).id, feeInfo2.subtitle)) {
                                    if (gears.size() < 6) {
                                        gears.add(feeInfo2);
                                    }
                                }
                            }
                            getView().showGears();
                        } else {
                            getView().hideContent();
                        }

                    }

                    @Override
                    public void onError(NetException exception) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // Errors swap the content for the placeholder; detached views are skipped
                        // as in onResult.
                        getView().onPlaceholder();
                    }
                }, Param.ofType1("modelType", "1"));

    }
}
