/*
 * Builds one reply card. The constructor inflates the reply layout into the card itself and caches
 * its children in public fields. It then gives the chapter box a rounded, bordered background and
 * places the bottom row beneath the content area. bind fills every part, including the identity
 * badge and the chapter box. bindWithoutChapter fills the same text, image, reply and like views
 * but hides the chapter box. The public fields let a holder attach click listeners after binding.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.ui.weight.ScaleUpImageLayout;
import com.dralaro.reader.widget.view.CommonAvatarNameView;
import com.dralaro.reader.widget.view.CommonReplyView;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.ui.TextFormatter;

public class ReplyDetailsItemView extends ConstraintLayout {
    public int horizontalPadding = AppConstants.DP_16;
    public int cornerRadius;
    public LinearLayout bottomLayout;
    public TextView createTimeText, likeCountText, chapterTitleText, chapterReferenceText;
    public ConstraintLayout chapterLayout;
    public CommonReplyView replyView;
    public LikeView likeView;
    public CommonAvatarNameView avatarNameView;
    public TextView contentText;
    public ScaleUpImageLayout imageLayout;

    public ReplyDetailsItemView(Context context) {
        this(context, null);
    }

    public ReplyDetailsItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyDetailsItemView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        // The bottom row's start constraint below reads this view's id, so the id has to be
        // generated before that constraint is built.
        setId(View.generateViewId());
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        // Must be set before the chapter background is built, since that drawable takes this
        // radius.
        cornerRadius = AppConstants.DP_6;

        // Inflating with this card as root attaches the layout's children here, which is what lets
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_relpy_details, this);
        imageLayout = findViewById(R.id.layout_scale_up_image);
        contentText = findViewById(R.id.tv_reply_content);
        avatarNameView = findViewById(R.id.common_avatar_name);
        bottomLayout = findViewById(R.id.merge_common_bottom_layout);
        createTimeText = findViewById(R.id.common_createtime);
        likeCountText = findViewById(R.id.common_like_count);
        chapterLayout = findViewById(R.id.chapter_layout);
        chapterReferenceText = findViewById(R.id.chapter_reference);
        chapterTitleText = findViewById(R.id.chapter_title);
        likeView = findViewById(R.id.lottie_like);
        replyView = findViewById(R.id.common_reply_layout);

        // A 0.5 dp divider-coloured border around a floating-card fill, with corners rounded by
        // cornerRadius.
        Drawable drawable = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5),
                ResourceUtil.getColor(R.color.DividedLine), cornerRadius,
                ResourceUtil.getColor(R.color.Bg_FloatContentCard));
        chapterLayout.setBackground(drawable);
        // The bottom row's previous params are replaced: it wraps its content, sits below the
        // frame_layout view with an 8 dp gap and is aligned to the card's start edge.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ResourceUtil.getDimen(R.dimen.dp_8);
        params.topToBottom = R.id.frame_layout;
        params.startToStart = this.getId();// 内容与屏幕左边对齐
        bottomLayout.setLayoutParams(params);
        avatarNameView.refreshLayout();
        avatarNameView.setIdentityWidth(true, false);
        avatarNameView.initIdentity();
        // Sets the image strip's maximum to three.
        imageLayout.setMaxImageCount(3);
    }

    public void bind(ReplyBean bean) {
        avatarNameView.setUserInfo(bean.avatar, bean.nick, bean.userName);
        // Self-authorship wins over type: a self-authored reply passes 2 even when its type is 4,
        // a type 4 reply by someone else passes 4, and any other reply passes -1.
        avatarNameView.setIdentityDetail(bean.mIsSelfAuthor ? 2 : (bean.type == 4 ? 4 : -1),
                bean.mFansGrade, bean.mIsGold, bean.mIsSilver, bean.isBoyBook, true);
        contentText.setText(bean.content);
        createTimeText.setText(TextFormatter.formatRelativeTimeShort(bean.createTimeTs));
        replyView.setReplyCount(bean.replyNum);
        likeCountText.setText(TextFormatter.formatCountCapped(bean.likeNum));
        imageLayout.showImages(bean.imgs);
        likeView.setLiked(bean.mIsLike);
        // With no chapter bean the title is empty; otherwise it joins book and chapter name, e.g.
        // book "A" and chapter "B" give "A · B".
        chapterTitleText.setText(
                bean.mChapterBean == null ? "" : bean.mChapterBean.mBookName + " · " + bean.mChapterBean.mChapterName);
        // The reference line is hidden only for the "chapter" channel; comparing from the literal
        // means a null channel leaves it visible.
        chapterReferenceText.setVisibility("chapter".equals(bean.channel) ? GONE : VISIBLE);
        // An empty string replaces a missing chapter bean or a null reference.
        chapterReferenceText.setText(bean.mChapterBean == null || bean.mChapterBean.mReference == null
                ? "" : bean.mChapterBean.mReference);
    }

    /**
     * Unlike bind, this sets no identity detail and no chapter text, and it hides the whole
     * chapter box.
     */
    public void bindWithoutChapter(ReplyBean bean) {
        avatarNameView.setUserInfo(bean.avatar, bean.nick, bean.userName);
        contentText.setText(bean.content);
        imageLayout.showImages(bean.imgs);
        replyView.setReplyCount(bean.replyNum);
        createTimeText.setText(TextFormatter.formatRelativeTimeShort(bean.createTimeTs));
        likeCountText.setText(TextFormatter.formatCountCapped(bean.likeNum));
        chapterLayout.setVisibility(GONE);
        likeView.setLiked(bean.mIsLike);
    }
}
