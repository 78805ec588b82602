/*
 * Loads the VIP product list and the banner for VIPCenterFragment and holds what the view reads
 * back. loadData makes one signed GET, turns each entry of "products" into a VipProduct, stores
 * the list and the banner fields, then calls loadContent(true). A network error calls
 * loadContent(false). Paying comes from RechargePresenter. loadData does not touch selectedProduct
 * or isAutoRenew.
 */
package k2;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.ui.ServerTimeUtil;
import app.view.item.VipProduct;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.fee.ui.fragment.VIPCenterFragment;

import fee.presenter.RechargePresenter;

import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心：会员产品列表与顶部横幅；开通走 RechargePresenter 的支付流程
 */
public class VipPresenter extends RechargePresenter<VIPCenterFragment> {

    /**
     * Each successful load assigns a new list here rather than clearing this one, so a list the
     * view obtained earlier keeps its contents.
     */
    public List<VipProduct> productList = new ArrayList<>();
    /** 横幅图与点击链接 */
    public String bannerUrl;
    public String bannerLink;
    /** 选中的产品（与 productList 中的同一实例） */
    public VipProduct selectedProduct;
    /** 选中的是连续包月产品 */
    public boolean isAutoRenew;

    /** 当前服务器时间，用于产品的限时倒计时 */
    public long getServerTime() {
        return ServerTimeUtil.getServerTime();
    }

    public void loadData() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.vipGearListUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                // When the view is detached, the method returns before any field changes, so all
                // fields keep their earlier values.
                if (!isViewAttached()) {
                    return;
                }
                List<VipProduct> products = new ArrayList<>();
                // A null body or a missing "products" array yields an empty list, and
                // loadContent(true) is still called.
                JSONArray array = data == null ? null : data.optJSONArray("products");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject p = array.optJSONObject(i);
                        // Entries that are not objects are skipped. Missing keys read as empty
                        // strings, and a missing vipType reads as 0, through optString and optInt.
                        if (p == null) {
                            continue;
                        }
                        products.add(new VipProduct(p.optString("id"), p.optString("frequencyId"),
                                p.optString("productDisplayName"), p.optString("text1"), p.optString("vipIconUrl"),
                                p.optString("cornerMarkUrl"), p.optString("backgroundUrl"), p.optString("displayImageUrl"),
                                p.optString("agreementOneUrl"), p.optString("agreementTwoUrl"), p.optString("vipLevel"),
                                p.optInt("vipType"), p.optString("resourceType"), p.optString("sortWeight"),
                                p.optString("showDialog"), p.optString("dialogContent"), p.optString("colorValue")));
                    }
                }
                // The list is assigned only after it is fully built, so the field never holds a
                // partly filled list.
                productList = products;
                JSONObject banner = data == null ? null : data.optJSONObject("banner");
                // Without a "banner" object both fields become null. With one, a missing key gives
                // an empty string.
                bannerUrl = banner == null ? null : banner.optString("imageUrl");
                bannerLink = banner == null ? null : banner.optString("jumpUrl");
                getView().loadContent(true);
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    // On error the earlier products and banner are kept.
                    getView().loadContent(false);
                }
            }
        });
    }
}
