/*
 * Shows the books set for automatic purchase, read from AutoBuyManager, as a RecyclerView list, or
 * an empty page when there are none. onCreateView inflates the layout and hands it to initView,
 * which reads the list once and picks one of the two states. The fragment's presenter is passed to
 * the adapter so that each AutoBuyItemHolder row can ask it to cancel a purchase.
 */
package com.dralaro.reader.user.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.user.ui.holder.AutoBuyItemHolder;
import com.dralaro.reader.widget.view.CommonEmptyPage;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import autobuy.AutoBuyManager;

import itemtype.ItemTypes;

import presenter.AutoBuyPresenter;

public class AutoBuyFragment extends BaseFragment<AutoBuyPresenter> {

    public CommonEmptyPage emptyPage;

    public ViewGroup contentLayout;

    public RecyclerView recyclerView;

    public BaseAdapter adapter;

    private void initView(ViewGroup view) {
        emptyPage = view.findViewById(R.id.auto_buy_empty_page);
        contentLayout = view.findViewById(R.id.auto_buy_content_layout);
        List<AutoBuyManager.AutoBuyInfo> list = AutoBuyManager.getAutoBuyList();
        // A null or empty list ends setup here, so recyclerView and adapter stay null and any
        // later code that uses them must check for that.
        if (list == null || list.size() == 0) {
            showEmptyPage();
            return;
        }
        emptyPage.setVisibility(View.GONE);
        recyclerView = contentLayout.findViewById(R.id.auto_buy_recycler_view);
        // Removing the item animator means rows appear, change or disappear without animation.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new BaseAdapter();
        recyclerView.setAdapter(adapter);
        // AutoBuyItemHolder's cancel button acts only when it sees an AutoBuyPresenter, so the
        // adapter needs this presenter before the rows are clicked.
        adapter.setPresenter(mPresenter);
        adapter.registerItemType(ItemTypes.TYPE_AUTO_BUY, AutoBuyItemHolder.class);
        adapter.setItems(list);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout's own root layout parameters are not applied; the
        // fragment system attaches the returned view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_auto_buy, null);
        initView(view);
        return view;
    }


    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.auto_buy_title);
    }

    @Override
    public String getPageName() {
        return "\u81ea\u52a8\u8ba2\u9605\u8bbe\u7f6e";
    }

    /**
     * Also called from initView before the list is built, so it may only touch emptyPage and
     * contentLayout, not the list views.
     */
    public void showEmptyPage() {
        emptyPage.setDesc(ResourceUtil.getString(R.string.auto_buy_empty_desc));
        emptyPage.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

}
