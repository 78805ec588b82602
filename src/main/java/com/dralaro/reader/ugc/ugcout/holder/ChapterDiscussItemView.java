/*
 * Shows one chapter or paragraph discussion entry: the reply text, the book and chapter name,
 * quoted text for paragraph posts, optional images, the relative time, and like, reply or delete
 * actions. bind picks the layout variant from the bean's mViewStyle and channel, and the three
 * action helpers each set all four action controls. setCardBackground lets a list draw consecutive
 * rows as one rounded card, using corner and padding dimensions read once in the constructor.
 */
package com.dralaro.reader.ugc.ugcout.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.widget.view.CommonDividedLine;
import com.dralaro.reader.widget.view.CommonReplyView;
import com.dralaro.reader.widget.view.EllipsisTextView;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.reader.widget.view.TopicImageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.TextFormatter;
import app.ui.ImageHelper;

public class ChapterDiscussItemView extends ConstraintLayout {
    public Context context;
    public ViewGroup contentLayout;
    public TopicImageView imageView;
    public EllipsisTextView replyContentView;
    public TextView chapterContentView;
    public LinearLayout bottomLayout;
    public TextView chapterNameView;
    public TextView createTimeView;
    public LikeView likeView;
    public TextView likeCountView;
    public CommonReplyView replyLayout;
    public ImageView deleteView;
    public CommonDividedLine dividerLine;
    public int cornerRadius;
    public int horizontalPadding;
    public int verticalPadding;

    public ChapterDiscussItemView(@NonNull Context context) {
        super(context);
        this.context = context;

        // Read once per view and used only by setCardBackground.
        cornerRadius = ResourceUtil.getDimen(R.dimen.app_content_card_corner_radius);
        horizontalPadding = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
        verticalPadding = ResourceUtil.getDimen(R.dimen.dp_6);

        initViews();
    }

    private void initViews() {

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        LayoutInflater.from(context).inflate(R.layout.item_chapter_discuss, this);
        imageView = findViewById(R.id.layout_item_image);
        replyContentView = findViewById(R.id.tv_reply_content);
        chapterContentView = findViewById(R.id.tv_chapter_content);

        bottomLayout = findViewById(R.id.merge_common_bottom_layout);
        createTimeView = findViewById(R.id.common_createtime);
        likeView = findViewById(R.id.lottie_like);
        likeCountView = findViewById(R.id.common_like_count);
        replyLayout = findViewById(R.id.common_reply_layout);
        deleteView = findViewById(R.id.common_delete);
        dividerLine = findViewById(R.id.divided_line);
        contentLayout = findViewById(R.id.content_layout);
        chapterNameView = findViewById(R.id.tv_chapter_name);


        // Replaces the inflated params so the bottom bar sits under the image view, at the
        // parent's start, with a 14dp top margin.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topToBottom = R.id.layout_item_image;
        lp.startToStart = LayoutParams.PARENT_ID;
        lp.topMargin = ResourceUtil.getDimen(R.dimen.dp_14);
        bottomLayout.setLayoutParams(lp);

        replyContentView.setShowMore(true);

    }


    @SuppressLint("SetTextI18n")
    public void bind(TopicBean bean) {
        replyLayout.setReplyCount(bean.replyNum);
        likeView.setLiked(bean.mIsLike);
        likeCountView.setText(TextFormatter.formatCountCapped(bean.likeNum));

        // The line limit is set before the text so the relayout measures with two lines.
        replyContentView.setMaxLinesLimit(2);
        replyContentView.setTextAndRelayout(bean.originalContent);

        createTimeView.setText(TextFormatter.formatRelativeTimeShort(bean.createTimeTs));

        // 样式 3、4 只显示章节名，不显示操作区
        boolean simpleChapter = bean.mViewStyle == 3 || bean.mViewStyle == 4;

        // simpleChapterBean is dereferenced on every path, so it must be non-null.
        if (simpleChapter) {
            chapterNameView.setText(bean.simpleChapterBean.mChapterName);
        } else {
            // Full styles show "Book · Chapter", for example "Book A · Chapter 3".
            chapterNameView.setText(bean.simpleChapterBean.mBookName + " · " + bean.simpleChapterBean.mChapterName);
            // Image visibility is only updated for style 1; other styles keep whatever visibility
            // the view had from the layout or a previous bind.
            if (bean.mViewStyle == 1) {
                if (bean.imgs != null && bean.imgs.size() > 0) {
                    imageView.setImageUrls(bean.imgs);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        // The reference text is always set, as empty when null, so a recycled row never shows an
        // old quote; it is visible only on "paragraph" posts.
        chapterContentView.setText(bean.simpleChapterBean.mReference != null ? bean.simpleChapterBean.mReference : "");
        chapterContentView.setVisibility("paragraph".equals(bean.channel)? VISIBLE : GONE);

        // actions
        if (bean.mViewStyle == 2) {
            showDeleteOnly();
        } else if (simpleChapter) {
            hideActions();
        } else {
            showActions();
        }

        // INVISIBLE keeps the divider's space on the last row, so the row height matches the
        // others.
        dividerLine.setVisibility(bean.isLastItem ? INVISIBLE : VISIBLE);
    }

    /**
     * A single-row group rounds both ends and pads top and bottom; in a three-row group, the first
     * row rounds the top with top padding, the middle row has neither, and the last row rounds the
     * bottom with bottom padding.
     */
    public void setCardBackground(boolean isLast, boolean isFirst) {
        GradientDrawable bg;
        if (isLast && isFirst) {
            bg = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, true, true);
            int paddingBottom = verticalPadding;
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, paddingBottom);
        } else if (isFirst) {
            bg = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, true, false);
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
        } else if (isLast) {
            bg = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, false, true);
            setPadding(horizontalPadding, 0, horizontalPadding, verticalPadding);
        } else {
            bg = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, false, false);
            setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
        setBackground(bg);
    }

    /**
     * Each action mode sets all four controls, so switching modes on a recycled row leaves nothing
     * stale.
     */
    public void showDeleteOnly() {
        likeCountView.setVisibility(GONE);
        likeView.setVisibility(GONE);
        replyLayout.setVisibility(GONE);
        deleteView.setVisibility(VISIBLE);
    }

    public void hideActions() {
        likeCountView.setVisibility(GONE);
        likeView.setVisibility(GONE);
        replyLayout.setVisibility(GONE);
        deleteView.setVisibility(GONE);
    }

    public void showActions() {
        likeView.setVisibility(VISIBLE);
        likeCountView.setVisibility(VISIBLE);
        replyLayout.setVisibility(VISIBLE);
        deleteView.setVisibility(GONE);
    }
}
