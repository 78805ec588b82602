/*
 * Shows the user's recharge orders through the shared list presenter. Entries are read from
 * "items", and paging stops when the page's "hasNext" is false or absent.
 */
package app.user.presenter;

import androidx.annotation.NonNull;

import com.dralaro.reader.user.ui.fragment.RechargeRecordFragment;

import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.list.ListPresenter;
import app.recycler.ListItem;
import model.ItemBean;
import net.ellazo.Param;

public class RechargeRecordPresenter extends ListPresenter<RechargeRecordFragment> {

    @Override
    public String getUrl() {
        return ApiEndpoints.ordersByUsernameUrl;
    }

    @Override
    public boolean isLastPage(@NonNull JSONObject json, int count) {
        return !json.optBoolean("hasNext", false);
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject json) {
        ItemBean item = new ItemBean();
        // ItemBean's generic fields are reused: icon holds the gift description and url holds the
        // time text, so views must read them that way.
        item.title = json.optString("rechargeTypeDesc");
        item.subtitle = json.optString("amountDesc");
        item.icon = json.optString("giftDesc");
        item.url = json.optString("time");
        return (T) item;
    }

    @Override
    public String getListKey() {
        return "items";
    }

    @Override
    public Param[] getDefaultParams() {
        return null;
    }
}
