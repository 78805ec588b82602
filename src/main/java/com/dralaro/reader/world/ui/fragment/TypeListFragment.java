/*
 * Shows the category page as a pull-to-refresh list filled by TypeListPresenter. initContent maps
 * five view types to their holders, and onRefresh asks the presenter to reload through loadTabs.
 * onViewCreated pads the list, turns off load-more and binds the presenter, so content arrives
 * only through refresh.
 */
package com.dralaro.reader.world.ui.fragment;

import player.ui.PlayerViewHelper;
import android.os.Bundle;
import android.view.View;

import com.dralaro.reader.base.fragment.BaseRecyclerViewFragment;
import com.dralaro.reader.world.holder.TypeListCenterHolder;
import com.dralaro.reader.world.holder.TypeListTagHolder;
import com.dralaro.reader.world.holder.TypeListTopHolder;
import com.dralaro.reader.world.holder.TypeListTypeHolder;
import com.dralaro.reader.world.holder.TypeTailViewHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.feed.ViewTypes;
import app.book.presenter.TypeListPresenter;

import org.json.JSONObject;

/**
 * 分类
 */
public class TypeListFragment extends BaseRecyclerViewFragment<TypeListPresenter> {

    @Override
    public void initContent() {
        setItemType(ViewTypes.TYPE_LIST_TOP, TypeListTopHolder.class);
        setItemType(ViewTypes.TYPE_LIST_TYPE, TypeListTypeHolder.class);
        setItemType(ViewTypes.TYPE_LIST_CENTER, TypeListCenterHolder.class);
        setItemType(ViewTypes.TYPE_LIST_TAG, TypeListTagHolder.class);
        setItemType(ViewTypes.TYPE_TAIL, TypeTailViewHolder.class);
    }

    @Override
    public JSONObject getPageKeys() {
        return createPageKeys("pageType", "\u5206\u7c7b");
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.type_page_title);
    }

    @Override
    public String getPageName() {
        return "\u5206\u7c7b";
    }

    @Override
    public String getSubtitle() {
        return "bookstore_booklistShow";
    }

    @Override
    public void onRefresh() {
        mPresenter.loadTabs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int padding = AppConstants.HORIZONTAL_PADDING;
        // Horizontal padding on the left and right, nothing at the top and DP_8 at the bottom of
        // the inner RecyclerView.
        recyclerView.getRecyclerView().setPadding(padding, 0, padding, AppConstants.DP_8);
        recyclerView.setLoadMoreEnabled(false);
        // Styles the list's refresh layout with PlayerViewHelper's default look.
        PlayerViewHelper.applyDefaultStyle(recyclerView.getRefreshLayout());

        recyclerView.bindPresenter(mPresenter);
    }
}
