/*
 * A detail-page header for a post or comment that inflates view_posts_detail into itself, looks up
 * its child views once, and lets bind fill them from a TopicBean. The topic's channel decides
 * which parts show: "img_txt" uses TopicImageView for images and any other channel uses
 * ScaleUpImageLayout. A "comment" topic with a book adds the book card. A "thank" or "vote" topic
 * adds either the thanks-user strip or the vote block. The like pill's look is driven only by
 * updateLikeState, which swaps between the two background drawables held in fields.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.AppConstants;
import app.permission.AppRouter;
import app.ugc.UgcBeanParser;
import app.ui.FontUtil;
import app.ui.TextFormatter;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.view.LinksLayout;
import com.dralaro.reader.ugc.ui.weight.CommonTopicBookInfoView;
import com.dralaro.reader.ugc.ui.weight.ScaleUpImageLayout;
import com.dralaro.reader.ugc.ui.weight.TopicUserView;
import com.dralaro.reader.widget.flowlayout.BKNLabelLayout;
import com.dralaro.reader.widget.view.CommonRadiusMaskView2;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.reader.widget.view.TicketThanksUserView;
import com.dralaro.reader.widget.view.TopicImageView;
import com.dralaro.reader.widget.view.VoteView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import span.IdentitySpan;

/**
 * 帖子/评论 详情头部
 */
public class TopicDetailsItemView extends FrameLayout {
    public TextView jumpBookView;
    public TextView titleView;            // 标题
    public TopicUserView topicUserView;   // 用户信息
    public TextView createTimeView;       // 时间
    public CommonTopicBookInfoView bookInfoView;        // 评论书籍信息
    public TextView contentView;          // 正文
    public BKNLabelLayout talksLayout;    // 话题
    public LinksLayout linksLayout;       // 自定义跳转链接
    public ScaleUpImageLayout imagesLayout; // 图片
    public ConstraintLayout likeLayout;   // 点赞
    public TextView likeNumView; // 点赞数量
    public FrameLayout likeBgLayout;
    public com.dralaro.reader.widget.view.LikeView likeView;   // 点赞图标

    public VoteView voteView; // 投票
    public TicketThanksUserView thanksUserView; // 送票/打赏用户
    public TopicImageView topicImagesView;

