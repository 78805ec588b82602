/*
 * Builds one card of the horizontal illustration row in code. A fixed 120×215 area stacks an image
 * grid and a "more" hint text on the same constraints, and a social row (likes, comments) with a
 * two-line description sits under the grid. bindData fills the card from one album item and
 * restores the grid-plus-social state, while showMoreHint switches the same card to the hint
 * state. InsertAlbumItemView reuses cards, so each of the two calls sets the visibility of all
 * three parts rather than relying on what was shown before.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.read.ui.widget.ReadMultiImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.theme.ThemeStyle;

import app.ui.TextFormatter;

/**
 * 插图预览 》 出版物插图列表 item 》 内容展示
 */
public class InsertAlbumContentView extends ConstraintLayout {

    /**
     * Used to create every child in initView; it is assigned before initView runs, so the children
     * get a non-null context.
     */
    public Context context;
    public ConstraintLayout socialLayout;
    public BKNTextView commentText, descText, likeText, moreText;
    public ReadMultiImageView multiImageView;

    public InsertAlbumContentView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // The card needs its own id because every child constraint below refers to the parent
        // through getId(), so it must be set before those params are filled.
        setId(View.generateViewId());

        LayoutParams imageViewLP = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_120), ResourceUtil.getDimen(R.dimen.dp_215));
        // One rounded drawable, coloured from the light card resource, is shared by the grid and
        // the hint as their default background until bindData swaps in the theme colour.
        Drawable bgDrawable = ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
        {
            multiImageView = new ReadMultiImageView(context);
            // Tied to top, start and end of the card with a fixed width, so the grid sits
            // horizontally centred at the top.
            imageViewLP.topToTop = getId();
            imageViewLP.startToStart = getId();
            imageViewLP.endToEnd = getId();
            multiImageView.setId(View.generateViewId());
            multiImageView.setCornerRadius(AppConstants.DP_8);
            multiImageView.setLayoutParams(imageViewLP);
            multiImageView.setBackground(bgDrawable);
            addView(multiImageView, imageViewLP);
        }

        {
            // Same size and constraints as the grid, so the hint text covers exactly the grid's
            // area; it is added after the grid, so it draws on top when both are visible.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_120), ResourceUtil.getDimen(R.dimen.dp_215));
            layoutParams.topToTop = getId();
            layoutParams.startToStart = getId();
            layoutParams.endToEnd = getId();
            moreText = new BKNTextView(context);
            moreText.setText(ResourceUtil.getString(R.string.more_insert_pic_next_line));
            moreText.setGravity(Gravity.CENTER);
            moreText.setBackground(bgDrawable);
            moreText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
            moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
            addView(moreText, layoutParams);
        }

        // Width 0 with start and end tied to the grid makes the social row exactly as wide as the
        // grid, so the counts and description stay within the 120dp column.
        ConstraintLayout.LayoutParams socialLayoutLP = new ConstraintLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        socialLayoutLP.topMargin = AppConstants.DP_14;
        // The row hangs under the grid; when the grid is only INVISIBLE (no images), its 215dp
        // space is kept and the row stays at the same height.
        socialLayoutLP.topToBottom = multiImageView.getId();
        socialLayoutLP.startToStart = multiImageView.getId();
        socialLayoutLP.endToEnd = multiImageView.getId();
        socialLayout = new ConstraintLayout(context);
        socialLayout.setId(View.generateViewId());
        addView(socialLayout, socialLayoutLP);

        {
            // 赞图标
            ConstraintLayout.LayoutParams likeIconLP = new ConstraintLayout.LayoutParams(AppConstants.DP_14, AppConstants.DP_14);
            likeIconLP.topToTop = socialLayout.getId();
            likeIconLP.startToStart = socialLayout.getId();
            BKNImageView likeIcon = new BKNImageView(context);
            likeIcon.setId(View.generateViewId());
            likeIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_common_zan));
            socialLayout.addView(likeIcon, likeIconLP);

            // 赞数
            ConstraintLayout.LayoutParams likeCountLP = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            likeCountLP.topToTop = likeIcon.getId();
            likeCountLP.bottomToBottom = likeIcon.getId();
            likeCountLP.startToEnd = likeIcon.getId();
            likeCountLP.setMarginStart(AppConstants.DP_4);
            likeText = new BKNTextView(context);
            likeText.setId(View.generateViewId());
            likeText.setText("0");
            likeText.setTextColor(AppConstants.COLOR_TEXT_40);
            likeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
            socialLayout.addView(likeText, likeCountLP);

            // 评论图标
            ConstraintLayout.LayoutParams commentIconLP = new ConstraintLayout.LayoutParams(AppConstants.DP_14, AppConstants.DP_14);
            commentIconLP.topToTop = likeIcon.getId();
            commentIconLP.bottomToBottom = likeIcon.getId();
            // Chained after the like count, so a wider count pushes the comment icon to the right
            // instead of overlapping it.
            commentIconLP.startToEnd = likeText.getId();
            commentIconLP.setMarginStart(ResourceUtil.getDimen(R.dimen.dp_12));
            BKNImageView commentIcon = new BKNImageView(context);
            commentIcon.setId(View.generateViewId());
            commentIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_common_comment));
            socialLayout.addView(commentIcon, commentIconLP);

            // 评论数
            ConstraintLayout.LayoutParams commentCountLP = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            commentCountLP.topToTop = commentIcon.getId();
            commentCountLP.bottomToBottom = commentIcon.getId();
            commentCountLP.startToEnd = commentIcon.getId();
            commentCountLP.setMarginStart(AppConstants.DP_4);
            // The comment count gets no id because no other view is constrained to it.
            commentText = new BKNTextView(context);
            commentText.setText("0");
            commentText.setTextColor(AppConstants.COLOR_TEXT_40);
            commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
            socialLayout.addView(commentText, commentCountLP);

            // 插图文章描述
            ConstraintLayout.LayoutParams descLP = new ConstraintLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            descLP.startToStart = socialLayout.getId();
            descLP.endToEnd = socialLayout.getId();

            descLP.topToBottom = likeIcon.getId();
            descLP.bottomToBottom = socialLayout.getId();
            descLP.topMargin = AppConstants.DP_8;
            descLP.bottomMargin = AppConstants.DP_8;
            descText = new BKNTextView(context);
            descText.setId(View.generateViewId());
            descText.setEllipsize(TextUtils.TruncateAt.END);
            descText.setMaxLines(2);
            descText.setTextColor(AppConstants.COLOR_TEXT_80);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
            socialLayout.addView(descText, descLP);
        }
    }

    /**
     * 绑定插图文章数据
     */
    public void bindData(ThemeStyle themeStyle, InsertAlbumBean.AlbumItem albumItem) {
        // A null or empty description sets the text GONE so it takes no space, instead of leaving
        // two blank lines.
        if (TextUtils.isEmpty(albumItem.mAlbumDesc)) {
            descText.setVisibility(GONE);
        } else {
            descText.setVisibility(VISIBLE);
            descText.setText(albumItem.mAlbumDesc);
        }

        commentText.setText(TextFormatter.formatBadgeLabel(albumItem.mCommentNum));
        likeText.setText(TextFormatter.formatCountCapped(albumItem.mLikeNum));
        // Resets the parts that showMoreHint changes, since a recycled card can arrive here still
        // in the hint state.
        socialLayout.setVisibility(VISIBLE);
        moreText.setVisibility(GONE);
        // A null or empty image array hides the grid with INVISIBLE, not GONE, so the card keeps
        // its 215dp image slot and the social row stays in place.
        if (albumItem.mItems != null && albumItem.mItems.length > 0) {
            multiImageView.setVisibility(VISIBLE);
            multiImageView.setItems(albumItem.mItems);
        } else {
            multiImageView.setVisibility(INVISIBLE);
        }
        // A new drawable is built from the theme's card colour on every bind and shared by the
        // hint and the grid, replacing the default set in initView.
        Drawable bgDrawable = ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, themeStyle.colorFloatContentCard);
        moreText.setBackground(bgDrawable);
        multiImageView.setBackground(bgDrawable);
    }

    /**
     * 展示点击查看更多
     */
    public void showMoreHint() {
        // In the hint state the social row is INVISIBLE, so it still reserves its height, while
        // the grid goes GONE and the hint text shows alone in the top slot.
        socialLayout.setVisibility(INVISIBLE);
        moreText.setVisibility(VISIBLE);
        multiImageView.setVisibility(GONE);
    }
}
