/*
 * Holds only compile-time constants: string keys, string values grouped in nested classes, and
 * small integer codes. Nothing is computed or kept at run time. Every field is a static final
 * primitive or String, so the Java compiler copies each value into the code that reads it. A
 * changed value therefore reaches callers only after they are recompiled.
 */
package app.reader.keys;

public class ExtraKeys {

    public final static String CONTENT = "content";
    /**
     * TYPE_TWO to TYPE_FOUR repeat the values of ReplyType's fields of the same names, so an int
     * compared against either set gives the same result.
     */
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    public static final String toUserName = "toUserName";

    public static final String bookComment = "bundle_key_book_comment";

    /**
     * The keys from here to select share the bundle_key_ prefix. talkId here is
     * "bundle_key_talk_id" while TopicFields.talkId is "talkId", so a value stored under one is
     * not found under the other.
     */
    public static final String talkId = "bundle_key_talk_id";
    public static final String talkName = "bundle_key_talk_name";
    public static final String channel = "bundle_key_channel";
    public static final String channelId = "bundle_key_channelid";
    public static final String select = "bundle_key_select";

    public static final String talkIds = "talkIds";

    public static final String replyBean = "replyBean";
    public static final String fatherReplyBean = "fatherReplyBean";
    /**
     * Same string as TopicFields.topicId, so both name the same entry.
     */
    public static final String topicId = "topicId";
    public static final String topicUserName = "topicUserName";
    public static final String isJumpReply = "isJumpReply";
    public static final String secondReplyBean = "secondReplyBean";
    public static final String postsBean = "postsBean";


    public static final String BUNDLE_KEY_NOT_FULL_SCREEN = "BUNDLE_KEY_NOT_FULL_SCREEN";
    public static final String BUNDLE_KEY_IS_CURRENT_READ_PAGE = "BUNDLE_KEY_IS_CURRENT_READ_PAGE";

    public static final String simpleChapter = "simple_chapter";
    public static final String simpleSkin = "simple_skin";


    public static class ActionType {
        public static final String comment = "comment";
        public static final String discussion = "discussion";
        public static final String paragraph = "paragraph";
        public static final String chapter = "chapter";
        public static final String vote = "vote";
        public static final String thank = "thank";
        public static final String imgTxt = "img_txt";
        public static final String monthTicket = "month_ticket";
    }

    public static class UserFields {
        public static final String userName = "user_name";
        public static final String userNick = "user_nick";
    }

    public static class TopicFields {
        public static final String topicId = "topicId";
        public static final String likeNum = "like_num";
        public static final String replyNum = "reply_num";
        public static final String isFollow = "is_follow";
        public static final String followStatus = "follow_status";
        public static final String deleteTopic = "delete_topic";
        /**
         * Same string as UserFields.userName.
         */
        public static final String userName = "user_name";
        public static final String talkId = "talkId";
    }

    public static class ReplyType {
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_THREE = 3;
        public static final int TYPE_FOUR = 4;
    }


    public static class VisibilityMode {
        public static final String NORMAL = "normal";
        public static final String HIDE = "hide";
    }

    public static class Level {
        public static final int LEVEL_ONE = 1;
        public static final int LEVEL_TWO = 2;
        public static final int LEVEL_THREE = 3;
    }


    /**
     * These loose codes repeat values declared elsewhere in the class: TWO, TWO_ALT and TYPE_TWO
     * are all 2, and ONE, ONE_ALT and ONE_SECOND are all 1. An equality check cannot tell them
     * apart.
     */
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int FOUR = 4;
    public static final int THREE_ALT = 3;

    public static final int TWO_ALT = 2;
    public static final int ONE_ALT = 1;
    public static final int ONE_SECOND = 1;

}
