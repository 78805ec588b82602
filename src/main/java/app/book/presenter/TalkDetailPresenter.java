/*
 * Drives the talk detail screen. It fetches the talk header and pages through the talk's topics,
 * and it follows or unfollows the talk, reporting each outcome to a TalkView passed into every
 * call. All requests go through the shared SignedNetHelper singleton and answer asynchronously.
 * After a successful follow or unfollow, setResultIntent copies the fragment's current topic id
 * and follow flag into a reused result Intent, so the screen that opened this one gets the latest
 * follow state with RESULT_OK. Topic paging uses a cursor: each page returns the createTimeTs of
 * its last topic, which the next call can send as lastScore.
 */
package app.book.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.world.ui.fragment.TalkDetailFragment;

import app.api.ApiEndpoints;
import app.feed.TalkInfo;
import app.forum.ForumTracker;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.net.ToastCallback;
import app.recycler.ListItem;
import app.ugc.UgcBeanParser;
import app.login.LoginChecker;
import net.ellazo.Param;
import ui.codes.IdConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题详情
 */
public class TalkDetailPresenter extends FragmentPresenter<TalkDetailFragment> {
    /**
     * Result Intent. It is created on the first setResultIntent call and reused afterwards, so
     * extras put earlier remain and later puts overwrite the same keys.
     */
    public Intent intent;

    /**
     * Runs only while the fragment is attached, because it reads getView(). The extras are put
     * only when the fragment's topic is non-null, but RESULT_OK is set in either case, so with no
     * topic the caller receives an OK result without talkId or follow_status.
     */
    private void setResultIntent() {
        if (!isViewAttached()) {
            return;
        }
        if (this.intent == null) {
            this.intent = new Intent();
        }
        if (getView().topic != null) {
            this.intent.putExtra("talkId", getView().topic.talkId);
            this.intent.putExtra("follow_status", getView().topic.followed);
        }
        getView().setResult(Activity.RESULT_OK, this.intent);
    }

