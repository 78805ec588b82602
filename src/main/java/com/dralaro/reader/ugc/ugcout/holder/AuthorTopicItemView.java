/*
 * Shows one topic post as a card: a title carrying a channel tag, the content text, talk labels,
 * at most one type panel (book info, vote, thanks users or images), a bottom bar with counts, the
 * author header, and click routing to detail pages. The constructors chain to the three-argument
 * one, which loads colors and label strings once and then inflates the layout. bind is meant to be
 * called again on recycled views, so every section it touches has its visibility set in each
 * branch instead of relying on earlier state. One SpanDrawable per view is restyled by every bind
 * and reused for whichever text gets the tag.
 */
package com.dralaro.reader.ugc.ugcout.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.weight.CommonTopicBookInfoView;
import com.dralaro.reader.ugc.ui.weight.TopicContentTextView;
import com.dralaro.reader.ugc.ui.weight.TopicUserView;
import com.dralaro.reader.widget.flowlayout.BKNLabelLayout;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.reader.widget.view.TicketThanksUserView;
import com.dralaro.reader.widget.view.TopicImageView;
import com.dralaro.reader.widget.view.VoteView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import span.LinkMovement;
import span.SpanDrawable;

import app.permission.AppRouter;

import app.api.AppConstants;

import app.ugc.TopicActions;

import listener.OnItemClickListener;

public class AuthorTopicItemView extends ConstraintLayout {
    public ViewGroup contentLayout;
    public TopicUserView userView;
    public BKNTextView titleView;
    public TopicContentTextView contentView;
    public ViewGroup authorTypeLayout;
    public VoteView voteView;
    public TicketThanksUserView thanksUserView;
    public TopicImageView imageView;
    public BKNLabelLayout talksLayout;
    public CommonTopicBookInfoView bookInfoView;
    public TopicBottomView bottomView;
    public View dividerLine;
    /**
     * Shared by every bind of this view; buildChannelSpanner restyles it in place instead of
     * allocating a new tag.
     */
    public SpanDrawable channelSpanner;
    public int commentTagColor;
    public int commentTextColor;
    public int discussTagColor;
    public int discussTextColor;
    public String commentLabel;
    public String discussionLabel;
    public String chapterLabel;
    public String paragraphLabel;

    public AuthorTopicItemView(Context context) {
        this(context, null);
    }

