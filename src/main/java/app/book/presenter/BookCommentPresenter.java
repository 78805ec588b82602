/*
 * Fetches and pages the topic lists for a book's three comment tabs and hands them to the
 * fragment: tab 0 asks for both the comment and discussion channels, tab 1 for comments only and
 * tab 2 for discussions only, ten topics per page. loadWorldInfo fetches the header first, builds
 * publishBean once, keeps the world talk entries in worldTalk and then calls reloadAll, which
 * refreshes all three tabs. Each loader reads its tab's page number from the view before its
 * request and increments it only after a successful response, so the fragment owns the paging
 * state. Every callback returns early when the view is no longer attached.
 */
package app.book.presenter;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.world.ui.fragment.BookCommentFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiEndpoints;
import app.bookstore.util.ContentParser;
import app.feed.LinkGroupItem;
import app.feed.ViewTypes;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.recycler.ListItem;
import net.ellazo.Param;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCommentPresenter extends FragmentPresenter<BookCommentFragment> {


    /**
     * Read from the "bookId" argument, 0 when absent, and sent as a decimal string with every
     * request.
     */
    public int bookId;
    /**
     * Taken from the "BUNDLE_WORLD_ID" argument and sent unchanged as the worldId parameter of all
     * four requests; Bundle.getString gives null when the key is missing.
     */
    public String worldId;
    /**
     * Default tab from the arguments, 1 when absent, clamped to 0..2 in onCreate so it always
     * names one of the three tabs.
     */
    public int tabIndex;
    /**
     * Set by loadWorldInfo only when the header has a non-empty worldTalkList and never cleared,
     * so a later header with an empty list keeps the previous entries; loadDiscussions puts it at
     * the top of page 1.
     */
    public LinkGroupItem worldTalk;
    /**
     * Sent as sortType by all three list loaders; changing it affects only requests made
     * afterwards, so lists already shown keep the old order until they are loaded again.
     */
    public String sortType = SORT_LAST_REPLY_TIME;
    /**
     * Built at most once, by the first bindBookInfo call that gets a non-null bookInfo; later
     * header responses leave it unchanged.
     */
    public BookTalkPublishBean publishBean;

    public static final String SORT_LAST_REPLY_TIME = "last_reply_time";
    public static final String SORT_CREATE_TIME = "create_time";

    /**
     * Requests the comment channel for tab 1. The page is captured before the call, so both
     * callbacks compare against the page that was actually requested even if the view's counter
     * moves in the meantime.
     */
    public void loadComments() {
        // The value from getTabPage is sent as the page number. Page 1 replaces the tab's list,
        // and any later page is appended.
        int page = getView().getTabPage(1);

        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.worldTopicListUrl,
                new TaggedLogCallback<JSONObject>("") {
                    @Override
                    public void onError(NetException error) {
                        super.onError(error);
                        if (!isViewAttached()) {
                            return;
                        }

                        // A failure on the first page replaces tab 1's state, while a failure on a
                        // later page is added after the items already shown; the page counter is
                        // not advanced, so the next call asks for the same page again.
                        if (page == 1) {
                            getView().setTopicState(1);
                        } else {
                            getView().addTopicState(1);
                        }
                    }

                    @Override
                    public void onResult(JSONObject result, boolean fromCache) {
                        super.onResult(result, fromCache);

                        if (!isViewAttached()) {
                            return;
                        }

                        JSONObject pageData = result.optJSONObject("page");
                        // A missing page object counts as no further page; the negated value is
                        // what the view receives.
                        boolean hasNext = pageData != null && pageData.optBoolean("hasNext");
                        JSONObject talkMap = result.optJSONObject("talkMap");
                        JSONArray topicList = result.optJSONArray("topicList");
                        List<ListItem> items = new ArrayList<>();
                        // An absent or empty topicList still reaches the view as an empty list, so
                        // page 1 clears tab 1 instead of keeping stale topics.
                        if (null != topicList && topicList.length() > 0) {
                            for (int i = 0; i < topicList.length(); ++i) {
                                JSONObject topic = topicList.optJSONObject(i);
                                // talkMap is passed as is, and is null when the response lacks it.
                                ListItem topicBean = ContentParser.parseTopic(topic, talkMap);
                                // Every parsed topic gets the topic view type, whatever parseTopic
                                // set.
                                topicBean.viewType = ViewTypes.topic;
                                items.add(topicBean);
                            }
                        }
                        if (page == 1) {
                            getView().setTopicList(items, !hasNext, 1);
                        } else {
                            getView().addTopicList(items, !hasNext, 1);
                        }
                        // Advanced only here, after a successful response: reading 1 and then
                        // succeeding makes the next call ask for page 2.
                        getView().incrementTabPage(1);
                    }
                },
                Param.ofType1("worldId", worldId),
                Param.ofType1("bookId", String.valueOf(bookId)),
                Param.ofType1("channels", "comment"),
                Param.ofType1("sortType", sortType),
                Param.ofType1("page", String.valueOf(page)),
                Param.ofType1("size", "10")
        );
    }

    /**
     * Fetches the header for this world and book; on success it binds book info, rebuilds
     * worldTalk and then reloads all tabs, so the tab lists depend on this request finishing.
     */
    public void loadWorldInfo() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.worldTopicHeadUrl,
                new TaggedLogCallback<JSONObject>("") {
                    @Override
                    public void onError(NetException error) {
                        super.onError(error);
                        if (!isViewAttached()) {
                            return;
                        }
                        // On failure the error state is shown and no tab is reloaded.
                        getView().showEmptyOrError(true, null);
                    }

                    @Override
                    public void onResult(JSONObject result, boolean fromCache) {
                        super.onResult(result, fromCache);
                        if (!isViewAttached()) {
                            return;
                        }

                        // Any earlier error state is cleared before the data is bound.
                        getView().showEmptyOrError(false, null);

                        JSONObject bookInfo = result.optJSONObject("bookInfo");
                        JSONObject sameNameTalk = result.optJSONObject("sameNameTalk");
                        int topicCount = result.optInt("topicCount");
                        // topicCount falls back to 0 when absent; bindBookInfo does nothing if
                        // bookInfo is missing.
                        bindBookInfo(bookInfo, sameNameTalk, topicCount);

                        JSONArray worldTalkArray = result.optJSONArray("worldTalkList");
                        if (null != worldTalkArray && worldTalkArray.length() > 0) {
                            ArrayList<LinkGroupItem.LinkEntry> worldTalkList = new ArrayList<>();
                            for (int i = 0; i < worldTalkArray.length(); ++i) {
                                JSONObject worldTalkItem = worldTalkArray.optJSONObject(i);
                                // Each entry becomes a link pair of its talkID and talkName;
                                // optString yields an empty string for a missing key.
                                worldTalkList.add(new LinkGroupItem.LinkEntry(worldTalkItem.optString("talkID"), worldTalkItem.optString("talkName")));
                            }
                            // A fresh group replaces any earlier one, e.g. two entries give a
                            // two-link item.
                            worldTalk = new LinkGroupItem(worldTalkList);
                        }

                        // Called after worldTalk is updated so the discussion tab's first page can
                        // show the new entries.
                        reloadAll();
                    }
                },
                Param.ofType1("worldId", worldId),
                Param.ofType1("bookId", String.valueOf(bookId))
        );
    }

    /**
     * Loads the discussion channel for tab 2 with the same paging as loadComments, plus the world
     * talk entry on page 1.
     */
    public void loadDiscussions() {
        int page = getView().getTabPage(2);

        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.worldTopicListUrl,
                new TaggedLogCallback<JSONObject>("") {
                    @Override
                    public void onError(NetException error) {
                        super.onError(error);
                        if (!isViewAttached()) {
                            return;
                        }
                        if (page == 1) {
                            getView().setTopicState(2);
                        } else {
                            getView().addTopicState(2);
                        }
                    }

                    @Override
                    public void onResult(JSONObject result, boolean fromCache) {
                        super.onResult(result, fromCache);

                        if (!isViewAttached()) {
                            return;
                        }

                        JSONObject pageData = result.optJSONObject("page");
                        boolean hasNext = pageData != null && pageData.optBoolean("hasNext");
                        List<ListItem> items = new ArrayList<>();
                        JSONObject talkMap = result.optJSONObject("talkMap");
                        JSONArray topicList = result.optJSONArray("topicList");
                        if (null != topicList && topicList.length() > 0) {
                            for (int i = 0; i < topicList.length(); ++i) {
                                JSONObject topic = topicList.optJSONObject(i);
                                ListItem topicBean = ContentParser.parseTopic(topic, talkMap);
                                topicBean.viewType = ViewTypes.topic;
                                items.add(topicBean);
                            }
                        }
                        // worldTalk is prepended only when page 1 is loaded, so it appears once;
                        // if this runs before the header response, page 1 is shown without it
                        // until reloadAll runs.
                        if (page == 1) {
                            // The world talk entry heads the first page
                            if (worldTalk != null) {
                                items.add(0, worldTalk);
                            }
                            getView().setTopicList(items, !hasNext, 2);
                        } else {
                            getView().addTopicList(items, !hasNext, 2);
                        }
                        getView().incrementTabPage(2);
                    }
                },
                Param.ofType1("worldId", worldId),
                Param.ofType1("bookId", String.valueOf(bookId)),
                Param.ofType1("channels", "discussion"),
                Param.ofType1("sortType", sortType),
                Param.ofType1("page", String.valueOf(page)),
                Param.ofType1("size", "10")
        );
    }

    /**
     * Loads tab 0, asking for both channels at once as "comment,discussion"; paging works as in
     * the other two loaders.
     */
    public void loadMixedTopics() {
        int page = getView().getTabPage(0);

        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.worldTopicListUrl,
                new TaggedLogCallback<JSONObject>("") {
                    @Override
                    public void onError(NetException error) {
                        super.onError(error);
                        if (!isViewAttached()) {
                            return;
                        }
                        if (page == 1) {
                            getView().setTopicState(0);
                        } else {
                            getView().addTopicState(0);
                        }
                    }

                    @Override
                    public void onResult(JSONObject result, boolean fromCache) {
                        super.onResult(result, fromCache);

                        if (!isViewAttached()) {
                            return;
                        }

                        JSONObject pageData = result.optJSONObject("page");
                        boolean hasNext = pageData != null && pageData.optBoolean("hasNext");

                        JSONObject talkMap = result.optJSONObject("talkMap");
                        JSONArray topicList = result.optJSONArray("topicList");
                        List<ListItem> items = new ArrayList<>();
                        if (null != topicList && topicList.length() > 0) {
                            for (int i = 0; i < topicList.length(); ++i) {
                                JSONObject topic = topicList.optJSONObject(i);
                                ListItem topicBean = ContentParser.parseTopic(topic, talkMap);
                                topicBean.viewType = ViewTypes.topic;
                                items.add(topicBean);
                            }
                        }
                        if (page == 1) {
                            getView().setTopicList(items, !hasNext, 0);
                        } else {
                            getView().addTopicList(items, !hasNext, 0);
                        }
                        getView().incrementTabPage(0);
                    }
                },
                Param.ofType1("worldId", worldId),
                Param.ofType1("bookId", String.valueOf(bookId)),
                Param.ofType1("channels", "comment,discussion"),
                Param.ofType1("sortType", sortType),
                Param.ofType1("page", String.valueOf(page)),
                Param.ofType1("size", "10")
        );
    }

    /**
     * The refresh indicator is finished before the three requests are sent; they run independently
     * and each response updates only its own tab, in whatever order they arrive.
     */
    public void reloadAll() {
        getView().finishRefresh();
        loadMixedTopics();
        loadComments();
        loadDiscussions();
    }

    /**
     * Maps a tab position to its loader; 2 and every value outside 0..2 load discussions, e.g. 5
     * or -1 both call loadDiscussions.
     */
    public void loadTab(int position) {
        switch (position) {
            case 0:
                loadMixedTopics();
                break;
            case 1:
                loadComments();
                break;
            case 2:
            default:
                loadDiscussions();
                break;
        }
    }

    /**
     * Returns a new list of three labels whose order 0, 1, 2 matches the tab indices used by
     * loadTab.
     */
    public ArrayList<String> getChannelNames() {
        ArrayList<String> channelNames = new ArrayList<>();
        channelNames.add(ResourceUtil.getString(R.string.comment_book_ring));
        channelNames.add(ResourceUtil.getString(R.string.ugc_topic_channel_comment));
        channelNames.add(ResourceUtil.getString(R.string.ugc_topic_channel_discussion));
        return channelNames;
    }

    /**
     * Creates publishBean from the header on the first call with a non-null bookInfo and sets the
     * comment count once at the same time; later calls update neither.
     */
    public void bindBookInfo(JSONObject bookInfo, JSONObject sameNameTalk, int topicCount) {
        if (bookInfo == null) {
            return;
        }
        if (publishBean == null) {
            String talkId = null;
            String talkName = null;
            // Without sameNameTalk the talk id and name stay null in the bean.
            if (sameNameTalk != null) {
                talkId = sameNameTalk.optString("talkID");
                talkName = sameNameTalk.optString("talkName");
            }
            // showName fills two arguments, and missing numeric fields become 0 through optInt.
            publishBean = new BookTalkPublishBean(bookId,
                    bookInfo.optString("picUrl"),
                    bookInfo.optString("showName"),
                    bookInfo.optString("showName"),
                    bookInfo.optString("authorName"),
                    bookInfo.optInt("wordNum"),
                    bookInfo.optInt("isFinish"),
                    talkId,
                    talkName,
                    0);
            getView().setCommentCount(topicCount);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        bookId = bundle.getInt("bookId", 0);
        worldId = bundle.getString("BUNDLE_WORLD_ID");
        tabIndex = bundle.getInt("BUNDLE_TAB_DEFAULT_INDEX", 1);
        // Clamp to 0..2: a stored 5 becomes 2 and -3 becomes 0.
        tabIndex = Math.min(2, tabIndex);
        tabIndex = Math.max(0, tabIndex);
    }

}
