/*
 * Backs a three-tab screen of the current user's own content: tab 0 lists books with a per-book
 * count, tab 1 the user's topics and tab 2 the user's replies. Each load method takes the page to
 * request from that tab's page counter and sends it with the user name and pageSize. On success it
 * advances the counter unless the final page has arrived, and page 1 fills the tab through
 * showItems while later pages go through setItems. The delete methods post to the server and drop
 * the row at a given position once it confirms, while removeTopic and decreaseCount adjust tab 1
 * and tab 0 after changes made elsewhere.
 */
package app.user.presenter;

import android.os.Bundle;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.user.ui.fragment.MinePublishFragment;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.ugc.ReplyPresenter;
import app.ugc.UgcBeanParser;
import bean.ChapterRelationBean;
import userbean.MyReplyItemBean;
import net.ellazo.Param;

public class MinePublishPresenter extends ReplyPresenter<MinePublishFragment> {

    /**
     * Rows requested per page, sent as size by all three load methods.
     */
    public int pageSize = 10;

    /**
     * Loads a page of tab 1 (topics); the page number is the tab's counter at call time, and this
     * request asks for NET_ONLY cache mode.
     */
    public void loadMyTopics() {
        int page = getView().tabPageView.getPageItemCount(1);
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.myTopicListUrl, new TaggedLogCallback<JSONObject>("MineTopic") {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                BasePageRecyclerView rv = getView().tabPageView.getPage(1);
                // If page 1 fails, the error view is shown; if a later page fails, the list is
                // only reset, keeping earlier rows.
                if (page == 1) {
                    rv.showError();
                } else {
                    rv.reset();
                }
            }

            @Override
            public void onResult(JSONObject data, boolean isMem) {
                super.onResult(data, isMem);
                if (!isViewAttached()) {
                    return;
                }
                JSONArray topicList = data.optJSONArray("topicList");
                JSONObject talkMap = data.optJSONObject("talkMap");
                JSONObject pageObj = data.optJSONObject("page");
                boolean hasNext = false;
                if (pageObj != null) {
                    hasNext = pageObj.optBoolean("hasNext");
                }
                List<ListItem> list = new ArrayList<>();
                if (topicList != null) {
                    for (int i = 0; i < topicList.length(); i++) {
                        // The talkMap from the same response is handed to the parser with each
                        // topic, and each row gets viewType 2 and the my-publish style flag.
                        TopicBean topicBean = UgcBeanParser.parseTopic(topicList.optJSONObject(i), talkMap);
                        topicBean.viewType = 2;
                        topicBean.mIsMinePublishStyle = true;
                        list.add(topicBean);
                    }
                }
                BasePageRecyclerView rv = getView().tabPageView.getPage(1);
                // On a final page with rows, the last row is flagged isLastItem. In every other
                // case, including a final page that came back empty, the tab's page counter
                // advances so the next call asks for the following page.
                if (!hasNext && list.size() > 0) {
                    list.get(list.size() - 1).isLastItem = true;
                } else {
                    getView().tabPageView.incrementPageCount(1);
                }
                if (page == 1) {
                    // The second argument is true when there is no next page or this page returned
                    // nothing; for example, hasNext true with 0 topics still passes true.
                    rv.showItems(list, !hasNext || list.size() == 0);
                } else {
                    rv.setItems(list, !hasNext || list.size() == 0);
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("targetName", VipUtil.getUserName()), Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", String.valueOf(pageSize)));
    }

    /**
     * True when position is the index of the tab's last row: with 5 rows, position 4 gives true
     * and position 3 gives false.
     */
    public boolean isLastPosition(int position, int tabIndex) {
        int count = getView().tabPageView.getPage(tabIndex).getAdapter().getItems().size();
        return count == position + 1;
    }

    /**
     * Removes a topic deleted elsewhere from tab 1 by id, skipping rows that are not TopicBeans.
     * It removes from the list returned by getItems, then calls notifyDataSetChanged, and a tab
     * left with no rows switches to its empty state.
     */
    public void removeTopic(String topicId) {
        BaseAdapter adapter = getView().tabPageView.getPage(1).getAdapter();
        List<ListItem> beans = adapter.getItems();
        for (int i = 0; i < beans.size(); i++) {
            ListItem bean = beans.get(i);
            if (bean instanceof TopicBean && topicId.equals(((TopicBean) bean).topicId)) {
                beans.remove(bean);
                adapter.notifyDataSetChanged();
                if (adapter.getItems().size() <= 0) {
                    getView().tabPageView.getPage(1).setEmptyState(true);
                }
            }
        }
    }

    /**
     * Subtracts count from the tab 0 row with a matching bookId and drops the row once its total
     * reaches 0 or below: a row at 3 minus 1 stays with 2, and minus 3 is removed.
     */
    public void decreaseCount(int bookId, int count) {
        BaseAdapter adapter = getView().tabPageView.getPage(0).getAdapter();
        List<ListItem> beans = adapter.getItems();
        for (int i = 0; i < beans.size(); i++) {
            ListItem bean = beans.get(i);
            if (bean instanceof ChapterRelationBean && bookId == ((ChapterRelationBean) bean).bookId) {
                int newNum = ((ChapterRelationBean) bean).count - count;
                ((ChapterRelationBean) bean).count = newNum;
                if (newNum <= 0) {
                    beans.remove(bean);
                }
                adapter.notifyDataSetChanged();
                if (adapter.getItems().size() <= 0) {
                    getView().tabPageView.getPage(0).setEmptyState(true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * 删除操作
     */
    public void deleteMyReply(final String deleteId, final int position) {
        // Without a usable network nothing is posted and only a toast appears; otherwise progress
        // is shown while the reply deletion is posted.
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        SignedNetHelper.getInstance().setProgress(true, ResourceUtil.getString(R.string.common_handing));
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.replyDeleteUrl,
                new ToastCallback<Object>("") {
                    @Override
                    public void onResult(Object data, boolean isMem) {
                        super.onResult(data, isMem);
                        if (!isViewAttached()) {
                            return;
                        }
                        // Reply rows live in tab 2; position is the index given at call time, and
                        // emptying the tab switches it to the empty state.
                        BasePageRecyclerView recyclerView = getView().tabPageView.getPage(2);
                        recyclerView.getAdapter().removeItem(position);
                        if (recyclerView.getAdapter().getItems().size() <= 0) {
                            recyclerView.setEmptyState(true);
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        // Shown after the base error handling, whether or not the view is still
                        // attached.
                        ToastUtil.showToast(ResourceUtil.getString(R.string.delete_fail));
                    }
                }, Param.ofType1("replyId", String.valueOf(deleteId)));
    }

    /**
     * Deletes one of the user's topics through the same endpoint and topicId param as
     * MineChapterTopicPresenter.deleteTopic, but here it removes the row from tab 1 and keeps no
     * delete count.
     */
    public void deleteMyTopic(final String deleteId, final int position) {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        SignedNetHelper.getInstance().setProgress(true, ResourceUtil.getString(R.string.common_handing));
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.topicDeleteUrl,
                new ToastCallback<Object>("") {
                    @Override
                    public void onResult(Object data, boolean isMem) {
                        super.onResult(data, isMem);
                        if (!isViewAttached()) {
                            return;
                        }
                        BasePageRecyclerView recyclerView = getView().tabPageView.getPage(1);
                        recyclerView.getAdapter().removeItem(position);
                        if (recyclerView.getAdapter().getItems().size() <= 0) {
                            recyclerView.setEmptyState(true);
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        ToastUtil.showToast(ResourceUtil.getString(R.string.delete_fail));
                    }
                }, Param.ofType1("topicId", String.valueOf(deleteId)));
    }

    /**
     * Loads tab 0: in the response, myChapterArg maps each book id (as a string key) to a count,
     * and bookInfo holds that book's details under the same key.
     */
    public void loadMyChapters() {
        final int page = getView().tabPageView.getPageItemCount(0);
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.myChapterArgUrl, new TaggedLogCallback<JSONObject>("") {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                BasePageRecyclerView rv = getView().tabPageView.getPage(0);
                if (page == 1) {
                    rv.showError();
                } else {
                    rv.reset();
                }
            }

            @Override
            public void onResult(JSONObject data, boolean isMem) {
                super.onResult(data, isMem);
                if (!isViewAttached()) {
                    return;
                }
                JSONObject bookInfo = data.optJSONObject("bookInfo");
                JSONObject myChapterArg = data.optJSONObject("myChapterArg");
                JSONObject pageObj = data.optJSONObject("page");
                boolean hasNext = false;
                if (pageObj != null) {
                    hasNext = pageObj.optBoolean("hasNext");
                }
                BasePageRecyclerView rv = getView().tabPageView.getPage(0);
                List<ListItem> list = new ArrayList<>();
                if (myChapterArg != null) {
                    // Each key becomes one ChapterRelationBean: for myChapterArg {"12": 3} the row
                    // gets bookId 12 and count 3, plus the showName found under "12" in bookInfo.
                    // A key that is not a decimal integer makes Integer.parseInt throw.
                    Iterator<String> it = myChapterArg.keys();
                    while (it.hasNext()) {
                        ChapterRelationBean mc = new ChapterRelationBean();
                        mc.viewType = 1;
                        String bookId = it.next();
                        int count = myChapterArg.optInt(bookId);
                        mc.bookId = Integer.parseInt(bookId);
                        mc.count = count;
                        // A book with no bookInfo entry still gets a row, just without showName.
                        if (bookInfo != null) {
                            JSONObject bookInfoDetail = bookInfo.optJSONObject(bookId);
                            if (bookInfoDetail != null) {
                                mc.showName = bookInfoDetail.optString("showName");
                                mc.extraInfo = bookInfoDetail.optString("");
                            }
                        }
                        list.add(mc);
                    }
                }
                // Same page handling as loadMyTopics, except the flag passed on is simply
                // !hasNext.
                if (!hasNext && list.size() > 0) {
                    list.get(list.size() - 1).isLastItem = true;
                } else {
                    getView().tabPageView.incrementPageCount(0);
                }
                if (page == 1) {
                    rv.showItems(list, !hasNext);
                } else {
                    rv.setItems(list, !hasNext);
                }
            }
        }, Param.ofType1("targetName", VipUtil.getUserName()), Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", String.valueOf(pageSize)));
    }

    /**
     * Loads tab 2. The replies sit in an array nested under myReplyList, next to the
     * topicReference and replyReference maps, which hold each row's topic and parent reply keyed
     * by id.
     */
    public void loadMyReplies() {
        final int page = getView().tabPageView.getPageItemCount(2);
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.myReplyListUrl, new TaggedLogCallback<JSONObject>("MineReply") {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                BasePageRecyclerView rv = getView().tabPageView.getPage(2);
                if (page == 1) {
                    rv.showError();
                } else {
                    rv.reset();
                }
            }

            @Override
            public void onResult(JSONObject data, boolean isMem) {
                super.onResult(data, isMem);
                if (!isViewAttached()) {
                    return;
                }
                JSONObject myReplyList = data.optJSONObject("myReplyList");
                JSONObject pageObj = data.optJSONObject("page");
                JSONArray dataList = null;
                JSONObject topicRefs = null;
                JSONObject replyRefs = null;
                if (myReplyList != null) {
                    dataList = myReplyList.optJSONArray("myReplyList");
                    topicRefs = myReplyList.optJSONObject("topicReference");
                    replyRefs = myReplyList.optJSONObject("replyReference");
                }
                boolean hasNext = false;
                if (pageObj != null) {
                    hasNext = pageObj.optBoolean("hasNext");
                }
                BasePageRecyclerView rv = getView().tabPageView.getPage(2);
                List<ListItem> list = new ArrayList<>();
                if (dataList != null) {
                    for (int i = 0; i < dataList.length(); i++) {
                        MyReplyItemBean bean = new MyReplyItemBean();
                        bean.viewType = 3;
                        bean.reply = UgcBeanParser.parseReplyBean(dataList.optJSONObject(i));
                        // Replies the parser cannot build are dropped from the page.
                        if (bean.reply == null) {
                            continue;
                        }
                        // 评论、回复评论返回信息略有不同
                        if (bean.reply.level != 1) {
                            // For a reply that is not level 1, the parent comes from
                            // replyReference under parentId; if that map exists but lacks the
                            // parent, the row is dropped, while a missing topic is tolerated.
                            if (replyRefs != null) {
                                bean.parentReply = UgcBeanParser.parseReplyBean(replyRefs.optJSONObject(bean.reply.parentId));
                                if (bean.parentReply == null) {
                                    continue;
                                }
                            }
                            if (topicRefs != null) {
                                bean.topic = UgcBeanParser.parseTopic(topicRefs.optJSONObject(bean.reply.topicId), null);
                            }
                        } else {
                            // For a level 1 reply the topic is required whenever topicReference
                            // exists, and the row's title and content come from that topic object
                            // through getReplyTitle and getReplyContent.
                            if (topicRefs != null) {
                                bean.topic = UgcBeanParser.parseTopic(topicRefs.optJSONObject(bean.reply.topicId), null);
                                if (bean.topic == null) {
                                    continue;
                                }
                                bean.replyTitle = getReplyTitle(topicRefs.optJSONObject(bean.reply.topicId));
                                bean.replyContent = getReplyContent(topicRefs.optJSONObject(bean.reply.topicId));
                            }
                        }
                        // When a topic was found, its channel is copied into both channel fields
                        // of the reply.
                        if (bean.topic != null) {
                            bean.reply.topicChannel = bean.topic.channel;
                            bean.reply.channel = bean.topic.channel;
                        }
                        // These author fields are set from VipUtil rather than from the parsed
                        // reply, because the request asked only for replies by the logged-in user
                        // named in targetName.
                        bean.reply.avatar = VipUtil.getSessionId();
                        bean.reply.nick = VipUtil.getDisplayName();
                        list.add(bean);
                    }
                }
                // The page counter and last-row flag follow the same rule as the other two tabs.
                if (!hasNext && list.size() > 0) {
                    list.get(list.size() - 1).isLastItem = true;
                } else {
                    getView().tabPageView.incrementPageCount(2);
                }
                if (page == 1) {
                    rv.showItems(list, !hasNext);
                } else {
                    rv.setItems(list, !hasNext);
                }
            }
        }, Param.ofType1("targetName", VipUtil.getUserName()), Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", String.valueOf(pageSize)));
    }
}
