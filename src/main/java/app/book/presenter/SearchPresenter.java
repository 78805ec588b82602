/*
 * Loads data for a search screen: search tags or suggestions, local search history, paged search
 * results, rank boards and an extension binding. Most results go to a SearchCallback passed in by
 * the caller. An exact-hit first page (page 1, isHitBook set, first item a BookInfo) is handled
 * differently. That page is stored in results, lastPage, keyword and exactHitPage and then
 * delivered through the view's own searchCallback. onThemeLoaded hides loading and sends those
 * stored fields again. Failures report TYPE_1 for a search, TYPE_3 for suggestions and TYPE_4 for
 * tags.
 */
package app.book.presenter;

import android.text.TextUtils;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.database.SearchRecord;
import com.dralaro.reader.world.ui.fragment.SearchFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import analytics.UserEventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.BookInfo;

import search.RankBoard;

import app.base.BasePresenter;

import history.SearchHistoryStore;

import app.api.ApiEndpoints;

import app.api.AppPaths;

import app.feed.BookReviewItem;

import app.feed.ReplyItem;

import app.feed.ViewTypes;

import account.VipUtil;

import app.permission.ToastUtil;

import app.net.SignedNetHelper;

import app.recycler.ListItem;

import app.bookinfo.BookJsonParser;

import net.ellazo.Param;

