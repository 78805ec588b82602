/*
 * Fetches the reply-notification feed page by page, using the creation timestamp of the last reply
 * received as the cursor. loadReplies sends lastScore and a page size of 10. The callback turns
 * each entry into a MyReplyItemBean, drops replies-to-replies that lack a parent and any entry
 * without a topic, and marks the last item when paging ends. It then either shows a first page or
 * sets a later page on the recycler. On the first page it also stores the newest reply's timestamp
 * per user, and after each page that has more data it advances lastScore.
 */
package app.user.presenter;

import android.os.Bundle;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.user.ui.fragment.NotifyReplyFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.prefs.ConfigKeys;
import app.recycler.ListItem;
import app.ugc.ReplyPresenter;
import app.ugc.UgcBeanParser;
import userbean.MyReplyItemBean;
import net.ellazo.Param;

/**
 * 消息页面回复列表
 */
public class NotifyReplyPresenter extends ReplyPresenter<NotifyReplyFragment> {

    /**
     * Paging cursor: 0 means the first page; otherwise it holds the createTimeTs of the last
     * parsed reply from the previous page.
     */
    public long lastScore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void loadReplies() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.replyNotifyListUrl,
                new TaggedLogCallback<JSONObject>("") {
                    @Override
                    public void onError(NetException neterr) {
                        super.onError(neterr);
                        if (!isViewAttached()) {
                            return;
                        }
                        // A failure on the first page (lastScore 0) shows the error state; later
                        // failures call reset on the recycler instead.
                        if (lastScore == 0) {
                            getView().replyRecyclerView.showError();
                        } else {
                            getView().replyRecyclerView.reset();
                        }
                    }

                    @Override
                    public void onResult(JSONObject response, boolean fromCache) {
                        super.onResult(response, fromCache);
                        if (!isViewAttached()) {
                            return;
                        }
                        // Without a "page" object, hasNext stays false and the response is treated
                        // as the final page.
                        boolean hasNext = false;
                        JSONObject page = response.optJSONObject("page");
                        if (page != null) {
                            hasNext = page.optBoolean("hasNext");
                        }
                        JSONArray array = response.optJSONArray("replyNotifyList");
                        List<ListItem> items = new ArrayList<>();
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                MyReplyItemBean itemBean = new MyReplyItemBean();
                                // Each bean is built before its JSON is checked, so a null array
                                // entry can still be added below as a placeholder.
                                itemBean.viewType = 1;
                                itemBean.isReplyItem = true;

                                JSONObject object = array.optJSONObject(i);
                                if (object != null) {
                                    JSONObject replyJson = object.optJSONObject("reply");
                                    JSONObject parentReplyJson = object.optJSONObject("parentReply");
                                    JSONObject topicDTO = object.optJSONObject("topicDTO");
                                    ReplyBean replyBean = UgcBeanParser.parseReplyBean(replyJson);
                                    if (replyBean != null) {
                                        itemBean.reply = replyBean;
                                        // Level 1 is a direct comment on the topic; any other
                                        // level is a reply to a reply and needs parentReplyJson.
                                        boolean isTopicComment = itemBean.reply.level == 1;
                                        // 对回复的回复需要有父回复
                                        if (!isTopicComment && parentReplyJson == null) {
                                            continue;
                                        }
                                        // Entries without a topic are skipped, as are entries
                                        // whose reply fails to parse, because those are never
                                        // added.
                                        if (topicDTO == null) {
                                            continue;
                                        }
                                        if (!isTopicComment) {
                                            // Parent fields are filled only for replies to
                                            // replies; topic comments leave them unset.
                                            itemBean.parentReply = UgcBeanParser.parseReplyBean(parentReplyJson);
                                            itemBean.parentContent = getReplyContent(parentReplyJson);
                                        }
                                        itemBean.topic = UgcBeanParser.parseTopic(topicDTO, null);
                                        itemBean.replyTitle = getReplyTitle(topicDTO);
                                        itemBean.replyContent = getReplyContent(topicDTO);
                                        items.add(itemBean);
                                    }
                                } else {
                                    // 占位
                                    items.add(itemBean);
                                }
                            }

                            // When paging ends, the last new item is flagged. When more pages
                            // exist but this page produced nothing (for example, every entry was
                            // skipped), the last item already in the recycler is flagged instead.
                            if (!hasNext) {
                                //没有更多数据了，标记最后一条
                                if (items.size() > 0) {
                                    items.get(items.size() - 1).isLastItem = true;
                                }
                            } else if (items.size() == 0) {//本次没有数据，标记现有列表的最后一条
                                List<ListItem> allItems = getView().replyRecyclerView.getItems();
                                if (allItems.size() > 0) {
                                    allItems.get(allItems.size() - 1).isLastItem = true;
                                }
                            }

                            if (lastScore == 0) {
                                // The first item can be a placeholder with no reply, and then no
                                // timestamp is stored. The key is the user name plus a fixed
                                // suffix, so each account keeps its own value.
                                if (items.size() > 0 && ((MyReplyItemBean) items.get(0)).reply != null) {
                                    // 记录时间戳
                                    long timestamp = ((MyReplyItemBean) items.get(0)).reply.createTimeTs;
                                    ConfigKeys.USER_STORE.putLong(VipUtil.getUserName() + "_nofity_create_time", timestamp);
                                }
                                // The second argument is true when there is no next page or this
                                // page is empty, so hasNext true with 0 items still passes true.
                                getView().replyRecyclerView.showItems(items, !hasNext || items.size() <= 0);
                            } else {
                                getView().replyRecyclerView.setItems(items, !hasNext || items.size() <= 0);
                            }

                            getView().replyRecyclerView.getAdapter().notifyDataSetChanged();

                            // 记录时间戳
                            if (hasNext && items.size() > 0) {
                                // Walks backward past placeholders to the last real reply: with
                                // [reply at t1, placeholder, reply at t3, placeholder], lastScore
                                // becomes t3. If no item has a reply, or hasNext is false,
                                // lastScore is left unchanged.
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    ReplyBean lastReply = ((MyReplyItemBean) items.get(i)).reply;
                                    if (lastReply != null) {
                                        lastScore = lastReply.createTimeTs;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                },
                Param.ofType1("lastScore", String.valueOf(lastScore)),
                Param.ofType1("size", String.valueOf(10)));
    }
}