    public CommonRadiusMaskView2 bgMaskView;
    /**
     * Built once per view in a field initializer, which runs before the constructor body calls
     * initView, and reused by updateLikeState so toggling the like state allocates nothing.
     */
    public Drawable orangeBg =
            ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.BranColor_Other_OrangeB));
    public Drawable grayBg =
            ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));

    public TopicDetailsItemView(Context context) {
        this(context, null);
    }

    public TopicDetailsItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so initView runs exactly once per instance
     * whichever constructor is used.
     */
    public TopicDetailsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.shape_bg_contentcard_bottom_radius_24);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflating with this as root attaches the layout's children directly under this
        // FrameLayout, so the findViewById calls below search this view's own subtree.
        LayoutInflater.from(getContext()).inflate(R.layout.view_posts_detail, this);
        jumpBookView = (TextView) findViewById(R.id.tv_jump_book);
        bgMaskView = (CommonRadiusMaskView2) findViewById(R.id.common_bg_radio);
        titleView = findViewById(R.id.postsinfo_title);
        topicUserView = findViewById(R.id.view_topic_user);
        createTimeView = findViewById(R.id.postsinfo_createtime);
        bookInfoView = findViewById(R.id.topic_bookinfo_view);
        contentView = findViewById(R.id.postsinfo_content);
        talksLayout = findViewById(R.id.postsinfo_flow_talk);
        linksLayout = findViewById(R.id.post_info_links_layout);
        imagesLayout = findViewById(R.id.topic_info_images_container);
        topicImagesView = findViewById(R.id.topic_images_container);
        voteView = findViewById(R.id.view_vote);
        thanksUserView = findViewById(R.id.view_thank_user);
        likeLayout = findViewById(R.id.like_layout);
        likeNumView = findViewById(R.id.like_num);
        likeBgLayout = findViewById(R.id.fl_bg_like);
        likeView = findViewById(R.id.like_lottle);
        bgMaskView.roundTopOnly();
        // Without a movement method, clickable spans in the parsed content set in bind would not
        // respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        FontUtil.applyFont(likeNumView);
        likeView.setIconSize(ResourceUtil.getDimen(R.dimen.dp_30), ResourceUtil.getDimen(R.dimen.dp_10));

        thanksUserView.setPadding(AppConstants.DP_12, AppConstants.DP_8, AppConstants.DP_12, AppConstants.DP_8);

        Drawable drawable =
                ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
        thanksUserView.setBackground(drawable);
        voteView.setHighlightColor(ResourceUtil.getColor(R.color.BranColor_Main_Main));
    }

    /**
     * A liked state gets the orange pill and Text_80 count color, and an unliked state gets the
     * gray pill and Text_40.
     */
    private void updateLikeState(boolean isLike) {
        likeView.setLiked(isLike);
        likeNumView.setTextColor(ResourceUtil.getColor(isLike ? R.color.Text_80 : R.color.Text_40));
        likeBgLayout.setBackground(isLike ? orangeBg : grayBg);
    }

    @SuppressLint("SetTextI18n")
    public void bind(final TopicBean topic) {
        // The title row is hidden when the title is null or empty, and is cleared to "" so stale
        // text from an earlier bind does not linger.
        titleView.setVisibility(!TextUtils.isEmpty(topic.title) ? VISIBLE : GONE);
        titleView.setText(!TextUtils.isEmpty(topic.title) ? topic.title : "");
        if (topic.bookJumpBean != null) {
            // Two spaces end the text; the span below covers only the final character, so one
            // plain space remains between the chapter name and the icon. For example, a text of
            // length 20 gets the span on index 19.
            String text = ResourceUtil.getString(R.string.publish_by_1) + topic.bookJumpBean.bookName + "》" + topic.bookJumpBean.chapterName + "  ";
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // mutate() gives this drawable its own state, so tinting and bounds set here do not
            // carry over to other uses of the same icon.
            Drawable drawable = ImageUtil.getVectorDrawable(R.drawable.ic_text_more, ResourceUtil.getColor(R.color.BranColor_Main_D)).mutate();

            drawable.setBounds(0, 0, AppConstants.DP_12, AppConstants.DP_12);
            // 末尾的占位空格替换为箭头图标
            IdentitySpan imageSpan = new IdentitySpan(drawable);
            builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            jumpBookView.setText(builder);
            jumpBookView.setVisibility(VISIBLE);
            jumpBookView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // Reads bookJumpBean from the captured topic at click time, so it routes to
                    // the book and chapter of the topic passed to this bind.
                    TopicBean.BookJumpBean jumpBean = topic.bookJumpBean;
                    AppRouter.startReadingChapter(jumpBean.bookId, jumpBean.chapterId);
                }
            });
        } else {
            jumpBookView.setVisibility(GONE);
        }
        createTimeView.setText(TextFormatter.formatTime(topic.createTimeTs) + " " + ResourceUtil.getString(R.string.posts_publisher));
        contentView.setText(UgcBeanParser.toSpanned(topic.originalContent, true));
        topicUserView.bindData(topic);
        talksLayout.setLabels(topic.talks, 1);
        linksLayout.setLinks(topic.links);

        // The pill width is the measured pixel width of the formatted like count plus dp_80 for
        // the icon and padding. For example, a 30px count with dp_80 at 200px gives 230.
        int w = ResourceUtil.getDimen(R.dimen.dp_80) + (int) likeNumView.getPaint().measureText(TextFormatter.formatLikeNum(topic.likeNum));

        // The pill is clamped so it is never narrower than dp_103, even when the count is short.
        likeBgLayout.getLayoutParams().width = Math.max(w, ResourceUtil.getDimen(R.dimen.dp_103));

        likeNumView.setText(TextFormatter.formatLikeNum(topic.likeNum));
        updateLikeState(topic.mIsLike);

        // Exactly one of the two image containers is left visible, chosen by channel.
        if (TextUtils.equals(topic.channel, "img_txt")) {
            topicImagesView.setImageUrls(topic.imgs);
            topicImagesView.setVisibility(VISIBLE);
            imagesLayout.setVisibility(GONE);
        } else {
            imagesLayout.showImages(topic.imgs);
            imagesLayout.setVisibility(VISIBLE);
            topicImagesView.setVisibility(GONE);
        }
        // All three optional blocks are reset to GONE before branching, so a view rebound to a
        // different topic does not keep a block from the previous bind. At most one of them is
        // then shown.
        bookInfoView.setVisibility(GONE);
        voteView.setVisibility(GONE);
        thanksUserView.setVisibility(GONE);
        if (TextUtils.equals(topic.channel, "comment") && topic.bookBean != null) {
            bookInfoView.bindBook(topic.bookBean, topic.star, false);
            bookInfoView.starTagView.setTags(topic.starTags);
            bookInfoView.setVisibility(VISIBLE);
        } else if (TextUtils.equals(topic.channel, "thank") || TextUtils.equals(topic.channel, "vote")) {
            // For both "thank" and "vote", a non-empty user list takes precedence over vote data;
            // the vote block shows only when there are no users.
            if (topic.userInfo != null && topic.userInfo.size() > 0) {
                thanksUserView.setVisibility(VISIBLE);
                thanksUserView.setItems(topic.userInfo);
            } else if (topic.voteBean != null) {
                voteView.setData(topic.voteBean, null, true);
                voteView.setVisibility(VISIBLE);
            } else {
                // With neither users nor vote data, both blocks stay hidden.
                voteView.setVisibility(GONE);
                thanksUserView.setVisibility(GONE);
            }
        }
    }
}
