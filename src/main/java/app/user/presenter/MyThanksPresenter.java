/*
 * Gives the shared list presenter the thank-letter endpoint, its paging rule and an item parser,
 * with entries read from the "items" array.
 */
package app.user.presenter;

import androidx.annotation.NonNull;

import com.dralaro.reader.user.ui.fragment.MyThanksInfoFragment;

import org.json.JSONObject;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.list.ListPresenter;
import app.recycler.ListItem;
import record.ThanksItem;
import net.ellazo.Param;

/**
 * 感谢信列表
 */
public class MyThanksPresenter extends ListPresenter<MyThanksInfoFragment> {

    @Override
    public String getUrl() {
        return ApiEndpoints.thankLetterListUrl;
    }

    @Override
    public boolean isLastPage(@NonNull JSONObject json, int count) {
        // A missing "hasNext" counts as false, so paging stops unless the server says more pages
        // exist.
        return !json.optBoolean("hasNext", false);
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject json) {
        // The boolean passed to ThanksItem is true only when status is exactly 1; any other value,
        // or a missing status, gives false. The display name comes from VipUtil, which combines
        // author and pen name.
        ThanksItem item = new ThanksItem(json.optString("topicId"),
                json.optString("bookName"),
                VipUtil.getDisplayName(json.optString("author"), json.optString("authorPenName")),
                json.optInt("status", 0) == 1);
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
