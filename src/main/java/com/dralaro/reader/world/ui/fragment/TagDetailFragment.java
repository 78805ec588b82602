/*
 * Shows a paged, single-column list of books for one tag or for one board, chosen by the isTag
 * argument. onCreateView reads the name, id and flag from the arguments and builds a title bar
 * above a BasePageRecyclerView. It wires pull-to-refresh to refreshPage and scrolling to
 * loadNextPage, then starts the first load. Both paths ask the presenter for page pageIndex, and
 * the presenter answers through onBooksLoaded or onFailed. pageIndex is the shared state: refresh
 * resets it to 1, and the callback reads it to choose between showItems and setItems.
 */
package com.dralaro.reader.world.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.world.holder.BookListViewHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.feed.ViewTypes;
import app.book.presenter.TagDetailPresenter;
import app.recycler.ListItem;

import org.json.JSONObject;

public class TagDetailFragment extends BaseFragment<TagDetailPresenter> implements TagDetailPresenter.BookListCallback {

    public static final String ARG_TAG_NAME = "TAG_NAME";
    public static final String ARG_TAG_ID = "TAG_ID";
    public static final String ARG_TAG_IS_TAG = "TAG_IS_TAG";

    public BasePageRecyclerView bookListView;
    /**
     * Next page to request, 1-based. It starts at 1 and is incremented only after a non-empty page
     * arrives, so a failed or empty load leaves the same page to be requested again.
     */
    public int pageIndex = 1;
    public String tagName, tagId;
    public boolean isTag;

    /**
     * Called by the list's scroll listener. It requests page pageIndex with true as the second
     * argument, where refreshPage passes false, and picks the label or board query from isTag.
     */
    private void loadNextPage() {
        if (isTag) {
            mPresenter.loadLabelBooks(this, true, tagId, pageIndex);
        } else {
            mPresenter.loadBoardBooks(this, true, tagId, pageIndex);
        }

    }

    private void refreshPage() {
        // Resetting to 1 before the request makes onBooksLoaded treat the answer as the first page
        // and pass it to showItems.
        pageIndex = 1;
        if (isTag) {
            mPresenter.loadLabelBooks(this, false, tagId, pageIndex);
        } else {
            mPresenter.loadBoardBooks(this, false, tagId, pageIndex);
        }

    }

    @Override
    public void onFailed(boolean isRefresh) {
        // The presenter supplies isRefresh: a failed refresh only resets the list, and any other
        // failure switches the list to its error state.
        if (isRefresh) {
            bookListView.reset();
        } else {
            bookListView.showError();
        }
    }

    @Override
    public void onBooksLoaded(ArrayList<ListItem> result, boolean hasMore) {
        // For an empty or null result, page 1 shows the list's empty state and a later page calls
        // setItems with null and hasMore true. pageIndex is not advanced in either case.
        if (result == null || result.size() == 0) {
            if (pageIndex == 1) {
                bookListView.setEmptyState(true);
            } else {
                bookListView.setItems(null, true);
            }
        } else {
            // Page 1 goes through showItems and later pages through setItems. pageIndex then moves
            // on, so after page 1 arrives the next scroll asks for page 2.
            if (pageIndex == 1) {
                bookListView.showItems(result, hasMore);
            } else {
                bookListView.setItems(result, hasMore);
            }
            pageIndex++;
        }
    }

    @Override
    public String getTitle() {
        return tagName;
    }

    @Override
    public JSONObject getPageKeys() {
        // Arguments are alternating keys and values for createPageKeys. The page type string
        // depends on isTag, and the element id and name are the tag's own.
        return createPageKeys(
                "pageType", isTag ? "\u4e66\u7c4d\u6807\u7b7e\u9875" : "\u699c\u5355\u4e8c\u7ea7\u9875\u5c55\u793a",
                "elementId", tagId, "elementName", tagName
        );
    }

    @Override
    public String getPageName() {
        return isTag ? "\u6807\u7b7e\u5217\u8868" : "\u699c\u5355\u5217\u8868";
    }

    @Override
    public String getSubtitle() {
        return "bookstore_booklistShow";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle, or the next line fails on null. A
        // missing ARG_TAG_IS_TAG defaults to false, which selects board loading.
        Bundle bundle = getArguments();
        tagName = bundle.getString(ARG_TAG_NAME);
        tagId = bundle.getString(ARG_TAG_ID);
        isTag = bundle.getBoolean(ARG_TAG_IS_TAG, false);

        LinearLayout root = new LinearLayout(getContext());
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));

        // title
        TitleBar titleBar = new TitleBar(getContext());
        titleBar.setId(R.id.id_common_titlebar);
        titleBar.setStatusBarFit(true);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.titlebar_height)));
        root.addView(titleBar);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bookListView = new BasePageRecyclerView(getContext(), true, false);
        bookListView.setTips("lottie/loading/rank_item_book.json");
        // A GridLayoutManager with a span count of 1 lays the items out as a single column.
        bookListView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        bookListView.setLayoutParams(params);
        bookListView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        bookListView.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        bookListView.bindPresenter(mPresenter);
        bookListView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        bookListView.registerItemType(ViewTypes.BOOK_LIST, BookListViewHolder.class);
        root.addView(bookListView);

        bookListView.setRefreshListener(this::refreshPage);
        bookListView.setOnScrollListener(this::loadNextPage);

        // The first load runs last, after bookListView exists and its listeners are set, because
        // onBooksLoaded writes to bookListView.
        refreshPage();
        return root;
    }
}
