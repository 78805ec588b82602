/*
 * Shows a reading menu's chapter catalogue, taken either from the local read engine or fetched
 * from the network by book id, and turns chapter blocks into list rows with selection and download
 * flags. bindBook or bindLocalBook must run first to choose the mode and set bookId. loadCatalogue
 * then fills the list through applyCatalogue, using the header and list built by the base class.
 * In local mode a download-task listener refreshes each row's downloaded flag as chapters finish.
 * destroy sets a flag that makes late network callbacks return early. Scrolling and order reversal
 * keep the header's section text on the volume name of the first visible row.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import layout.ChapterBlock;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.read.ui.holder.MenuCatalogueHolder;
import com.dralaro.reader.read.ui.widget.DownloadProgressView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.ApiEndpoints;
import app.api.AppConstants;

import menuitem.CatalogueItem;

import app.download3.TaskHelper;

import reader.ReadEngine;

import java.util.ArrayList;
import java.util.List;

import app.net.SignedNetHelper;

import org.json.JSONObject;

import app.publish.ReadCatalogPresenter;
import app.publish.ReadPresenter;

import reader.ad.ReadingUtil;

import app.recycler.ListItem;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import app.ui.ArrayUtil;

public class MenuCatalogueLayout extends MenuCatalogueSetItem {
    /**
     * Set by both bind methods from the presenter; used as the request parameter, the download
     * listener key and the cache lookup key.
     */
    public int bookId;
    /** 是否本地模式 */
    public boolean localMode;
    /**
     * Handle of the catalogue request in flight; cancelRequest cancels and nulls it, so at most
     * one request is held here.
     */
    public AbsNetHelper.RequestHandle netRequest;
    /**
     * Taken from the recycler view in initContent; used to find the first visible row and to
     * scroll to the current chapter.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Only assigned by bindLocalBook, and the local branch of loadCatalogue dereferences it, so
     * that bind must come before loading.
     */
    public ReadEngine readEngine;
    /**
     * Last volume name written to sectionText, compared so scrolling inside one volume does not
     * reset the same text.
     */
    public String currentTitle;
    /**
     * Set by destroy and cleared by loadCatalogue; both network callbacks return early while it is
     * true.
     */
    public boolean destroyed;

    public MenuCatalogueLayout(Context context) {
        super(context);
    }

    public MenuCatalogueLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuCatalogueLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public MenuCatalogueLayout(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void cancelRequest() {
        if (netRequest != null) {
            netRequest.cancel();
            netRequest = null;
        }
    }

    /**
     * Reuses the given view or, when it is null, creates one and adds it to the title bar found
     * under top; top is only read in that case.
     */
    public DownloadProgressView obtainDownloadView(ViewGroup top, DownloadProgressView downloadProgressView) {
        if (downloadProgressView == null) {
            // 如果没有添加到顶部，则创建一个新的下载进度条
            downloadProgressView = new DownloadProgressView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            // Subtracting the view's own padding from the title margin puts the padded content,
            // not the view's edge, at that margin.
            params.rightMargin = AppConstants.MENU_TITLE_RIGHT_MARGIN - downloadProgressView.getPadding();
            ViewGroup title = top.findViewById(R.id.read_menu_set_titlebar);
            title.addView(downloadProgressView, params);
        }
        // Runs on every call, so an existing view is rebound with the current list, book, engine
        // and night mode.
        downloadProgressView.bind(listView, bookId, readEngine, isNightMode());
        return downloadProgressView;
    }

    /**
     * 销毁
     */
    public void destroy() {
        destroyed = true;
        cancelRequest();
        // Only local mode registers a download listener in loadCatalogue, so only it passes null
        // for this book here.
        if (localMode) {
            TaskHelper.addListener(bookId, null);
        }
    }

    public void bindBook(@NonNull ReadCatalogPresenter presenter) {
        localMode = false;
        bindPresenter(presenter);
        bookId = presenter.bookId;
        // Pull-to-refresh reloads the catalogue from the network; local mode sets no refresh
        // listener.
        listView.setRefreshListener(new BasePageView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCatalogue();
            }
        });
    }

    public void bindLocalBook(@NonNull ReadPresenter presenter, @NonNull ReadEngine readEngine) {
        localMode = true;
        bindPresenter(presenter);
        bookId = presenter.bookId;
        this.readEngine = readEngine;
    }

    public void loadCatalogue() {
        // Cleared so a view loaded again after destroy accepts callbacks once more.
        destroyed = false;
        if (localMode) {
            // Applied at once from the engine, with the engine's current chapter index used to
            // select a row.
            applyCatalogue(readEngine.isFinished(), readEngine.getTotalChapterCount(), readEngine.getCatalogue(false), readEngine.getCurrentChapterIndex());
            TaskHelper.addListener(bookId, new TaskHelper.ResultListener() {
                @Override
                public void onResult(int[] chapterIndexes, boolean isEnd) {
                    ReadingUtil.logInfo("目录, 批量下载回调, isEnd=" + isEnd);
                    // 下载进度
                    if (chapterIndexes != null && chapterIndexes.length > 0) {
                        List<ListItem> items = listView.getItems();
                        if (items != null) {
                            int size = items.size();
                            for (int i=0; i<size; i++) {
                                // Every row is cast to CatalogueItem, which holds because
                                // applyCatalogue builds the list only from that type.
                                CatalogueItem item = (CatalogueItem) items.get(i);
                                if (ArrayUtil.containsInt(chapterIndexes, item.index)) {
                                    boolean downloaded = ReadingUtil.isChapterCached(bookId, item.index);
                                    if (item.downloaded != downloaded) {
                                        item.downloaded = downloaded;
                                        recyclerView.getAdapter().notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // Drops any earlier request before starting the new one.
            cancelRequest();
            ReadingUtil.logInfo("获取章节信息，开始");
            netRequest =
                SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookCataloguesUrl, new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onError(NetException e) {
                        if (destroyed) {
                            ReadingUtil.logInfo("获取章节信息，失败, 但是页面已销毁, 返回");
                            return;
                        }
                        // A failure shows the list's error state instead of clearing the header.
                        releaseList();
                    }

                    @Override
                    public void onResult(JSONObject jsonObject, boolean isFromCache) {
                        if (destroyed) {
                            ReadingUtil.logInfo("获取章节信息，成功, 但是页面已销毁, 返回");
                            return;
                        }
                        ReadingUtil.logInfo("获取章节信息，成功");
                        // parseCatalogue fills this array: index 0 equal to 1 means completed,
                        // index 1 is the chapter count.
                        int[] attributes = new int[2];
                        List<ChapterBlock> catalogBlocks = ReadEngine.parseCatalogue(jsonObject, attributes);
                        // -1 is passed as the current chapter because network mode never selects a
                        // row.
                        applyCatalogue(attributes[0] == 1, attributes[1], catalogBlocks, -1);
                    }
                }, Param.ofType1("bookId", String.valueOf(bookId))
                    , Param.ofType1("chapterId", "0"));
        }
    }

    private void applyCatalogue(boolean completed, int countOfChapters, List<ChapterBlock> catalogBlocks, int currentChapterIndex) {
        // 连载状态
        String statusText = ResourceUtil.getString(completed ? R.string.read_book_status_completed : R.string.read_book_status_updating);
        titleText.setText(statusText);
        // 目录列表
        List<ListItem> items = null;
        if (catalogBlocks != null) {
            items = new ArrayList<>(catalogBlocks.size());
            int size = catalogBlocks.size();
            for (int i=0; i<size; i++) {
                ChapterBlock catalogBlock = catalogBlocks.get(i);
                CatalogueItem item = new CatalogueItem();
                item.index = catalogBlock.chapterId;
                item.text = catalogBlock.chapterName;
                item.tag = catalogBlock.volumeName;
                item.isLocked = catalogBlock.length != 2;
                items.add(item);
            }
        }
        // A null block list reaches setItems as null, which also hides the sort arrow.
        setItems(items, true);
        // 章节数
        this.countText.setText(ResourceUtil.getString(R.string.read_count_format_chapter, getItemCount()));
        divider.setVisibility(View.VISIBLE);
        sectionText.setVisibility(View.VISIBLE);

        // The flags are applied to the rows the list view now holds, read back after setItems.
        items = listView.getItems();
        if (items != null) {
            // Stays 0 when no row matches the current chapter, so the list then scrolls to the
            // top.
            int selectIndex = 0;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                CatalogueItem item = (CatalogueItem) items.get(i);
                if (localMode) {
                    item.selected = currentChapterIndex == item.index;
                    if (item.selected) {
                        selectIndex = i;
                    }
                } else {
                    item.selected = false;
                }
                // In network mode every row is marked downloaded; in local mode each row asks the
                // chapter cache.
                item.downloaded = !localMode || ReadingUtil.isChapterCached(bookId, item.index);
            }
            if (localMode) {
                layoutManager.scrollToPositionWithOffset(selectIndex, 0);
            }
        }
    }

    @Override
    public boolean setNightMode(boolean night) {
        boolean changed = super.setNightMode(night);
        if (changed) {
            // The fast scroller is shown in night mode and hidden in day mode, changed only when
            // the mode itself changed.
            recyclerView.setFastScrollVisible(night);
        }
        return changed;
    }

    /**
     * 正序/倒序
     *
     * @param expand 是否展开
     */
    @Override
    public void reverseOrder(boolean expand) {
        super.reverseOrder(expand);
        // Reversal changes which row is first visible, so the section text is recomputed.
        refreshTitle();
    }

    private void refreshTitle() {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition gives a negative value when no row is visible, and the
        // upper bound guards a list that shrank.
        if (firstPosition >= 0 && firstPosition < getItems().size()) {
            CatalogueItem item = (CatalogueItem) getItems().get(firstPosition);
            String tag = item.tag;
            if (!TextUtils.equals(currentTitle, tag)) {
                currentTitle = tag;
                sectionText.setText(tag);
            }
        }
    }

    @Override
    public void initContent() {
        // Rows of view type 1 are drawn by MenuCatalogueHolder.
        registerHolder(1, MenuCatalogueHolder.class);

        // Runs inside the base constructor through initViews, before this class's own constructor
        // body.
        recyclerView = getRecyclerView();

        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step updates the section text from the first visible row.
                refreshTitle();
            }
        });
        recyclerView.hideEnd();
        recyclerView.initFastScroller();
    }

    /**
     * Has no initializer, so the value set in initContent during the superclass constructor is
     * kept; giving it one, even null, would overwrite that value after initContent has run.
     */
    public BaseRecyclerView recyclerView;
}
