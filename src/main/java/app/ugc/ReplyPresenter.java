/*
 * Keeps the reply list in a UGCFrament's recycler adapter in step with reply activity. It loads
 * child replies from the network and splices them in below their parent row, and it inserts
 * locally built replies after a post. It finds parent rows by reply id, pinned id or topic id, and
 * toggles likes with an immediate UI update followed by a request. Every lookup scans the
 * adapter's item list from the start and casts getView() to UGCFrament, so the view must be
 * attached and must be that type. Sub-reply loads run 100 ms after posting, and their callbacks do
 * nothing once the view has detached.
 */
package app.ugc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralaro.framework.mvp.IView;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.reader.ugc.ugcout.UGCFrament;
import com.dralaro.reader.ugc.ui.holder.ReplyItemView;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;

import app.api.ApiEndpoints;

import app.forum.ForumTracker;

import app.items.RangeItem;

import app.login.LoginChecker;

import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;

import app.permission.AppRouter;
import app.permission.ToastUtil;

import app.recycler.ListItem;

import app.ui.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.ellazo.Param;

import ui.items.MenuItem2;

public class ReplyPresenter<V extends IView> extends FragmentPresenter<V> {

    /**
     * Concatenated with a replyId or topicId and compared with the like-count TextView's tag in
     * toggleReplyLike to decide whether the view's handler gets message 98.
     */
    public static final String REPLY_PREFIX = "REPLY";
    /**
     * Compared through equalsSafe with the userName of every reply this class builds or loads, and
     * the result is stored in mIsLandlord.
     */
    public String landlordName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches one batch of child replies for a target row, then places them in the adapter. The
     * item view it holds gets its more button restored on both success and failure.
     */
    public class SubReplyLoadTask implements Runnable {

        /**
         * Any value other than 1 takes the topic path in every branch below, not only the value 2.
         */
        int type; //1下一级 2全部
        private ReplyPresenter presenter;
        private String targetId;
        /**
         * Must be a ReplyItemView, because both callback paths cast it to call showMoreButton.
         */
        View view;
        private boolean boyBook;

        public SubReplyLoadTask(ReplyPresenter presenter, int type, boolean boyBook,
                View view, String targetId) {
            this.type = type;
            this.presenter = presenter;
            this.targetId = targetId;
            this.view = view;
            this.boyBook = boyBook;
        }

        @Override
        public void run() {
            // Sent as the size parameter, so each load asks for three nodes.
            int all = 3;
            // Type 1 queries replyInfoUrl keyed by topReplyId, with a null levels value. Otherwise
            // it queries replyListByLevelUrl keyed by topicId with levels "1,2,3". lastScore is
            // always "0", so every run asks from the start of the list.
            SignedNetHelper.getInstance()
                    .getFromNet(type == 1 ? ApiEndpoints.replyInfoUrl
                                    : ApiEndpoints.replyListByLevelUrl,
                            new SubReplyLoadCallback("CCC"),
                            Param.ofType1(type == 1 ? "topReplyId" : "topicId", targetId),
                            Param.ofType1("levels", type == 1 ? null : "1,2,3"),
                            Param.ofType1("size", String.valueOf(all)),
                            Param.ofType1("lastScore", "0"));
        }

        /**
         * Both paths look up the parent row again by targetId when the response arrives instead of
         * keeping a position, so rows added or removed during the request don't shift the target.
         */
        public class SubReplyLoadCallback extends TaggedLogCallback<JSONObject> {

            public SubReplyLoadCallback(String logTag) {
                super(logTag);
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                // Everything below casts getView(), so a detached view ends the callback here.
                if (!presenter.isViewAttached()) {
                    return;
                }
                int index = -1;
                if (type == 1) {
                    index = presenter.indexOfReply(targetId);
                } else {
                    index = presenter.indexOfTopic(targetId);
                }
                // Marks the parent row with mIsLoadMoreError and redraws the whole list. This is
                // skipped when the row is no longer present (index -1).
                if (index >= 0) {
                    BaseAdapter adapter = ((UGCFrament) presenter.getView()).recyclerView.getAdapter();
                    ((ReplyBean) adapter.getItems().get(index)).mIsLoadMoreError = true;
                    adapter.notifyDataSetChanged();
                }
                ((ReplyItemView) view).showMoreButton();
            }

