/*
 * Drives the topic detail screen: it reads the topic and optional current reply from the fragment
 * arguments, fetches the topic, then fetches replies page by page into the fragment's list
 * adapter. The order is loadTopic, then bindTopic, then loadReplies. The first reply page also
 * calls renderTopic, so the header items are added before any reply rows. The topic, landlordName
 * and the lastScore paging cursor are shared by these steps and by the follow, delete and menu
 * actions. Each network callback that touches the fragment first checks isViewAttached, because
 * the screen may already be gone when the response arrives.
 */
package app.reply;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.forum.ForumTracker;
import app.items.RangeItem;
import app.items.TalkItem;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.ugc.ReplyPresenter;
import app.ugc.UgcBeanParser;
import app.ui.AnimUtil;
import app.ui.TextFormatter;
import app.login.LoginChecker;
import net.ellazo.Param;
import popup.PopupUi;
import browse.BrowseHistoryManager;
import ui.items.MenuItem2;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;
import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.fragment.TopicDetailFragment;
import com.dralaro.reader.ugc.ui.holder.ReplyItemView;
import com.dralaro.reader.ugc.ui.holder.SecondReplyItemView;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情Presenter
 */
public class TopicDetailPresenter extends ReplyPresenter<TopicDetailFragment> {

    //帖子id
    public String topicId;
    //当前回复
    public ReplyBean replyBean;
    //当前回复的父回复
    public ReplyBean fatherReplyBean;
    //是否跳转到回复
    public boolean jumpToReply;


