package app.forum;

import android.text.TextUtils;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import analytics.AnalyticsHelper;
import analytics.UserEventTracker;

import app.bookstore.util.WelfareManager;

/**
 * Static helpers that report forum events. Publish results go through trackAndFlush, while follow
 * and like results go through track.
 */
public class ForumTracker {
    /**
     * 关注、取关结果上报
     *
     * @param elementType    关注对像类型
     * @param objectId       关注对像 id
     * @param relationStatus 关注类型
     */
    public static void reportFollowResult(String elementType, String objectId, String relationStatus) {
        AnalyticsHelper.track("forum_followResult", "elementType", elementType, "elementId", objectId, "action", relationStatus);
    }

    /**
     * @return comment：书评；discussion：讨论；chapter：章评；paragraph：段评；其它情况："null"
     */
    public static String getTopicTypeLabel(String type) {
        if (TextUtils.equals(type, "comment")) {
            return ResourceUtil.getString(R.string.book_comment_topic);
        } else if (TextUtils.equals(type, "discussion")) {
            return ResourceUtil.getString(R.string.discuss_topic);
        } else if (TextUtils.equals(type, "chapter")) {
            return ResourceUtil.getString(R.string.common_tab_chapter);
        } else if (TextUtils.equals(type, "paragraph")) {
            return ResourceUtil.getString(R.string.ugc_paragraph_discuss);
        }

        // Returns the four-letter text "null", not a null reference. Any unmatched type, including
        // a null one, is reported as that text.
        return "null";
    }

    /**
     * @return chapter：章评；paragraph：段评；其它情况：话题
     */
    public static String getTabLabel(String tab) {
        // A null tab gives null. Any other value that doesn't match, including an empty one, falls
        // through to the topic label.
        if (tab == null) {
            return null;
        } else if (TextUtils.equals(tab, "chapter")) {
            return ResourceUtil.getString(R.string.common_tab_chapter);
        } else if (TextUtils.equals(tab, "paragraph")) {
            return ResourceUtil.getString(R.string.ugc_paragraph_discuss);
        } else {
            return ResourceUtil.getString(R.string.browse_history_tab_topic);
        }
    }

    /**
     * 点赞结果
     *
     * @param objectType 点赞内容类型
     * @param objectId   点赞内容 id
     * @param topicId    topic 的 id
     * @param isLike     true：点赞；false：取消点赞
     */
    public static void reportLikeResult(String objectType, String objectId, String topicId, boolean isLike) {
        // The action value is the text of a string resource, not a fixed code. The reported value
        // therefore follows the app's resource text.
        String action = ResourceUtil.getString(isLike ? R.string.like : R.string.cancel_like);
        // This runs for both like and unlike. The flag is passed on, so the welfare side receives
        // the unlike case too.
        WelfareManager.completeLikeTaskIfNeeded(isLike);
        AnalyticsHelper.track("forum_likeResult", "elementType", objectType, "elementId1", objectId, "elementId2", topicId, "action", action);
        UserEventTracker.trackInteraction();
    }

    /**
     * @param commentType 书评类型
     * @param textLen     书评文本字数
     * @param imgNum      书评评论图片数量
     * @param bookId      书籍 id
     * @param chapterId   章评对应的章节 id
     * @param cardType    标签
     * @param isSuccess   发布是否成功
     * @param failReason  发布失败原因
     */
    public static void reportBookCommentSubmit(String commentType, int textLen, int imgNum,
                                               String bookId, String chapterId, String cardType,
                                               boolean isSuccess, String failReason) {
        // A null or empty bookId is reported as null. A non-empty id is sent as its own text.
        AnalyticsHelper.trackAndFlush("forum_bookCommentSubmit", "commentType", commentType, "contentCount", textLen,
                "imageCount", imgNum, "bookId", TextUtils.isEmpty(bookId) ? null : String.valueOf(bookId),
                "chapterId", chapterId, "tag", cardType, "isSuccess", isSuccess, "failReason", failReason);
        // This is counted whether or not the submit succeeded, so failed posts are counted too.
        UserEventTracker.trackPostPublished();
    }

    /**
     * @param objectType 话题类型
     * @param textLen    话题文本字数
     * @param imgNum     图片数量
     * @param bookId     书籍 id，不大于 0 时不上报
     * @param isSuccess  是否成功发布
     * @param failReason 发布失败的原因
     */
    public static void reportTopicSubmit(String objectType, int textLen, int imgNum,
                                         int bookId, boolean isSuccess, String failReason) {
        // Ids of 0 or less are reported as null. For example, 0 gives null and 123 gives "123".
        AnalyticsHelper.trackAndFlush("forum_topicSubmit", "topicType", objectType, "contentCount", textLen,
                "imageCount", imgNum, "bookId", bookId > 0 ? String.valueOf(bookId) : null,
                "isSuccess", isSuccess, "failReason", failReason);
        // This is counted on failure as well as on success.
        UserEventTracker.trackPostPublished();
    }

    /**
     * @param topicId    话题 id
     * @param topicType  页签类型
     * @param commentLv  回复评论级别
     * @param contentLen 回复内容字数
     * @param imgNum     图片数量
     * @param isSuccess  是否成功发布
     * @param failReason 发布失败的原因
     */
    public static void reportReplySubmit(String topicId, String topicType, int commentLv, int contentLen, int imgNum,
                                         boolean isSuccess, String failReason) {
        // The raw tab value is reported as its label, not as the value itself. For example,
        // "chapter" gives the chapter label, null gives null, and any other value gives the topic
        // label.
        AnalyticsHelper.trackAndFlush("forum_replySubmit", "topicId", topicId, "topicType", getTabLabel(topicType), "commentLv", commentLv,
                "contentCount", contentLen, "imageCount", imgNum, "isSuccess", isSuccess, "failReason", failReason);
        // This is tracked regardless of isSuccess.
        UserEventTracker.trackReply();
    }
}
