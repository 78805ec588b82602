/*
 * Drives a reply-details list. onCreate copies the fragment arguments into fields. loadTopicDetail
 * fetches the main topic, and only after it succeeds does it call loadReplyList, which fills the
 * fragment's recycler adapter with the topic row, optional section headers and paged reply rows.
 * loadSecondReplies is a second paging path keyed by the topic bean's replyId. Both loaders share
 * lastScore as a paging cursor: 0 means the first page, where headers and empty placeholders are
 * added. insertSecondReply places a locally posted reply into the same adapter list and keeps the
 * first/last row flags consistent.
 */
package app.reply;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.reader.ugc.ui.fragment.ReplyDetailsFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.items.RangeItem;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.ugc.ReplyPresenter;
import app.ugc.UgcBeanParser;
import app.ui.TextFormatter;
import net.ellazo.Param;
import ui.items.MenuItem2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回复详情页 Presenter
 */
public class ReplyDetailsPresenter extends ReplyPresenter<ReplyDetailsFragment> {

    // 是否非全屏
    public boolean notFullScreen;
    /**
     * Main topic row, taken from the arguments or replaced by the parsed topic in loadTopicDetail;
     * both list loaders read its fields to build their request parameters, so it must be set
     * before either is called.
     */
    public ReplyBean topicBean;
    // 当前回复
    public SecondReplyBean currentReply;
    //singleTopicId
    public String topicId;
    // 是否章评
    public boolean isChapterReply;
    // 每页条数
    public final int pageSize = 10;
    /**
     * Paging cursor sent as the lastScore parameter; 0 marks the first page, later pages use the
     * createTimeTs of the last reply received.
     */
    public long lastScore = 0;
    //是否跳入直接评论
    public boolean isJumpReply;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave every field at its default, so isChapterReply stays false.
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            notFullScreen = bundle.getBoolean("BUNDLE_KEY_NOT_FULL_SCREEN");
            topicId = bundle.getString("topicId");
            landlordName = bundle.getString("topicUserName");
            isJumpReply = bundle.getBoolean("isJumpReply");
            topicBean = bundle.getParcelable("replyBean");
            currentReply = (SecondReplyBean) bundle.getSerializable("secondReplyBean");
            // Chapter mode is chosen purely by whether a topicId argument was passed.
            isChapterReply = topicId != null;
            // A topic bean passed in for non-chapter mode gets viewType 5, while a topic parsed in
            // loadTopicDetail gets 6.
            if (!isChapterReply && topicBean != null) {
                topicBean.viewType = 5;
            }
        }
    }

    /**
     * 加载话题详情
     */
    public void loadTopicDetail() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.topicDetailUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onError(NetException error) {
                super.onError(error);
                // Network callbacks can arrive after the fragment is gone; each callback checks
                // attachment before touching the view.
                if (!isViewAttached()) {
                    return;
                }
                // A failed topic load shows the list's error state and hides the bottom reply bar,
                // since there is nothing to reply to.
                getView().recyclerView.showError();
                getView().replyBottomView.setVisibility(View.GONE);
            }

            @Override
            public void onResult(JSONObject node, boolean isCache) {
                super.onResult(node, isCache);
                if (!isViewAttached()) {
                    return;
                }
                JSONObject topic = node.optJSONObject("topic");
                // A response without a topic object returns without changing the UI.
                if (topic == null) {
                    return;
                }
                // 已删除
                if ("hide".equals(topic.optString("status"))) {
                    // showEmptyState also hides the bottom bar, so the bar is only made visible on
                    // the next line for a live topic.
                    showEmptyState(ResourceUtil.getString(R.string.ugc_topic_deleted));
                    return;
                }
                getView().replyBottomView.setVisibility(View.VISIBLE);
                topicBean = UgcBeanParser.parseSimpleReply(topic);
                SimpleChapterBean chapterBean = topicBean.mChapterBean;
                if (chapterBean != null) {
                    // Marks the poster as the book's author when the user name equals the
                    // chapter's mBookAuthor; without chapter data the flag is left unchanged.
                    topicBean.mIsSelfAuthor = TextUtils.equals(topicBean.userName, chapterBean.mBookAuthor);
                }
                topicBean.viewType = 6;
                topicBean.mIsLike = UgcBeanParser.isTopicLiked(topicBean.topicId);
                // 设置楼主名
                landlordName = topicBean.userName;
                // 设置主话题点赞状态
                getView().replyBottomView.likeView.setLiked(topicBean.mIsLike);
                // Liked topics use the Text_80 colour for the count, unliked ones Text_40.
                getView().replyBottomView.likeCountView.setTextColor(topicBean.mIsLike ? ResourceUtil.getColor(R.color.Text_80) : ResourceUtil.getColor(R.color.Text_40));
                getView().replyBottomView.likeCountView.setText(TextFormatter.formatCountCapped(topicBean.likeNum));
                // 先获取主话题，然后再获取回复列表
                loadReplyList();
                // With isJumpReply, the comment publisher opens 500 ms later, but only if the
                // topic and view still exist when the delay ends.
                if (isJumpReply) {
                    ToastUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != topicBean && isViewAttached()) {
                                AppRouter.publishComment(topicBean.topicId, topicBean.channel, true);
                            }
                        }
                    }, 500);
                }
            }

        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("topicId", String.valueOf(topicId)));
    }

    /**
     * 加载回复列表
     */
    public void loadReplyList() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.replyListByLevelUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onError(NetException error) {
                super.onError(error);
                if (!isViewAttached()) {
                    return;
                }
                // A failure on the first page (cursor 0) shows the full error state; a failure
                // while loading more only resets the list's loading state.
                if (lastScore == 0) {
                    getView().recyclerView.showError();
                } else {
                    getView().recyclerView.reset();
                }
            }

            @Override
            public void onResult(JSONObject node, boolean isCache) {
                super.onResult(node, isCache);
                if (!isViewAttached()) {
                    return;
                }
                // 二段数据列表，多为评论列表数据
                JSONArray replyTreeNodeList = node.optJSONArray("replyTreeNodeList");
                JSONObject pageNode = node.optJSONObject("page");
                boolean hasNext = false;
                if (pageNode != null) {
                    hasNext = pageNode.optBoolean("hasNext");
                }
                // The current last row loses its end flag because this page will be appended after
                // it; this cast requires the last adapter row to be a SecondReplyBean.
                List<ListItem> items = getView().recyclerView.getAdapter().getItems();
                if (items.size() > 0) {
                    SecondReplyBean bean = (SecondReplyBean) items.get(items.size() - 1);
                    bean.isEndItemIndex = false;
                }

                List<ListItem> newItems = new ArrayList<>();
                // Only the first page gets the chapter section headers in front of its replies.
                if (lastScore == 0) {
                    addCommentHeaders(newItems, replyTreeNodeList != null && replyTreeNodeList.length() > 0);
                }
                if (replyTreeNodeList != null) {
                    for (int i = 0; i < replyTreeNodeList.length(); i++) {
                        // Each tree node's fatherReply and childrenReply become one bean; nodes
                        // that yield no child reply are skipped.
                        SecondReplyBean bean = UgcBeanParser.parseSecondReplyBean(replyTreeNodeList.optJSONObject(i).optJSONObject("fatherReply"), replyTreeNodeList.optJSONObject(i).optJSONObject("childrenReply"));
                        if (bean.mChildReplyBean == null) {
                            continue;
                        }
                        if (bean.mChildReplyBean.mChapterBean != null) {
                            bean.mChildReplyBean.mIsSelfAuthor = TextUtils.equals(bean.mChildReplyBean.userName, bean.mChildReplyBean.mChapterBean.mBookAuthor);
                        }
                        bean.mChildReplyBean.mIsLike = UgcBeanParser.isReplyLiked(bean.mChildReplyBean.replyId);
                        bean.mChildReplyBean.mIsLandlord = UgcBeanParser.equalsSafe(bean.mChildReplyBean.userName, landlordName);
                        bean.isChapterReply = isChapterReply;
                        bean.isEndItemIndex = i == replyTreeNodeList.length() - 1;
                        newItems.add(bean);
                    }
                }
                // The topic row is added to the adapter before newItems are appended, so it sits
                // at the top. For example, a chapter reply with a current reply and 3 replies ends
                // as [topic, current header, current reply, all header, r1, r2, r3].
                if (lastScore == 0) {
                    // Topic Header
                    showTopicHeader();
                    if (newItems.size() == 0) {
                        // With no rows at all, a MenuItem2 placeholder 280dp tall fills the space
                        // under the topic.
                        getView().recyclerView.getAdapter().addItem(new MenuItem2(1, ResourceUtil.getDimen(R.dimen.dp_280)));
                        getView().refreshList();
                    } else {
                        ListItem item = newItems.get(0);
                        // In chapter mode the first new row is a RangeItem header, so the
                        // instanceof check leaves the first flag unset there.
                        if (item instanceof SecondReplyBean) {
                            ((SecondReplyBean) item).isFirstItemIndex = true;
                        }
                    }
                }
                // 拼接话题头部和回复列表
                getView().recyclerView.getAdapter().getItems().addAll(newItems);
                // The footer is shown only when the server reports no next page.
                getView().recyclerView.getRecyclerView().setFooterVisible(!hasNext);
                getView().recyclerView.getAdapter().notifyDataSetChanged();
                // The cursor moves only when another page exists and this page had rows, so the
                // last page leaves lastScore unchanged.
                if (hasNext && newItems.size() > 0) {
                    SecondReplyBean bean = (SecondReplyBean) newItems.get(newItems.size() - 1);
                    lastScore = bean.mChildReplyBean.createTimeTs;
                }
            }

        }, Param.ofType1("topicId", String.valueOf(topicBean.topicId)), Param.ofType1("size", String.valueOf(pageSize)), Param.ofType1("levels", "1,2,3"), Param.ofType1("lastScore", String.valueOf(lastScore)));
    }

    /**
     * 加载更多二段评论
     */
    public void loadSecondReplies() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.replyInfoUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onError(NetException error) {
                super.onError(error);
                if (!isViewAttached()) {
                    return;
                }
                if (lastScore == 0) {
                    getView().recyclerView.showError();
                } else {
                    getView().recyclerView.reset();
                }
            }

            @Override
            public void onResult(JSONObject node, boolean isCache) {
                super.onResult(node, isCache);
                if (!isViewAttached()) {
                    return;
                }

                // The same end-flag handover as in loadReplyList; the cast again requires the last
                // row to be a SecondReplyBean.
                List<ListItem> items = getView().recyclerView.getAdapter().getItems();
                if (items.size() > 0) {
                    SecondReplyBean bean = (SecondReplyBean) items.get(items.size() - 1);
                    bean.isEndItemIndex = false;
                }

                // 二段数据列表，多为评论列表数据
                JSONArray replyTreeNodeList = node.optJSONArray("replyTreeNodeList");
                JSONObject pageNode = node.optJSONObject("page");
                boolean hasNext = false;
                if (pageNode != null) {
                    hasNext = pageNode.optBoolean("hasNext");
                }

                List<ListItem> newItems = new ArrayList<>();
                if (replyTreeNodeList != null) {
                    for (int i = 0; i < replyTreeNodeList.length(); i++) {
                        SecondReplyBean bean = UgcBeanParser.parseSecondReplyBean(replyTreeNodeList.optJSONObject(i).optJSONObject("fatherReply"), replyTreeNodeList.optJSONObject(i).optJSONObject("childrenReply"));
                        if (bean.mChildReplyBean == null) {
                            continue;
                        }
                        bean.mChildReplyBean.mIsLike = UgcBeanParser.isReplyLiked(bean.mChildReplyBean.replyId);
                        bean.mChildReplyBean.mIsLandlord = UgcBeanParser.equalsSafe(bean.mChildReplyBean.userName, landlordName);
                        newItems.add(bean);
                        // A row is marked first only when the adapter was empty before this page
                        // and the row came from index 0.
                        if (items.size() == 0) {
                            bean.isFirstItemIndex = i == 0;
                        }
                        bean.isEndItemIndex = i == replyTreeNodeList.length() - 1;
                    }
                }
                // 拼接评论列表
                if (lastScore == 0) {
                    getView().recyclerView.setEmptyState(false);
                    if (!isChapterReply) {
                        getView().recyclerView.getAdapter().addItem(topicBean);
                    }
                    if (newItems.size() == 0) {
                        getView().recyclerView.getAdapter().addItem(new MenuItem2(1));
                        getView().refreshList();
                    }
                }
                // setItems receives the negated hasNext flag together with the new rows.
                getView().recyclerView.getAdapter().startLoadMore();
                getView().recyclerView.setItems(newItems, !hasNext);
                // Unlike loadReplyList, the cursor advances whenever the page has rows, whether or
                // not hasNext is set.
                if (newItems.size() > 0) {
                    SecondReplyBean bean = (SecondReplyBean) newItems.get(newItems.size() - 1);
                    lastScore = bean.mChildReplyBean.createTimeTs;
                }
            }

        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("topReplyId", String.valueOf(topicBean.replyId)), Param.ofType1("size", String.valueOf(pageSize)), Param.ofType1("lastScore", String.valueOf(lastScore)));
    }

    /**
     * 插入二级回复
     */
    @Override
    public void insertSecondReply(String topicId, String parentId, String topReplyId, String content, String userName, String userNick, String imagesJson, int level, String extraJson, String replyId) {
        // The bean carries the current user's display name and session id from VipUtil, and the
        // image URLs parsed from imagesJson.
        BaseAdapter adapter = getView().recyclerView.getAdapter();
        SecondReplyBean bean = buildSecondReply(topicId, parentId, topReplyId, content, VipUtil.getDisplayName(), VipUtil.getSessionId(), userNick, userName, level, UgcBeanParser.parseImageUrls(imagesJson), extraJson, replyId);
        List<ListItem> items = adapter.getItems();
        // When the top row is the topic bean, its reply count is bumped locally so it matches the
        // newly inserted reply.
        if (items.size() > 0) {
            ListItem item = adapter.getItems().get(0);
            if (item instanceof ReplyBean) {
                ReplyBean topicBean = (ReplyBean) item;
                topicBean.replyNum++;
            }
        }
        // The new reply becomes the first reply row, so any reply that held the first slot at
        // index 1 gives up its flag.
        bean.isFirstItemIndex = true;
        bean.isChapterReply = isChapterReply;
        if (items.size() > 1) {
            ListItem item = items.get(1);
            if (item instanceof SecondReplyBean) {
                ((SecondReplyBean) item).isFirstItemIndex = false;
            }
        }
        // If the list is only the header and a MenuItem2 placeholder, the placeholder is removed and the new
        // reply is also the last item.
        if (items.size() == 2 && adapter.getItems().get(1) instanceof MenuItem2) {
            adapter.getItems().remove(1);
            bean.isEndItemIndex = true;
        }
        // In chapter mode the reply goes directly under the "all comments" header from
        // findAllCommentTabIndex. If there is no header (-1), a header and the reply are appended,
        // followed by a full refresh. For example, with [topic, current header, current reply, all
        // header, r1] the index is 3 and the reply is inserted at 4.
        if (isChapterReply) {
            int index = findAllCommentTabIndex();
            if (index == -1) {
                items.add(new RangeItem(ResourceUtil.getString(R.string.common_details_all_comment), 0, 1));
                items.add(bean);
                adapter.notifyDataSetChanged();
            } else {
                adapter.insertItem(index + 1, bean);
            }
        } else {
            // Outside chapter mode the reply goes at position 1, right under the topic row.
            adapter.insertItem(1, bean);
        }
    }

    @Override
    public boolean isLastItem(int position) {
        // True only for the final adapter position; for 5 rows, position 4 gives true.
        return getView().recyclerView.getAdapter().getItems().size() == position + 1;
    }

    /**
     * 添加评论标题
     */
    private void addCommentHeaders(List<ListItem> newItems, boolean hasReplies) {
        // Outside chapter mode no headers are added.
        if (isChapterReply) {
            if (currentReply != null) {
                newItems.add(new RangeItem(ResourceUtil.getString(R.string.common_details_current_comment), 0, 1));
                // The reply passed in through the arguments is shown in its own section as
                // viewType 4, with its like and landlord state refreshed and the first-row flag
                // set.
                currentReply.viewType = 4;
                currentReply.mChildReplyBean.mIsLike = UgcBeanParser.isReplyLiked(currentReply.mChildReplyBean.replyId);
                currentReply.mChildReplyBean.mIsLandlord = UgcBeanParser.equalsSafe(currentReply.mChildReplyBean.userName, landlordName);
                currentReply.isFirstItemIndex = true;
                newItems.add(currentReply);
            }
            // The "all comments" header appears only when the server returned at least one reply
            // node.
            if (hasReplies) {
                newItems.add(new RangeItem(ResourceUtil.getString(R.string.common_details_all_comment), 0, 1));
            }
        }
    }

    /**
     * 主话题不可用时显示占位UI
     */
    private void showEmptyState(String errorPrompt) {
        // Shows the given prompt as the empty state, hides the reply bar and clears the tips text.
        getView().recyclerView.setEmptyText(errorPrompt);
        getView().recyclerView.setEmptyState(true);
        getView().replyBottomView.setVisibility(View.GONE);
        getView().recyclerView.setTips("");
    }

    /**
     * 显示主话题
     */
    private void showTopicHeader() {
        getView().recyclerView.setEmptyState(false);
        // Appends the topic at the current end of the adapter, so it must run before any reply
        // rows are added.
        getView().recyclerView.getAdapter().addItem(topicBean);
    }
}
