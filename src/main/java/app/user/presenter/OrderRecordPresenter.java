/*
 * Feeds a four-tab purchase history to the shared tab list presenter. Index i of getUrls pairs
 * with index i of getListKeys and with the tabIndex passed to parseItem. Tabs 0 and 1 share the
 * asset endpoint and parse into OrderBookItem. Tab 2 reads rewards and tab 3 reads role orders,
 * both into OrderRecordItem but from different field names.
 */
package app.user.presenter;

import androidx.annotation.NonNull;

import com.dralaro.reader.user.ui.fragment.OrderRecordFragment;

import java.util.Map;

import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.list.TabListPresenter;
import app.recycler.ListItem;
import record.OrderBookItem;
import record.OrderRecordItem;
import net.ellazo.Param;

public class OrderRecordPresenter extends TabListPresenter<OrderRecordFragment> {

    @Override
    public String[] getListKeys() {
        // Every tab reads its entries from "content"; this array needs one key per URL in getUrls.
        return new String[]{"content", "content", "content", "content"};
    }

    @Override
    public String[] getUrls() {
        return new String[]{
                ApiEndpoints.assetListUrl,
                ApiEndpoints.assetListUrl,
                ApiEndpoints.rewardListUrl,
                ApiEndpoints.roleOrderListUrl
        };
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject json, int position, int tabIndex) {
        if (tabIndex == 0) {
            OrderBookItem item = new OrderBookItem();
            item.id = json.optInt("id");
            item.name = json.optString("name");
            item.cover = json.optString("cover");
            item.rcoin = json.optInt("rcoin");
            item.gcoin = json.optInt("gcoin");
            item.rcoupon = json.optInt("rcoupon");
            item.updateTime = json.optString("updateTime");
            // resourceType 2 marks audio and 3 marks video; a missing value defaults to 1, which
            // leaves both flags false.
            item.isAudio = json.optInt("resourceType", 1) == 2;
            item.isVideo = json.optInt("resourceType", 1) == 3;
            return (T) item;
        } else if (tabIndex == 1) {
            // Tab 1 is parsed field for field exactly as tab 0.
            OrderBookItem item = new OrderBookItem();
            item.id = json.optInt("id");
            item.name = json.optString("name");
            item.cover = json.optString("cover");
            item.rcoin = json.optInt("rcoin");
            item.gcoin = json.optInt("gcoin");
            item.rcoupon = json.optInt("rcoupon");
            item.updateTime = json.optString("updateTime");
            item.isAudio = json.optInt("resourceType", 1) == 2;
            item.isVideo = json.optInt("resourceType", 1) == 3;
            return (T) item;
        } else if (tabIndex == 2) {
            // The reward tab takes its description from "buyTypeDesc" and its time from "time".
            OrderRecordItem item = new OrderRecordItem();
            item.description = json.optString("buyTypeDesc");
            item.amountText = json.optString("amountText");
            item.time = json.optString("time");
            return (T) item;
        } else {
            // Any tabIndex other than 0 to 2 lands here and uses "desc" and "createTime" in place
            // of "buyTypeDesc" and "time".
            OrderRecordItem item = new OrderRecordItem();
            item.description = json.optString("desc");
            item.amountText = json.optString("amountText");
            item.time = json.optString("createTime");
            return (T) item;
        }
    }

    @Override
    public Map<Integer, Param[]> getInitialParams() {
        return null;
    }
}
