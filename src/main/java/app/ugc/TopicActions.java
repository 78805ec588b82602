/*
 * Static helpers for following a topic's author and for liking or unliking a topic. Each one
 * returns early when LoginChecker.checkLogin() fails and sends its request through
 * SignedNetHelper. The like helpers record the result in LikeHelper under kind 1, keyed by
 * topicId, both on success and for error codes 6001 (add) and 6003 (cancel). toggleLikeFull also
 * flips the bean and its views before the request, and the three shorter toggleLike methods pass
 * it a null icon layout or a false night-mode flag.
 */
package app.ugc;

import android.view.View;
import android.widget.TextView;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.weight.TopicUserView;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.ApiEndpoints;

import app.forum.ForumTracker;

import app.login.LoginChecker;

import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.net.ToastCallback;

import app.permission.ToastUtil;

import app.ui.TextFormatter;

import net.ellazo.Param;

public class TopicActions {

    /**
     * Shows progress, then requests addUserFollowUrl with the author's userName as toUsername.
     * Success sets followStatus to 1, updates the view, shows follow_success and runs the optional
     * callback.
     */
    public static void followUser(final TopicUserView userView, final TopicBean bean,
            final TopicUserView.SuccessCallback successCallback) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        if (!LoginChecker.checkLogin()) {
            return;
        }
        final String handle = bean.profileBean.userName;
        ForumTracker.reportFollowResult("", handle, "");
        SignedNetHelper.getInstance().setProgress(true, "");
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.addUserFollowUrl,
                new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_error)) {
                    @Override
                    public void onResult(Object object, boolean isFromCache) {
                        super.onResult(object, isFromCache);
                        // An exception from the view update or the callback is printed and
                        // swallowed, so later steps in this block are skipped.
                        try {
                            bean.profileBean.followStatus = 1;
                            userView.updateFollowState(true, true);
                            ToastUtil.showToast(
                                    ResourceUtil.getString(R.string.follow_success));

                            if (null != successCallback) {
                                successCallback.onSuccess();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        // Error code 10000 updates the bean and view the same way as success, but
                        // shows no success toast and doesn't run the callback.
                        if (e.code == 10000) {
                            bean.profileBean.followStatus = 1;
                            userView.updateFollowState(true, true);
                        }
                    }
                }, Param.ofType1("toUsername", handle));
    }

    /**
     * Sends a like without touching any view or bean. isLiked true sends "-1" and false sends "1".
     * Unlike toggleLikeFull, it doesn't check the network before sending.
     */
    public static void likeTopicById(final String channel, final String topicId, boolean isLiked) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        int like;
        like = 1;
        if (isLiked) {
            like = -1;
        }
        ForumTracker.reportLikeResult(channel, topicId, null, like == 1);
        final int capturedLikeValue = like;
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.topicLikeUrl,
                new TaggedLogCallback<Object>(ResourceUtil.getString(R.string.like_error)) {
                    @Override
                    public void onResult(Object object, boolean isFromCache) {

                        super.onResult(object, isFromCache);
                        if (capturedLikeValue == 1) {
                            LikeHelper.addLike(topicId, 1);
                        } else {
                            LikeHelper.cancelLike(topicId, 1);
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        if (e.code == 6001) {
                            LikeHelper.addLike(topicId, 1);
                        } else if (e.code == 6003) {
                            LikeHelper.cancelLike(topicId, 1);
                        }
                    }
                }, Param.ofType1("topicId", topicId),
                Param.ofType1("value", String.valueOf(like)));
    }

    public static void toggleLike(TopicBean bean, LikeView tv, TextView tvNum) {
        toggleLikeFull(bean, tv, tvNum, null, false);
    }

    public static void toggleLikeWithBackground(TopicBean bean, LikeView tv, TextView tvNum,
            View iconLayout) {
        toggleLikeFull(bean, tv, tvNum, iconLayout, false);
    }

    public static void toggleLikeNightMode(TopicBean bean, LikeView tv, TextView tvNum,
            boolean isNightMode) {
        toggleLikeFull(bean, tv, tvNum, null, isNightMode);
    }

    /**
     * Requires login and a usable network, then flips mIsLike and likeNum and refreshes the count
     * and icon before posting. For example, a liked topic with 7 likes becomes unliked with 6, and
     * "value" is sent as "-1".
     */
    public static void toggleLikeFull(final TopicBean bean, LikeView tv, TextView tvNum,
            View iconLayout, boolean isNightMode) {
        int like;
        if (!LoginChecker.checkLogin()) {
            return;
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
            tv.playLikeAnimation();
        }

        bean.likeNum += bean.mIsLike ? 1 : -1;

        tvNum.setText(TextFormatter.formatCountCapped(bean.likeNum));
        tv.setLiked(bean.mIsLike);

        // Extra styling runs only when tvNum's tag equals "TOPIC" plus the topicId. A non-null
        // iconLayout gets an orange rounded background when liked and a light card background
        // otherwise. The count's text colour switches between the 80 and 40 shades, using the
        // night variants when isNightMode is set, and event 99 is posted.
        if (("TOPIC" + bean.topicId).equals(tvNum.getTag())) {
            if (iconLayout != null) {
                iconLayout.setBackground(bean.mIsLike
                        ? ImageUtil.getShapeRoundBg(0, 0,
                        ResourceUtil.getDimen(R.dimen.dp_400),
                        ResourceUtil.getColor(R.color.BranColor_Other_OrangeB))
                        : ImageUtil.getShapeRoundBg(0, 0,
                                ResourceUtil.getDimen(R.dimen.dp_400),
                                ResourceUtil.getColor(
                                        R.color.Bg_FloatContentCardLight)));
            }
            tvNum.setTextColor(
                    bean.mIsLike ? ResourceUtil.getColor(
                            isNightMode ? R.color.Reading_Text_80_night : R.color.Text_80)
                            : ResourceUtil.getColor(isNightMode
                                    ? R.color.Reading_Text_40_night
                                    : R.color.Text_40));

            ToastUtil.postEvent(99);
        }
        final int capturedLikeValue = like;
        // The tracked channel defaults to the topic-tab label and is replaced by the chapter or
        // paragraph label for those channels.
        String channel = ResourceUtil.getString(R.string.browse_history_tab_topic);
        if ("chapter".equals(bean.channel)) {
            channel = ResourceUtil.getString(R.string.chapter_comment);
        } else if ("paragraph".equals(bean.channel)) {
            channel = ResourceUtil.getString(R.string.paragraph_comment);
        }
        ForumTracker.reportLikeResult(channel, bean.topicId, null, like == 1);
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.topicLikeUrl,
                new TaggedLogCallback<Object>(ResourceUtil.getString(R.string.like_error)) {
                    @Override
                    public void onResult(Object object,
                            boolean isFromCache) {
                        super.onResult(object, isFromCache);
                        if (capturedLikeValue == 1) {
                            LikeHelper.addLike(bean.topicId, 1);
                        } else {
                            LikeHelper.cancelLike(bean.topicId, 1);
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        if (e.code == 6001) {
                            LikeHelper.addLike(bean.topicId, 1);
                        } else if (e.code == 6003) {
                            LikeHelper.cancelLike(bean.topicId, 1);
                        }
                    }
                }, Param.ofType1("topicId", String.valueOf(bean.topicId)),
                Param.ofType1("value", String.valueOf(like)));
    }
}
