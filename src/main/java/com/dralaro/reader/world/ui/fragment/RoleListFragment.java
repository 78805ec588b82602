/*
 * Shows a paged, single-column list of roles for one world and book, under a title bar with a back
 * arrow. onCreateView reads the book id, world id and show flag from the arguments, builds the
 * views and asks the presenter for page 1. Pull-to-refresh starts again at page 1. Scrolling asks
 * for the next page only while the last response said more pages exist. Every load reports back
 * through the shared listener, which keeps the page counter, the hasMore flag and the list in
 * step, and a result for request code 34 that reports a status change reloads from page 1.
 */
package com.dralaro.reader.world.ui.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.dralaro.reader.world.holder.RoleListViewHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import itemtype.HolderTypes;

import java.util.ArrayList;
import app.recycler.ListItem;

import model.RoleItem;
import presenter.RoleListPresenter;

public class RoleListFragment extends BaseFragment<RoleListPresenter> {
    public static final String BOOK_ID_KEY = "book_id";
    public static final String WORLD_ID_KEY = "world_id";
    public static final String SHOW_ID_KEY = "show_id";
    /**
     * Number of the page most recently requested; the scroll listener advances it before loading
     * and the error path rolls it back.
     */
    public int page = 1;
    public BasePageRecyclerView recyclerView;
    public int bookId;
    public String worldId;
    /**
     * Starts false, so scrolling loads nothing until a successful response says more pages exist.
     */
    public boolean hasMore = false;
    public RoleListPresenter.Callback listener = new RoleListPresenter.Callback() {
        @Override
        public void onError(boolean loadMore) {
            // A failed next-page load undoes the increment made by the scroll listener: if page 2
            // fails, page returns to 1 and the next scroll asks for page 2 again. A failed
            // first-page load shows the error state instead.
            if (loadMore) {
                page--;
                recyclerView.reset();
            } else {
                recyclerView.showError();
            }
        }

        @Override
        public void onSuccess(ArrayList<RoleItem> data, boolean hasMore) {
            // Page 1 results (first load, refresh or reload after a result) go through showItems
            // and later pages through setItems; the second argument is true when no further page
            // exists.
            if (page == 1) {
                recyclerView.showItems(new ArrayList<ListItem>(data), !hasMore);
            } else {
                recyclerView.setItems(new ArrayList<ListItem>(data), !hasMore);
            }
            // Stored after the list is updated; the next scroll reads it to decide whether to
            // request another page.
            RoleListFragment.this.hasMore = hasMore;
        }
    };
    public boolean showId;

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 34 whose data carries STATUS_CHANGE set to true
        // triggers a reload; a null Intent or a false flag leaves the list as it is.
        if (requestCode == 34 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isChanged = data.getBooleanExtra("STATUS_CHANGE",
                        false);
                if (isChanged) {
                    page = 1;
                    mPresenter.loadRoles(listener, false, worldId, bookId, page, showId);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle; a missing book id defaults to 1.
        Bundle bundle = getArguments();
        bookId = bundle.getInt(BOOK_ID_KEY, 1);
        worldId = bundle.getString(WORLD_ID_KEY);
        showId = bundle.getBoolean(SHOW_ID_KEY, false);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));

        TitleBar titleBar = new TitleBar(getContext());
        titleBar.setId(R.id.id_common_titlebar);
        titleBar.showBackArrow();
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimen(R.dimen.titlebar_height)));
        layout.addView(titleBar);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        layoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        recyclerView = new BasePageRecyclerView(getContext(), true, false);
        recyclerView.setTips("lottie/loading/rank_item_book.json");
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        recyclerView.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        // The list view is given the same presenter the fragment loads through.
        recyclerView.bindPresenter(mPresenter);
        recyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Items of type ROLE_ITEM are drawn by RoleListViewHolder, and the RoleItem rows passed in
        // the callback rely on this registration.
        recyclerView.registerItemType(HolderTypes.ROLE_ITEM, RoleListViewHolder.class);
        layout.addView(recyclerView);

        recyclerView.setRefreshListener(() -> {
            page = 1;
            mPresenter.loadRoles(listener, false, worldId, bookId, page, showId);
        });

        recyclerView.setOnScrollListener(() -> {
            if (hasMore) {
                page++;
                mPresenter.loadRoles(listener, true, worldId, bookId, page, showId);
            }
        });

        // Loads page 1 as a normal load, not as load-more, so a failure shows the error state.
        mPresenter.loadRoles(listener, false, worldId, bookId, page, showId);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.role);
    }

    @Override
    public String getPageName() {
        return "";
    }
}
