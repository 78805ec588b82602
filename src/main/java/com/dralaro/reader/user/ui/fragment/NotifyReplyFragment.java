/*
 * Shows replies to the user as a paged list. onCreateView builds a BasePageRecyclerView bound to
 * NotifyReplyPresenter and loads at once through onRefresh. Pull-to-refresh and load-more both
 * call loadReplies, and the only difference is that refresh first sets the presenter's lastScore
 * to 0, while load-more keeps whatever value the presenter left there.
 */
package com.dralaro.reader.user.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.user.ui.holder.MineReplyViewHolder;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.user.presenter.NotifyReplyPresenter;

//消息-->回复我的

public class NotifyReplyFragment extends BaseFragment<NotifyReplyPresenter> implements BaseRecyclerView.OnLoadMoreListener, BasePageView.OnRefreshListener {
    /**
     * Item type under which MineReplyViewHolder is registered; reply items must carry this type to
     * be drawn.
     */
    public static final int REPLY_TYPE = 1;
    public BasePageRecyclerView replyRecyclerView;

    @Override
    public void onLoadMore() {
        mPresenter.loadReplies();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        replyRecyclerView = new BasePageRecyclerView(getContext(), true, true);
        replyRecyclerView.registerItemType(REPLY_TYPE, MineReplyViewHolder.class);
        replyRecyclerView.bindPresenter(mPresenter);
        // This fragment is passed as the scroll listener, and it receives the end-of-list callback
        // through onLoadMore.
        replyRecyclerView.setOnScrollListener(this);
        replyRecyclerView.setRefreshListener(this);
        replyRecyclerView.setHorizontalPadding(ResourceUtil.getDimen(R.dimen.common_page_margin_hor));
        // The first load goes through onRefresh, so the list always starts with lastScore at 0.
        onRefresh();
        return replyRecyclerView;
    }


    @Override
    public void onRefresh() {
        // Reset before loading; onLoadMore skips this step, which is what makes it continue
        // instead of starting over.
        mPresenter.lastScore = 0;
        mPresenter.loadReplies();
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.notify_title);
    }

    @Override
    public String getPageName() {
        return "消息";
    }
}
