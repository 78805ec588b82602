/*
 * Base presenter for a paged list screen. loadData requests page 1 or the next page through
 * SignedNetHelper, and PageCallback parses the JSON reply. The view is updated only inside the
 * posted FailureTask and SuccessTask. Two pieces of state are shared across requests: currentPage,
 * which a successful load sets to page + 1, and requestParams, one array built on first use and
 * reused with its page slot rewritten. Subclasses supply the URL, default parameters, list key and
 * item parsing.
 */
package app.list;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.fragment.BaseRecyclerViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import net.ellazo.Param;
import app.permission.ToastUtil;
import app.net.SignedNetHelper;
import app.net.SilentCallback;
import app.recycler.ListItem;

public abstract class ListPresenter<V extends BaseRecyclerViewFragment> extends FragmentPresenter<V> {
    /**
     * 当前页
     */
    public int currentPage;
    /**
     * 分页请求参数
     */
    public Param[] requestParams;

    /**
     * 加载数据
     *
     * @param loadMore 是否加载更多
     */
    public void loadData(boolean loadMore) {
        // Refresh always asks for page 1. Loading more uses currentPage, e.g. after page 1
        // succeeds it requests page 2. Before any success, currentPage is 0.
        int targetPage = loadMore ? currentPage : 1;
        SignedNetHelper.getInstance().getFromNet(
                getUrl(),
                new PageCallback(this, targetPage),
                buildParams(targetPage));
    }

    private Param[] buildParams(int targetPage) {
        // The array is built only once, so getDefaultParams is read on the first request only.
        if (null == requestParams) {
            Param[] params = getDefaultParams();
            if (null == params || params.length == 0) {
                requestParams = new Param[2];
            } else {
                // Slots 0 and 1 are kept for page and size, e.g. defaults [a, b] become [page,
                // size, a, b].
                requestParams = new Param[params.length + 2];
                System.arraycopy(params, 0, requestParams, 2, params.length);
            }
            requestParams[1] = Param.ofType1("size", "10");
        }
        // The same array instance is returned on every call, with only slot 0 replaced.
        requestParams[0] = Param.ofType1("page", String.valueOf(targetPage));
        return requestParams;
    }

    private List parseItems(@NonNull JSONObject data) {
        // A missing or empty array makes this return null rather than an empty list. Entries that
        // are not JSON objects are skipped.
        JSONArray jsonArray = data.optJSONArray(getListKey());
        List<ListItem> items = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            items = new ArrayList<>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject itemObj = jsonArray.optJSONObject(i);
                if (itemObj != null) {
                    ListItem item = parseItem(itemObj);
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * 加载page成功/失败回调
     */
    class PageCallback extends SilentCallback<JSONObject> {
        final int page;
        final ListPresenter presenter;

        public PageCallback(ListPresenter presenter, int page) {
            this.presenter = presenter;
            this.page = page;
        }

        @Override
        public void onError(NetException e) {
            // A failure only ends the view's refresh or load-more indicator. currentPage is not
            // changed, so a retry requests the same page.
            ToastUtil.postToMain(new FailureTask(this));
        }

        @Override
        public void onResult(JSONObject json, boolean fromCache) {
            // Parsing happens in the callback itself, and only the view work is handed to
            // postToMain.
            boolean isLastPage = isLastPage(json, page);
            List items = parseItems(json);
            ToastUtil.postToMain(new SuccessTask(this, isLastPage, items));
        }

        class FailureTask implements Runnable {
            final PageCallback callback;

            public FailureTask(PageCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // The fragment may have been detached before the task runs. In that case nothing
                // is touched.
                if (!callback.presenter.isViewAttached()) {
                    return;
                }

                // Page 1 is a refresh, and any other page is a load-more.
                if (callback.page == 1) {
                    ((BaseRecyclerViewFragment) callback.presenter.getView()).finishRefresh();
                } else {
                    ((BaseRecyclerViewFragment) callback.presenter.getView()).finishLoadMore();
                }
            }
        }

        class SuccessTask implements Runnable {
            final PageCallback callback;
            final boolean isLastPage;
            final List items;

            public SuccessTask(PageCallback callback, boolean lastPage, List items) {
                this.callback = callback;
                isLastPage = lastPage;
                this.items = items;
            }

            @Override
            public void run() {
                // When the view is detached, the task returns before the data is set and before
                // currentPage advances.
                if (!callback.presenter.isViewAttached()) {
                    return;
                }

                // 标记最后一个item
                if (isLastPage && items != null && items.size() > 0) {
                    ((ListItem) (items.get(items.size() - 1))).isLastItem = true;
                }
                // 设置数据
                if (callback.page == 1) {
                    ((BaseRecyclerViewFragment) callback.presenter.getView()).setListData(items, isLastPage);
                } else {
                    ((BaseRecyclerViewFragment) callback.presenter.getView()).addListData(items, isLastPage);
                }
                // currentPage advances only here, on success.
                callback.presenter.currentPage = callback.page + 1;
            }
        }
    }

    /**
     * 是否是最后一页
     */
    public boolean isLastPage(@NonNull JSONObject data, int currentPage) {
        // Example: totalPage 3 with page 3 gives true. Without a "page" object the total counts as
        // 1, and org.json's optInt gives 0 for a missing "totalPage", so any page counts as last.
        JSONObject page = data.optJSONObject("page");
        int totalPage = page != null ? page.optInt("totalPage") : 1;
        return currentPage >= totalPage;
    }

    /**
     * 获取请求的url
     */
    public abstract String getUrl();

    /**
     * 默认的请求参数
     */
    public abstract Param[] getDefaultParams();

    /**
     * 列表在请求结果中的key
     */
    public abstract String getListKey();

    /**
     * 解析item
     */
    public abstract <T extends ListItem> T parseItem(@NonNull JSONObject data);
}
