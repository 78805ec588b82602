/*
 * Loads the follow-related feeds for the find screen over the network, turns their JSON into list
 * items, and hands the results to caller-supplied callbacks. Each loader builds its query
 * parameters and sends one request through the shared signed net helper, and the result is parsed
 * inside an anonymous logging callback. The topic-feed and timeline handlers drop their results
 * when the view is detached, so neither of their callbacks fires in that case. loadTopicPage keeps
 * calling itself while the server reports more pages but sends empty ones, and it counts these
 * calls in emptyRetryCount, which is shared across calls on the same presenter. loadFrequencyId
 * makes no request and calls nothing back for unverified users.
 */
package app.find.follow;

import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.find.ui.fragment.FindFragment;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.widget.view.BasePageRecyclerView;

import java.util.ArrayList;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.feed.LinkGroupItem;
import app.model.ContentData;
import app.model.SectionData;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.recycler.ListItem;
import app.ugc.UgcBeanParser;
import app.ui.CardBackgroundHelper;
import net.ellazo.Param;
import org.json.JSONArray;
import org.json.JSONObject;
import ui.codes.IdConstants;

public class FollowPresenter extends FragmentPresenter<FindFragment> {

    /**
     * Counts how many empty pages loadTopicPage has skipped on this presenter. Once it reaches 15,
     * the next empty page ends loading instead of requesting the page after it.
     */
    public int emptyRetryCount = 0;

    /**
     * The page number comes back unchanged so the receiver knows which request produced the result
     * or the error.
     */
    public interface FollowFeedCallback {
        void onLoaded(ArrayList<ListItem> items, int page, boolean hasNext);

        void onError(int page);
    }