    public AuthorTopicItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthorTopicItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
        initViews();
    }

    private void initResources() {
        channelSpanner = new SpanDrawable();
        commentTagColor = ResourceUtil.getColor(R.color.BranColor_Main_L2);
        commentTextColor = ResourceUtil.getColor(R.color.BranColor_Main_D);
        discussTagColor = ResourceUtil.getColor(R.color.BranColor_Other_BlueD);
        discussTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
        commentLabel = ResourceUtil.getString(R.string.ugc_topic_channel_comment);
        discussionLabel = ResourceUtil.getString(R.string.ugc_topic_channel_discussion);
        chapterLabel = ResourceUtil.getString(R.string.ugc_chapter_discuss);
        paragraphLabel = ResourceUtil.getString(R.string.ugc_paragraph_discuss);
    }

    private void initViews() {
        // WRAP_CONTENT height lets the card grow with whichever sections are visible.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.item_author_topic, this);

        contentLayout = findViewById(R.id.layout_content);
        userView = findViewById(R.id.view_topic_user);
        titleView = findViewById(R.id.tv_topic_title);
        contentView = findViewById(R.id.tv_topic_content);
        authorTypeLayout = findViewById(R.id.layout_author_type);
        // The vote, thanks and image views are looked up inside authorTypeLayout; bind hides that
        // container as a whole when a post has no type data.
        voteView = authorTypeLayout.findViewById(R.id.view_vote);
        thanksUserView = authorTypeLayout.findViewById(R.id.view_thank_user);
        imageView = authorTypeLayout.findViewById(R.id.view_topic_image);
        bottomView = findViewById(R.id.view_topic_bottom);
        dividerLine = findViewById(R.id.view_divided_line);
        bookInfoView = findViewById(R.id.view_topic_book_info);
        talksLayout = findViewById(R.id.view_topic_talks);


        voteView.setHighlightColor(ResourceUtil.getColor(R.color.BranColor_Main_Main));

        // Ellipsized content shows a "more" marker; LinkMovement makes spans in the text respond
        // to taps.
        contentView.setShowMore(true);
        contentView.setMovementMethod(new LinkMovement());

        // Rounded background for the thanks panel, using DP_8 as the radius.
        Drawable drawable = ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
        thanksUserView.setBackground(drawable);
        thanksUserView.setPadding(AppConstants.DP_12, AppConstants.DP_8, AppConstants.DP_12, AppConstants.DP_8);
    }

    public View getDividerLine() {
        return dividerLine;
    }

    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    public void bind(TopicBean bean) {
        // 标题
        boolean invisibleTitle = TextUtils.isEmpty(bean.title);
        // 频道标识
        SpanDrawable roundSpan = buildChannelSpanner(bean.channel);
        if (!invisibleTitle) {
            SpannableStringBuilder sb = new SpannableStringBuilder(bean.title);
            if (roundSpan != null) {
                // Two spaces go in front and the tag span covers only the first one, so the
                // drawable replaces it and the second space separates the tag from the title;
                // "Hello" becomes "  Hello" with the span on [0,1).
                sb.insert(0, "  ");
                sb.setSpan(roundSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(sb);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // 文本
        if (!TextUtils.isEmpty(bean.originalContent)) {
            contentView.setVisibility(VISIBLE);
            // The tag is passed to the content only when the title is hidden, so it never appears
            // twice.
            SpanDrawable presetImg = invisibleTitle ? roundSpan : null;
            int maxLines = invisibleTitle ? 4 : 2;
            contentView.setTextWithSpan(bean.contentSpan, presetImg, maxLines);
        } else {
            contentView.setVisibility(GONE);
        }

        if (bean.talks != null && bean.talks.size() > 0) {
            talksLayout.setLabels(bean.talks, 1);
            talksLayout.setVisibility(View.VISIBLE);
        } else {
            talksLayout.setVisibility(GONE);
        }

        //区分类型
        if (TextUtils.equals(bean.channel, "comment")) {
            if (bean.bookBean != null) {
                bookInfoView.bindBook(bean.bookBean, bean.star, false);
                authorTypeLayout.setVisibility(View.VISIBLE);
                bookInfoView.setVisibility(View.VISIBLE);
                voteView.setVisibility(View.GONE);
                thanksUserView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            } else {
                authorTypeLayout.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(bean.channel, "vote")) {
            if (bean.voteBean != null) {
                voteView.setData(bean.voteBean, null, true);
                voteView.setVisibility(View.VISIBLE);
                authorTypeLayout.setVisibility(View.VISIBLE);
                thanksUserView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                bookInfoView.setVisibility(View.GONE);
            } else {
                authorTypeLayout.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(bean.channel, "thank")) {
            if (bean.userInfo != null && bean.userInfo.size() > 0) {
                thanksUserView.setItems(bean.userInfo);
                authorTypeLayout.setVisibility(View.VISIBLE);
                thanksUserView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                voteView.setVisibility(View.GONE);
                bookInfoView.setVisibility(View.GONE);
            } else {
                authorTypeLayout.setVisibility(View.GONE);
            }
        } else if (bean.imgs.size() > 0) {
            imageView.setImageUrls(bean.imgs);
            imageView.setVisibility(View.VISIBLE);
            voteView.setVisibility(View.GONE);
            thanksUserView.setVisibility(View.GONE);
            bookInfoView.setVisibility(View.GONE);
            authorTypeLayout.setVisibility(View.VISIBLE);
        } else {
            authorTypeLayout.setVisibility(View.GONE);
        }

        bottomView.bind(bean.createTimeTs, bean.replyNum, bean.likeNum, bean.mIsLike);

        userView.bindData(bean);

        // Tapping the card or the content both open the topic detail through jumpToTopic.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                jumpToTopic(bean.topicId);
            }
        });



        bottomView.setListener(new TopicBottomView.ActionListener() {
            @Override
            public void onReplyClick() {
                // The reply action uses the two-argument openTopicDetail with true, unlike card
                // taps, which use the one-argument form.
                AppRouter.openTopicDetail(bean.topicId, true);
            }

            @Override
            public void onLikeClick(LikeView likeView, TextView countView) {
                TopicActions.toggleLike(bean, likeView, countView);
            }
        });

        contentView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                jumpToTopic(bean.topicId);
            }
        });

        talksLayout.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The guard only checks that talks is non-empty; position indexes the list
                // directly.
                if (bean.talks != null && bean.talks.size() > 0)
                    AppRouter.openTalkDetail(bean.talks.get(position).talkId);
            }
        });




    }

    /**
     * Returns the shared channelSpanner after restyling it, or null for channels without a tag,
     * such as "vote" or "thank"; "comment" uses the main colors, while "discussion", "chapter" and
     * "paragraph" share the blue tag and white text and differ only in label.
     */
    private SpanDrawable buildChannelSpanner(String channel) {
        if ("comment".equals(channel)) {
            channelSpanner.setStyle(commentTagColor, commentTextColor, commentLabel);
        } else if ("discussion".equals(channel)) {
            channelSpanner.setStyle(discussTagColor, discussTextColor, discussionLabel);
        } else if ("chapter".equals(channel)) {
            channelSpanner.setStyle(discussTagColor, discussTextColor, chapterLabel);
        }else if ("paragraph".equals(channel)) {
            channelSpanner.setStyle(discussTagColor, discussTextColor, paragraphLabel);
        } else {
            return null;
        }
        return channelSpanner;
    }

    private void jumpToTopic(String topicId) {
        AppRouter.openTopicDetail(topicId);
    }




}
