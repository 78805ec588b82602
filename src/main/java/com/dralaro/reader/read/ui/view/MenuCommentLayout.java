/*
 * Shows a paged list of chapter comments for one book, requested for the current user name, inside
 * the reading menu. A bind method records the book id and presenter and chooses compact or regular
 * item style. refresh resets to page 1, and loadComments fetches pages of ten through the signed
 * network helper. Results become TopicBean rows that fill the list, and the page counter advances
 * while the server reports more. pause cancels the request and makes late callbacks drop their
 * results. Guests get an empty, finished list without any request.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.publish.ReadCatalogPresenter;
import app.publish.ReadPresenter;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.recycler.ListItem;
import app.ugc.UgcBeanParser;
import account.VipUtil;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import ui.codes.IdConstants;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ugcout.holder.ChapterDiscussViewHolder;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 章评
 */
public class MenuCommentLayout extends MenuCatalogueSetItem {
    /**
     * Page to request next, starting at 1. loadComments sends it, and onResult increments it only
     * when the server reports hasNext.
     */
    public int page;

    /**
     * Set by pause and cleared by refresh. Both callbacks return early while it is true.
     */
    public boolean isPaused;

    /**
     * Handle of the pending request. cancelRequest cancels and clears it, so at most one request
     * is tracked.
     */
    public AbsNetHelper.RequestHandle commentRequest;

    /**
     * True after bindBookData and false after bindChapterData; it chooses item view style 4 or 3.
     */
    public boolean isCompactStyle;

    public int bookId;

    public MenuCommentLayout(Context context) {
        super(context);
    }

    public MenuCommentLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuCommentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuCommentLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
    }

    private void cancelRequest() {
        if (commentRequest != null) {
            commentRequest.cancel();
            commentRequest = null;
        }
    }

    /**
     * Cancels the request before resetting the list so no callback refills it. isPaused also
     * guards a callback that is already on its way.
     */
    public void pause() {
        isPaused = true;
        cancelRequest();
        listView.reset();
    }

    /**
     * 绑定的章
     */
    public void bindChapterData(@NonNull ReadCatalogPresenter presenter) {
        bookId = presenter.bookId;
        bindPresenter(presenter);
        isCompactStyle = false;
    }

    /**
     * 绑定的书
     */
    public void bindBookData(@NonNull ReadPresenter presenter) {
        bookId = presenter.bookId;
        bindPresenter(presenter);
        isCompactStyle = true;
    }

    /**
     * Guests skip the network and get an empty list marked as finished.
     */
    public void refresh() {
        isPaused = false;
        if (VipUtil.isGuest()) {
            setItems(null, true);
            return;
        }

        // Each refresh restarts from the first page and shows the loading state before the
        // request.
        page = 1;
        listView.showLoading();
        loadComments();
    }

    private void loadComments() {
        // Any previous request is cancelled first, so a refresh or load-more replaces it rather
        // than running alongside it.
        cancelRequest();

        commentRequest = SignedNetHelper.getInstance().getFromNet(ApiEndpoints.myChapterListUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onError(NetException e) {
                if (isPaused) {
                    return;
                }
                // A failed first page goes through releaseList, and a failed later page through
                // refreshList.
                if (page == 1) {
                    releaseList();
                } else {
                    refreshList();
                }
            }

            @Override
            public void onResult(JSONObject response, boolean fromCache) {
                if (isPaused) {
                    return;
                }
                boolean hasNext = false;
                // Without page info, hasNext stays false, so the list is treated as complete.
                JSONObject pageInfo = response.optJSONObject("page");
                if (pageInfo != null) {
                    hasNext = pageInfo.optBoolean("hasNext");

                    if (MenuCommentLayout.this.page == 1) {
                        // Only the first page updates the total count. It uses the same format
                        // string that initContent fills with zero.
                        countText.setText(ResourceUtil.getString(R.string.read_count_format_size, pageInfo.optInt("total")));

                    }
                }


                List<ListItem> list = new ArrayList<>();
                JSONArray topicList = response.optJSONArray("topicList");
                if (null != topicList) {
                    int topLen = topicList.length();
                    for (int i = 0; i < topLen; i++) {

                        // Every topic uses holder type CODE_99, which initContent registers with
                        // ChapterDiscussViewHolder.
                        TopicBean topic = UgcBeanParser.parseTopic(topicList.optJSONObject(i), null);
                        topic.viewType = IdConstants.CODE_99;
                        topic.mViewStyle = isCompactStyle ? 4 : 3;
                        // Only the last item of the final page is flagged. For example, a final
                        // page of 7 topics marks index 6.
                        if (!hasNext && i == topLen - 1) {
                            topic.isLastItem = true;
                        }
                        list.add(topic);

                    }
                }

                // Page 1 replaces the list and later pages append to it. The end flag is the
                // inverse of hasNext.
                if (page == 1) {
                    setItems(list, !hasNext);
                } else {
                    updateItems(list, !hasNext);
                }
                // Example: refresh sets page 1, and a reply with hasNext moves it to 2, so the
                // next load-more asks for page 2.
                if (hasNext) {
                    page++;
                }
            }
        }, Param.ofType1("targetName", VipUtil.getUserName()), Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", "10"));
    }

    @Override
    public void initContent() {
        // Sets the header title and a zero count until the first page reports its total.
        String comment = ResourceUtil.getString(R.string.read_menu_chapter_comment);
        titleText.setText(comment);

        String chapterCommentCount = ResourceUtil.getString(R.string.read_count_format_size, 0);
        countText.setText(chapterCommentCount);

        listView.setEmptyText(ResourceUtil.getString(R.string.read_comment_empty));
        registerHolder(IdConstants.CODE_99, ChapterDiscussViewHolder.class);
        // Pull-to-refresh and load-more both call loadComments with the current page value.
        setRefreshListener(new BasePageView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
            }
        });
        setScrollListener(new BaseRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments();
            }
        });
    }

    /**
     * Hides the arrow after every list replacement. INVISIBLE keeps its layout space.
     */
    @Override
    public void setItems(List<ListItem> items, boolean end) {
        super.setItems(items, end);
        arrowIcon.setVisibility(View.INVISIBLE);
    }
}
