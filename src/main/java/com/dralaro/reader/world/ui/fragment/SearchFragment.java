/*
 * Runs a search screen. It has a keyword box and, above a paged result list that is built in code,
 * rows of hot-keyword and history tags. The result list stays hidden until the first answer
 * arrives. A search can start from the typed text (or the box's hint when the text is blank), a
 * tapped hot keyword or a tapped history tag. Each of these sets keyword, keywordType and page 1,
 * asks the presenter to search, and saves a history record. Every presenter answer comes back
 * through the single searchCallback. That callback, not the caller, moves page forward, so the
 * refresh listener, the scroll listener and the callback all share the page field.
 */
package com.dralaro.reader.world.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import app.api.AppConstants;
import app.book.presenter.SearchPresenter;
import app.feed.BookReviewItem;
import app.feed.ViewTypes;
import com.example.library.FlowAdapter;
import app.permission.ToastUtil;
import app.recycler.ListItem;

import analytics.AnalyticsHelper;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.world.database.SearchRecord;
import com.dralaro.reader.world.holder.AdverBookViewHolder;
import com.dralaro.reader.world.holder.AdverExactSearchViewHolder;
import com.dralaro.reader.world.holder.AdverPicViewHolder;
import com.dralaro.reader.world.holder.SearchViewHolder;
import com.dralaro.reader.world.ui.view.SearchRankBookLayout;
import com.dralaro.reader.world.ui.view.SearchTagView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.brinotro.reader.databinding.FragmentSearchBinding;

import java.util.ArrayList;
import java.util.List;

import app.model.BookInfo;

import history.SearchHistoryStore;

/**
 * 搜索页
 */
public class SearchFragment extends BaseFragment<SearchPresenter> {

    public FragmentSearchBinding binding;
    public BasePageRecyclerView  recyclerView;
    public GridLayoutManager     layoutManager;
    /**
     * Last searched keyword; the refresh and scroll-load listeners repeat it without reading the
     * box again.
     */
    public String                keyword            = "";  // 搜索关键字
    /**
     * Next page number to request: 1 before a fresh search, set to 2 once a first page arrives,
     * then raised by one for each later page.
     */
    public int                   page               = 1;
    /**
     * Counter used as each saved record's time. It is seeded from the first loaded history record
     * and pre-incremented on save, so a first record with time 7 makes the next saved record 8.
     */
    public int                   lastSearchTime     = 0; // 最后一次搜索时间
    /**
     * Counts how often the input box has been attached to a window; the keyboard opens only on the
     * second attach.
     */
    public int                   attachCount;  // 输入框附加到窗口的次数
    /**
     * Label sent with each search and with the result analytics. It is set to the input, default,
     * recommend or history type depending on where the keyword came from.
     */
    public String                keywordType        = ResourceUtil.getString(R.string.word_default);  // 关键字类型

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public String getPageName() {
        return "搜索页";
    }

    @Override
    public String getSubtitle() {
        return "search_show";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_search, container, false);
        // Top padding equal to the status bar height keeps the search bar below the status bar.
        binding.llRoot.setPadding(0, AppConstants.STATUS_BAR_HEIGHT, 0, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new BasePageRecyclerView(getContext(), false, false);
        recyclerView.setTips("lottie/loading/rank_item_book.json");
        recyclerView.setLayoutParams(params);
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        recyclerView.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        recyclerView.bindPresenter(mPresenter);
        recyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.registerItemType(ViewTypes.VIEW_TYPE_SEARCH, SearchViewHolder.class);
        recyclerView.registerItemType(ViewTypes.VIEW_TYPE_ADVER_PIC, AdverPicViewHolder.class);
        recyclerView.registerItemType(ViewTypes.VIEW_TYPE_ADVER_BOOK, AdverBookViewHolder.class);
        recyclerView.registerItemType(ViewTypes.VIEW_TYPE_ADVER_EXACT_SEARCH, AdverExactSearchViewHolder.class);

        // Kept GONE until onSearchResult, so the tag and history rows are what shows first.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setPadding(0, ResourceUtil.getDimen(R.dimen.dp_8), 0, 0);
        binding.rlRoot.addView(recyclerView);
        // Pull-to-refresh resets page to 1 and repeats the last keyword and type, passing false
        // where the scroll listener passes true.
        recyclerView.setRefreshListener(() -> {
            page = 1;
            mPresenter.searchBooks(searchCallback, keyword, keywordType, false, page);
        });
        // Requests the current page as it stands; the field only advances when the answer reaches
        // onSearchResult.
        recyclerView.setOnScrollListener(() -> mPresenter.searchBooks(searchCallback, keyword, keywordType, true, page));
        mPresenter.loadSearchHistory(searchCallback);
        // Both tag requests, with different type arguments, report through searchCallback.
        mPresenter.loadSearchTags(searchCallback, "2");
        mPresenter.loadSearchTags(searchCallback, "1");
        initListeners();

        mPresenter.loadRankBoards();
        return binding.getRoot();
    }

