/*
 * Lists the current user's chapter comments for one book in a paging recycler view. The first
 * load, refresh and load-more all call the presenter's loadTopics. The presenter counts deletions
 * made on the list, and on back press that count goes back to the caller with the book id. The
 * page title is the presenter's bookName.
 */
package com.dralaro.reader.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.user.presenter.MineChapterTopicPresenter;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.user.ui.holder.MineChapterTopicViewHolder;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * Description:我的发布-> 章评
 */
public class MineChapterTopicFragment extends BaseFragment<MineChapterTopicPresenter> implements BaseRecyclerView.OnLoadMoreListener, BasePageView.OnRefreshListener {

    public static final int REQUEST_CODE = 1;

    public static final String BOOK_NAME_KEY = "bookName";
    public static final String BOOK_ID_KEY = "bookId";
    public static final String REPLY_NUM_KEY = "replyNum";
    public static final String DELETE_COUNT_KEY = "deleteCount";
    public BasePageRecyclerView recyclerView;

    @Override
    public void onLoadMore() {
        mPresenter.loadTopics();
    }

    @Override
    public boolean onBackPress() {
        // E.g. after deleting 2 comments, the caller gets RESULT_OK with deleteCount 2 and the
        // book id, and the page closes with the press consumed; with 0 deletions the default back
        // runs and no result is set.
        if (mPresenter.deleteCount > 0) {
            Intent data = new Intent();
            data.putExtra(DELETE_COUNT_KEY, mPresenter.deleteCount);
            data.putExtra(BOOK_ID_KEY, mPresenter.bookId);
            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }
        return super.onBackPress();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new BasePageRecyclerView(getContext(), false, true);
        // Type 1 is the only registered type, so every row uses MineChapterTopicViewHolder.
        recyclerView.registerItemType(1, MineChapterTopicViewHolder.class);
        recyclerView.bindPresenter(mPresenter);
        recyclerView.setOnScrollListener(this);
        recyclerView.setRefreshListener(this);
        recyclerView.setHorizontalPadding(ResourceUtil.getDimen(R.dimen.common_page_margin_hor));
        // Shown when the loaded list has no chapter comments.
        recyclerView.setEmptyText(ResourceUtil.getString(R.string.mine_publish_empty_data_chapter));
        mPresenter.loadTopics();
        return recyclerView;
    }

    @Override
    public void onRefresh() {
        mPresenter.loadTopics();
    }

    @Override
    public String getTitle() {
        // The title comes from presenter state rather than a fixed string, so it shows the current
        // book's name.
        return mPresenter.bookName;
    }

    @Override
    public String getPageName() {
        return "我的章评";
    }

}
