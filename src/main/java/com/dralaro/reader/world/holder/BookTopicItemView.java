/*
 * Renders one topic row inside a skinned vertical layout: user nick, optional star rating, a title
 * with a channel badge, rich content, images, talk labels, and like and reply counts. recycleItem
 * must run first, because it inflates the layout, caches colors and strings, and looks up the
 * child views. unbindItem then fills those views from a TopicBean on every bind. It calls
 * bindContent to handle the content span and talk labels, picks a badge through buildChannelSpan,
 * and replaces the click listeners so they open topic detail, user home or talk pages. A single
 * SpanDrawable, titleSpan, is restyled on each bind and placed either in the title or in the
 * content.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.skin.weiget.SkinLinearLayout;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.weight.TalkLabelView;
import com.dralaro.reader.ugc.ui.weight.TopicContentTextView;
import com.dralaro.reader.user.ui.widget.StarView;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.reader.widget.view.TopicImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;

import app.api.AppConstants;
import app.book.presenter.BookDetailPresenter;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.items.TalkItem;
import app.permission.AppRouter;
import app.theme.ThemeStyle;
import app.ugc.TopicActions;
import app.ugc.UgcBeanParser;
import app.ui.TextFormatter;

import span.LinkMovement;
import span.SpanDrawable;

import java.util.List;

public class BookTopicItemView extends SkinLinearLayout<TopicBean> {

    public RoundImageView avatarView;
    public BKNTextView nickView;
    public StarView starView;
    public BKNTextView starDescView;
    public BKNTextView titleView;
    public TopicContentTextView contentView;
    public TopicImageView imageView;
    public LinearLayout talkContainer;
    public ViewGroup replyLayout;
    public BKNTextView replyNumView;
    public ViewGroup likeLayout;
    public BKNTextView likeNumView;
    public LikeView likeView;
    public View weightView;
    /**
     * When true, openTopicDetail reports the click to BookDetailPresenter with the book-review
     * label instead of the long-tail post label; only setBookCommentMode sets it.
     */
    public boolean isBookComment;
    /**
     * When false, the title is set as plain text and no channel badge is drawn, in either the
     * title or the content.
     */
    public boolean titleEnabled = true;

    /**
     * One badge drawable per row view, created in initResources and restyled by buildChannelSpan
     * on each bind.
     */
    public SpanDrawable titleSpan;
    /**
     * End padding given to each talk label created in bindTalkLabels.
     */
    public int labelPadding;
    public int commentColor;
    public int mainColor;
    public int blueColor;
    public int floatWhiteColor;
    public String commentChannelText;
    public String discussionText;
    public String chapterText;
    public String paragraphText;


    public BookTopicItemView(@NonNull Context context) {
        super(context);
    }

    public BookTopicItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookTopicItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fixed 8dp value; BookTopicViewHolder reads it when setting this view's padding.
     */
    @Override
    public int getBottomPadding() {
        return AppConstants.DP_8;
    }

    @Override
    public int getTopPadding() {
        return 0;
    }

    @Override
    public void recycleItem(ThemeStyle style) {
        labelPadding = AppConstants.DP_8;
        setOrientation(VERTICAL);
        setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.item_book_topic, this);
        initResources();
        avatarView = findViewById(R.id.iv_avatar);
        nickView = findViewById(R.id.tv_user_nick);
        starView = findViewById(R.id.star_view);
        starDescView = findViewById(R.id.star_desc);
        titleView = findViewById(R.id.tv_topic_title);
        contentView = findViewById(R.id.tv_topic_content);
        imageView = findViewById(R.id.topic_image_views);
        talkContainer = findViewById(R.id.talk_container);
        replyLayout = findViewById(R.id.layout_reply);
        likeLayout = findViewById(R.id.layout_like);
        replyNumView = findViewById(R.id.tv_topic_reply_num);
        likeNumView = findViewById(R.id.tv_topic_like_num);
        likeView = findViewById(R.id.lottie_like_view);
        weightView = findViewById(R.id.view_weight);
        likeView.setIconSize(AppConstants.DP_16, AppConstants.DP_2);
        // Link movement lets clickable spans inside the content text react to taps.
        contentView.setMovementMethod(new LinkMovement());
    }

    @Override
    public void unbindItem(ThemeStyle style, @NonNull TopicBean topic) {
        nickView.setText(VipUtil.getDisplayName(topic.profileBean.userName, topic.profileBean.nick));
        bindContent(topic, style);
        // Only the "comment" channel shows a rating. A star of 0 leaves the description empty,
        // while the star view stays visible with score 0.
        if ("comment".equals(topic.channel)) {
            starDescView.setText(topic.star == 0 ? "" : UgcBeanParser.getStarTag(topic.star));
            starView.setScore(topic.star);
            starView.setVisibility(VISIBLE);
            starDescView.setVisibility(VISIBLE);
        } else {
            starDescView.setVisibility(GONE);
            starView.setVisibility(GONE);
        }

        // hasTitle controls both the title's visibility and the content's line limit.
        boolean hasTitle = !TextUtils.isEmpty(topic.title);
        // Returns null for any channel other than the four known ones, including a null channel,
        // so no badge is drawn.
        SpanDrawable spanDrawable = buildChannelSpan(topic.channel);
        if (hasTitle) {
            titleView.setVisibility(VISIBLE);
            if (titleEnabled) {
                // The title is prefixed with one space. When there is a badge, a second space is
                // inserted at index 0 and the badge span covers [0,1). For example, "Hi" becomes "
                // Hi", with the badge drawn over the first character and one space before the
                // text.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" " + topic.title);
                if (spanDrawable != null) {
                    spannableStringBuilder.insert(0, " ");
                    spannableStringBuilder.setSpan(spanDrawable, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                titleView.setText(spannableStringBuilder);
            } else {
                titleView.setText(topic.title);
            }
        } else {
            titleView.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(topic.originalContent)) {
            contentView.setVisibility(VISIBLE);
            // The content gets 3 lines under a title and 4 without one.
            int maxLine = hasTitle ? 3 : 4;
            // 无标题时频道标签显示在内容前
            if (!titleEnabled || hasTitle) {
                // Null here means no badge in the content: either badges are disabled, or the
                // badge already sits in the title.
                spanDrawable = null;
            }
            // bindContent reassigns topic.contentSpan only when a style with a non-zero main color
            // is given. With a null style, as BookTopicViewHolder passes, the bean's existing span
            // is shown.
            contentView.setTextWithSpan(topic.contentSpan, spanDrawable, maxLine);
        } else {
            contentView.setVisibility(GONE);
        }
        // Images show only for a non-null, non-empty list.
        if (topic.imgs != null && topic.imgs.size() > 0) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageUrls(topic.imgs);
        } else {
            imageView.setVisibility(GONE);
        }

        likeNumView.setText(TextFormatter.formatCountCapped(topic.likeNum));
        replyNumView.setText(TextFormatter.formatBadgeLabel(topic.replyNum));
        likeView.setLiked(topic.mIsLike);

        // The URL is stored under the iv_avatar tag so the asynchronous callback can tell whether
        // this recycled view still shows the same avatar.
        final String avatarUrl = topic.profileBean.avatar;
        avatarView.setTag(R.id.iv_avatar, avatarUrl);
        // The requested size is the view's current size, which is 0 before the first layout.
        ImageLoader.loadPathFull(avatarUrl, new ImageCallback() {
            @Override
            public void onDrawableLoaded(String imageUrl, @Nullable Drawable drawable) {

            }

            @Override
            public void onBitmapLoaded(String imageUrl, @NonNull Bitmap bitmap) {
                // If the row was rebound to another avatar before this load finished, the tag
                // differs and the stale bitmap is dropped.
                if (!TextUtils.equals(avatarUrl, (String) avatarView.getTag(R.id.iv_avatar))) {
                    return;
                }
                avatarView.setImageBitmap(bitmap);
            }
        }, avatarView.getWidth(), avatarView.getHeight(), ImageLoader.getDefaultConfig());
        // Listeners are replaced on every bind so each one captures the current topic.
        likeLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                TopicActions.toggleLike(topic, likeView, likeNumView);
            }
        });
        replyLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The reply area opens topic detail directly, so unlike openTopicDetail it makes
                // no presenter report.
                AppRouter.openTopicDetail(topic.topicId, true);
            }
        });
        avatarView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserHome(topic.userName);
            }
        });
        nickView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserHome(topic.userName);
            }
        });
        // Taps on the content, and on the row itself below, go through openTopicDetail, which also
        // reports the click.
        contentView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                openTopicDetail(topic.topicId);
            }
        });
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                openTopicDetail(topic.topicId);

            }
        });
    }

    /**
     * Reports only when the presenter is a BookDetailPresenter, with the label chosen by
     * isBookComment; it opens topic detail in every case.
     */
    public void openTopicDetail(String topicId) {
        if (presenter instanceof BookDetailPresenter) {
            ((BookDetailPresenter) presenter).publishBookTalk(isBookComment ? "书评" : "长尾帖子", topicId, null);
        }
        AppRouter.openTopicDetail(topicId);
    }

    public void showWeightView() {
        // The guard allows a call before recycleItem has looked up weightView.
        if (weightView != null) {
            weightView.setVisibility(VISIBLE);
        }
    }

    /**
     * Caches colors and strings once so that binding needs no resource lookups, and creates the
     * badge drawable that buildChannelSpan restyles.
     */
    private void initResources() {
        titleSpan = new SpanDrawable();
        commentColor = ResourceUtil.getColor(R.color.BranColor_Main_L2);
        mainColor = ResourceUtil.getColor(R.color.BranColor_Main_D);
        blueColor = ResourceUtil.getColor(R.color.BranColor_Other_BlueD);
        floatWhiteColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
        commentChannelText = ResourceUtil.getString(R.string.ugc_topic_channel_comment);
        discussionText = ResourceUtil.getString(R.string.ugc_topic_channel_discussion);
        chapterText = ResourceUtil.getString(R.string.ugc_chapter_discuss);
        paragraphText = ResourceUtil.getString(R.string.ugc_paragraph_discuss);
    }

    /**
     * "comment" gets the comment background with main-color text. "discussion", "chapter" and
     * "paragraph" share blue with float-white and differ only in label text. Any other value
     * returns null.
     */
    private SpanDrawable buildChannelSpan(String channel) {
        SpanDrawable spanDrawable = null;
        if ("comment".equals(channel)) {
            titleSpan.setStyle(commentColor, mainColor, commentChannelText);
            spanDrawable = titleSpan;
        } else if ("discussion".equals(channel)) {
            titleSpan.setStyle(blueColor, floatWhiteColor, discussionText);
            spanDrawable = titleSpan;
        } else if ("chapter".equals(channel)) {
            titleSpan.setStyle(blueColor, floatWhiteColor, chapterText);
            spanDrawable = titleSpan;
        } else if ("paragraph".equals(channel)) {
            titleSpan.setStyle(blueColor, floatWhiteColor, paragraphText);
            spanDrawable = titleSpan;
        }
        return spanDrawable;
    }

    private void setStarColor(int color) {
        starView.setFilledColor(color);
    }

    /**
     * Reuses the container's children by position and loops over max(labels, children). For 2
     * labels and 3 children, two are reused and the third is hidden. For 4 labels and 1 child, one
     * is reused and three are created. labels must be non-null; bindContent checks this.
     */
    private void bindTalkLabels(List<TalkItem> labels, int color) {
        final int labelsSize = labels.size();
        int count = Math.max(labelsSize, talkContainer.getChildCount());
        for (int i = 0; i < count; i++) {
            View label = talkContainer.getChildAt(i);
            if (i >= labelsSize) {
                if (label == null) {
                    // Past the labels with no child left, there is nothing to hide, so the loop
                    // ends.
                    break;
                }
                label.setVisibility(GONE);
                continue;
            }
            if (label != null) {
                label.setVisibility(VISIBLE);
            } else {
                // A new label gets the rounded selector background, end padding labelPadding, and
                // zero start and end margins on its tag.
                TalkLabelView view = new TalkLabelView(getContext());
                label = view;
                view.tagLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_brancolor_mainl3_sel_6));
                label.setPadding(0, 0, labelPadding, 0);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.tagLayout.getLayoutParams();
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(0);
                talkContainer.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Only TalkLabelView children receive text, icon color and a click target.
            if (label instanceof TalkLabelView) {
                TalkLabelView labelView = (TalkLabelView) label;
                labelView.setTagText(labels.get(i).talkName);
                labelView.setIconColor(color);
                // The talk id is captured per label so each one opens its own talk.
                String talkId = labels.get(i).talkId;
                label.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        AppRouter.openTalkDetail(talkId);
                    }
                });
            }
        }
    }

    /**
     * 绑定内容数据
     */
    public void bindContent(TopicBean topicBean, ThemeStyle style) {
        // tagColor is the style's main color when it is non-zero, else the resource main color; it
        // tints the talk label icons and the star fill. Only the style branch regenerates
        // contentSpan from originalContent.
        int tagColor;
        if (style != null && style.colorMainD != 0) {
            tagColor = style.colorMainD;
            topicBean.contentSpan = UgcBeanParser.fromHtmlWithOptions(topicBean.originalContent, true, false, tagColor, false);
        } else {
            tagColor = ResourceUtil.getColor(R.color.BranColor_Main_D);
        }
        // A null or empty talk list hides the container.
        if (topicBean.talks != null && topicBean.talks.size() > 0) {
            bindTalkLabels(topicBean.talks, tagColor);
            talkContainer.setVisibility(VISIBLE);
        } else {
            talkContainer.setVisibility(GONE);
        }
        setStarColor(tagColor);
    }

    public void setBookCommentMode() {
        this.isBookComment = true;
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    /**
     * Stores the inherited presenter field that openTopicDetail checks.
     */
    public void setPresenter(FragmentPresenter presenter) {
        this.presenter = presenter;

    }

}
