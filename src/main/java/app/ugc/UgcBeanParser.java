/*
 * Turns server JSON for posts (topics) and replies into TopicBean, ReplyBean and related beans,
 * and builds JSON and Spanned text in the other direction. Parsing uses the opt getters, so a
 * missing key becomes "", 0 or false rather than an exception. Like flags are filled in from
 * LikeHelper's local table while parsing: type 1 for topics, type 2 for replies. That means each
 * parsed item also runs a database query. Post text goes through Html.fromHtml with
 * HtmlTagHandler, optionally after leading spaces become &nbsp; and newlines become <br/>.
 */
package app.ugc;

import account.VipUtil;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import app.reading.ItemGroup;
import app.reading.ReadingItem;
import app.items.ProfileBean;
import app.items.TalkItem;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;
import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.reader.ugc.ugcout.bean.ForResultTopicBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import richtext.HtmlTagHandler;
import richtext.LinkSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UgcBeanParser {

    /**
     * A null array gives an empty JSONArray rather than null.
     */
    public static JSONArray toJsonArray(String[] array) {
        JSONArray jsonArray = new JSONArray();
        if (array == null) {
            return jsonArray;
        }
        for (String item : array) {
            jsonArray.put(item);
        }
        return jsonArray;
    }

    /**
     * Returns null for null input, for invalid JSON, or when "images" is absent, and an empty list
     * when the array is empty. getJSONObject and getString throw for a non-object entry or a
     * missing url; that jumps to the catch and discards the whole list. For example,
     * [{"url":"a"},{}] gives null.
     */
    public static ArrayList<String> parseImageUrls(String str) {
        if (str == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.optJSONArray("images");
            ArrayList<String> list = null;
            if (jsonArray != null) {
                list = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getJSONObject(i).getString("url"));
                }
            }

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The chapter and paragraph channel values are the same strings that parseTopicWithSpan
     * compares the channel against.
     */
    public static class TopicKeys {
        public static final String KEY_EXTERN = "extern";
        public static final String KEY_CONTENT = "content";
        public static final String KEY_TOPIC_ID = "topicId";

        public static final String KEY_CHANNEL = "channel";
        public static final String CHANNEL_CHAPTER = "chapter";
        public static final String CHANNEL_PARAGRAPH = "paragraph";
        public static final String CHANNEL_DISCUSSION = "discussion";
        public static final String KEY_TOPIC_TOTAL_RESULT = "mTopicTotalResult";

        public static final int CODE_98 = 98;
        public static final int CODE_99 = 99;
    }

    /**
     * 解析单条回复
     */
    public static ReplyBean parseReplyBean(JSONObject jReply) {
        // Null input gives null; any absent field falls back to its opt default.
        if (jReply == null) {
            return null;
        }
        ReplyBean replyBean = new ReplyBean();
        replyBean.userName = jReply.optString("userName");
        replyBean.avatar = jReply.optString("avatar");
        replyBean.nick = jReply.optString("nick");
        replyBean.content = jReply.optString("content");
        replyBean.createTimeTs = jReply.optLong("createTimeTs");
        replyBean.likeNum = jReply.optInt("likeNum");
        replyBean.replyNum = jReply.optInt("replyNum");
        replyBean.level = jReply.optInt("level");
        replyBean.replyNum = jReply.optInt("replyNum");
        // Ids on the server use an upper-case "ID" suffix, unlike the count and name keys above.
        replyBean.replyId = jReply.optString("replyID");
        replyBean.topicId = jReply.optString("topicID");
        replyBean.parentId = jReply.optString("parentID");
        replyBean.topReplyId = jReply.optString("topReplyID");

        replyBean.topicChannel = jReply.optString("topicChannel");
        replyBean.type = jReply.optInt("type");
        replyBean.mFansGrade = jReply.optInt("fansGrade");
        replyBean.mIsGold = jReply.optBoolean("gold");
        replyBean.mIsSilver = jReply.optBoolean("silver");

        // Checks the local table for a type-2 like by the current user, so this runs one query per
        // parsed reply.
        replyBean.mIsLike = isReplyLiked(replyBean.replyId); // 判断是否已经点赞

        // 判断包含附加信息
        JSONObject jExtern = jReply.optJSONObject("extern");
        if (jExtern != null) {
            // Because jExtern is non-null here, parseChapterBean always returns a bean, so
            // mChapterBean is set whenever "extern" exists.
            SimpleChapterBean chapterBean = parseChapterBean(jExtern);
            replyBean.mChapterBean = chapterBean;

            JSONArray imagesArray = jExtern.optJSONArray("images");
            if (imagesArray != null) {
                ArrayList<String> imgList = new ArrayList<>();
                for (int i = 0; i < imagesArray.length(); i++) {
                    try {
                        // optJSONObject gives null for a non-object entry; the resulting exception
                        // is caught, so that entry is skipped and the rest are kept.
                        imgList.add(imagesArray.optJSONObject(i).optString("url"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                replyBean.imgs = imgList;
            }
        }

        // 排除没有id的脏数据
        if ("null".equals(replyBean.topicId)) {
            return null;
        }
        return replyBean;
    }

    /**
     * 将topic转换为ReplyBean
     */
    public static ReplyBean topicToReplyBean(TopicBean bean) {
        // bean must be non-null. content takes the raw originalContent, not the plain text. The
        // reply id, level, type and images keep their defaults.
        ReplyBean replyBean = new ReplyBean();
        replyBean.topicId = bean.topicId;
        replyBean.replyNum = bean.replyNum;
        replyBean.likeNum = bean.likeNum;
        replyBean.content = bean.originalContent;
        replyBean.channel = bean.channel;
        replyBean.createTimeTs = bean.createTimeTs;
        replyBean.mIsLike = bean.mIsLike;
        replyBean.userName = bean.userName;
        replyBean.avatar = bean.avatarUrl;
        replyBean.nick = bean.nickName;
        replyBean.mChapterBean = bean.simpleChapterBean;
        return replyBean;
    }

    /**
     * 解析二级回复和回复父节点
     *
     * @param jFaterTopic 父topic
     * @param jReply      子回复
     */
    public static SecondReplyBean parseSecondReplyBean(JSONObject jFaterTopic, JSONObject jReply) {
        // Always returns a SecondReplyBean. Its parent part carries only user name, nick and
        // avatar, and its child is null when jReply is null or has a null topicID.
        SecondReplyBean srb = new SecondReplyBean();
        ReplyBean replyFater = null;
        if (jFaterTopic != null) {
            replyFater = new ReplyBean();
            replyFater.userName = jFaterTopic.optString("userName");
            replyFater.nick = jFaterTopic.optString("nick");
            replyFater.avatar = jFaterTopic.optString("avatar");
        }
        ReplyBean replyChild = parseReplyBean(jReply);
        srb.mChildReplyBean = replyChild;
        if (replyChild != null && replyChild.mChapterBean != null) {
            // The reply is marked as the book author's when the book_author name from its extern
            // equals its userName.
            replyChild.mIsSelfAuthor = TextUtils.equals(replyChild.mChapterBean.mBookAuthor, replyChild.userName);
        }
        srb.mFaterReplyBean = replyFater;
        return srb;
    }

    /**
     * Copies only the fields listed; mChapterBean is shared by reference, and level, type, images
     * and badges keep their defaults.
     */
    public static ReplyBean copyReplyBean(ReplyBean replyBeanSrc) {
        if (replyBeanSrc == null) {
            return null;
        }
        ReplyBean replyBean = new ReplyBean();
        replyBean.topicId = replyBeanSrc.topicId;
        replyBean.replyId = replyBeanSrc.replyId;
        replyBean.userName = replyBeanSrc.userName;
        replyBean.nick = replyBeanSrc.nick;
        replyBean.avatar = replyBeanSrc.avatar;
        replyBean.replyNum = replyBeanSrc.replyNum;
        replyBean.likeNum = replyBeanSrc.likeNum;
        replyBean.content = replyBeanSrc.content;
        replyBean.channel = replyBeanSrc.channel;
        replyBean.createTimeTs = replyBeanSrc.createTimeTs;
        replyBean.mIsLike = replyBeanSrc.mIsLike;
        replyBean.mChapterBean = replyBeanSrc.mChapterBean;
        return replyBean;
    }

    public static String htmlToPlainSpanned(String content) {
        if (null == content) {
            content = "";
        }

        // Renders the HTML and then calls toString, which drops every span and leaves only the
        // text; null is treated as empty.
        return Html.fromHtml(content, null, new HtmlTagHandler(true, ResourceUtil.getColor(R.color.BranColor_Main_D), false)).toString();
    }

    public static Spanned toSpanned(String content, boolean tintColor) {
        // Delegates through toSpannedWithStyle to buildSpanned with indentDecorate set, so leading
        // spaces and newlines are converted.
        return toSpannedWithStyle(content, tintColor, false);
    }

    public static Spanned toSpannedWithStyle(String content, boolean tintColor, boolean forReferenceArea) {
        return buildSpanned(content, tintColor, forReferenceArea, true);
    }

    /**
     * 按频道类型取动作描述文案
     */
    public static String getActionDesc(String type) {
        // Any other type, including null, falls back to the generic post tip.
        if (TextUtils.equals(type, "vote")) {
            return ResourceUtil.getString(R.string.author_dynamic_type_action_vote_desc);
        } else if (TextUtils.equals(type, "thank")) {
            return ResourceUtil.getString(R.string.author_dynamic_type_action_thank_desc);
        } else if (TextUtils.equals(type, "img_txt")) {
            return ResourceUtil.getString(R.string.author_dynamic_type_action_txt_img_desc);
        } else {
            return ResourceUtil.getString(R.string.posts_item_user_tip);
        }
    }


    public static List<String> parseStringList(JSONArray jArray) {
        // A null array gives null rather than an empty list; empty strings are skipped.
        if (jArray == null) {
            return null;
        }

        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            if (!TextUtils.isEmpty(jArray.optString(i))) {
                list.add(jArray.optString(i));
            }
        }

        return list;
    }

    public static String buildExtraJson(String[] imgs, String[] starTags, int star) {
        // Returns null only when there are no images, no tags and a star of 0. Otherwise "images"
        // is always written, possibly as an empty array, while keywords and star are added only
        // for a positive star. For example, imgs null, tags ["a"] and star 0 gives {"images":[]}.
        if (imgs == null && starTags == null && star == 0) {
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("images", buildImageArray(imgs));

            if (star > 0) {
                json.put("keywords", toJsonArray(starTags));
                json.put("star", star);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.e("UGC", " EXTRA_JSON = " + json);
        return json.toString();
    }

    /**
     * 缩进处理，把前面的空格，替换成 &nbsp
     * 全部是空格时不做替换
     */
    public static String indentLeadingSpaces(String content) {

        // content must be non-null. Only ' ' characters at the very start are counted; tabs end
        // the run.
        StringBuilder sb = new StringBuilder(content);
        int count = 0;
        while (count < sb.length()) {
            if (String.valueOf(sb.charAt(count)).equals(" ")) {
                count++;
            } else {
                break;
            }
        }
        // If the text is nothing but spaces, nothing is replaced. For example, "  ab" becomes
        // "&nbsp;&nbsp;ab", while "   " stays unchanged.
        if (count >= sb.length()) {
            count = 0;
        }

        StringBuilder flagBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            flagBuilder.append("&nbsp;");
        }
        // Replaces the first count characters with the same number of &nbsp; entities; a count of
        // 0 leaves the text unchanged.
        return sb.replace(0, count, flagBuilder.toString()).toString();
    }

    public static String buildImagesJson(String[] imgs) {
        JSONObject object = new JSONObject();
        // Null gives "{}"; otherwise buildImageArray fills "images" and skips empty urls.
        if (imgs == null) {
            return object.toString();
        }
        try {
            object.put("images", buildImageArray(imgs));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();

    }


    /**
     * 解析书籍信息
     */
    public static SimpleBookBean parseBookBean(JSONObject jBook) {
        if (jBook == null) {
            return null;
        }
        SimpleBookBean bookBean = new SimpleBookBean();
        int bookId = jBook.optInt("bid");
        // A missing or zero bid returns null, so the caller gets no book at all.
        if (bookId == 0) {
            return null;
        }
        bookBean.bookId = bookId;
        bookBean.name = jBook.optString("showName");
        bookBean.coverUrl = jBook.optString("picUrl");
        bookBean.author = jBook.optString("authorName");
        bookBean.textNum = jBook.optInt("wordNum");
        bookBean.type = jBook.optString("levelTwoName");
        bookBean.desc = jBook.optString("description");
        bookBean.isFinish = jBook.optInt("isFinish");
        return bookBean;
    }

    public static SimpleChapterBean parseChapterBean(JSONObject jChaper) {
        if (jChaper == null) {
            return null;
        }
        SimpleChapterBean chapterBean = new SimpleChapterBean();
        // Extern keys here are snake_case, unlike the camelCase topic keys.
        chapterBean.mBookId = jChaper.optInt("book_id");
        chapterBean.mChapterId = jChaper.optInt("chapter_id");
        chapterBean.mBookName = jChaper.optString("book_name");
        chapterBean.mChapterName = jChaper.optString("chapter_name");

        chapterBean.mParagraphId = jChaper.optInt("paragraph_id");
        chapterBean.mReference = jChaper.optString("reference");
        chapterBean.mAttitudeLabel = jChaper.optInt("attitude_label");
        // The reward flag is set only when amount is above 0.
        chapterBean.mExistReward = jChaper.optInt("amount") > 0;
        chapterBean.mBookAuthor = jChaper.optString("book_author");
        return chapterBean;
    }

    public static String getStarTag(int star) {
        CharSequence[] starTagList = ResourceUtil.getTextArray(R.array.bookstar_tag_list);
        if (star > starTagList.length) {
            return "";
        }
        // Stars 1 to n map to index star-1, and 0 shows the first tag, like 1. With five tags,
        // star 5 reads index 4 and star 6 gives "".
        return (star == 0 ? starTagList[0] : starTagList[star - 1]).toString();
    }

    public static TalkItem parseTalk(String talkId, JSONObject jTalkList) {
        if (jTalkList == null) {
            return null;
        }
        // jTalkList maps talk ids to talk objects; an unknown id returns null so the caller skips
        // it.
        JSONObject jTalk = jTalkList.optJSONObject(talkId);
        if (jTalk == null) {
            return null;
        }
        TalkItem item = new TalkItem();
        item.talkId = jTalk.optString("talkID");
        item.talkName = jTalk.optString("talkName");
        return item;
    }

    public static TopicBean parseTopic(JSONObject jTopic, JSONObject jTalkList) {
        // needSpan is true, so a vote, thank or image-text post with a book gets a clickable book
        // title prepended.
        return parseTopicWithSpan(jTopic, jTalkList, true);
    }

    public static TopicBean parseTopicWithSpan(JSONObject jTopic, JSONObject jTalkList, boolean needSpan) {
        if (jTopic == null) {
            return null;
        }

        // 如果有Book 并且level_one != 1 就算是女频
        JSONObject bookObj = jTopic.optJSONObject("book");
        // 如果没有Book 或者是男频则算是男频
        boolean isBoyBook = !((bookObj != null) && (bookObj.optInt("classificationLevelOne", 1) != 1));

        TopicBean topicBean = new TopicBean();
        topicBean.topicId = jTopic.optString("topicID");
        topicBean.channel = jTopic.optString("channel");
        topicBean.userName = jTopic.optString("userName");
        topicBean.title = jTopic.optString("title");
        topicBean.originalContent = jTopic.optString("content");
        topicBean.nickName = jTopic.optString("nick");
        topicBean.avatarUrl = jTopic.optString("avatar");
        topicBean.likeNum = jTopic.optInt("likeNum");
        topicBean.replyNum = jTopic.optInt("replyNum");
        topicBean.createTimeTs = jTopic.optLong("createTimeTs");
        topicBean.identity = jTopic.optInt("type");
        topicBean.mFansGrade = jTopic.optInt("fansGrade");
        topicBean.mIsGold = jTopic.optBoolean("gold");
        topicBean.mIsSilver = jTopic.optBoolean("silver");
        topicBean.isBoyBook = isBoyBook;
        // Looks up a type-1 like by the current user in the local table.
        topicBean.mIsLike = isTopicLiked(topicBean.topicId);

        // 使用userInfo刷新
        JSONObject userInfoObj = jTopic.optJSONObject("userInfo");
        // The profile starts from the top-level fields. When userInfo exists, all six fields come
        // from it (note the lower-case "username"), and a key missing there overwrites with "".
        ProfileBean profile = new ProfileBean();
        profile.userName = jTopic.optString("userName");
        profile.nick = jTopic.optString("nick");
        profile.avatar = jTopic.optString("avatar");

        if (userInfoObj != null) {
            profile.userName = userInfoObj.optString("username");
            profile.nick = userInfoObj.optString("nick");
            profile.avatar = userInfoObj.optString("avatar");
            profile.userType = userInfoObj.optInt("type");
            profile.officialIntroduction = userInfoObj.optString("officialIntroduction");
            profile.followStatus = userInfoObj.optInt("followStatus");
        }
        // 作者信息
        topicBean.profileBean = profile;

        // 附加信息
        JSONObject jExtern = jTopic.optJSONObject("extern");

        // 内容
        topicBean.content = htmlToPlainSpanned(topicBean.originalContent);
        topicBean.contentSpan = buildSpanned(topicBean.originalContent, false, false, false);

        String channel = topicBean.channel;
        // Chapter and paragraph posts read only chapter info here; images and links are handled
        // below for every channel.
        if (TextUtils.equals("chapter", channel) || TextUtils.equals("paragraph", channel)) {
            topicBean.simpleChapterBean = parseChapterBean(jExtern);
        } else if (TextUtils.equals("vote", channel)
                || TextUtils.equals("thank", channel)
                || TextUtils.equals("img_txt", channel)) {
            if (jExtern != null) {
                JSONArray jOptions = jExtern.optJSONArray("options"); // 投票选项

                if (jOptions != null && jOptions.length() > 0) {
                    // Stays -1 when no option has choice true; if several do, the last wins. For
                    // example, choices at 0 and 2 give 2.
                    int selectedIndex = -1; // 选中的下标
                    ArrayList<ItemGroup.Preview> voteBeans = new ArrayList<>();

                    for (int i = 0; i < jOptions.length(); i++) {
                        JSONObject jItem = jOptions.optJSONObject(i);
                        voteBeans.add(new ItemGroup.Preview(jItem.optString("name"), jItem.optInt("count")));

                        if (jItem.optBoolean("choice")) {
                            selectedIndex = i;
                        }
                    }
                    boolean mIsVoted = selectedIndex > -1;
                    topicBean.voteBean = new ItemGroup(topicBean.topicId, mIsVoted, selectedIndex, voteBeans);
                }
                // 感谢列表
                JSONArray jThkList = jTopic.optJSONArray("thankUserInfo");
                if (jThkList != null && jThkList.length() > 0) {
                    ArrayList<ReadingItem> items = new ArrayList<>();

                    for (int i = 0; i < jThkList.length(); i++) {
                        JSONObject obj = jThkList.optJSONObject(i);
                        ReadingItem item = new ReadingItem();
                        item.userName = obj.optString("username");
                        item.nick = obj.optString("nick");
                        item.avatarUrl = obj.optString("avatar");
                        item.fansGrade = obj.optInt("fansGrade");
                        item.isGold = obj.optBoolean("gold");
                        item.isSilver = obj.optBoolean("silver");
                        // Each thanking user gets the topic's boy-book flag, not one of their own.
                        item.isBoy = isBoyBook;
                        items.add(item);
                    }
                    topicBean.userInfo = items;
                }
                // 获取书籍和章节信息
                if (bookObj != null) {
                    // Chapter fields come from extern, while book name and id come from the
                    // top-level book object.
                    String chapterName = jExtern.optString("chapter_name");
                    int chapterId = jExtern.optInt("chapter_id");
                    String bookName = bookObj.optString("showName");
                    int bookId = bookObj.optInt("bid");

                    TopicBean.BookJumpBean bookJumpBean = new TopicBean.BookJumpBean();
                    bookJumpBean.bookId = bookId;
                    bookJumpBean.bookName = bookName;
                    bookJumpBean.chapterId = chapterId;
                    bookJumpBean.chapterName = chapterName;
                    // When content is non-empty, "《name》" is prepended with a LinkSpan carrying
                    // bookId. For a name "X", the span covers 0 to 3.
                    if (needSpan) { // 在内容前插入可点击的书名
                        String spanIt = "《" + bookJumpBean.bookName + "》";

                        SpannableStringBuilder span = new SpannableStringBuilder(topicBean.contentSpan);
                        // With empty content no title is inserted, but contentSpan is still
                        // replaced by an empty builder.
                        if (span.length() > 0) {
                            span.insert(0, spanIt);
                            span.setSpan(new LinkSpan(bookJumpBean.bookId, ResourceUtil.getColor(R.color.BranColor_Main_D), false), 0, spanIt.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        topicBean.contentSpan = span;
                    }
                    topicBean.bookJumpBean = bookJumpBean;
                }
            }
        } else {
            // Comment posts read star, book and keywords; every channel reaching this branch also
            // resolves talkIDList.
            if (TextUtils.equals("comment", channel)) { // 匹配评论板块
                if (jExtern != null) {
                    topicBean.star = jExtern.optInt("star");
                    // parseBookBean gives null when bid is missing or 0.
                    topicBean.bookBean = parseBookBean(jTopic.optJSONObject("book"));
                    topicBean.starTags = parseStringList(jExtern.optJSONArray("keywords"));
                }
            }

            // 话题
            JSONArray tids = jTopic.optJSONArray("talkIDList");
            if (tids != null) {
                for (int i = 0; i < tids.length(); i++) {
                    // Ids missing from jTalkList are skipped.
                    TalkItem item = parseTalk(tids.optString(i), jTalkList);
                    if (item != null) {
                        topicBean.talks.add(item);
                    }
                }
            }
        }

        // 图片和链接
        if (jExtern != null) {
            JSONArray jimages = jExtern.optJSONArray("images");
            if (jimages != null && jimages.length() > 0) {
                for (int i = 0; i < jimages.length(); i++) {
                    if (jimages.optJSONObject(i) != null) {
                        topicBean.imgs.add(jimages.optJSONObject(i).optString("url"));
                    }
                }
            }

            JSONArray jlinks = jExtern.optJSONArray("links");
            if (jlinks != null && jlinks.length() > 0) {
                // links is created only for a non-empty array; otherwise it keeps its default.
                topicBean.links = new ArrayList<>();
                for (int i = 0; i < jlinks.length(); i++) {
                    JSONObject link = jlinks.optJSONObject(i);
                    if (null != link) {
                        topicBean.links.add(Pair.create(link.optString("name"), link.optString("url")));
                    }
                }
            }
        }
        return topicBean;
    }

    public static TopicBean fromForResultTopic(ForResultTopicBean topicBean) {
        // Rebuilds only the fields listed; the plain content and like state are not set, and
        // contentSpan skips indent decoration.
        if (topicBean == null) {
            return null;
        }
        TopicBean bean = new TopicBean();
        bean.channel = topicBean.channel;
        bean.topicId = topicBean.topicId;
        bean.title = topicBean.title;
        bean.userName = topicBean.userName;
        bean.originalContent = topicBean.content;
        bean.contentSpan = buildSpanned(bean.originalContent, false, false, false);
        bean.profileBean = new ProfileBean(topicBean.userName, topicBean.nickName, topicBean.avatarUrl);
        bean.star = topicBean.star;

        return bean;
    }

    public static ForResultTopicBean toForResultTopic(TopicBean topicBean) {
        ForResultTopicBean resultTopic = new ForResultTopicBean();
        resultTopic.topicId = topicBean.topicId;
        resultTopic.title = topicBean.title;
        resultTopic.channel = topicBean.channel;
        resultTopic.content = topicBean.originalContent;
        // User fields are filled from the current account through VipUtil, not from topicBean.
        resultTopic.avatarUrl = VipUtil.getSessionId();
        resultTopic.nickName = VipUtil.getDisplayName();
        resultTopic.userName = VipUtil.getUserName();
        resultTopic.star = topicBean.star;
        return resultTopic;
    }

    public static Spanned fromHtmlWithOptions(String html, boolean tintColor, boolean forRef, int tintInputColor,
                                              boolean indentLeadingSpaces) {
        // Same steps as buildSpanned, except that the tint color is passed in by the caller.
        if (html == null) {
            html = "";
        }

        if (indentLeadingSpaces) { // 缩进
            html = indentLeadingSpaces(html);
            // Indentation only affects spaces at the start of the whole string. For example, "
            // a\n  b" becomes "&nbsp;&nbsp;a<br/>  b".
            html = html.replace("\n", "<br/>");
        }

        return Html.fromHtml(html, null, new HtmlTagHandler(tintColor, tintInputColor, forRef));
    }

    public static Spanned buildSpanned(String content, boolean tintColor, boolean forReferenceArea, boolean indentDecorate) {
        if (content == null) {
            content = "";
        }

        if (indentDecorate) {
            content = indentLeadingSpaces(content);
            content = content.replace("\n", "<br/>");
        }

        // The tint color is fixed to the main brand color.
        return Html.fromHtml(content, null, new HtmlTagHandler(tintColor, ResourceUtil.getColor(R.color.BranColor_Main_D), forReferenceArea));
    }

    public static JSONArray buildImageArray(String[] imgs) {
        JSONArray jsonArray = new JSONArray();
        if (imgs == null) {
            return jsonArray;
        }

        try {
            for (String img : imgs) {
                // Null or empty urls are skipped; each url is wrapped as {"url": img}.
                if (TextUtils.isEmpty(img)) {
                    continue;
                }

                JSONObject object = new JSONObject();
                object.put("url", img);
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    public static boolean equalsSafe(String str1, String str2) {
        // Two nulls give false, unlike TextUtils.equals.
        return str1 != null && str2 != null && str1.equals(str2);
    }

    public static boolean isReplyLiked(String replyId) {
        // Replies use like type 2.
        return LikeHelper.hasLikeType2(replyId);
    }

    public static boolean isTopicLiked(String topicId) {
        // Topics use like type 1.
        return LikeHelper.hasLikeType1(topicId);
    }

    /**
     * 解析简单回复
     */
    public static ReplyBean parseSimpleReply(JSONObject jReply) {
        // Unlike parseReplyBean, this also reads channel and channelID. It does not read replyID,
        // does not check likes and keeps a "null" topicID.
        if (jReply == null) {
            return null;
        }
        ReplyBean replyBean = new ReplyBean();

        replyBean.userName = jReply.optString("userName");
        replyBean.topicId = jReply.optString("topicID");

        replyBean.channel = jReply.optString("channel");
        replyBean.channelId = jReply.optString("channelID");
        replyBean.createTimeTs = jReply.optLong("createTimeTs");

        replyBean.content = jReply.optString("content");
        replyBean.likeNum = jReply.optInt("likeNum");
        replyBean.replyNum = jReply.optInt("replyNum");
        replyBean.avatar = jReply.optString("avatar");
        replyBean.nick = jReply.optString("nick");
        replyBean.type = jReply.optInt("type");
        replyBean.mFansGrade = jReply.optInt("fansGrade");
        replyBean.mIsGold = jReply.optBoolean("gold");
        replyBean.mIsSilver = jReply.optBoolean("silver");

        JSONObject extern = jReply.optJSONObject("extern");
        // Null when extern is missing.
        SimpleChapterBean chapterBean = parseChapterBean(extern);
        replyBean.mChapterBean = chapterBean;

        if (extern != null) {

            JSONArray imagesArray = extern.optJSONArray("images");
            // imgs is set only when the array is non-empty.
            if (imagesArray != null && imagesArray.length() > 0) {
                ArrayList<String> imgList = new ArrayList<>();
                for (int i = 0; i < imagesArray.length(); i++) {
                    imgList.add(imagesArray.optJSONObject(i).optString("url"));
                }
                replyBean.imgs = imgList;
            }
        }

        return replyBean;
    }

}