import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPresenter extends BasePresenter<SearchFragment> {

    @Override
    public String[] getThemeModules() {
        return new String[] { "exactSearch" };
    }

    /**
     * The next four fields keep the last exact-hit first page so onThemeLoaded can deliver it
     * again.
     */
    public ArrayList<ListItem> results;    // 搜索结果
    public String keyword;                 // 顶部标题
    public boolean lastPage;               //是否是最后一页
    /**
     * Holds 1 whenever it is set, because the result is stored only for page 1.
     */
    public int exactHitPage;                 // 页码
    /**
     * Failure codes passed to SearchCallback.onFailed.
     */
    final public static int TYPE_1 = 1;
    final public static int TYPE_2 = 2;
    final public static int TYPE_3 = 3;
    final public static int TYPE_4 = 4;

    @Override
    public String getThemeDir() {
        // Appends "search" and a path separator to the skin directory to form the theme folder.
        return AppPaths.getSkinDir() + "search" + File.separator;
    }

    /**
     * Each loader calls only the methods that match its own request.
     */
    public interface SearchCallback {
        /**
         * 加载标签成功
         */
        void onTagsLoaded(ArrayList<String> tags);

        /**
         * 加载搜索建议成功
         */
        void onSuggestionsLoaded(ArrayList<String> data);

        /**
         * 加载历史记录成功
         */
        void onHistoryLoaded(List<SearchRecord> data);

        /**
         * 搜索结果回调
         */
        void onSearchResult(ArrayList<ListItem> books, boolean isLastPage, String topTitle, int page);

        /**
         * 请求失败
         */
        void onFailed(int failedType, boolean isInputSearch);

    }

    public void loadSearchTags(SearchCallback callback, String type) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.searchConfigUrl, new ResultCallbackAdapter<JSONArray>() {

            @Override
            public void onResult(JSONArray array, boolean isCache) {
                super.onResult(array, isCache);

                ArrayList<String> tags = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    tags.add(array.optString(i));
                }
                // Type "2" sends the list to onSuggestionsLoaded; any other type, including null,
                // goes to onTagsLoaded.
                if (TextUtils.equals(type, String.valueOf(2))) {
                    callback.onSuggestionsLoaded(tags);
                } else {
                    callback.onTagsLoaded(tags);
                }
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                // The same type test picks the failure code, TYPE_3 for "2" and TYPE_4 otherwise;
                // isInputSearch is always false here.
                int failedType = TextUtils.equals(type, String.valueOf(2)) ? TYPE_3 : TYPE_4;
                callback.onFailed(failedType, false);
            }
        }, Param.ofType1("type", type), Param.ofType1("preference", VipUtil.getPayType()));

    }

    /**
     * 加载历史记录
     */
    public void loadSearchHistory(SearchCallback callback) {
        // Null records are removed walking backwards, so a removal never shifts an index still to
        // be visited.
        List<SearchRecord> data = SearchHistoryStore.getRecords();
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i) == null) {
                data.remove(i);
            }
        }

        try {
            // Sorts newest first by time; if the sort throws IllegalArgumentException, the trace
            // is printed and the list is delivered in whatever order it then has.
            Collections.sort(data, (o1, o2) -> Integer.compare(o2.getTime(), o1.getTime()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        callback.onHistoryLoaded(data);
    }

    /**
     * 搜索
     */
    public void searchBooks(SearchCallback callback, String searchStr, String exactSearch, boolean isInputSearch, int page) {

        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.searchIndexUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onResult(JSONObject data, boolean isCache) {
                // A detached view drops the response, so neither the callback nor the stored
                // fields change.
                if (!isViewAttached()) return;

                JSONArray result = data.optJSONArray("result");
                boolean isHitBook = data.optBoolean("isHitBook");
                // Each item branch rewrites the title, so the last banner or review item seen
                // decides it, while book items after index 0 leave it unchanged.
                String topTitle = ResourceUtil.getString(R.string.none_string);

                if (result != null && result.length() > 0) {
                    ArrayList<ListItem> items = new ArrayList<>();
                    JSONObject itemObj;
                    for (int i = 0; i < result.length(); i++) {
                        itemObj = result.optJSONObject(i);
                        if (itemObj == null) {
                            continue;
                        }
                        // A missing linkType is treated as a book (-1), 0 builds a BookReviewItem
                        // and 1 a banner ReplyItem; other values are skipped.
                        int linkType = itemObj.optInt("linkType", -1);
                        if (linkType == -1) {
                            // Only a book at index 0 sets the title, to book_exact_search on an
                            // exact-hit page 1 and to none_string otherwise; the same condition
                            // picks viewType53 over viewType27.
                            topTitle = i == 0 ? page == 1 && isHitBook ? ResourceUtil.getString(R.string.book_exact_search)
                                    : ResourceUtil.getString(R.string.none_string) : topTitle;

                            // 书籍类型
                            BookInfo bookInfo = new BookInfo(itemObj.optInt("bid"), itemObj.optString("showName"), itemObj.optString("picUrl"),
                                    itemObj.optString("authorName"), itemObj.optString("levelTwoName"), itemObj.optInt("wordNum"),
                                    itemObj.optInt("isFinish") == 1 ? ResourceUtil.getString(R.string.book_state_finish) : ResourceUtil.getString(R.string.read_book_status_updating),
                                    itemObj.optString("description"), null, null, page == 1 && i == 0 && isHitBook ? ViewTypes.viewType53 : ViewTypes.viewType27);
                            bookInfo.isRankItem = false;
                            // The query and the exactSearch value are carried into each item.
                            bookInfo.keyword = searchStr;
                            bookInfo.keywordType = exactSearch;
                            bookInfo.chapterNum = itemObj.optInt("chapterNum", 0);
                            bookInfo.resourceType = itemObj.optInt("resourceType", 1);
                            items.add(bookInfo);
                        } else if (linkType == 0) {
                            topTitle = ResourceUtil.getString(R.string.book);
                            // The welfare flag is true only when welfareStatus is 1 and
                            // expireTime, which defaults to 0, is still later than the current
                            // milliseconds.
                            BookReviewItem bookReviewItem = new BookReviewItem(itemObj.optString("extensionId"),
                                itemObj.optString("extensionTxt"),
                                itemObj.optString("remark"),
                                itemObj.optString("keywords"),
                                itemObj.optString("authorName"),
                                itemObj.optInt("chapterNum", 0),
                                itemObj.optString("levelTwoName"),
                                itemObj.optInt("isFinish") == 1 ? ResourceUtil.getString(R.string.book_state_finish) : ResourceUtil.getString(R.string.read_book_status_updating),
                                itemObj.optString("picUrl"),
                                itemObj.optInt("wordNum"),
                                itemObj.optInt("bid", 0),
                                itemObj.optInt("welfareStatus", 0) == 1 && (System.currentTimeMillis() < itemObj.optLong("expireTime", 0)),
                                itemObj.optString("welfareTxt"),
                                itemObj.optString("welfareLink"));

                            bookReviewItem.keyword = searchStr;
                            bookReviewItem.keywordType = exactSearch;
                            bookReviewItem.resourceType = itemObj.optInt("resourceType", 1);
                            // Review items whose bookId ends up 0 are not added.
                            if (bookReviewItem.bookId != 0) {
                                items.add(bookReviewItem);
                            }
                        } else if (linkType == 1) {
                            // banner 类型
                            ReplyItem replyItem = new ReplyItem(itemObj.optString("linkUrl"), itemObj.optString("picUrl"), itemObj.optString("extensionId"),
                                itemObj.optInt("welfareStatus", 0) == 1 && (System.currentTimeMillis() < itemObj.optLong("expireTime", 0)),
                                itemObj.optString("welfareTxt"), itemObj.optString("welfareLink"));
                            // Compared against the raw array length, so this is true only when the
                            // banner is the final JSON entry, even if earlier entries were
                            // skipped.
                            replyItem.isLastItem = i == result.length() - 1;
                            replyItem.keyword = searchStr;
                            replyItem.keywordType = exactSearch;
                            // A banner is kept only when link, image and id are all non-empty, yet
                            // topTitle becomes "banner" either way.
                            if (!TextUtils.isEmpty(replyItem.linkUrl) && !TextUtils.isEmpty(replyItem.imageUrl) && !TextUtils.isEmpty(replyItem.commentId)) {
                                items.add(replyItem);
                            }
                            topTitle = "banner";
                        }
                    }

                    JSONObject pageObj = data.optJSONObject("page");
                    // On an exact-hit page 1 the result goes only through the view's
                    // searchCallback, and only when the first item is a BookInfo; otherwise no
                    // callback fires for this response.
                    if (page == 1 && isHitBook && items.size() > 0) {
                        if (items.get(0) instanceof BookInfo) {
                            results = new ArrayList<>();
                            results.addAll(items);

                            // 分页信息，若无则只有1页
                            if (pageObj == null) {
                                lastPage = true;

                            } else {
                                int currentPage = pageObj.optInt("currentPage");
                                int totalPage = pageObj.optInt("totalPage");
                                // E.g. currentPage 2 and totalPage 2 give true; a missing field
                                // reads 0, so a page object without totalPage also counts as the
                                // last page.
                                lastPage = currentPage >= totalPage;
                            }
                            // Stores the computed title rather than the query text.
                            keyword = topTitle;
                            exactHitPage = page;
                            getView().searchCallback.onSearchResult(results, lastPage, keyword, exactHitPage);
                        }
                    } else {
                        // 分页信息，若无则只有1页
                        if (pageObj == null) {
                            // Without page info a single page is assumed, so isLastPage is true.
                            callback.onSearchResult(items, true, topTitle, page);
                        } else {
                            int currentPage = pageObj.optInt("currentPage");
                            int totalPage = pageObj.optInt("totalPage");
                            callback.onSearchResult(items, currentPage >= totalPage, topTitle, page);
                        }
                    }
                } else {
                    // A missing or empty result array reports null items and the last page, with
                    // topTitle still none_string.
                    callback.onSearchResult(null, true, topTitle, page);
                }
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                // Every search failure reports TYPE_1 together with whether the search came from
                // input.
                callback.onFailed(TYPE_1, isInputSearch);
            }
        }, Param.ofType1("searchStr", searchStr), Param.ofType1("versionTag", String.valueOf(2)),
            Param.ofType1("size", String.valueOf(10)), Param.ofType1("page", String.valueOf(page)));
    }

    public void loadRankBoards() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookRankUrl, new ResultCallbackAdapter<JSONArray>() {

            @Override
            public void onResult(JSONArray array, boolean isCache) {
                super.onResult(array, isCache);
                if (!isViewAttached()) return;

                // An empty array leaves the rank layout untouched.
                if (array.length() > 0) {
                    ArrayList<RankBoard> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        RankBoard item = new RankBoard();
                        JSONObject boardObj = array.optJSONObject(i);
                        item.showName = boardObj.optString("showName");
                        item.name = boardObj.optString("name");
                        JSONArray books = boardObj.optJSONArray("records");
                        // Boards titled 月票榜 or 畅销榜, and boards whose records list is missing or
                        // holds fewer than 5 entries, are skipped.
                        if (TextUtils.equals(item.showName, "月票榜") || TextUtils.equals(item.showName, "畅销榜") || books == null
                                || books.length() < 5) {
                            continue;
                        }
                        ArrayList<BookInfo> bs = new ArrayList<>();
                        for (int m = 0; m < books.length(); m++) {
                            // Each record's nested book is parsed without the VIP sign; books that
                            // fail to parse or have bookId 0 or less are dropped, so a kept board
                            // can still end up with fewer than 5 books.
                            BookInfo bookInfo = BookJsonParser.parseBook(books.optJSONObject(m).optJSONObject("book"), false);
                            if (bookInfo != null && bookInfo.bookId > 0) {
                                bookInfo.isRankItem = true;
                                bs.add(bookInfo);
                            }
                        }
                        item.books = bs;
                        items.add(item);
                    }
                    // Boards are bound in response order after filtering.
                    getView().getRankBookLayout().bindBooks(items);
                }
            }
        }, Param.ofType1("preference", VipUtil.getPayType()));
    }

    /**
     * 提交扩展绑定，成功后记录来源
     */
    public void subscribeExtension(String extensionId, String source) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.extensionBindUrl, new ResultCallbackAdapter<String>() {

            @Override
            public void onResult(String result, boolean isCache) {
                // The source is tracked only on success; no error handler is overridden here.
                UserEventTracker.trackUserSource(source);
            }
        }, Param.ofType1("extensionId", extensionId));
    }

    @Override
    public void onThemeChanged() {
        if (!isViewAttached()) return;
        // A theme change redraws the books only while the view is attached.
        getView().refreshBooks();
    }

    @Override
    public void onThemeLoaded() {
        if (!isViewAttached()) return;
        ToastUtil.hideLoading();
        // Before any exact hit has been stored, this sends results null, lastPage false, keyword
        // null and exactHitPage 0.
        getView().searchCallback.onSearchResult(results, lastPage, keyword, exactHitPage);
    }
}