    /**
     * Requests one page of 20 topic-feed entries, sorted as "topic_new" and filtered by the
     * current pay-type preference. Entries are parsed in server order, and each of the three known
     * types adds at most one list item. Entries of any other type are skipped.
     */
    public void loadFollowFeed(FollowFeedCallback callback, int page) {
        SignedNetHelper.getInstance().getFromNet(
                app.api.ApiEndpoints.topicFeedListUrl,
                new TaggedLogCallback<JSONObject>("Follow") {
                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        // The error path does not check whether the view is attached, so the
                        // callback can fire after the fragment has gone.
                        callback.onError(page);
                    }

                    @Override
                    public void onResult(JSONObject result, boolean isCache) {
                        super.onResult(result, isCache);
                        // When the view is detached, onLoaded is never called for this response.
                        if (!isViewAttached()) {
                            return;
                        }
                        ArrayList<ListItem> items = new ArrayList<>();
                        JSONArray feedList = result.optJSONArray("feedFindList");
                        // talkMap can be null and is passed as it stands to the topic parser for
                        // every topic entry.
                        JSONObject talkMap = result.optJSONObject("talkMap");
                        if (feedList != null && feedList.length() > 0) {
                            for (int i = 0; i < feedList.length(); i++) {
                                JSONObject feed = feedList.optJSONObject(i);
                                // optString returns an empty string for a missing "type", which
                                // matches none of the branches, so the entry is skipped.
                                String type = feed.optString("type");
                                if (type.equals("topic")) {
                                    JSONObject topicObj = feedList.optJSONObject(i).optJSONObject("topic");
                                    if (topicObj != null) {
                                        TopicBean bean = UgcBeanParser.parseTopic(topicObj, talkMap);
                                        if (bean != null) {
                                            bean.viewType = IdConstants.CODE_96;
                                            // The follow button is hidden only when the topic's
                                            // author is the signed-in user. The like state comes
                                            // from UgcBeanParser's lookup by topic id, not from
                                            // the response.
                                            bean.mShowFollow = !VipUtil.isCurrentUser(bean.userName);
                                            bean.mIsFollowPageStyle = true;
                                            bean.mIsLike = UgcBeanParser.isTopicLiked(bean.topicId);
                                            items.add(bean);
                                        }
                                    }
                                } else if (type.equals("topic-List")) {
                                    ArrayList<LinkGroupItem.LinkEntry> talkList = new ArrayList<>();
                                    JSONArray talkArray = feedList.optJSONObject(i).optJSONArray("boardTalkList");
                                    if (talkArray != null && talkArray.length() > 0) {
                                        // At most five talks are shown. For example, a board of 8
                                        // talks keeps indices 0 to 4.
                                        int talkCount = Math.min(talkArray.length(), 5);
                                        for (int j = 0; j < talkCount; j++) {
                                            JSONObject talkObj = talkArray.optJSONObject(j);
                                            if (talkObj != null) {
                                                talkList.add(new LinkGroupItem.LinkEntry(
                                                        talkObj.optString("talkId"),
                                                        talkObj.optString("talkName")));
                                            }
                                        }
                                        // The title is empty and the talk list goes in the second
                                        // argument. The TOP marker sets the card's background
                                        // position. If every talk object is null, an item with an
                                        // empty list is still added.
                                        ListItem headItem = new ContentData("", talkList, null);
                                        headItem.headOrTail = CardBackgroundHelper.TOP;
                                        items.add(headItem);
                                    }
                                } else if (type.equals("author-list")) {
                                    ArrayList<ContentData.CommentItem> authorList = new ArrayList<>();
                                    JSONArray authorArray = feedList.optJSONObject(i).optJSONArray("boardUserList");
                                    if (authorArray != null && authorArray.length() > 0) {
                                        // The author board is capped at five in the same way. The
                                        // display name comes from VipUtil using both the username
                                        // and the nick.
                                        int authorLength = Math.min(authorArray.length(), 5);
                                        for (int j = 0; j < authorLength; j++) {
                                            JSONObject authorObj = authorArray.optJSONObject(j);
                                            if (authorObj != null) {
                                                authorList.add(new ContentData.CommentItem(
                                                        authorObj.optString("avatar"),
                                                        authorObj.optString("username"),
                                                        VipUtil.getDisplayName(authorObj.optString("username"), authorObj.optString("nick")),
                                                        authorObj.optString("officialIntroduction"),
                                                        authorObj.optInt("followStatus")));
                                            }
                                        }
                                        // Author groups use the third constructor argument, while
                                        // talk groups use the second.
                                        items.add(new ContentData("", null, authorList));
                                    }
                                }
                            }
                        }
                        // Without a "page" object, hasNext stays false and no item is flagged as
                        // last. With {"hasNext":false} and three items, items[2].isLastItem
                        // becomes true.
                        JSONObject pageObj = result.optJSONObject("page");
                        boolean hasNext = false;
                        if (pageObj != null) {
                            hasNext = pageObj.optBoolean("hasNext");
                            if (!hasNext && items.size() > 0) {
                                ListItem last = items.get(items.size() - 1);
                                last.isLastItem = true;
                            }
                        }
                        callback.onLoaded(items, page, hasNext);
                    }
                },
                Param.ofType1("page", String.valueOf(page)),
                Param.ofType1("sortType", "topic_new"),
                Param.ofType1("preference", VipUtil.getPayType()),
                Param.ofType1("size", "20")
        );
    }

    // ========== Follow Authors & Topic Page ==========

    public interface FollowAuthorCallback {
        /**
         * onAuthorsLoaded fires on both success and failure, and onPageError carries the error
         * code and the refresh flag.
         */
        void onAuthorsLoaded(SectionData sectionData);

        void onPageLoaded(ArrayList<ListItem> items, boolean isLoadFinish, int page);

        void onPageError(int code, boolean isRefresh);
    }

    /**
     * The list is created outside the callback so the success path and the error path hand back
     * the same list object.
     */
    public void loadFollowAuthors(FollowAuthorCallback callback) {
        ArrayList<SectionData.SectionItem> followedAuthors = new ArrayList<>();
        SignedNetHelper.getInstance().get(
                app.api.ApiEndpoints.followFeedListUrl,
                new TaggedLogCallback<JSONArray>("Follow") {
                    @Override
                    public void onResult(JSONArray data, boolean isCache) {
                        super.onResult(data, isCache);
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.optJSONObject(i);
                                if (obj != null) {
                                    SectionData.SectionItem item = new SectionData.SectionItem(
                                            obj.optString("id"),
                                            obj.optString("name"),
                                            obj.optString("avatar"),
                                            obj.optInt("type") == 1);
                                    followedAuthors.add(item);
                                }
                            }
                        }
                        // No view-attached check is made here, and an empty or null array still
                        // produces an empty SectionData.
                        callback.onAuthorsLoaded(new SectionData(followedAuthors));
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        // On failure the caller still gets a SectionData, empty unless items were
                        // added before, rather than an error callback.
                        callback.onAuthorsLoaded(new SectionData(followedAuthors));
                    }
                }
        );
    }

    /**
     * Requests a timeline page of 10 items on the "all" channel. pageList is read only to flag the
     * last item already on screen when the final page comes back empty.
     */
    public void loadTopicPage(BasePageRecyclerView pageList, FollowAuthorCallback callback, int page, boolean isRefresh) {
        SignedNetHelper.getInstance().getFromNet(
                app.api.ApiEndpoints.timeLineListV2Url,
                new TaggedLogCallback<JSONObject>("Follow") {
                    @Override
                    public void onResult(JSONObject result, boolean isCache) {
                        super.onResult(result, isCache);
                        if (!isViewAttached()) {
                            return;
                        }
                        JSONObject pageObj = result.optJSONObject("page");
                        JSONObject talkMap = result.optJSONObject("talkMap");
                        ArrayList<ListItem> items = new ArrayList<>();
                        boolean hasNext = false;
                        if (pageObj != null) {
                            JSONArray itemsArray = pageObj.optJSONArray("items");
                            hasNext = pageObj.optBoolean("hasNext");
                            // When the server says more pages exist but sends no items, the next
                            // page is requested. For example, an empty page 3 with hasNext true
                            // requests page 4 and raises the count to 1, and the callback then
                            // reports page 4. After 15 such skips, an empty list is reported as
                            // finished instead.
                            if (hasNext && (itemsArray == null || itemsArray.length() == 0)) {
                                if (emptyRetryCount < 15) {
                                    emptyRetryCount++;
                                    loadTopicPage(pageList, callback, page + 1, isRefresh);
                                } else {
                                    callback.onPageLoaded(items, true, page);
                                }
                                // The return keeps the skipped page from also reaching
                                // onPageLoaded.
                                return;
                            } else {
                                if (itemsArray != null && itemsArray.length() > 0) {
                                    for (int i = 0; i < itemsArray.length(); i++) {
                                        TopicBean bean = UgcBeanParser.parseTopic(itemsArray.optJSONObject(i), talkMap);
                                        if (bean != null) {
                                            bean.viewType = IdConstants.CODE_96;
                                            String desc = UgcBeanParser.getActionDesc(bean.channel);
                                            // A channel with no action description leaves the
                                            // profile's own actionDesc in place.
                                            if (!TextUtils.isEmpty(desc)) {
                                                bean.profileBean.actionDesc = desc;
                                            }
                                            bean.mIsFollowPageStyle = true;
                                            bean.mIsLike = UgcBeanParser.isTopicLiked(bean.topicId);
                                            items.add(bean);
                                        }
                                    }
                                }
                                // On the final page the last new item is flagged. If this page
                                // added nothing, the last item already shown in pageList is
                                // flagged instead, so the end marker still lands on the visible
                                // list.
                                if (!hasNext) {
                                    if (items.size() > 0) {
                                        ListItem last = items.get(items.size() - 1);
                                        last.isLastItem = true;
                                    } else if (pageList != null && pageList.getItems().size() > 0) {
                                        ListItem last = pageList.getItems().get(pageList.getItems().size() - 1);
                                        last.isLastItem = true;
                                    }
                                }
                            }
                        }
                        // A missing "page" object leaves hasNext false, so the caller gets an
                        // empty list marked as finished.
                        callback.onPageLoaded(items, !hasNext, page);
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        // isRefresh is passed back unchanged so the caller can tell a failed
                        // refresh from a failed load-more.
                        callback.onPageError(e.code, isRefresh);
                    }
                },
                Param.ofType1("page", String.valueOf(page)),
                Param.ofType1("channel", "all"),
                Param.ofType1("size", "10")
        );
    }

    public interface FrequencyCallback {
        void onFrequencyId(String frequencyId);

        void onNoFrequency();
    }

    public void loadFrequencyId(FrequencyCallback callback) {
        // Unverified users return at once, and neither callback is invoked.
        if (!VipUtil.isVerified()) {
            return;
        }
        // The request uses NET_ONLY cache mode and asks for model type 1, index type 1 and the
        // pay-type preference.
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.frequencyListUrl, new TaggedLogCallback<JSONArray>(TAG) {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                callback.onNoFrequency();
            }

            @Override
            public void onResult(JSONArray data, boolean isCache) {
                if (data == null || data.length() == 0) {
                    callback.onNoFrequency();
                    return;
                }
                // Only the first element's "frequencyId" is used, and any further entries are
                // ignored.
                JSONObject item = data.optJSONObject(0);
                callback.onFrequencyId(item.optString("frequencyId"));
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("modelType", "1"),
                Param.ofType1("indexType", "1"), Param.ofType1("preference", VipUtil.getPayType()));
    }
}
