/*
 * Loads one topic and its paged replies for a detail screen and fills the fragment's recycler view
 * with them. onCreate reads the book, chapter and topic ids, the skin and a read-page flag from
 * the fragment arguments. loadTopic fetches the topic, and on success setTopicOnView stores it,
 * shows the reply bar and calls loadReplies, so replies are requested only after the topic field
 * is set. loadReplies pages through replies with lastScore as a cursor, where zero means the first
 * page. Every network callback returns early once the view is detached.
 */
package app.ugc.detail;

import android.os.Bundle;
import android.view.View;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.reading.callback.ReadEngineCallback;
import app.reading.helper.ReadingUiHelper;
import app.ugc.ReplyPresenter;
import app.ugc.UgcBeanParser;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.fragment.ReadDynamicDetailFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import net.ellazo.Param;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.items.MenuItem2;

public class ReadDynamicDetailPresenter extends ReplyPresenter<ReadDynamicDetailFragment> implements ReadEngineCallback {
    public String topicId;
    /**
     * Cursor sent with each reply request: 0 marks the first page, and later it holds the
     * createTimeTs of the last reply of the previous page.
     */
    public long lastScore = 0L;
    public int bookId;
    public int chapterId;
    public SimpleReadSkinInfo skinInfo;
    public boolean isCurrentReadPage;
    /**
     * Set by setTopicOnView before any reply request; loadReplies reads its userName and inserts
     * it as the list's first item.
     */
    public TopicBean topic;

    @Override
    public boolean isNightMode() {
        // Follows the flag computed in onCreate, not the reader's global setting alone.
        return getView().nightMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            bookId = bundle.getInt("bookId");
            chapterId = bundle.getInt("chapterId");
            topicId = bundle.getString("topicId");
            isCurrentReadPage = bundle.getBoolean("BUNDLE_KEY_IS_CURRENT_READ_PAGE");
            skinInfo = (SimpleReadSkinInfo) bundle.getParcelable("simple_skin");
            // Night mode applies only when both hold: a reader in night mode that opens this
            // screen with isCurrentReadPage false gets day colours.
            getView().nightMode= ReadingUiHelper.isNightMode()&&isCurrentReadPage;
        }
    }

    public void loadTopic() {
        // NET_ONLY skips the cache, and a failure here shows the full error view (state 2) and
        // hides the reply bar.
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.topicDetailUrl, new TaggedLogCallback<JSONObject>("CCC") {

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) return;
                setStateOnView(2, null);
            }

            @Override
            public void onResult(JSONObject json, boolean fromCache) {
                super.onResult(json, fromCache);
                if (!isViewAttached()) return;
                JSONObject topicJson = json.optJSONObject("topic");
                // A missing topic object or a topic with status "hide" ends in an empty state with
                // a message, and no replies are requested.
                if (topicJson == null) {
                    setStateOnView(1, ResourceUtil.getString(R.string.data_error));
                    return;
                }
                if ("hide".equals(topicJson.optString("status"))) {
                    setStateOnView(1, ResourceUtil.getString(R.string.ugc_topic_deleted));
                    return;
                }
                TopicBean topicBean = UgcBeanParser.parseTopicWithSpan(topicJson, null, false);
                topicBean.viewType = 13;
                // The content span is rebuilt from the original HTML with the day or night main
                // colour, replacing the span the parser produced.
                topicBean.contentSpan = UgcBeanParser.fromHtmlWithOptions(topicBean.originalContent, true, false, ResourceUtil.getColor(isNightMode() ? R.color.BranColor_Main_D_night : R.color.BranColor_Main_D), false);
                setTopicOnView(topicBean);
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("topicId", topicId));
    }


    public void loadReplies() {
        // Sends the topic id, the current lastScore and a page size of 10.
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.replyListUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) return;
                // A failed later page (lastScore > 0) resets the list through state 3, while a
                // failed first page leaves the view as it is.
                if (lastScore > 0) {
                    setStateOnView(3, null);
                }
            }

            @Override
            public void onResult(JSONObject json, boolean fromCache) {
                super.onResult(json, fromCache);
                if (!isViewAttached()) return;
                JSONArray replyArr = json.optJSONArray("replyList");
                JSONObject pageObj = json.optJSONObject("page");
                // A missing page object counts as no further pages.
                boolean hasMore = pageObj != null && pageObj.optBoolean("hasNext");
                List replyList = new ArrayList<>();
                if (replyArr != null) {
                    for (int i = 0; i < replyArr.length(); i++) {
                        ReplyBean replyBean = UgcBeanParser.parseReplyBean(replyArr.optJSONObject(i));
                        // Entries that fail to parse are skipped rather than stopping the loop.
                        if (replyBean != null) {
                            replyBean.viewType = 2;
                            replyBean.mIsLike = UgcBeanParser.isReplyLiked(replyBean.replyId);
                            // Marks replies whose author has the same user name as the topic's
                            // author.
                            replyBean.mIsLandlord = UgcBeanParser.equalsSafe(replyBean.userName, topic.userName);
                            replyList.add(replyBean);
                        }
                    }
                }

                // First page: the topic itself heads the list
                if (lastScore == 0) {
                    // The topic goes straight into the item list, and a 280dp placeholder row with
                    // the empty-reply text follows when the first page has no replies.
                    getView().recyclerView.getAdapter().getItems().add(topic);
                    getView().recyclerView.setEmptyState(false);
                    if (replyList.size() == 0) {
                        getView().recyclerView.getAdapter().addItem(new MenuItem2(1, ResourceUtil.getDimen(R.dimen.dp_280), ResourceUtil.getString(R.string.ugc_reply_empty)));
                        getView().refreshList();
                    }
                }
                getView().recyclerView.getAdapter().getItems().addAll(replyList);
                // Loading more stops when the server reports no next page or when a page comes
                // back empty, for example hasNext true with 0 replies.
                getView().recyclerView.getRefreshLayout().setNoMoreData(!hasMore || replyList.size() == 0);
                getView().recyclerView.getAdapter().notifyDataSetChanged();
                // The cursor moves only when the server reports another page and sends replies.
                // Otherwise it keeps its value.
                if (hasMore && replyList.size() > 0) {
                    ReplyBean lastReply = (ReplyBean) replyList.get(replyList.size() - 1);
                    // The next request sends this timestamp, so the server continues after the
                    // last reply already shown.
                    lastScore = lastReply.createTimeTs;
                }

            }


        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("topicId", String.valueOf(topicId)), Param.ofType1("lastScore", String.valueOf(lastScore)), Param.ofType1("size", String.valueOf(10)));
    }

    private void setTopicOnView(TopicBean topic) {
        getView().replyBottomView.setVisibility(View.VISIBLE);
        // Must be stored before loadReplies runs, because its result handler reads topic.userName.
        this.topic = topic;
        getView().replyBottomView.setLikeState(topic.mIsLike, topic.likeNum);
        loadReplies();
    }

    // state 1: show the given message, 2: show the load error, otherwise: load-more failure
    private void setStateOnView(int state, String text) {
        if (state == 1) {
            getView().recyclerView.setEmptyText(text);
            getView().recyclerView.setEmptyState(true);
            getView().replyBottomView.setVisibility(View.GONE);
        } else if (state == 2) {
            getView().recyclerView.showError();
            getView().replyBottomView.setVisibility(View.GONE);
        } else {
            getView().recyclerView.reset();
        }
    }


}
