/*
 * Tabbed version of the paged list presenter: each tab index has its own URL, list key and
 * parameter array in pageParams. loadData picks page 1 on refresh, or otherwise the count from the
 * view's getTabItemCount. TabPageCallback parses the reply for its tab and posts tasks that set or
 * append that tab's list and then pass page + 1 to setTabScrollOffset. OrderBookItem results are
 * split between tabs 0 and 1 by their inSecondTab flag.
 */
package app.list;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.fragment.BaseSimpleTabPageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import record.OrderBookItem;

import org.json.JSONArray;
import org.json.JSONObject;

import net.ellazo.Param;
import app.permission.ToastUtil;
import app.net.SignedNetHelper;
import app.net.SilentCallback;
import app.recycler.ListItem;

public abstract class TabListPresenter<V extends BaseSimpleTabPageFragment> extends FragmentPresenter<V> {
    /**
     * 分页请求参数
     */
    public Map<Integer, Param[]> pageParams;

    /**
     * 加载数据
     *
     * @param tabIndex tab的索引，从0开始
     * @param loadMore 是否加载更多
     */
    public void loadData(int tabIndex, boolean loadMore) {
        // tabIndex indexes getUrls() and getListKeys(), so it must be within both arrays.
        int targetPage = loadMore ? getView().getTabItemCount(tabIndex) : 1;
        SignedNetHelper.getInstance().getFromNet(
                getUrls()[tabIndex],
                new TabPageCallback(this, targetPage, tabIndex),
                buildParams(tabIndex, targetPage));
    }

    private Param[] buildParams(int tabIndex, int targetPage) {
        // The whole map is built on the first call for any tab and reused after that.
        if (null == pageParams) {

            // 获取初始参数
            pageParams = getInitialParams();
            if (null == pageParams) {
                // With no initial parameters, each tab from getTabCount gets a null entry, so it
                // ends up with only page and size.
                pageParams = new HashMap<>();
                for (int i = 0; i < getView().getTabCount(); i++) {
                    pageParams.put(i, null);
                }
            }

            // 添加page、size参数
            for (int i = 0; i < pageParams.size(); i++) {
                // Entries are read by keys 0 to size - 1, so initial parameters must be keyed by
                // contiguous tab indices starting at 0.
                Param[] params = pageParams.get(i);
                Param[] newParams;
                if (params == null || params.length == 0) {
                    newParams = new Param[2];
                } else {
                    newParams = new Param[params.length + 2];
                    // Example: a tab with [x] becomes [page, size, x].
                    System.arraycopy(params, 0, newParams, 2, params.length);
                }
                // getPageSize is read only here, when the map is first built, so an override takes
                // effect only if it is in place before the first load.
                newParams[1] = Param.ofType1("size", String.valueOf(getPageSize()));
                // This replaces entries in the map returned by getInitialParams.
                pageParams.put(i, newParams);
            }
        }
        // Only slot 0 of this tab's array changes between requests.
        pageParams.get(tabIndex)[0] = Param.ofType1("page", String.valueOf(targetPage));
        return pageParams.get(tabIndex);
    }