    /**
     * 返回键：输入框有内容时清空，否则关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Text made only of spaces counts as empty because of trim. In that case finish() is
        // called and the key still goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (binding.etSearchKey.getText().toString().trim().length() > 0) {  // 输入框有值则清空
                clearInput();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One listener object receives every search, tag, history and failure answer from the
     * presenter.
     */
    public SearchPresenter.SearchCallback searchCallback = new SearchPresenter.SearchCallback() {
        @Override
        public void onSearchResult(ArrayList<ListItem> results, boolean hasMore, String keyCardType, int page) {
            recyclerView.setVisibility(View.VISIBLE);
            // A first-page answer replaces the list; later pages append.
            if (page == 1) {
                if (results != null && results.size() != 0) {
                    layoutManager.scrollToPosition(0);
                    // A lone result whose type is not the plain search row hides the footer; any
                    // other non-empty first page shows it.
                    if (results.size() == 1 && results.get(0).viewType != ViewTypes.VIEW_TYPE_SEARCH) {
                        recyclerView.getRecyclerView().hideFooter();
                    } else {
                        recyclerView.getRecyclerView().setFooterVisible(true);
                    }
                    // Old items are cleared first so a new keyword's results do not follow the
                    // previous ones.
                    recyclerView.getItems().clear();
                    recyclerView.showItems(results, hasMore);
                } else {
                    // An empty first page shows the empty state, with the keyword placed between
                    // two string resources, e.g. prefix + "abc" + suffix.
                    recyclerView.setClickable(true);
                    recyclerView.setEmptyState(true);
                    recyclerView.setEmptyText(ResourceUtil.getString(R.string.not_found_yet)
                            + keyword + ResourceUtil.getString(R.string.related_content));
                }
                // Tracked once per first page, empty ones included; a null result list is reported
                // as amount 0.
                AnalyticsHelper.track("search_result",
                        "keyword", keyword,
                        "resultAmount", results != null ? results.size() : 0,
                        "keywordCardType", keyCardType,
                        "keywordType", keywordType);
                SearchFragment.this.page = 2;
            } else {
                // The field grows from its own value rather than from the argument, e.g. after
                // page 2 arrives it becomes 3.
                recyclerView.setItems(results, hasMore);
                SearchFragment.this.page++;
            }
        }

        @Override
        public void onTagsLoaded(ArrayList<String> hotKeys) {
            // The first entry becomes the box's hint, which search() falls back to when the text
            // is blank; an empty list leaves the hint unchanged.
            if (hotKeys.size() > 0) {
                binding.etSearchKey.setHint(hotKeys.get(0));
            }
        }

        /*------------------------------ 热门搜索词部分 ----------------------------------------*/
        @Override
        public void onSuggestionsLoaded(ArrayList<String> hotKeys) {
            // Null or empty input hides both the hot-search title and its tag row.
            if (hotKeys == null || hotKeys.size() == 0) {
                binding.tvHotSearch.setVisibility(View.GONE);
                binding.flowLayoutHotKey.setVisibility(View.GONE);
                return;
            }
            binding.tvHotSearch.setVisibility(View.VISIBLE);
            binding.flowLayoutHotKey.setVisibility(View.VISIBLE);
            // Old tag views are removed before the new adapter is set, so repeated loads do not
            // stack tags.
            binding.flowLayoutHotKey.removeAllViews();
            // At most 10 tags are shown; with 15 keywords, subList(0, 10) keeps the first ten, and
            // click positions index the same full list.
            binding.flowLayoutHotKey.setAdapter(new FlowAdapter(hotKeys.subList(0, Math.min(10, hotKeys.size()))) {
                @Override
                public View getView(int i) {
                    return createTagView(hotKeys.get(i));
                }
            });
            binding.flowLayoutHotKey.setOnItemClickListener((position, view) -> {
                // When offline, a toast is shown and nothing else changes, keyword included.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                    return;
                }
                // The keyword is cut to 40 characters, e.g. a 55-character hot key searches with
                // its first 40.
                keyword = hotKeys.get(position).substring(0, Math.min(hotKeys.get(position).length(), 40));
                binding.etSearchKey.setText(keyword);
                binding.etSearchKey.setSelection(keyword.length());
                page = 1;
                KeyboardUtil.hideSoftKeyboard(binding.etSearchKey);
                keywordType = ResourceUtil.getString(R.string.word_recommend);
                mPresenter.searchBooks(searchCallback, keyword, keywordType, false, page);
                saveSearchRecord();
            });
        }