            @Override
            public void onResult(JSONObject data, boolean isLocalResult) {
                super.onResult(data, isLocalResult);
                if (!presenter.isViewAttached()) {
                    return;
                }
                // Each node in replyTreeNodeList holds a fatherReply and a childrenReply object,
                // which are parsed together into one SecondReplyBean. A missing array leaves items
                // empty.
                JSONArray mSubReplyList = data.optJSONArray("replyTreeNodeList");
                List<ListItem> items = new ArrayList<>();
                if (null != mSubReplyList) {
                    for (int i = 0; i < mSubReplyList.length(); i++) {
                        SecondReplyBean childBean = UgcBeanParser.parseSecondReplyBean(
                                mSubReplyList.optJSONObject(i).optJSONObject("fatherReply"),
                                mSubReplyList.optJSONObject(i).optJSONObject("childrenReply"));
                        if (childBean.mChildReplyBean == null) {
                            continue;
                        }
                        // isChapterReply is true only for topic-level loads. The first and end
                        // flags follow the node's position i in the response array.
                        childBean.isChapterReply = type == 2;
                        childBean.isFirstItemIndex = i == 0;
                        childBean.isEndItemIndex = i == mSubReplyList.length() - 1;
                        childBean.mChildReplyBean.mIsLandlord = UgcBeanParser.equalsSafe(
                                childBean.mChildReplyBean.userName, presenter.landlordName);
                        childBean.mChildReplyBean.isBoyBook = boyBook;
                        items.add(childBean);
                    }
                }
                ((ReplyItemView) view).showMoreButton();
                BaseAdapter adapter = ((UGCFrament) presenter.getView()).recyclerView.getAdapter();

                int index = -1;
                if (type == 1) {
                    index = presenter.indexOfReply(targetId);
                } else {
                    index = presenter.indexOfTopic(targetId);
                }
                // A successful load clears any earlier error flag on the parent row.
                if (index >= 0) {
                    ((ReplyBean) adapter.getItems().get(index)).mIsLoadMoreError = false;
                }
                // The insert position comes from the first loaded item's own topReplyId or
                // topicId. For example, a parent at index 4 receives three children at 5, 6 and 7.
                // If no row matches, parentIndex stays -1 and the items go in at position 0.
                if (items.size() > 0) {
                    SecondReplyBean firstReply = (SecondReplyBean) items.get(0);
                    String replyId = type == 1 ? firstReply.mChildReplyBean.topReplyId
                            : firstReply.mChildReplyBean.topicId;
                    int parentIndex = -1;
                    if (type == 1) {
                        parentIndex = presenter.indexOfReply(replyId);
                    } else {
                        parentIndex = presenter.indexOfTopic(replyId);
                    }
                    adapter.insertItems(parentIndex + 1, items);
                } else {
                    // With no children there is nothing to insert, so a full redraw is enough to
                    // show the cleared error flag.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Wraps the request in a SubReplyLoadTask and runs it after 100 ms. The argument order here
     * differs from the task constructor's order.
     */
    public void loadSubReplies(String targetId, boolean boyBook, View v, int type) {
        ToastUtil.postDelayed(
                new SubReplyLoadTask(this, type, boyBook, v, targetId), 100L);
    }

    /**
     * Matches only rows whose mInsertTopReplyId is empty.
     */
    public int indexOfReply(String replyId) {
        return indexOfReplyById(replyId, false);
    }

    /**
     * With isInsertTop set, this matches the first ReplyBean whose mInsertTopReplyId equals
     * replyId. Otherwise it matches the first ReplyBean with an empty mInsertTopReplyId and an
     * equal replyId. Other item types are skipped, and the result is -1 when nothing matches.
     */
    public int indexOfReplyById(String replyId, boolean isInsertTop) {
        int index = -1;
        List<ListItem> items = ((UGCFrament) getView()).recyclerView.getAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ReplyBean) {
                ReplyBean reply = (ReplyBean) items.get(i);
                if (isInsertTop) {
                    if (reply.mInsertTopReplyId.equals(replyId)) {
                        index = i;
                        break;
                    }
                } else {
                    if (TextUtils.isEmpty(reply.mInsertTopReplyId) && reply.replyId
                            .equals(replyId)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Returns the first ReplyBean whose topicId equals topicId, or -1. Every ReplyBean scanned
     * before the match needs a non-null topicId, because equals is called on it.
     */
    public int indexOfTopic(String topicId) {
        int index = -1;
        List<ListItem> items = ((UGCFrament) getView()).recyclerView.getAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ReplyBean) {
                ReplyBean reply = (ReplyBean) items.get(i);
                if (reply.topicId.equals(topicId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * A null fatherUserName yields no father bean, so the built SecondReplyBean has a null
     * mFaterReplyBean.
     */
    public ReplyBean buildUserReplyBean(String fatherUserName, String nick) {
        if (fatherUserName == null) {
            return null;
        }
        ReplyBean result = new ReplyBean();
        result.nick = nick;
        result.userName = fatherUserName;
        return result;
    }

    /**
     * Finds the first RangeItem whose name equals the localized all-comment string, or -1.
     */
    public int findAllCommentTabIndex() {
        int index = -1;
        List<ListItem> items = ((UGCFrament) getView()).recyclerView.getAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RangeItem) {
                RangeItem reply = (RangeItem) items.get(i);
                if (ResourceUtil.getString(R.string.common_details_all_comment)
                        .equals(reply.name)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * The child bean always carries the current user's name from VipUtil. buildReplyBean sets
     * viewType 2, which is then overwritten with 4 for a second-level row.
     */
    public SecondReplyBean buildSecondReply(String topicId, String tempReplyId,
            String topReplyId, String insertTopReplyId, String nick, String imgUrl,
            String content, String parentId, int level, List<String> imgs, String fatherUserName,
            String fatherNick) {
        SecondReplyBean replyBean = new SecondReplyBean();
        ReplyBean bean = buildReplyBean(topicId, tempReplyId, topReplyId, insertTopReplyId,
                VipUtil.getUserName(), nick,
                imgUrl, content, parentId, level, imgs);

        ReplyBean fReplyBean = buildUserReplyBean(fatherUserName, fatherNick);
        bean.viewType = 4;

        replyBean.mChildReplyBean = bean;
        replyBean.mFaterReplyBean = fReplyBean;
        return replyBean;
    }

    /**
     * Builds a reply for immediate display. replyId takes tempReplyId, the reply and like counts
     * start at 0, and createTimeTs is the current time. mIsLandlord depends on landlordName at the
     * moment of the call.
     */
    public ReplyBean buildReplyBean(String topicId, String tempReplyId, String topReplyId,
            String insertTopReplyId, String username, String nick,
            String imgUrl, String content, String parentId, int level, List<String> imgs) {
        ReplyBean replyBean = new ReplyBean();
        replyBean.userName = username;
        replyBean.topicId = topicId;
        replyBean.replyId = tempReplyId;
        replyBean.nick = nick;
        replyBean.avatar = imgUrl;
        replyBean.content = content;
        replyBean.parentId = parentId;
        replyBean.level = level;
        replyBean.createTimeTs = DateUtil.getNowMills();
        replyBean.replyNum = 0;
        replyBean.likeNum = 0;
        replyBean.imgs = imgs;
        replyBean.topReplyId = topReplyId;
        replyBean.mIsLandlord = UgcBeanParser.equalsSafe(replyBean.userName, landlordName);
        replyBean.type = VipUtil.getUserType();
        replyBean.mInsertTopReplyId = insertTopReplyId;
        replyBean.viewType = 2;
        return replyBean;
    }

    /**
     * For the chapter and paragraph channels, this returns mReference from the chapter bean parsed
     * out of "extern", or null when that parse yields null. For other channels it returns the
     * "content" field, which is an empty string when absent because optString is used.
     */
    public String getReplyContent(JSONObject data) {
        if (data == null) {
            return null;
        }
        String channel = data.optString("channel");
        if ("chapter".equals(channel) || "paragraph".equals(channel)) {
            SimpleChapterBean chapterBean = UgcBeanParser.parseChapterBean(
                    data.optJSONObject("extern"));
            if (chapterBean != null) {
                return chapterBean.mReference;
            }
            return null;
        }
        return data.optString("content");
    }

    /**
     * Same channel split as getReplyContent, but returns mChapterName, or the "title" field for
     * other channels.
     */
    public String getReplyTitle(JSONObject data) {
        if (data == null) {
            return null;
        }
        String channel = data.optString("channel");
        if ("chapter".equals(channel) || "paragraph".equals(channel)) {
            SimpleChapterBean chapterBean = UgcBeanParser.parseChapterBean(
                    data.optJSONObject("extern"));
            if (chapterBean != null) {
                return chapterBean.mChapterName;
            }
            return null;
        }
        return data.optString("title");
    }

    /**
     * Inserts a first-level reply by the current user directly below the reply tab, or at position
     * 1 if no tab exists. An empty pinned id is passed, so indexOfReply can find this row later.
     */
    public void insertReply(String topicId, String tempReplyId, String topReplyId,
            String content, String img,
            int level) {
        ReplyBean replyBean = buildReplyBean(topicId, tempReplyId, topReplyId, "", VipUtil.getUserName(),
                VipUtil.getDisplayName(), VipUtil.getSessionId(), content, "", level,
                UgcBeanParser.parseImageUrls(img));
        BaseAdapter adapter = ((UGCFrament) getView()).recyclerView.getAdapter();
        // When the adapter holds at most one item, nothing is inserted and no counters change.
        if (adapter.getItems().size() <= 1) {
            return;
        }
        int index = findReplyTabIndex();
        if (index != -1) {
            ListItem tab = adapter.getItems().get(index);
            if (tab instanceof RangeItem) {
                RangeItem tabInner = (RangeItem) tab;
                // Increases the reply tab's index field by one for the new reply.
                tabInner.index++;
            }
        }

        // A MenuItem2 row is taken out of the list directly, and the view is asked to load the
        // next page.
        int loadmoreIndex = findLoadingItemIndex();
        if (loadmoreIndex != -1 && adapter.getItems().get(loadmoreIndex) instanceof MenuItem2) {
            adapter.getItems().remove(loadmoreIndex);
            ((UGCFrament) getView()).loadNextPage();
        }

        if (index != -1) {
            adapter.insertItem(index + 1, replyBean);
        } else {
            adapter.insertItem(1, replyBean);
        }
    }

    /**
     * A non-empty insertTopReplyId means the parent is the pinned row carrying that id; otherwise
     * the parent is the ordinary row whose replyId equals topReplyId. With no parent row the
     * method returns before changing any count.
     */
    public void insertSecondReply(String topicId, String tempReplyId, String topReplyId,
            String insertTopReplyId, String parentId, String content, String img,
            int level, String fatherUserName, String fatherNick) {
        boolean isInsertTop = !TextUtils.isEmpty(insertTopReplyId);
        SecondReplyBean secondReplyBean = buildSecondReply(topicId, tempReplyId, topReplyId,
                insertTopReplyId,
                VipUtil.getDisplayName(), VipUtil.getSessionId(), content, parentId, level,
                UgcBeanParser.parseImageUrls(img),
                fatherUserName,
                fatherNick);
        int index = indexOfReplyById(
                isInsertTop ? insertTopReplyId : secondReplyBean.mChildReplyBean.topReplyId,
                isInsertTop);
        if (index == -1) {
            return;
        }
        BaseAdapter adapter = ((UGCFrament) getView()).recyclerView.getAdapter();
        ReplyBean replyBean = (ReplyBean) adapter.getItems().get(index);
        replyBean.replyNum++;

        int tabIndex = findReplyTabIndex();
        if (tabIndex != -1) {
            ListItem tab = adapter.getItems().get(tabIndex);
            if (tab instanceof RangeItem) {
                RangeItem tabInner = (RangeItem) tab;
                tabInner.index++;
            }
        }

        // A parent that isn't open only needs a redraw to show its new replyNum. An open parent
        // receives the new child directly below it, as the new first child, so the previous first
        // child loses its isFirstItemIndex flag.
        if (replyBean.mIsOpenState) {
            // Under a pinned parent whose next row is a RangeItem, the new child is also the last
            // child. For example, with the parent at 2 and a tab at 3, the new item at 3 is marked
            // both first and end.
            if (isInsertTop && adapter.getItems().size() - 1 > index && (adapter.getItems().get(index + 1)) instanceof RangeItem) {
                secondReplyBean.isEndItemIndex = true;

            }
            secondReplyBean.isFirstItemIndex = true;
            if (adapter.getItems().size() - 1 > index) {
                ListItem next = adapter.getItems().get(index + 1);
                if (next instanceof SecondReplyBean) {
                    ((SecondReplyBean) next).isFirstItemIndex = false;
                }
            }

            adapter.insertItem(index + 1, secondReplyBean);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void addChapterReply(String topicId, String tempReplyId, String topReplyId,
            String parentId, String content, String img, int position) {
        insertChapterReply(topicId, tempReplyId, topReplyId, parentId, content, img, position,
                null, null);
    }

    /**
     * Inserts the current user's reply below the row whose topicId matches, passing position as
     * the level. indexOfTopic's result is used without checking for -1, so that row must be
     * present.
     */
    public void insertChapterReply(String topicId, String tempReplyId, String topReplyId,
            String parentId, String content, String img, int position, String fatherUserName,
            String fatherNick) {
        BaseAdapter adapter = ((UGCFrament) getView()).recyclerView.getAdapter();
        SecondReplyBean bean = buildSecondReply(topicId, tempReplyId, topReplyId, "", VipUtil.getDisplayName(),
                VipUtil.getSessionId(), content, parentId, position, UgcBeanParser.parseImageUrls(img),
                fatherUserName, fatherNick);
        int index = indexOfTopic(bean.mChildReplyBean.topicId);
        ReplyBean replyBean = (ReplyBean) (((UGCFrament) getView()).recyclerView.getAdapter().getItems()
                .get(index));
        replyBean.replyNum++;
        if (replyBean.mIsOpenState) {
            bean.isFirstItemIndex = true;
            if (adapter.getItems().size() - 1 > index) {
                ListItem next = adapter.getItems().get(index + 1);
                if (next instanceof SecondReplyBean) {
                    ((SecondReplyBean) next).isFirstItemIndex = false;
                }
            }
            // isChapterReply makes openReplyDetailWithTrack resolve the parent by topicId later.
            bean.isChapterReply = true;
            adapter.insertItem(index + 1, bean);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True when position is the final adapter index; for example, 5 items and position 4.
     */
    public boolean isLastItem(int position) {
        return ((UGCFrament) getView()).recyclerView.getAdapter().getItems().size() == (position + 1);
    }

    public void openReplyDetail(SecondReplyBean replyBean) {
        openReplyDetailWithTrack(replyBean, true);
    }

    /**
     * Chapter replies resolve the parent by topicId. Other replies use the pinned id when set,
     * otherwise topReplyId, matched against the replyId of unpinned rows. A missing parent shows
     * the data_error toast. Chapter parents open by topicId; others open a copy of the parent bean
     * with landlordName and isTrack.
     */
    public void openReplyDetailWithTrack(SecondReplyBean replyBean, boolean isTrack) {
        int index = -1;

        if (replyBean.isChapterReply) {
            index = indexOfTopic(replyBean.mChildReplyBean.topicId);
        } else {
            index = indexOfReply(
                    TextUtils.isEmpty(replyBean.mChildReplyBean.mInsertTopReplyId)
                            ? replyBean.mChildReplyBean.topReplyId
                            : replyBean.mChildReplyBean.mInsertTopReplyId);
        }
        if (index < 0) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.data_error));
            return;
        }
        ReplyBean parentReply = (ReplyBean) ((UGCFrament) getView()).recyclerView.getAdapter().getItems()
                .get(index);
        if (replyBean.isChapterReply) {
            AppRouter.openReplyDetails(parentReply.topicId);
        } else {
            AppRouter.openReplyBeanDetails(
                    UgcBeanParser.copyReplyBean(parentReply),
                    landlordName,
                    isTrack);
        }
    }

    /**
     * Requires login and a usable network, then flips mIsLike and likeNum before sending the
     * request. For example, with likeNum 10 and not liked, the bean becomes liked with 11, and
     * "value" is sent as "1". A removal sends "-1".
     */
    public void toggleReplyLike(final ReplyBean bean, LikeView ivLike, final TextView likeNum) {
        int like;
        if (!LoginChecker.checkLogin()) {
            return;
        }
        boolean isReply = true;
        // Chapter and paragraph items are liked as topics: topicLikeUrl is called, keyed by
        // topicId.
        if ("chapter".equals(bean.channel) || "paragraph".equals(bean.channel)) {
            isReply = false;
        }
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }

        like = 1;
        if (bean.mIsLike) {
            like = -1;
        }

        bean.mIsLike = !bean.mIsLike;
        if (bean.mIsLike) {
            ivLike.playLikeAnimation();
        }
        bean.likeNum += bean.mIsLike ? 1 : -1;
        likeNum.setText(TextFormatter.formatCountCapped(bean.likeNum));
        ivLike.setLiked(bean.mIsLike);

        // The handler message is sent only when the count TextView's tag equals REPLY_PREFIX plus
        // the id that this like targets.
        if ((REPLY_PREFIX + (isReply ? bean.replyId : bean.topicId)).equals(likeNum.getTag())) {
            ((UGCFrament) getView()).getHandler().sendEmptyMessage(98);
        }
        // Final copies let the anonymous callback read the endpoint choice and the sent value.
        final boolean isReplyCaptured = isReply;
        final int capturedLikeValue = like;
        if (isReply) {
            ForumTracker.reportLikeResult("", bean.topicId, bean.replyId, like == 1);
        } else {
            String channel = ResourceUtil.getString(R.string.common_tab_topic);
            if ("chapter".equals(bean.channel)) {
                channel = ResourceUtil.getString(R.string.chapter_comment);
            } else if ("paragraph".equals(bean.channel)) {
                channel = ResourceUtil.getString(R.string.paragraph_comment);
            }
            ForumTracker.reportLikeResult(channel, bean.topicId, null, like == 1);
        }

        // A successful response records the like or unlike in LikeHelper, using kind 2 for a reply
        // id and kind 1 for a topic id. The bean's flipped state is kept whatever the response.
        SignedNetHelper.getInstance().postWithParams(
                isReplyCaptured ? ApiEndpoints.replyLikeUrl : ApiEndpoints.topicLikeUrl,
                new TaggedLogCallback<Object>("CCC") {
                    @Override
                    public void onResult(Object object, boolean isLocalResult) {
                        super.onResult(object, isLocalResult);
                        if (capturedLikeValue == 1) {
                            LikeHelper.addLike(isReplyCaptured ? bean.replyId : bean.topicId,
                                    isReplyCaptured ? 2 : 1);
                        } else {
                            LikeHelper.cancelLike(isReplyCaptured ? bean.replyId : bean.topicId,
                                    isReplyCaptured ? 2 : 1);
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        // These codes update LikeHelper whichever endpoint was called: 6001 and
                        // 6003 act on topicId with kind 1, and 6002 and 6004 act on replyId with
                        // kind 2. Any other code leaves LikeHelper unchanged.
                        if (e.code == 6001) {
                            LikeHelper.addLike(bean.topicId, 1);
                        } else if (e.code == 6003) {
                            LikeHelper.cancelLike(bean.topicId, 1);
                        } else if (e.code == 6002) {
                            LikeHelper.addLike(bean.replyId, 2);
                        } else if (e.code == 6004) {
                            LikeHelper.cancelLike(bean.replyId, 2);
                        }
                    }
                },
                Param.ofType1(isReply ? "replyId" : "topicId", isReply ? bean.replyId : bean.topicId),
                Param.ofType1("value", String.valueOf(like)));
    }

    /**
     * The same imgs string is parsed as an image list and also as a JSON object for the chapter
     * bean. When it isn't a JSON object, the exception is printed and mChapterBean stays unset.
     */
    public ReplyBean buildDraftReply(String topicId, String channel, String content, String imgs) {
        ReplyBean bean = new ReplyBean();
        bean.userName = VipUtil.getUserName();
        bean.topicId = topicId;
        bean.channel = channel;
        bean.content = content;
        bean.createTimeTs = DateUtil.getNowMills();
        bean.imgs = UgcBeanParser.parseImageUrls(imgs);
        try {
            bean.mChapterBean = UgcBeanParser.parseChapterBean(
                    new JSONObject(imgs));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @SuppressWarnings("ConstantConditions")
    private int findReplyTabIndex() {
        int index = -1;
        List<ListItem> items = ((UGCFrament) getView()).recyclerView.getAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RangeItem) {
                RangeItem reply = (RangeItem) items.get(i);
                if (ResourceUtil.getString(R.string.common_tab_reply).equals(reply.name)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Finds the first MenuItem2 in the list, or -1.
     */
    private int findLoadingItemIndex() {
        int index = -1;
        List<ListItem> items = ((UGCFrament) getView()).recyclerView.getAdapter().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MenuItem2) {
                index = i;
                break;
            }
        }
        return index;
    }
 
}