    private List parseItems(@NonNull JSONObject data, int tabIndex) {
        // A missing or empty array gives null. The same list key index is used as for the URL.
        JSONArray jsonArray = data.optJSONArray(getListKeys()[tabIndex]);
        List<ListItem> items = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            items = new ArrayList<>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject itemObj = jsonArray.optJSONObject(i);
                if (itemObj != null) {
                    // pos is the entry's index in the JSON array, not its index among the kept
                    // items.
                    ListItem item = parseItem(itemObj, i, tabIndex);

                    // OrderBookItem 按标记分到第一或第二个tab
                    boolean isAdd = true;
                    // Tab 0 keeps OrderBookItems whose inSecondTab is false, tab 1 keeps those
                    // whose inSecondTab is true, and any other tab drops them. Other item types
                    // are always kept.
                    if (item instanceof OrderBookItem) {
                        if (tabIndex == 0 && ((OrderBookItem) item).inSecondTab == false) {
                            isAdd = true;
                        } else if (tabIndex == 1 && ((OrderBookItem) item).inSecondTab == true) {
                            isAdd = true;
                        } else {
                            isAdd = false;
                        }
                    }

                    if (isAdd) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * 加载page成功/失败回调
     */
    class TabPageCallback extends SilentCallback<JSONObject> {
        final int page;
        final int tab;
        final TabListPresenter presenter;

        public TabPageCallback(TabListPresenter presenter, int page, int tab) {
            this.presenter = presenter;
            this.page = page;
            this.tab = tab;
        }

        @Override
        public void onError(NetException e) {
            // The superclass handler runs first, and then the tab's indicator is finished in the
            // posted task.
            super.onError(e);
            ToastUtil.postToMain(new TabFailureTask(this));
        }

        @Override
        public void onResult(JSONObject json, boolean fromCache) {
            super.onResult(json, fromCache);
            // Both the last-page check and parsing use the tab captured when the request was made.
            boolean isLastPage = isLastPage(json, page, tab);
            List items = parseItems(json, tab);
            ToastUtil.postToMain(new TabSuccessTask(this, isLastPage, items));
        }

        class TabFailureTask implements Runnable {
            final TabPageCallback callback;

            public TabFailureTask(TabPageCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                if (!callback.presenter.isViewAttached()) {
                    return;
                }

                // Page 1 ends the tab's refresh, and other pages end its load-more.
                if (callback.page == 1) {
                    ((BaseSimpleTabPageFragment) callback.presenter.getView()).finishTabRefresh(callback.tab);
                } else {
                    ((BaseSimpleTabPageFragment) callback.presenter.getView()).finishTabLoadMore(callback.tab);
                }
            }
        }

        class TabSuccessTask implements Runnable {
            final TabPageCallback callback;
            final boolean isLastPage;
            final List items;

            public TabSuccessTask(TabPageCallback callback, boolean lastPage, List items) {
                this.callback = callback;
                isLastPage = lastPage;
                this.items = items;
            }

            @Override
            public void run() {
                // When the view is detached, the task returns without updating the tab's data or
                // scroll offset.
                if (!callback.presenter.isViewAttached()) {
                    return;
                }

                // 标记最后一个item
                if (isLastPage && items != null && items.size() > 0) {
                    ((ListItem) (items.get(items.size() - 1))).isLastItem = true;
                }

                // 设置数据
                if (callback.page == 1) {
                    ((BaseSimpleTabPageFragment) callback.presenter.getView()).setTabListData(callback.tab, items, isLastPage);
                } else {
                    ((BaseSimpleTabPageFragment) callback.presenter.getView()).addTabListData(callback.tab, items, isLastPage);
                }

                ((BaseSimpleTabPageFragment) callback.presenter.getView()).setTabScrollOffset(callback.tab, callback.page + 1);
            }
        }
    }

    /**
     * 是否是最后一页
     */
    public boolean isLastPage(@NonNull JSONObject data, int currentPage, int tabIndex) {
        // Example: totalPage 2 with page 2 gives true. Without a "page" object the total counts as
        // 1.
        JSONObject page = data.optJSONObject("page");
        int totalPage = page != null ? page.optInt("totalPage") : 1;
        return currentPage >= totalPage;
    }

    /**
     * 每页的size大小
     */
    public int getPageSize() {
        // Default page size. Subclasses can override it, and it is read only once, when parameters
        // are first built.
        return 10;
    }

    /**
     * 获取各个tab请求的url
     */
    public abstract String[] getUrls();

    /**
     * 默认的请求参数
     */
    public abstract Map<Integer, Param[]> getInitialParams();

    /**
     * 各个tab的列表在请求结果中的key
     */
    public abstract String[] getListKeys();

    /**
     * 解析item
     */
    public abstract <T extends ListItem> T parseItem(@NonNull JSONObject data, int pos, int tabIndex);
}
