/*
 * Loads paged book lists for a tag-detail screen from two endpoints: a board list keyed by boardId
 * and a label list keyed by labelIds. Both turn the JSON into BookInfo items with viewType25 and
 * request 10 items per page. Results go to a BookListCallback. onBooksLoaded gets the items and
 * whether this is the last page, and onFailed gets the caller's needResetHeader flag back
 * unchanged. The last page is decided by currentPage >= totalPage, or assumed when no page object
 * is present.
 */
package app.book.presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.ui.fragment.TagDetailFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.model.BookInfo;

import app.feed.ViewTypes;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recycler.ListItem;

import app.api.ApiEndpoints;

import app.net.SignedNetHelper;

import net.ellazo.Param;

import net.ellazo.ResultCallbackAdapter;

import app.bookinfo.BookJsonParser;

public class TagDetailPresenter extends FragmentPresenter<TagDetailFragment> {

    public interface BookListCallback {
        /**
         * 书籍列表加载回调
         *
         * @param items  书籍列表
         * @param isLast 是否最后一页
         */
        void onBooksLoaded(ArrayList<ListItem> items, boolean isLast);

        /**
         * 书籍列表加载失败回调
         */
        void onFailed(boolean needReset);
    }

    /**
     * 加载榜单书籍列表
     */
    public void loadBoardBooks(BookListCallback callback, boolean needResetHeader, String boardId, int page) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.frequencyBoardUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onError(NetException e) {
                super.onError(e);
                // needResetHeader is used only here; the success paths ignore it.
                callback.onFailed(needResetHeader);
            }

            @Override
            public void onResult(JSONObject data, boolean isCache) {
                super.onResult(data, isCache);
                ArrayList<ListItem> result = new ArrayList<>();
                // Only the first entry of the object array is read; any other entries in the
                // response are ignored.
                JSONArray array = data.optJSONArray("object");
                if (array != null && array.length() > 0) {
                    JSONObject objItem = array.optJSONObject(0);
                    JSONArray books = objItem.optJSONArray("item");
                    // The flag comes from that first entry and applies to every book parsed from
                    // it.
                    boolean isShowVipSign = objItem.optBoolean("isShowVipSign");
                    if (books != null && books.length() > 0) {
                        ListItem item;
                        for (int i = 0; i < books.length(); i++) {
                            item = BookJsonParser.parseBook(books.optJSONObject(i), isShowVipSign);
                            // Every parsed book is switched to viewType25, whatever view type the
                            // parser set.
                            item.viewType = ViewTypes.viewType25;
                            result.add(item);
                        }
                    }
                    // Page info is read even when no books were parsed, so e.g. an empty page 1 of
                    // 3 reports isLast false.
                    JSONObject pageObj = data.optJSONObject("page");
                    if (pageObj == null) {
                        callback.onBooksLoaded(result, true);
                    } else {
                        int currentPage = pageObj.optInt("currentPage");
                        int totalPage = pageObj.optInt("totalPage");
                        callback.onBooksLoaded(result, currentPage >= totalPage);
                    }
                } else {
                    // A missing or empty object array reports null items and the last page.
                    callback.onBooksLoaded(null, true);
                }
            }
        }, Param.ofType1("boardId", boardId), Param.ofType1("boardType", "2"), Param.ofType1("size", "10"), Param.ofType1("page", String.valueOf(page)));
    }

    /**
     * 按标签查询书籍
     */
    public void loadLabelBooks(BookListCallback callback, boolean needResetHeader, String labelIds, int page) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookLabelListUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onError(NetException e) {
                super.onError(e);
                callback.onFailed(needResetHeader);
            }

            @Override
            public void onResult(JSONObject data, boolean isCache) {
                super.onResult(data, isCache);
                JSONArray books = data.optJSONArray("books");
                ArrayList<ListItem> result = new ArrayList<>();
                if (books != null && books.length() > 0) {
                    JSONObject bookItem;
                    for (int i = 0; i < books.length(); i++) {
                        bookItem = books.optJSONObject(i);
                        // Items are built directly rather than through BookJsonParser, with the
                        // finish state taken from isFinish == 1.
                        BookInfo bookInfo = new BookInfo(bookItem.optInt("bid"), bookItem.optString("showName"), bookItem.optString("picUrl"),
                                bookItem.optString("authorName"), bookItem.optString("levelTwoName"), bookItem.optInt("wordNum"),
                                bookItem.optInt("isFinish") == 1 ? ResourceUtil.getString(R.string.book_state_finish) : ResourceUtil.getString(R.string.read_book_status_updating),
                                bookItem.optString("description"), null, null, ViewTypes.viewType25);
                        // The corner mark comes from isVipLevelBook and cornerMarkUrl.
                        bookInfo.setCornerMark(bookItem.optBoolean("isVipLevelBook"), bookItem.optString("cornerMarkUrl"));
                        bookInfo.resourceType = bookItem.optInt("resourceType", 1);
                        bookInfo.chapterNum = bookItem.optInt("chapterNum");
                        // Books that isFiltered reports are left out, so a page can hold fewer
                        // than 10 items while isLast stays false.
                        if (!bookInfo.isFiltered()) {
                            result.add(bookInfo);
                        }
                    }

                    JSONObject pageObj = data.optJSONObject("page");
                    if (pageObj == null) {
                        callback.onBooksLoaded(result, true);
                    } else {
                        int currentPage = pageObj.optInt("currentPage");
                        int totalPage = pageObj.optInt("totalPage");
                        callback.onBooksLoaded(result, currentPage >= totalPage);
                    }
                } else {
                    // Unlike the board list, an empty books array skips the page info and reports
                    // null items with isLast true.
                    callback.onBooksLoaded(null, true);
                }
            }
        }, Param.ofType1("labelIds", labelIds), Param.ofType1("size", "10"), Param.ofType1("page", String.valueOf(page)));
    }
}
