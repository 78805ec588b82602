package presenter;

import androidx.annotation.NonNull;

import com.dralaro.reader.ad.ui.fragment.ReadCouponRecordFragment;

import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.list.ListPresenter;
import app.recycler.ListItem;
import model.ItemBean;
import net.ellazo.Param;

/**
 * 阅读券获取记录：分页读取 readCouponOrderUrl 的 "items"，"hasNext" 为 false 时结束。
 */
public class ReadCouponRecordPresenter extends ListPresenter<ReadCouponRecordFragment> {

    @Override
    public String getUrl() {
        return ApiEndpoints.readCouponOrderUrl;
    }

    @Override
    public boolean isLastPage(@NonNull JSONObject json, int count) {
        return !json.optBoolean("hasNext", false);
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject json) {
        // The rows reuse CommonRecordItemHolder's ItemBean fields like the recharge records:
        // title and amount on top, the validity text on the right and the time below.
        ItemBean item = new ItemBean();
        item.title = json.optString("showName");
        item.subtitle = json.optString("amountDesc");
        item.icon = json.optString("expireDesc");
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
