/*
 * Runs two network loads for a rank screen and reports each through a RankListCallback.
 * loadCategories fetches categories and rank types, drops the MONTH_TICKET and PAY ranks, and
 * attaches the remaining ranks to each category as children according to the category level.
 * loadRankBooks fetches the books of one rank within one category and builds BookInfo rows, using
 * separate view types for a "lastTopBook" entry and a plain "book" entry. For the MONTH_TICKET
 * rank it keeps a header row at index 0. lastUpdateTime and the request handle are kept on the
 * presenter for the view to read.
 */
package app.book.presenter;

import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.ui.fragment.RankListFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.api.ApiEndpoints;
import app.model.BookInfo;
import app.bookstore.util.BookstoreTracker;
import app.feed.SelectableItem;
import app.feed.ViewTypes;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.recycler.ListItem;
import app.ui.TextFormatter;
import account.VipUtil;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListPresenter extends FragmentPresenter<RankListFragment> {
    /**
     * Stays empty until a categories response carries a positive timestamp. A zero or missing
     * timestamp leaves the previous value in place.
     */
    public String lastUpdateTime = "";
    /**
     * Only the categories request is stored here. loadRankBooks does not keep its handle.
     */
    public AbsNetHelper.RequestHandle request;

    public void loadCategories(final RankListCallback callback) {
        request = SignedNetHelper.getInstance().getWithParams(ApiEndpoints.frequencyCateListUrl, new TaggedLogCallback<JSONObject>(TAG) {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                callback.onFailed();
            }

            @Override
            public void onResult(JSONObject response, boolean isCache) {
                long timeStamp = response.optLong("timestamp", 0);
                if (timeStamp > 0) {
                    // The server timestamp is in seconds and is converted to milliseconds before
                    // formatting, e.g. 60 becomes 60000.
                    lastUpdateTime = TextFormatter.formatYearMonthShort(timeStamp * 1000);
                }
                JSONObject cateObj = response.optJSONObject("cateList");
                JSONObject rankObj = response.optJSONObject("rankList");
                ArrayList<SelectableItem> cateList = new ArrayList<>();
                // Fails when there is no category object, its "item" array is missing or empty, or
                // "rankList" is missing or an empty object. A response with categories but no
                // ranks is treated as a failure.
                if (cateObj == null || cateObj.length() <= 0 || cateObj.optJSONArray("item") == null || Objects.requireNonNull(cateObj.optJSONArray("item")).length() <= 0 || rankObj == null || rankObj.toString().equals("{}")) {
                    callback.onFailed();
                    return;
                }
                ArrayList<ListItem> firstLevelRank = new ArrayList<>();
                ArrayList<ListItem> secondLevelRank = new ArrayList<>();
                Iterator<String> keys = rankObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (TextUtils.equals(key, "MONTH_TICKET")) {
                        continue;
                    }
                    if (TextUtils.equals(key, "PAY")) {
                        continue;
                    }
                    // Each rank is built twice so the two level lists never share an object. All
                    // level-1 categories share firstLevelRank, and every other level shares
                    // secondLevelRank.
                    SelectableItem rank = new SelectableItem(rankObj.optString(key), key, 1);
                    firstLevelRank.add(rank);
                    secondLevelRank.add(new SelectableItem(rankObj.optString(key), key, 1));
                }
                final JSONArray list = cateObj.optJSONArray("item");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        // A missing "level" defaults to 1. Any level other than 1 gets the second
                        // rank list.
                        SelectableItem cate = new SelectableItem(list.optJSONObject(i).optString("showName"), list.optJSONObject(i).optString("cid"), list.optJSONObject(i).optInt("level", 1));
                        cate.setChildren(list.optJSONObject(i).optInt("level", 1) == 1 ? firstLevelRank : secondLevelRank);
                        cateList.add(cate);
                    }
                }
                // Categories are reported even if every rank key was skipped. In that case each
                // category has an empty child list.
                callback.onCategoriesLoaded(cateList);
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("preference", TextUtils.isEmpty(getView().preference) ? VipUtil.getPayType() : getView().preference));
    }

    /**
     * With needReport, the view's rankId and reportParam are set and the show is tracked with
     * cateName and rankName joined by "+", e.g. "A" and "B" give "A+B".
     */
    public void loadRankBooks(RankListCallback callback, String cateId, String cateName, String rankId, String rankName, boolean needReport, int leftWidth) {
        if (needReport) {
            getView().rankId = cateId;
            getView().reportParam = cateName + "+" + rankName;
            BookstoreTracker.trackBooklistShow("排行榜", cateId, cateName + "+" + rankName);
        }
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.frequencyCateBookListUrl, new ResultCallbackAdapter<JSONArray>() {
            @Override
            public void onResult(JSONArray response, boolean isCache) {
                ArrayList<ListItem> list = new ArrayList<>();
                if (response != null && response.length() > 0) {
                    for (int i = 0; i < response.length(); i++) {
                        // For each entry, "lastTopBook" wins over "book". Entries that have
                        // neither are dropped.
                        JSONObject lastTopBook = response.optJSONObject(i).optJSONObject("lastTopBook");
                        JSONObject commonBookItem = response.optJSONObject(i).optJSONObject("book");
                        if (lastTopBook != null) {
                            // The top-book row gets viewType49 and the category id. Plain rows
                            // below get viewType27 and no cateId.
                            BookInfo book = new BookInfo(lastTopBook.optInt("bid"), lastTopBook.optString("showName"),
                                    lastTopBook.optString("picUrl"), lastTopBook.optString("authorName"),
                                    lastTopBook.optString("levelTwoName"), lastTopBook.optInt("wordNum"),
                                    lastTopBook.optInt("isFinish") == 1 ? ResourceUtil.getString(R.string.book_state_finish) : ResourceUtil.getString(R.string.read_book_status_updating),
                                    lastTopBook.optString("description"), null, null,
                                    ViewTypes.viewType49);
                            book.cateId = cateId;
                            book.isRankItem = true;
                            book.level = leftWidth;
                            // The ticket count comes from the entry's "num" and is set only for
                            // the MONTH_TICKET rank. Every other rank gets 0.
                            book.ticketCount = TextUtils.equals("MONTH_TICKET", rankId) ? response.optJSONObject(i).optInt("num") : 0;
                            // A missing resourceType defaults to 1.
                            book.resourceType = lastTopBook.optInt("resourceType", 1);
                            list.add(book);
                            continue;
                        }
                        if (commonBookItem != null) {
                            BookInfo book = new BookInfo(commonBookItem.optInt("bid"), commonBookItem.optString("showName"),
                                    commonBookItem.optString("picUrl"), commonBookItem.optString("authorName"),
                                    commonBookItem.optString("levelTwoName"), commonBookItem.optInt("wordNum"),
                                    commonBookItem.optInt("isFinish") == 1 ? ResourceUtil.getString(R.string.book_state_finish) : ResourceUtil.getString(R.string.read_book_status_updating),
                                    commonBookItem.optString("description"), null, null,
                                    ViewTypes.viewType27);
                            book.isRankItem = true;
                            book.level = leftWidth;
                            book.ticketCount = TextUtils.equals("MONTH_TICKET", rankId) ? response.optJSONObject(i).optInt("num") : 0;
                            book.resourceType = commonBookItem.optInt("resourceType", 1);
                            list.add(book);
                        }

                    }
                    // 月票榜首项没有 lastTopBook 时，在列表头部插入占位项
                    if (TextUtils.equals("MONTH_TICKET", rankId)) {
                        // When the first entry has no top book, an empty viewType49 row is
                        // inserted at index 0. That first entry still appears as a plain row after
                        // it, so a non-empty MONTH_TICKET list always starts with a viewType49
                        // row.
                        JSONObject bookItem = response.optJSONObject(0);
                        if (bookItem.optJSONObject("lastTopBook") == null) {
                            BookInfo book = new BookInfo();
                            book.viewType = ViewTypes.viewType49;
                            book.cateId = cateId;
                            list.add(0, book);
                        }
                    }
                }
                if (list.size() > 0 && list.get(0) instanceof BookInfo && TextUtils.equals("MONTH_TICKET", rankId)) {
                    BookInfo headerItem = (BookInfo) list.get(0);
                    // Tells the header whether any rows follow it. For example, a header plus two
                    // books gives size 3, so the flag is true, while a lone header gives false.
                    headerItem.hasRankBooks = list.size() > 1;
                }
                // An empty or null response still reports an empty list. Only a network error
                // reaches onFailed.
                callback.onBooksLoaded(list);
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                callback.onFailed();
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("type", rankId), Param.ofType1("cateId", cateId));
    }

    /**
     * loadCategories uses onCategoriesLoaded, loadRankBooks uses onBooksLoaded, and both use
     * onFailed.
     */
    public interface RankListCallback {
        void onCategoriesLoaded(ArrayList<SelectableItem> categories);
        void onBooksLoaded(ArrayList<ListItem> books);
        void onFailed();
    }
}
