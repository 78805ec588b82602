/*
 * Renders one post as a card row in a list. The constructors load colors, badge labels and sizes,
 * then inflate the row layout and cache its child views. bindData turns a TopicBean's channel and
 * style flags into show or hide choices for the images, book info, title, topic labels, author
 * line and like/reply controls. bindHistoryItem builds a TopicBean from a history record and
 * passes it through bindData, while setCardStyle, applyCardStyle and setPlainStyle set the card
 * background and top padding from the row's position. The listener setters route taps to caller
 * callbacks, and one SpanDrawable is restyled and reused as the channel badge on each bind.
 */
package com.dralaro.reader.ugc.ugcout.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.AppConstants;
import app.items.ProfileBean;
import app.items.TalkItem;
import app.ugc.UgcBeanParser;
import app.ui.ImageHelper;
import app.ui.TextFormatter;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.weight.CommonTopicBookInfoView;
import com.dralaro.reader.ugc.ui.weight.TopicContentTextView;
import com.dralaro.reader.widget.flowlayout.BKNLabelLayout;
import com.dralaro.reader.widget.view.CommonAvatarNameView;
import com.dralaro.reader.widget.view.CommonDividedLine;
import com.dralaro.reader.widget.view.CommonReplyView;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.reader.widget.view.TopicImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import span.LinkMovement;
import span.SpanDrawable;

import java.util.ArrayList;
import java.util.List;

import history.HistoryPostBean;

/**
 * description ：帖子item
 */
public class TopicItemView extends ConstraintLayout {
    /**
     * Pixel sizes filled by initResources; initViews and the card style methods read them, so they
     * must be set before the layout is built.
     */
    public int itemPadding;
    public int topMargin;
    public int cornerRadius;
    public int contentPaddingTop;
    public int defaultTopPadding;
    public int pageMarginHorizontal;


    public ConstraintLayout contentLayout;
    public CommonDividedLine dividedLine;

    public TextView titleView;
    public TopicContentTextView contentView;
    public TopicImageView imageViews;

    public CommonTopicBookInfoView bookInfoView;


    public LinearLayout bottomLayout;
    public ImageView deleteView;
    public TextView createTimeView;
    public TextView likeCountView;
    public LikeView likeView;
    public CommonReplyView replyView;
    public BKNLabelLayout topicLabelLayout;

    public CommonAvatarNameView avatarNameView;

    public CommonAvatarNameView topAvatarNameView;
    public TextView topAvatarSuffixView;
    public LinearLayout headerLayout;


    /**
     * The only channel badge instance; createChannelSpan restyles and returns this same object on
     * every bind instead of allocating a new one.
     */
    public SpanDrawable linkSpan;
    public int mainColor;
    public int mainDarkColor;
    public int blueColor;
    public int whiteColor;
    /**
     * Badge texts for the four channels that createChannelSpan recognises.
     */
    public String commentLabel;
    public String discussionLabel;
    public String chapterLabel;
    public String paragraphLabel;

    /**
     * Callbacks wired by setActionListener; several views can share one callback, for example both
     * like views call onLikeClick.
     */
    public interface TopicActionListener {
        /**
         * 点击话题
         */
        void onTopicClick(int position);

        /**
         * 点赞/取消点赞
         */
        void onLikeClick();

        /**
         * 头像点击
         */
        void onAvatarClick();

        /**
         * 书籍点击
         */
        void onBookInfoClick();
    }

    /**
     * Fired by setItemClickListener when either the row itself or the content text is tapped.
     */
    public interface ItemClickListener {
        void onItemClick();
    }

    public TopicItemView(@NonNull Context context) {
        this(context, null);
    }

