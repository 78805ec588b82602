/*
 * Drives a tabbed list of month ticket rankings with one tab per entry in the view's monthCount
 * and monthKeys. Each tab calls the same month-rank URL with its own month key and the shared
 * cateId, and reads its items from the "content" field. parseItem turns each item's nested "book"
 * object into a BookInfo that carries the item's ticket count. cateId comes from the fragment
 * arguments in onCreate, so the request parameters only include it once that has run.
 */
package app.book.presenter;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.feed.ViewTypes;
import app.model.BookInfo;
import app.list.TabListPresenter;
import app.recycler.ListItem;
import com.dralaro.reader.world.ui.fragment.PastTicketsRankFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.HashMap;
import java.util.Map;

import net.ellazo.Param;

import org.json.JSONObject;

import app.api.ApiEndpoints;

public class PastTicketsRankPresenter extends TabListPresenter<PastTicketsRankFragment> {
    /**
     * Read from the "BUNDLE_CATE_ID" argument in onCreate and sent as the cateId parameter of
     * every tab. It stays null when the fragment has no arguments.
     */
    public String cateId;

    @Override
    public String[] getListKeys() {
        // All three per-tab arrays use monthCount as their length, so tab index i means the same
        // tab in keys, params and URLs.
        String[] keys = new String[getView().monthCount];
        for (int i = 0; i < getView().monthCount; i++) {
            keys[i] = "content";
        }
        return keys;
    }

    @Override
    public Map<Integer, Param[]> getInitialParams() {
        Map<Integer, Param[]> params = new HashMap<>();
        for (int i = 0; i < getView().monthCount; i++) {
            // Tab i gets monthKeys[i]. With monthCount 3 the map holds keys 0, 1 and 2, each with
            // a month and a cateId param, so monthKeys needs at least monthCount entries.
            Param[] ps = {
                    Param.ofType1("month", getView().monthKeys[i]),
                    Param.ofType1("cateId", cateId)
            };
            params.put(i, ps);
        }
        return params;
    }

    @Override
    public String[] getUrls() {
        String[] urls = new String[getView().monthCount];
        for (int i = 0; i < getView().monthCount; i++) {
            urls[i] = ApiEndpoints.monthRankUrl;
        }
        return urls;
    }

    @Override
    public <T extends ListItem> T parseItem(@NonNull JSONObject obj, int dataIdx, int pageIdx) {
        JSONObject bookObj = obj.optJSONObject("book");
        // An item without a "book" object yields null instead of a list entry.
        if (bookObj != null) {
            BookInfo bookInfo = new BookInfo(bookObj.optInt("bid"), bookObj.optString("showName"),
                    bookObj.optString("picUrl"), bookObj.optString("authorName"), bookObj.optString("levelTwoName"),
                    bookObj.optInt("wordNum"), bookObj.optInt("isFinish") == 1 ? ResourceUtil.getString(R.string.book_state_finish) : ResourceUtil.getString(R.string.read_book_status_updating), bookObj.optString("description"), null, null,
                    ViewTypes.viewType50
            );
            // The ticket count sits on the outer item, not inside "book".
            bookInfo.ticketCount = obj.optInt("num");
            // Unchecked cast: the caller must accept a BookInfo as T.
            return (T) bookInfo;
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            cateId = bundle.getString("BUNDLE_CATE_ID");
        }
    }
}
