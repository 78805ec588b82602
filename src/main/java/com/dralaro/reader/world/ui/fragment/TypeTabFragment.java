/*
 * Shows the same category list as TypeListFragment, with the same five holders, refresh through
 * loadTabs, padding and disabled load-more, for use as a tab page. The differences: it hides the
 * title bar's left view, sets the status bar mode on every resume, and listens for VipUtil
 * results. vipListener is added in onViewCreated and removed in onDestroy. Only its onFailure
 * acts, reloading the tabs when a flag bit is set in its argument.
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
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import app.api.AppConstants;
import app.feed.ViewTypes;
import app.book.presenter.TypeTabPresenter;

import org.json.JSONObject;

/**
 * 分类tab页
 */
public class TypeTabFragment extends BaseRecyclerViewFragment<TypeTabPresenter> {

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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onViewCreated. onFailure calls mPresenter, so the listener is
        // removed here when the fragment is destroyed.
        VipUtil.removeListener(vipListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the mode is applied again each time this tab returns to the
        // front.
        BarUtil.setStatusBarMode(getActivity(), true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int padding = AppConstants.HORIZONTAL_PADDING;
        recyclerView.getRecyclerView().setPadding(padding, 0, padding, AppConstants.DP_8);
        recyclerView.setLoadMoreEnabled(false);
        PlayerViewHelper.applyDefaultStyle(recyclerView.getRefreshLayout());

        recyclerView.bindPresenter(mPresenter);
        // On this tab the title bar's left view is hidden.
        titleBar.getLeftView().setVisibility(View.GONE);
        VipUtil.addListener(vipListener);
    }

    /**
     * A single final instance, so the object removed in onDestroy is the same one added in
     * onViewCreated.
     */
    public final VipUtil.VipListener vipListener = new VipUtil.VipListener() {

        @Override
        public void onResult(boolean isMember) {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int member) {
            // reload the tabs when flag 0x20 is set
            if ((member & 0x20) != 0) {
                mPresenter.loadTabs();
            }
        }
    };

}