        /*------------------------------ 搜搜历史记录 ----------------------------------------*/
        @Override
        public void onHistoryLoaded(List<SearchRecord> searchRecords) {
            if (searchRecords == null || searchRecords.size() == 0) {
                binding.flowLayoutHistory.setVisibility(View.GONE);
                binding.llGarbage.setVisibility(View.GONE);
                return;
            }
            // Seeds the counter from the first record so later saves continue above it.
            if (searchRecords.get(0) != null) {
                lastSearchTime = searchRecords.get(0).time;
            }
            binding.flowLayoutHistory.setVisibility(View.VISIBLE);
            binding.llGarbage.setVisibility(View.VISIBLE);
            binding.flowLayoutHistory.removeAllViews();
            // Same 10-tag cap as the hot keywords; a null record shows as a blank tag.
            binding.flowLayoutHistory.setAdapter(new FlowAdapter(searchRecords.subList(0, Math.min(10, searchRecords.size()))) {
                @Override
                public View getView(int i) {
                    return createTagView(searchRecords.get(i) == null ? "" : searchRecords.get(i).name);
                }
            });
            binding.flowLayoutHistory.setOnItemClickListener((position, view) -> {
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                    return;
                }
                // A null record yields an empty keyword; otherwise the name is cut to 40
                // characters as with hot keys.
                keyword = searchRecords.get(position) == null ? "" : searchRecords.get(position).name.substring(0, Math.min(searchRecords.get(position).name.length(), 40));
                binding.etSearchKey.setText(keyword);
                binding.etSearchKey.setSelection(keyword.length());
                page = 1;
                KeyboardUtil.hideSoftKeyboard(binding.etSearchKey);
                keywordType = "历史词";
                mPresenter.searchBooks(searchCallback, keyword, keywordType, false, page);
                saveSearchRecord();
            });
        }

        @Override
        public void onFailed(int requestType, boolean isRefresh) {
            // Code 1 touches only the result list (reset after a refresh, error view otherwise).
            // Code 2 hides history, code 3 hides hot keys, code 4 changes nothing, and any other
            // code does all of the hiding plus a list reset.
            switch (requestType) {
                case 1: {
                    if (isRefresh) {
                        recyclerView.reset();
                    } else {
                        recyclerView.showError();
                    }
                    break;
                }
                case 2: {
                    binding.flowLayoutHistory.setVisibility(View.GONE);
                    binding.llGarbage.setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    binding.tvHotSearch.setVisibility(View.GONE);
                    binding.flowLayoutHotKey.setVisibility(View.GONE);
                    break;
                }
                case 4: {
                    break;
                }
                default: {
                    recyclerView.reset();
                    binding.flowLayoutHistory.setVisibility(View.GONE);
                    binding.llGarbage.setVisibility(View.GONE);
                    binding.tvHotSearch.setVisibility(View.GONE);
                    binding.flowLayoutHotKey.setVisibility(View.GONE);
                    break;
                }
            }
        }
    };

    /**
     * Stores the current keyword under the next counter value, so callers must set keyword before
     * calling.
     */
    private void saveSearchRecord() {
        SearchRecord searchRecord = new SearchRecord();
        searchRecord.name = keyword;
        searchRecord.time = ++lastSearchTime;
        SearchHistoryStore.save(searchRecord);
    }

    // 清空关键词
    private void clearInput() {
        // Hides results and reloads history so tags saved by recent searches appear.
        binding.etSearchKey.setText("");
        recyclerView.setVisibility(View.GONE);
        mPresenter.loadSearchHistory(searchCallback);
    }

    /**
     * Shared by the trash icon and its text. The counter goes back to 0, so the next saved record
     * gets time 1. The history tags are then removed and the store is cleared.
     */
    public ClickUtil.OnAvoidQuickClickListener clearClickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View v) {
            lastSearchTime = 0;
            binding.flowLayoutHistory.removeAllViews();
            binding.llGarbage.setVisibility(View.GONE);
            SearchHistoryStore.clear();
        }
    };

    private SearchTagView createTagView(String record) {
        SearchTagView searchTagView = new SearchTagView(getContext());
        searchTagView.tagText.setText(record);
        return searchTagView;
    }

    // 搜索
    private void search() {
        // Offline input is rejected before the keyboard is hidden or any field changes.
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        KeyboardUtil.hideSoftKeyboard(binding.etSearchKey);
        keyword = binding.etSearchKey.getText().toString().trim();
        keywordType = ResourceUtil.getString(R.string.word_input);
        // Blank text falls back to the hint with the default type; with no hint either, a toast
        // asks for input and nothing is searched.
        if (TextUtils.isEmpty(keyword)) {
            if (TextUtils.isEmpty(binding.etSearchKey.getHint())) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.please_input_search_content));
                return;
            }
            keyword = binding.etSearchKey.getHint().toString().trim();
            keywordType = ResourceUtil.getString(R.string.word_default);
        }
        page = 1;
        // The full keyword is searched and saved, while the box shows at most 40 characters of it,
        // and the caret moves to the end of that shown text.
        mPresenter.searchBooks(searchCallback, keyword, keywordType, false, page);
        binding.etSearchKey.setText(keyword.substring(0, Math.min(keyword.length(), 40)));
        binding.etSearchKey.setSelection(binding.etSearchKey.getText().toString().length());
        saveSearchRecord();
    }

    private void initListeners() {
        // Connects the input box to the soft keyboard view, the Enter key handler, the attach
        // counter and the click handlers.
        binding.viewSoftKeyBoard.bindEditText(binding.etSearchKey);
        binding.etSearchKey.setOnKeyListener(enterKeyListener);
        attachCount = 0;
        binding.etSearchKey.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Only the second attach counts, and even then focus and the keyboard are given
                // only if this fragment is on top.
                if (++attachCount == 2) {
                    if (getFragmentManagerWrapper().getTopFragment() == SearchFragment.this) {
                        binding.viewSoftKeyBoard.refreshKeyboard();
                        binding.etSearchKey.requestFocus();
                        KeyboardUtil.showSoftKeyboard(binding.etSearchKey, true);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
        binding.etSearchKey.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE, so the delete icon keeps its space when the box is
                // empty.
                if (TextUtils.isEmpty(s)) {
                    binding.ivDeleteKey.setVisibility(View.INVISIBLE);
                } else {
                    binding.ivDeleteKey.setVisibility(View.VISIBLE);
                }
            }
        });

        binding.etSearchKey.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Tapping the box hides results and reloads history, returning to the tag view.
                recyclerView.setVisibility(View.GONE);
                mPresenter.loadSearchHistory(searchCallback);
            }
        });
        binding.tvSearch.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                search();
            }
        });
        binding.ivDeleteKey.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                clearInput();
            }
        });
        binding.ivBack.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });
        binding.ivGrabage.setOnClickListener(clearClickListener);
        binding.tvGarbage.setOnClickListener(clearClickListener);
    }

    // 监听键盘回车键
    public View.OnKeyListener enterKeyListener = (v, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                return true;
            }
            return false;
        }
        return false;
    };

    /**
     * Exposes the rank-board view from the layout.
     */
    public SearchRankBookLayout getRankBookLayout() {
        return binding.viewSearchRankBookView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView.getVisibility() == View.VISIBLE) {
            if (recyclerView.getItems().size() > 0) {
                if (recyclerView.getItems().get(0) instanceof BookReviewItem || recyclerView.getItems().get(0) instanceof BookInfo) {
                    recyclerView.getRecyclerView().getAdapter().notifyItemChanged(0);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getY() > binding.linearLayout.getBottom()) {
                KeyboardUtil.hideSoftKeyboard(binding.etSearchKey);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void refreshBooks() {
        // Rebinds every row of the result list.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
