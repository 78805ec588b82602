/*
 * Pages through the user's VIP order records with ListPresenter, reading each page's entries from
 * "items" and mapping each to a VipRecordItem with its name, amount text and time. Paging stops
 * once a response lacks a true hasNext.
 */
package app.user.presenter;

import androidx.annotation.NonNull;

import app.api.ApiEndpoints;
import app.list.ListPresenter;
import app.recycler.ListItem;
import app.user.model.VipRecordItem;

import com.dralaro.reader.user.ui.fragment.RechargeRecordFragment;

import net.ellazo.Param;

import org.json.JSONObject;

/**
 * description ：充值记录
 */
public class RechargeRecordPresenter2 extends ListPresenter<RechargeRecordFragment> {
    @Override
    public String getUrl() {
        return ApiEndpoints.vipOrderByUsernameUrl;
    }

    @Override
    public Param[] getDefaultParams() {
        return null;
    }

    @Override
    public String getListKey() {
        return "items";
    }

    @Override
    public boolean isLastPage(@NonNull JSONObject obj, int page) {
        // A missing hasNext counts as false, so it ends paging.
        return !obj.optBoolean("hasNext", false);
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject obj) {
        VipRecordItem item = new VipRecordItem();
        item.name = obj.optString("showName");
        item.amount = obj.optString("amountDesc");
        item.time = obj.optString("time");
        return (T) item;
    }
}