    //帖子详情数据
    public TopicBean topic;
    //页面参数传入的帖子数据
    public TopicBean postsBean;
    // 回复列表分页大小
    public int pageSize = 10;
    //回复列表分页位置
    public long lastScore = 0;
    //帖子是否已删除
    public boolean topicDeleted;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, every field keeps its default and the screen is not closed
        // here.
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            topicId = bundle.getString("topicId");
            jumpToReply = bundle.getBoolean("isJumpReply");
            replyBean = bundle.getParcelable("replyBean");
            // The parent reply is read only for a nested reply (level above 1). renderTopic then
            // shows the parent and the nested reply together.
            if (replyBean != null && replyBean.level > 1) {
                fatherReplyBean = bundle.getParcelable("fatherReplyBean");
            }
            // A TopicBean passed in the arguments overrides the plain topicId argument.
            postsBean = (TopicBean) bundle.getSerializable("postsBean");
            if (postsBean != null) {
                topicId = postsBean.topicId;
            }
            // 帖子id为空时提示数据错误
            if (topicId == null) {
                // Without an id nothing can be loaded, so the screen closes with a data error
                // hint.
                getView().finishWithHint(ResourceUtil.getString(R.string.data_error));
            }
        }
    }


    //加载帖子
    public void loadTopic() {
        // NET_ONLY means the response is never served from cache. This request is the entry point
        // that leads to bindTopic and then the first reply page.
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.topicDetailUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onError(NetException exception) {
                super.onError(exception);
                if (!isViewAttached()) return;
                // State 2 shows the full error view and hides the bottom reply bar and the title
                // user info.
                updateLoadState(2, null);
            }

            @Override
            public void onResult(JSONObject result, boolean isCache) {
                super.onResult(result, isCache);
                if (!isViewAttached()) return;

                JSONObject topicJson = result.optJSONObject("topic");
                JSONArray talkList = result.optJSONArray("talkList");
                // A response with no topic object is shown as the empty state with the data error
                // text.
                if (topicJson == null) {

                    updateLoadState(1, ResourceUtil.getString(R.string.data_error));
                    return;
                }

                String topicStatus = topicJson.optString("status");
                // A topic whose status is "hide" is shown as deleted instead of being rendered.
                if ("hide".equals(topicStatus)) {
                    updateLoadState(1, ResourceUtil.getString(R.string.ugc_topic_deleted));
                    return;
                }

                TopicBean topic = UgcBeanParser.parseTopicWithSpan(topicJson, null, false);

                // circleNum comes from the top level of the response, not from the topic object,
                // so it is copied onto the parsed bean here.
                int circleNum = result.optInt("circleNum");
                topic.circleNum = circleNum;
                bindTopic(topic, talkList);
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("topicId", String.valueOf(topicId)));
    }


    /*
     * 加载回复列表
     */
    public void loadReplies() {
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.replyListUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onError(NetException exception) {
                super.onError(exception);
                if (!isViewAttached()) return;
                // A positive lastScore means an earlier page already succeeded. In that case only
                // the load-more state is reset (state 3) and the content stays visible; a
                // first-page failure shows the full error.
                if (lastScore > 0) {
                    updateLoadState(3, null);
                } else {
                    updateLoadState(2, null);
                }
            }

            @Override
            public void onResult(JSONObject data, boolean isCache) {
                super.onResult(data, isCache);
                if (!isViewAttached()) return;

                JSONArray array = data.optJSONArray("replyList");
                JSONObject pageInfo = data.optJSONObject("page");
                // A missing page object counts as no further pages.
                boolean hasNext = pageInfo != null && pageInfo.optBoolean("hasNext");

                List<ListItem> beans = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        ReplyBean replyBean = UgcBeanParser.parseReplyBean(array.optJSONObject(i));
                        // Entries that fail to parse are skipped, so a page can hold fewer rows
                        // than pageSize.
                        if (replyBean == null) continue;
                        replyBean.viewType = 2;
                        // 判断自己是否已喜欢过当前用户的回复
                        replyBean.mIsLike = UgcBeanParser.isReplyLiked(replyBean.replyId);
                        // 判断当前回复的用户是否是楼主
                        replyBean.mIsLandlord = UgcBeanParser.equalsSafe(replyBean.userName, topic.userName);
                        beans.add(replyBean);
                    }
                }

                // lastScore 0 marks the first page. The topic header rows are added first. If the
                // page is empty, a placeholder row of dp_280 height is added under them.
                if (lastScore == 0) {
                    renderTopic();
                    //如果回复列表为空，显示暂无数据
                    if (beans.size() == 0) {
                        getView().recyclerView.getAdapter().addItem(new MenuItem2(1, ResourceUtil.getDimen(R.dimen.dp_280)));
                        getView().refreshList();
                    }
                }
                //添加回复列表
                getView().recyclerView.getAdapter().getItems().addAll(beans);
                // 设置列表是否还有更多
                getView().recyclerView.getRecyclerView().setFooterVisible(!hasNext || beans.size() == 0);
                //刷新列表
                getView().recyclerView.getAdapter().notifyDataSetChanged();
                // The cursor moves to the last reply's createTimeTs only when more pages exist.
                // For example, if the last row has createTimeTs 5000, the next call sends
                // lastScore=5000 with size 10.
                if (hasNext && beans.size() > 0) {
                    ReplyBean reply = (ReplyBean) beans.get(beans.size() - 1);
                    lastScore = reply.createTimeTs;
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("topicId", String.valueOf(topicId)),
                Param.ofType1("lastScore", String.valueOf(lastScore)), Param.ofType1("size", String.valueOf(pageSize)));
    }

    //关注用户
    public void followUser() {
        // Following requires login. The tracking report is sent before the network check, so it
        // fires even when offline.
        if (!LoginChecker.checkLogin()) return;
        ForumTracker.reportFollowResult("", landlordName, "");
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        String url = ApiEndpoints.addUserFollowUrl;
        // The follow_error text is handed to ToastCallback for the failure path, and only the
        // success path is overridden.
        SignedNetHelper.getInstance().getFromNet(url, new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_error)) {
            @Override
            public void onResult(Object data, boolean isCache) {
                super.onResult(data, isCache);
                if (!isViewAttached()) return;
                ToastUtil.showToast(ResourceUtil.getString(R.string.follow_success));
                // The follow button is hidden locally without refetching the follow status.
                hideFollowButton();
            }
        }, Param.ofType1("toUsername", landlordName));
    }

    //删除帖子
    public void deleteTopic() {
        // When the network is invalid, the request is never sent and only a toast is shown.
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        String url = ApiEndpoints.topicDeleteUrl;
        SignedNetHelper.getInstance().postWithParams(url, new ToastCallback<Object>("") {
            @Override
            public void onResult(Object data, boolean isCache) {
                // On success topicDeleted is set before leaving, so it is already true when
                // onBackPress runs.
                if (!isViewAttached()) return;
                topicDeleted = true;
                getView().onBackPress();
            }

            @Override
            public void onError(NetException exception) {
                // Failure shows delete_fail after the base callback's handling.
                super.onError(exception);
                ToastUtil.showToast(ResourceUtil.getString(R.string.delete_fail));
            }
        }, Param.ofType1("topicId", String.valueOf(topicId)));
    }

    public void trackVisibleReplies() {
        // 第一次进入页面，要闪一下回复
        ToastUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) return;
                View replyView = getView().recyclerView.getRecyclerView().getChildAt(2);
                View secondReplyView = getView().recyclerView.getRecyclerView().getChildAt(3);
                if (replyView instanceof ReplyItemView) {
                    AnimUtil.flashBackground(replyView);
                }
                if (secondReplyView instanceof SecondReplyItemView) {
                    AnimUtil.flashBackground(secondReplyView);
                }
            }
        }, 900);
    }


    public void showMoreMenu(ImageView view, PopupUi.MenuItemListener listener) {
        if (topic == null) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.data_error));
            return;
        }
        // The topic author sees a delete entry with a garbage icon, and everyone else sees a
        // report entry. landlordName is set in bindTopic together with topic, which the null check
        // above guards.
        int icon = landlordName.equals(VipUtil.getUserName()) ? R.drawable.ic_garbage : R.drawable.ic_tanhao;
        String title = ResourceUtil.getString(landlordName.equals(VipUtil.getUserName()) ? R.string.btn_delete : R.string.posts_details_menu_report);
        PopupUi.PopupMenuBuilder builder = new PopupUi.PopupMenuBuilder(getView().getContext());
        // The menu has a single item, and the caller's listener decides what a click does.
        builder.addItem(title, icon).setAnchor(view, ResourceUtil.getDimen(R.dimen.dp_15), ResourceUtil.getDimen(R.dimen.dp_1)).setOnItemClickListener(listener).show();
    }

    // 埋点
    private void reportTopicView(TopicBean bean) {
        // The talk pairs come from topic.talks, which bindTopic fills before calling this.
        Pair[] pairs = new Pair[bean.talks.size()];
        for (int i = 0; i < bean.talks.size(); i++) {
            pairs[i] = Pair.create(bean.talks.get(i).talkId, bean.talks.get(i).talkName);
        }
        BrowseHistoryManager.saveTalkHistory(bean.topicId, bean.channel, bean.title, bean.originalContent, bean.userName, bean.nickName,
                bean.avatarUrl, pairs);
    }

    /**
     * Rows are added in this order: the topic at index 0, then optionally the current comment
     * label and the current reply rows, then the reply count row. loadReplies later appends the
     * reply rows after these.
     */
    private void renderTopic() {
        //绑定标题栏用户信息
        getView().titleUserInfoView.bindTopicUser(topic, false);
        // 添加帖子
        getView().recyclerView.getAdapter().getItems().add(topic);
        if (replyBean != null) {
            //设置当前评论
            getView().recyclerView.getAdapter().getItems().add(new RangeItem(ResourceUtil.getString(R.string.common_details_current_comment), 0));
            // A top-level reply is shown expanded, and its own id marks it as the inserted top
            // reply.
            if (replyBean.level == 1) {
                replyBean.viewType = 2;
                replyBean.mInsertTopReplyId = replyBean.replyId;
                replyBean.mIsOpenState = true;
                getView().recyclerView.getAdapter().getItems().add(replyBean);
            } else {
                // A nested reply is wrapped as a one-row group (viewType 4), flagged as both the
                // first and the last item and as the current reply.
                SecondReplyBean secondReply = new SecondReplyBean();
                secondReply.viewType = 4;
                secondReply.isFirstItemIndex = secondReply.isEndItemIndex = true;
                secondReply.mChildReplyBean = replyBean;
                secondReply.mFaterReplyBean = fatherReplyBean;
                secondReply.isCurrentReplyItem = true;
                // When the parent is missing, only the wrapper row is added.
                if (fatherReplyBean != null) {
                    fatherReplyBean.mIsOpenState = true;
                    fatherReplyBean.mIsLike = UgcBeanParser.isReplyLiked(fatherReplyBean.replyId);
                    fatherReplyBean.viewType = 2;
                    // The child and the parent both take the parent's id as mInsertTopReplyId.
                    secondReply.mChildReplyBean.mInsertTopReplyId = fatherReplyBean.mInsertTopReplyId = fatherReplyBean.replyId;
                    getView().recyclerView.getAdapter().getItems().add(fatherReplyBean);
                }
                getView().recyclerView.getAdapter().getItems().add(secondReply);
            }
            // 第一次进入页面，要闪一下回复
            trackVisibleReplies();
        }

        // bookId comes from bookBean if present, otherwise from bookJumpBean, otherwise it stays
        // 0.
        SimpleBookBean bookBean = topic.bookBean;
        int bookId = 0;
        if (bookBean != null) {
            bookId = bookBean.bookId;
        } else {
            TopicBean.BookJumpBean bookJumpBean = topic.bookJumpBean;
            if (bookJumpBean != null) {
                bookId = bookJumpBean.bookId;
            }
        }
        //设置评论统计
        getView().recyclerView.getAdapter().addItem(new RangeItem(ResourceUtil.getString(R.string.common_tab_reply), topic.replyNum, bookId, topic.circleNum));
        // The empty state is cleared because the list now has content.
        getView().recyclerView.setEmptyState(false);
        if (jumpToReply || replyBean != null) {
            // 延迟滚动到回复区
            ToastUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) return;
                    getView().recyclerView.getLayoutManager().scrollToPositionWithOffset(1, ResourceUtil.getDimen(R.dimen.dp_24));
                }
            }, 500);
        }
    }

    //处理加载状态
    private void updateLoadState(int state, String text) {
        // States: 1 shows the empty view with text, 2 shows the error view, and anything else
        // resets the load-more footer. Only states 1 and 2 reach the hiding of the bottom bar and
        // title info.
        if (state == 1) {
            //显示暂无数据
            getView().recyclerView.setEmptyText(text);
            getView().recyclerView.setEmptyState(true);
        } else if (state == 2) {
            //显示错误
            getView().recyclerView.showError();
        } else {
            //加载更多失败
            getView().recyclerView.reset();
            return;
        }
        //隐藏底部回复栏和标题栏用户信息
        getView().replyBottomView.setVisibility(View.GONE);
        getView().titleUserInfoView.setVisibility(View.GONE);
    }

    //显示内容
    private void showContentViews() {
        // This reverses the hiding done in updateLoadState and also reveals the more button.
        getView().replyBottomView.setVisibility(View.VISIBLE);
        getView().titleUserInfoView.setVisibility(View.VISIBLE);
        getView().moreButton.setVisibility(View.VISIBLE);
    }


    //绑定帖子
    public void bindTopic(TopicBean topic, JSONArray talkList) {
        showContentViews();
        // topic and landlordName are set before the follow check, the menu and loadReplies read
        // them.
        this.topic = topic;
        landlordName = topic.userName;
        topic.viewType = 1;
        topic.mIsLike = UgcBeanParser.isTopicLiked(topic.topicId);

        if (talkList != null && talkList.length() > 0) {
            for (int i = 0; i < talkList.length(); i++) {
                JSONObject obj = talkList.optJSONObject(i);
                // Talk ids are read from the key "talkID". Missing keys give empty strings.
                String talkId = obj.optString("talkID");
                String talkName = obj.optString("talkName");
                this.topic.talks.add(new TalkItem(talkId, talkName));
            }
        }
        // 埋点
        reportTopicView(this.topic);
        getView().replyBottomView.likeView.setLiked(this.topic.mIsLike);
        // A liked topic gets the Text_80 color and an unliked one Text_40.
        getView().replyBottomView.likeCountView.setTextColor(this.topic.mIsLike ? ResourceUtil.getColor(R.color.Text_80) : ResourceUtil.getColor(R.color.Text_40));
        getView().replyBottomView.likeCountView.setText(TextFormatter.formatCountCapped(this.topic.likeNum));
        // No follow control is shown on the user's own topic, so the follow status is requested
        // only for other authors.
        if (VipUtil.isCurrentUser(topic.userName)) {
            getView().titleUserInfoView.followLayout.setVisibility(View.GONE);
            getView().titleUserInfoView.followLayout.setEnabled(false);
        } else {
            loadFollowStatus(this.topic.userName);
        }
        // This starts the first reply page, which also renders the topic header while lastScore is
        // still 0.
        loadReplies();
    }

    public void loadFollowStatus(String name) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.checkUserFollowUrl, new TaggedLogCallback<Object>("CCC") {
            @Override
            public void onError(NetException e) {
                super.onError(e);
            }

            @Override
            public void onResult(Object data, boolean isCache) {
                super.onResult(data, isCache);
                if (!isViewAttached()) return;
                try {
                    // The raw response is reparsed as JSON. Only code 0 updates the stored status:
                    // true maps to followStatus 1 and false maps to 3.
                    JSONObject json = new JSONObject(data.toString());
                    int code = json.optInt("code");
                    boolean followState = json.optBoolean("data");
                    if (code == 0 && isViewAttached()) {
                        topic.profileBean.followStatus = followState ? 1 : 3;
                        topic.mShowFollow = !topic.profileBean.isFollowed();
                    }
                    // The button visibility follows the stored profile status even when the code
                    // was not 0.
                    getView().titleUserInfoView.followLayout.setVisibility(topic.profileBean.isFollowed() ? View.GONE : View.VISIBLE);
                    // 重新对齐文字内容
                    getView().titleUserInfoView.avatarNameView.setNameMaxWidth(getView().titleUserInfoView.avatarNameView.getNameMaxWidth() + ResourceUtil.getDimen(R.dimen.dp_63));
                    // Row 0 is the topic, so it is redrawn to reflect the follow change.
                    if (getView().recyclerView.getAdapter().getItems().size() > 0) {
                        getView().recyclerView.getAdapter().notifyItemChanged(0);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }, Param.ofType1("toUsername", name));
    }

    public void hideFollowButton() {
        if (!isViewAttached()) return;
        getView().titleUserInfoView.followLayout.setVisibility(View.GONE);
        // 更新帖子的关注状态并刷新帖子项
        if (getView().recyclerView.getAdapter().getItems().size() > 0) {
            ((TopicBean) getView().recyclerView.getAdapter().getItems().get(0)).profileBean.followStatus = 1;
            // Row 0 is the topic that renderTopic added first. followStatus 1 is the same value
            // loadFollowStatus stores for a followed user.
            getView().recyclerView.getAdapter().notifyItemChanged(0);
        }
    }

}