    public TopicItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initResources must run before initViews, because initViews reads itemPadding and topMargin
     * when it sets the row padding and the bottom bar margin.
     */
    public TopicItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
        initViews();
    }

    private void initResources() {
        linkSpan = new SpanDrawable();
        mainColor = ResourceUtil.getColor(R.color.BranColor_Main_L2);
        mainDarkColor = ResourceUtil.getColor(R.color.BranColor_Main_D);
        blueColor = ResourceUtil.getColor(R.color.BranColor_Other_BlueD);
        whiteColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
        commentLabel = ResourceUtil.getString(R.string.ugc_topic_channel_comment);
        discussionLabel = ResourceUtil.getString(R.string.ugc_topic_channel_discussion);
        chapterLabel = ResourceUtil.getString(R.string.ugc_chapter_discuss);
        paragraphLabel = ResourceUtil.getString(R.string.ugc_paragraph_discuss);

        itemPadding = AppConstants.DP_8;
        topMargin = AppConstants.DP_10;
        cornerRadius = AppConstants.DP_18;
        contentPaddingTop = AppConstants.DP_24;
        defaultTopPadding = ResourceUtil.getDimen(R.dimen.dp_32);
        pageMarginHorizontal = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Horizontal padding only; the card's top spacing comes later from contentLayout padding
        // in the card style methods.
        setPadding(itemPadding, 0, itemPadding, 0);
        // Inflates item_posts straight into this view, so the findViewById lookups below search
        // this row's own children.
        LayoutInflater.from(getContext()).inflate(R.layout.item_posts, this);

        contentLayout = findViewById(R.id.posts_layout);
        dividedLine = findViewById(R.id.divided_line);
        titleView = findViewById(R.id.tv_posts_title);
        contentView = findViewById(R.id.tv_posts_content);
        bottomLayout = findViewById(R.id.merge_common_bottom_layout);
        createTimeView = findViewById(R.id.common_createtime);
        deleteView = findViewById(R.id.common_delete);
        likeCountView = findViewById(R.id.common_like_count);
        likeView = findViewById(R.id.lottie_like);
        replyView = findViewById(R.id.common_reply_layout);
        imageViews = findViewById(R.id.topic_image_views);
        bookInfoView = findViewById(R.id.posts_book_info);
        topicLabelLayout = findViewById(R.id.fl_topics);
        avatarNameView = findViewById(R.id.common_avatar_name);
        topAvatarNameView = findViewById(R.id.top_avatar_name);
        topAvatarSuffixView = findViewById(R.id.top_avatar_suffix);
        headerLayout = findViewById(R.id.rl_layout);

        // Replaces the bottom bar's XML params: it is anchored below the header rl_layout, aligned
        // to the parent start, and pushed down by topMargin.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topToBottom = R.id.rl_layout;
        layoutParams.startToStart = LayoutParams.PARENT_ID;
        layoutParams.setMargins(0, topMargin, 0, 0);
        bottomLayout.setLayoutParams(layoutParams);
        bottomLayout.setPadding(0, 0, 0, 0);
        avatarNameView.refreshLayout();
        topAvatarNameView.refreshLayout();
        topAvatarNameView.setUserTipWidth(true);
        avatarNameView.initIdentity();
        avatarNameView.setIdentityWidth(true, true);
        // LinkMovement lets clickable spans inside the post text take taps instead of the text
        // acting as plain display.
        contentView.setLinksClickable(true);
        contentView.setMovementMethod(new LinkMovement());
    }


    /**
     * Each block below sets visibility in both directions, so a recycled row does not keep the
     * previous post's widgets visible.
     */
    public void bindData(TopicBean bean) {
        // 帖子图片
        // 评论时，即使有图片，也不显示，只显示文字
        if ("comment".equals(bean.channel) || bean.mIsMinePublishStyle || bean.mIsHistoryStyle || bean.imgs == null || bean.imgs.size() == 0) {
            imageViews.setVisibility(GONE);
        } else {
            imageViews.setVisibility(VISIBLE);
            imageViews.setImageUrls(bean.imgs);
        }

        // 帖子书籍信息
        if ("comment".equals(bean.channel)) {
            if (bean.mIsHistoryStyle || bean.mIsMinePublishStyle) {
                bookInfoView.setVisibility(GONE);
            } else if (bean.bookBean == null) {
                bookInfoView.setVisibility(GONE);
            } else {
                // 评论的时候，显示书籍信息
                bookInfoView.setVisibility(VISIBLE);
                bookInfoView.bindBook(bean.bookBean, bean.star, bean.mIsBookDetailsStyle);
            }
        } else {
            bookInfoView.setVisibility(GONE);
        }

        // Null for any channel other than comment, discussion, chapter or paragraph, which
        // includes a null channel, so no badge is drawn.
        SpanDrawable channelSpan = createChannelSpan(bean.channel);

        // 帖子标题及内容
        if (!TextUtils.isEmpty(bean.title)) {
            // With a title, the badge goes before the title: a space is inserted at index 0 and
            // the span covers the range 0 to 1 so the badge takes that character's place.
            SpannableStringBuilder titleBuilder = new SpannableStringBuilder(bean.title);
            if (channelSpan != null) {
                titleBuilder.insert(0, " ");
                titleBuilder.setSpan(channelSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            titleView.setVisibility(VISIBLE);
            titleView.setText(titleBuilder);
            // The content gets no badge here and the third argument is 2, whereas the no-title
            // branch passes the badge and 4.
            contentView.setTextWithSpan(bean.contentSpan, null, 2);
        } else {
            titleView.setVisibility(GONE);
            contentView.setTextWithSpan(bean.contentSpan, channelSpan, 4);
        }

        // 帖子话题
        if (bean.mIsBookDetailsStyle || bean.mIsTalkLongStyle || bean.talks.size() == 0) {
            topicLabelLayout.setVisibility(GONE);
        } else {
            topicLabelLayout.setLabels(bean.talks, 1);
            topicLabelLayout.setVisibility(VISIBLE);
        }

        // 作者信息
        if (bean.mIsWorldLongStyle || bean.mIsBookDetailsStyle || bean.mIsBookLongStyle || bean.mIsHistoryStyle) {
            avatarNameView.setVisibility(VISIBLE);
            createTimeView.setVisibility(GONE);
            if (bean.profileBean != null) {
                avatarNameView.setUserInfo(bean.profileBean.avatar, bean.profileBean.nick, bean.profileBean.userName);
            }
            avatarNameView.setIdentity(bean.identity);
        } else if (bean.mIsTalkLongStyle) {
            avatarNameView.setVisibility(VISIBLE);
            createTimeView.setVisibility(GONE);
            if (bean.profileBean != null) {
                avatarNameView.setUserInfo(bean.profileBean.avatar, bean.profileBean.nick, bean.profileBean.userName);
            }
            // The talk-long style passes fans grade, gold, silver and boy-book flags for a
            // detailed identity badge; the final true argument is fixed for this style.
            avatarNameView.setIdentityDetail(bean.identity, bean.mFansGrade, bean.mIsGold, bean.mIsSilver, bean.isBoyBook, true);
        } else {
            // Styles that hide the author show a short relative creation time instead, for example
            // a post from a few minutes ago.
            avatarNameView.setVisibility(GONE);
            createTimeView.setVisibility(VISIBLE);
            createTimeView.setText(TextFormatter.formatRelativeTimeShort(bean.createTimeTs));
        }

        /* 操作部分 */
        deleteView.setVisibility(GONE);
        // My-publish and history rows hide every like and reply control.
        if (bean.mIsMinePublishStyle || bean.mIsHistoryStyle) {
            likeView.setVisibility(GONE);
            likeCountView.setVisibility(GONE);
            replyView.setVisibility(GONE);
            if (bean.mIsMinePublishStyle) {
                deleteView.setVisibility(VISIBLE);
            }
        } else {
            likeView.setVisibility(VISIBLE);
            likeCountView.setVisibility(VISIBLE);
            // 点赞状态
            likeView.setLiked(bean.mIsLike);
            // 点赞数
            likeCountView.setText(TextFormatter.formatCountCapped(bean.likeNum));
            // 回复数
            replyView.setReplyCount(bean.replyNum);
            replyView.setReplyCount(bean.replyNum);
            replyView.setVisibility(VISIBLE);
        }

        /* 顶部头，只有关注页有 */
        if (bean.mIsFollowPageStyle) {
            topAvatarSuffixView.setVisibility(VISIBLE);
            topAvatarNameView.setVisibility(VISIBLE);
            if (bean.profileBean != null) {
                topAvatarNameView.setUserInfo(bean.profileBean.avatar, bean.profileBean.nick, bean.profileBean.userName);
            }
        } else {
            topAvatarSuffixView.setVisibility(GONE);
            topAvatarNameView.setVisibility(GONE);
        }
    }

    /**
     * Builds a TopicBean with mIsHistoryStyle set, so bindData hides images, book info, likes and
     * replies and shows the author. Fields not copied here keep TopicBean defaults.
     */
    public void bindHistoryItem(HistoryPostBean bean) {
        TopicBean topicBean = new TopicBean();
        topicBean.mIsHistoryStyle = true;
        topicBean.topicId = bean.id;
        topicBean.channel = bean.channel;
        topicBean.originalContent = bean.plainContent;
        // The span is built from the plain history content, with false passed as the second
        // argument.
        topicBean.contentSpan = UgcBeanParser.toSpanned(topicBean.originalContent, false);
        topicBean.title = bean.title;
        topicBean.userName = bean.userNick;
        topicBean.isLastItem = bean.isLastItem;

        ProfileBean profileBean = new ProfileBean();
        // The history userId is stored as the profile's userName, which setUserInfo receives as
        // its third argument.
        profileBean.userName = bean.userId;
        profileBean.nick = bean.userNick;
        profileBean.avatar = bean.userImg;
        topicBean.profileBean = profileBean;

        // Each pair becomes a TalkItem of its first and second values. A null talkInfos leaves the
        // list empty, so bindData hides the topic labels.
        List<TalkItem> talks = new ArrayList<>();
        List<Pair<String, String>> talkInfos = bean.talkInfos;
        if (talkInfos != null) {
            for (Pair<String, String> pair : talkInfos) {
                talks.add(new TalkItem(pair.first, pair.second));
            }
        }
        topicBean.talks = talks;
        bindData(topicBean);
    }

    /**
     * Passes a header height of 0, so any header branch falls back to defaultTopPadding.
     */
    public void setCardStyle(boolean isFirstItem, boolean hasHeader, boolean hasContainer) {
        applyCardStyle(isFirstItem, hasHeader, hasContainer, 0);
    }

    /**
     * Chooses rounded edges and top padding. Header rows round the top only without a container
     * and round the bottom only when first; plain rows never round the top. Example: first row
     * with a header, no container and height 0 rounds both edges with defaultTopPadding on top,
     * while a plain later row stays square with contentPaddingTop.
     */
    public void applyCardStyle(boolean isFirstItem, boolean hasHeader, boolean hasContainer, int headerHeight) {
        GradientDrawable noRoundDrawable = null;
        if (isFirstItem && hasHeader) {
            if (hasContainer) {
                noRoundDrawable = createCardBackground(false, true);
            } else {
                noRoundDrawable = createCardBackground(true, true);
            }
            contentLayout.setPadding(pageMarginHorizontal, headerHeight == 0 ? defaultTopPadding : headerHeight, pageMarginHorizontal, 0);
        } else if (hasHeader) {
            if (hasContainer) {
                noRoundDrawable = createCardBackground(false, false);
            } else {
                noRoundDrawable = createCardBackground(true, false);
            }
            contentLayout.setPadding(pageMarginHorizontal, headerHeight == 0 ? defaultTopPadding : headerHeight, pageMarginHorizontal, 0);
        } else if (isFirstItem) {
            noRoundDrawable = createCardBackground(false, true);
            contentLayout.setPadding(pageMarginHorizontal, contentPaddingTop, pageMarginHorizontal, 0);
        } else {
            noRoundDrawable = createCardBackground(false, false);
            contentLayout.setPadding(pageMarginHorizontal, contentPaddingTop, pageMarginHorizontal, 0);
        }
        // INVISIBLE rather than GONE, so the first row keeps the divider's space without drawing
        // the line.
        dividedLine.setVisibility(isFirstItem ? INVISIBLE : VISIBLE);
        contentLayout.setBackground(noRoundDrawable);
    }

    /**
     * The listener is captured and called without a null check, so it must be non-null. Like
     * button and like count share onLikeClick, both avatar views share onAvatarClick, and the
     * topic label lambda passes the tapped label's index.
     */
    public void setActionListener(TopicActionListener actionListener) {
        //点击书籍
        bookInfoView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                actionListener.onBookInfoClick();
            }
        });

        likeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                actionListener.onLikeClick();
            }
        });

        likeCountView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                actionListener.onLikeClick();
            }
        });

        topicLabelLayout.setOnItemClickListener((label, index) -> {
            actionListener.onTopicClick(index);
        });

        topAvatarNameView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                actionListener.onAvatarClick();
            }
        });

        avatarNameView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                actionListener.onAvatarClick();
            }
        });
    }

    /**
     * The row and the content text each get their own listener, and both lead to the same
     * onItemClick.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                itemClickListener.onItemClick();
            }
        });
        contentView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                itemClickListener.onItemClick();
            }
        });
    }

    /**
     * Zero top padding and square corners on both edges; ruleHide hides the divider while keeping
     * its space.
     */
    public void setPlainStyle(boolean ruleHide) {
        contentLayout.setPadding(pageMarginHorizontal, 0, pageMarginHorizontal, 0);
        GradientDrawable noRoundDrawable = createCardBackground(false, false);
        dividedLine.setVisibility(ruleHide ? INVISIBLE : VISIBLE);
        contentLayout.setBackground(noRoundDrawable);
    }

    /**
     * Rounds only the requested edges using the cornerRadius size; the card color is looked up
     * again on every call.
     */
    private GradientDrawable createCardBackground(boolean isTopRound, boolean isBottomRound) {
        return ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, isTopRound, isBottomRound);
    }

    /**
     * Restyles the shared linkSpan, so the badge from an earlier bind changes with it. Comment
     * uses the main colors and the other three channels use blue and white; any other value
     * returns null.
     */
    private SpanDrawable createChannelSpan(String channel) {
        if ("comment".equals(channel)) {
            linkSpan.setStyle(mainColor, mainDarkColor, commentLabel);
        } else if ("discussion".equals(channel)) {
            linkSpan.setStyle(blueColor, whiteColor, discussionLabel);
        } else if ("chapter".equals(channel)) {
            linkSpan.setStyle(blueColor, whiteColor, chapterLabel);
        } else if ("paragraph".equals(channel)) {
            linkSpan.setStyle(blueColor, whiteColor, paragraphLabel);
        } else {
            return null;
        }
        return linkSpan;
    }
}
