/*
 * Holds one topic post for list display: author data, text and spans, images, talk labels, counts,
 * like and follow flags, and optional book, chapter, vote or thanks-user payloads. It extends
 * ListItem so list adapters can use its viewType and position data, and item views such as
 * AuthorTopicItemView and ChapterDiscussItemView read its public fields directly. The constructors
 * fill only a few fields; callers set the rest by assignment.
 */
package com.dralaro.reader.ugc.ugcout.bean;

import android.text.Spanned;
import android.util.Pair;

import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.reading.ItemGroup;
import app.reading.ReadingItem;

import app.items.ProfileBean;
import app.items.TalkItem;

import app.recycler.ListItem;

import ui.codes.IdConstants;

public class TopicBean extends ListItem implements Serializable {

    public String topicId;
    public String channel;
    public String title;
    public String content;


    /**
     * AuthorTopicItemView renders this span, but decides whether to show it by checking
     * originalContent.
     */
    public Spanned contentSpan;

    public boolean isBoyBook;
    /**
     * Gates whether AuthorTopicItemView shows the content, and ChapterDiscussItemView displays it
     * as the reply text; none of the constructors set it.
     */
    public String originalContent;

    /**
     * Starts as an empty list so size() works on beans built without images; the ten-argument
     * constructor replaces it with the passed list.
     */
    public List<String> imgs = new ArrayList<>();
    public List<TalkItem> talks = new ArrayList<>();

    public long createTimeTs;
    public int replyNum;
    public int likeNum;
    public String nickName;
    public String avatarUrl;
    public String userName;
    public boolean mIsTalkLongStyle;


    public String channelId;
    public BookJumpBean bookJumpBean;
    public List<Pair<String, String>> links;
    /**
     * ChapterDiscussItemView treats 1 as showing images, 2 as delete-only actions, and 3 or 4 as
     * chapter name only with no actions.
     */
    public int mViewStyle;

    /**
     * Filled for "thank" channel posts; AuthorTopicItemView shows the thanks panel only when this
     * list is non-null and non-empty.
     */
    public List<ReadingItem> userInfo;
    public List<String> starTags = new ArrayList<>();

    /**
     * Passed together with bookBean to the book info view for "comment" channel posts.
     */
    public int star;
    /**
     * ChapterDiscussItemView.bind dereferences this with no null check, so it must be set before
     * such a bean is bound.
     */
    public SimpleChapterBean simpleChapterBean;
    public int identity;
    public int mFansGrade;
    public int circleNum;
    public boolean mIsLike;
    public boolean mShowFollow;
    /**
     * UGC 所装载的 书籍信息
     */
    public SimpleBookBean bookBean;
    /**
     * 投票
     */
    public ItemGroup voteBean;


    public ProfileBean profileBean;
    public boolean mIsFollowPageStyle;
    public boolean mIsBookLongStyle;
    public boolean mIsWorldLongStyle;
    public boolean mIsHistoryStyle;
    public boolean mIsBookDetailsStyle;
    public boolean mIsMinePublishStyle;
    public boolean mIsSilver;
    public boolean mIsGold;






    /**
     * Sets viewType to IdConstants.CODE_98; the originalContent argument is stored in content, so
     * the originalContent field stays null.
     */
    public TopicBean(ArrayList<String> imgs, String channel, String originalContent, int replyNum, int likeNum, String title, String topicId, String nickName, String avatarUrl, String userName  ) {
        viewType = IdConstants.CODE_98;
        this.imgs = imgs;
        this.content = originalContent;
        this.channel = channel;
        this.replyNum = replyNum;
        this.likeNum = likeNum;
        this.title = title;
        this.topicId = topicId;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.userName = userName;
    }

    public TopicBean(ArrayList<String> imgs, String channel, String originalContent, int replyNum, int likeNum, String title, String topicId, String nickName, String avatarUrl ) {
        // Same as the ten-argument form with userName left null.
        this(imgs,channel ,originalContent,  replyNum,  likeNum,  title,  topicId,  nickName, avatarUrl,null);

    }

    /**
     * Leaves viewType at the ListItem default and imgs as the initial empty list.
     */
    public TopicBean(String topicId, String title, String content, String userName, String nickName, String avatarUrl) {
        this.topicId = topicId;
        this.content = content;
        this.title = title;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.userName = userName;
    }

    public TopicBean(){
    }

    public static class JumpBean {
        public String jumpUrl;
        public String jumpType;
        public int jumpId;
        public int jumpIndex;
    }

    /**
     * The book (and chapter) a topic was published from; opening it jumps there.
     */
    public static class BookJumpBean extends JumpBean {
        public int bookId;
        public String bookName;
        public int chapterId;
        public String chapterName;
    }
}