    /**
     * Does nothing unless the user is logged in, and in that case no callback reaches the view.
     * The tracking report is sent before the request, so it fires whether or not the follow then
     * succeeds.
     */
    public void followTalk(TalkView talkView, String talkId) {
        if (!LoginChecker.isLoggedIn()) {
            return;
        }
        ForumTracker.reportFollowResult("", talkId, "");
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.addTalkFollowUrl, new ToastCallback<Object>(TAG) {
            @Override
            public void onResult(Object o, boolean fromCache) {
                // The response can arrive after the fragment has detached. Returning here keeps
                // the callback away from the view and the result intent.
                if (!isViewAttached()) {
                    return;
                }
                talkView.onFollowed();
                setResultIntent();
            }

            @Override
            public void onError(NetException e) {
                // Calling super first keeps ToastCallback's own error handling before the view
                // receives the server's message.
                super.onError(e);
                talkView.onFollowFailed(e.msg);
            }
        }, Param.ofType1("toTalk", talkId));
    }

    /**
     * Same as followTalk but against the delete-follow endpoint, with the same toTalk parameter,
     * login gate and tracking call.
     */
    public void unfollowTalk(TalkView talkView, String talkId) {
        if (!LoginChecker.isLoggedIn()) {
            return;
        }
        ForumTracker.reportFollowResult("", talkId, "");
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.delTalkFollowUrl, new ToastCallback<Object>(TAG) {
            @Override
            public void onResult(Object o, boolean fromCache) {
                if (!isViewAttached()) {
                    return;
                }
                talkView.onUnfollowed();
                setResultIntent();
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                talkView.onUnfollowFailed(e.msg);
            }
        }, Param.ofType1("toTalk", talkId));
    }

    /**
     * Requests one page of up to ten topics for the talk in channel cid. The append flag is handed
     * back to the view unchanged on success and on failure. lastScore is the cursor sent to the
     * server, and it is also returned unchanged when the page holds no topics.
     */
    public void loadTalkTopics(TalkView talkView, String talkId, String cid, boolean append,
            String lastScore) {
        SignedNetHelper.getInstance()
                .getFromNet(ApiEndpoints.topicTalkListUrl, new TaggedLogCallback<JSONObject>("Follow") {
                    @Override
                    public void onResult(JSONObject o, boolean fromCache) {
                        super.onResult(o, fromCache);
                        if (!isViewAttached()) {
                            return;
                        }
                        JSONArray topicArray = o.optJSONArray("topicList");
                        JSONObject talkJsonObject = o.optJSONObject("talkMap");
                        JSONObject pageJsonObject = o.optJSONObject("page");
                        boolean hasNext;
                        // A missing page object counts as the last page, so paging stops instead
                        // of asking again.
                        if (pageJsonObject != null) {
                            hasNext = pageJsonObject.optBoolean("hasNext");
                        } else {
                            hasNext = false;
                        }
                        ArrayList<ListItem> mData = new ArrayList<>();
                        String newLastScore = lastScore;
                        if (topicArray != null && topicArray.length() > 0) {
                            for (int i = 0; i < topicArray.length(); i++) {
                                TopicBean topicBean = UgcBeanParser.parseTopic(topicArray.optJSONObject(i), talkJsonObject);
                                // Each topic gets the talk-topic view type and the long style. Its
                                // like state comes from the local UgcBeanParser lookup by topicId,
                                // not from the response.
                                topicBean.viewType = IdConstants.VIEW_TYPE_TALK_TOPIC;
                                topicBean.mIsTalkLongStyle = true;
                                topicBean.mIsLike = UgcBeanParser.isTopicLiked(topicBean.topicId);
                                mData.add(topicBean);
                                // Only the last topic's createTimeTs becomes the new cursor. For
                                // example, topics with createTimeTs 300, 200 and 100 give
                                // newLastScore "100".
                                if (i == topicArray.length() - 1) {
                                    JSONObject oldJsonObject = topicArray.optJSONObject(i);
                                    newLastScore = oldJsonObject.optString("createTimeTs");
                                }
                            }
                        }
                        // On the final page the last row is flagged isLastItem. When more pages
                        // exist, no row is flagged.
                        if (!hasNext && mData.size() > 0) {
                            mData.get(mData.size() - 1).isLastItem = true;
                        }
                        // The fourth argument is the inverse of hasNext, so true means there are
                        // no more topics.
                        talkView.onTopicsLoaded(mData, append, newLastScore, !hasNext);
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        // Position 2 marks a failed topic list, as opposed to 1 for the talk
                        // header in loadTalkInfo.
                        talkView.onLoadFailed(2, append);
                    }
                }, Param.ofType1("lastScore", lastScore)
                        , Param.ofType1("talkId", talkId)
                        , Param.ofType1("channel", cid)
                        , Param.ofType1("size", "10"));
    }

    /**
     * Fetches the talk header in NET_ONLY cache mode. There are three outcomes: talk plus top
     * topic, talk alone with blank topic fields, or a header failure.
     */
    public void loadTalkInfo(TalkView talkView, String talkId) {
        SignedNetHelper.getInstance()
                .getWithParams(ApiEndpoints.talkDetailUrl, new TaggedLogCallback<JSONObject>(TAG) {
                            @Override
                            public void onResult(JSONObject o, boolean fromCache) {
                                JSONObject talk = o.optJSONObject("talk");
                                JSONObject topic = o.optJSONObject("topTopic");
                                TalkInfo talkInfo;
                            if (topic != null && talk != null) {
                                // The first argument is the requested talkId and the second is the
                                // talkID the server returned. isFollowed is read from the response
                                // root, not from the talk object.
                                talkInfo = new TalkInfo(talkId, talk.optString("talkID"),
                                        talk.optString("talkName"), talk.optString("brief"),
                                        topic.optString("title"),
                                        topic.optString("content"), topic.optString("topicID"),
                                        talk.optInt("followNum"), talk.optInt("topicNum"), o.optBoolean("isFollowed"));
                                talkView.onTalkLoaded(talkInfo);
                            } else if (topic == null && talk != null) {
                                // Without a top topic, the title, content and topic id are passed
                                // as empty strings, so the view receives a header with no pinned
                                // topic.
                                talkInfo = new TalkInfo(talkId, talk.optString("talkID"),
                                        talk.optString("talkName"), talk.optString("brief"), "", "", "",
                                        talk.optInt("followNum"), talk.optInt("topicNum"), o.optBoolean("isFollowed"));
                                talkView.onTalkLoaded(talkInfo);
                            } else {
                                // A response without a talk object is reported as a header
                                // failure, even when topTopic is present.
                                talkView.onLoadFailed(1, false);
                            }
                        }

                            @Override
                            public void onError(NetException e) {
                                super.onError(e);
                                talkView.onLoadFailed(1, false);
                            }
                        },
                        AbsNetHelper.CacheMode.NET_ONLY,
                        Param.ofType1("talkId", talkId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Callbacks the presenter uses to report to the screen. In onLoadFailed, position is 1 for the
     * header and 2 for the topic list, and append is false for header failures.
     */
    public interface TalkView {
        void onTalkLoaded(TalkInfo talkInfo);

        void onLoadFailed(int position, boolean append);

        void onTopicsLoaded(ArrayList<ListItem> topics, boolean append, String lastScore,
                boolean noMoreTopics);

        void onFollowed();

        void onFollowFailed(String msg);

        void onUnfollowed();

        void onUnfollowFailed(String msg);
    }

}
