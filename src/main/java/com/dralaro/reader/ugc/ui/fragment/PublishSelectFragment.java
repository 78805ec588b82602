/*
 * Runs a search screen where the user picks either books or topics, depending on the presenter's
 * selectType flag, which also sets the hint, empty tip and page name. The view is built in code,
 * not inflated: a PublishSelectLayout with a paged list added inside it. Each edit of the search
 * box either clears the list, when the box is empty, or sends the text to the presenter's book or
 * topic search. Pull-to-refresh runs the same search again using the trimmed box text.
 */
package com.dralaro.reader.ugc.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.ugc.ui.holder.SelectBookViewHolder;
import com.dralaro.reader.ugc.ui.holder.SelectTalkViewHolder;
import com.dralaro.reader.ugc.ui.weight.PublishSelectLayout;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.reply.PublishSelectPresenter;

import app.text.SimpleTextWatcher;

public class PublishSelectFragment extends BaseFragment<PublishSelectPresenter> implements BasePageView.OnRefreshListener {

    public PublishSelectLayout publishLayout;
    public BasePageRecyclerView recyclerView;

    @Override
    public String getPageName() {
        // A true selectType picks the works suffix and false picks the topic suffix; this label is
        // also what the page reports as its name.
        return "添加" + (mPresenter.selectType? "作品" : "话题");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initRecyclerView adds the list into publishLayout.layout, and
        // initListeners uses both views, so the layout must exist first. The inflater and
        // container are not used.
        initLayout();
        initRecyclerView();
        initListeners();
        return publishLayout;
    }

    private void initLayout() {
        publishLayout = new PublishSelectLayout(getContext());
        publishLayout.setSearchHint(mPresenter.selectType);
    }

    private void initRecyclerView() {
        recyclerView = new BasePageRecyclerView(getContext(), false, false);
        // 1: book items, 2: topic items
        recyclerView.registerItemType(1, SelectBookViewHolder.class)
                .registerItemType(2, SelectTalkViewHolder.class);
        recyclerView.bindPresenter(mPresenter);
        // Paging is off, so only text edits and pull-to-refresh fetch results.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshListener(this);
        recyclerView.setEmptyText(ResourceUtil.getString(mPresenter.selectType ? R.string.publisher_search_book_empty_tip : R.string.publisher_search_talk_empty_tip));
        // The empty tip is hidden at the start, so it does not show before the first search runs.
        recyclerView.getCompositeView().hideEmpty();
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        publishLayout.layout.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void initListeners() {
        publishLayout.setTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query clears the current results
                if (TextUtils.isEmpty(s.toString())) {
                    // The shared item list is cleared in place, and the whole adapter is then told
                    // to redraw; paging is switched off again.
                    recyclerView.getItems().clear();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.setLoadMoreEnabled(false);
                } else {
                    // Every non-empty edit starts a new search with the untrimmed text, so "ab "
                    // and "ab" are sent as different queries.
                    if (mPresenter.selectType) {
                        mPresenter.searchBooks(s.toString());
                    } else {
                        mPresenter.searchTalks(s.toString());
                    }
                }
            }
        });

        publishLayout.closeButton.setOnClickListener(v -> finish());
    }

    @Override
    public void onRefresh() {
        // Unlike the text watcher, this trims the text, so a box holding only spaces sends an
        // empty string to the search.
        String key = publishLayout.searchEditText.getText().toString().trim();
        if (mPresenter.selectType) {
            mPresenter.searchBooks(key);
        } else {
            mPresenter.searchTalks(key);
        }
    }
}
