/*
 * Draws a five-icon rating bar whose filled part shows a rating from 0 to 1, with each icon worth
 * 0.2. initViews stacks two rows of five icons in this FrameLayout: a dim row and, added after it
 * so it draws on top, a coloured row held in activeLayout. The setters store rating and call
 * updateClipWidth, which narrows activeLayout so only the filled share of the coloured row shows.
 * onMeasure reports the full five-icon size.
 */
package com.dralaro.reader.role.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import rating.RatingRounder;

import constants.UiConstants;

/**
 * 角色点赞的进度条
 *
 */
public class RoleLikeView extends FrameLayout {

    public float rating = 0.0f;
    public int starSize;// 五星大小
    public int starGap;// 星间距
    public Bitmap normalBitmap;//五星 未选中
    public Bitmap activeBitmap;//五星 选中
    public LinearLayout activeLayout;

    public RoleLikeView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * isActive picks the coloured or dim bitmap; start drops the left margin so that only the gaps
     * between icons add width.
     */
    private BKNImageView createStar(Context context, boolean isActive, boolean start) {
        BKNImageView imageView = new BKNImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(isActive ? activeBitmap : normalBitmap);
        LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(starSize, starSize);
        starParams.leftMargin = start ? 0 : starGap;
        imageView.setLayoutParams(starParams);
        return imageView;
    }

    private void initViews(Context context) {
        starSize = UiConstants.likeIconSize;
        starGap = UiConstants.likeIconGap;
        // Row width is five icons plus the four gaps between them.
        int width = starGap * 4 + starSize * 5;
        normalBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_like, ResourceUtil.getColor(R.color.Reading_Text_16)));
        activeBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_like));
        // 不选中的五星
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout llInActiveStar = new LinearLayout(context);
        llInActiveStar.setOrientation(LinearLayout.HORIZONTAL);
        addView(llInActiveStar, new LayoutParams(width, starSize));
        BKNImageView ivInActiveStar1 = createStar(context, false, true);
        BKNImageView ivInActiveStar2 = createStar(context, false, false);
        BKNImageView ivInActiveStar3 = createStar(context, false, false);
        BKNImageView ivInActiveStar4 = createStar(context, false, false);
        BKNImageView ivInActiveStar5 = createStar(context, false, false);
        llInActiveStar.addView(ivInActiveStar1);
        llInActiveStar.addView(ivInActiveStar2);
        llInActiveStar.addView(ivInActiveStar3);
        llInActiveStar.addView(ivInActiveStar4);
        llInActiveStar.addView(ivInActiveStar5);
        // 选中的五星
        // LinearLayout专门用来画选中五角星,便于控制clip
        activeLayout = new LinearLayout(context);
        activeLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(width, starSize);
        addView(activeLayout, lp);
        BKNImageView ivActiveStar1 = createStar(context, true, true);
        BKNImageView ivActiveStar2 = createStar(context, true, false);
        BKNImageView ivActiveStar3 = createStar(context, true, false);
        BKNImageView ivActiveStar4 = createStar(context, true, false);
        BKNImageView ivActiveStar5 = createStar(context, true, false);
        activeLayout.addView(ivActiveStar1);
        activeLayout.addView(ivActiveStar2);
        activeLayout.addView(ivActiveStar3);
        activeLayout.addView(ivActiveStar4);
        activeLayout.addView(ivActiveStar5);
    }

    private void updateClipWidth() {
        // integer counts the fully filled icons and dec is the filled fraction of the next one;
        // rating 0.5 gives integer 2, dec about 0.5, and a width of 2*(starGap+starSize) +
        // 0.5*starSize.
        int integer = (int) (rating / 0.2);
        float dec = (float) ((rating - integer * 0.2) / 0.2f);
        int width = (int) (integer * (starGap + starSize) + dec * starSize);
        // New LayoutParams replace the coloured row's width while its icons keep their own size,
        // so the parent clips off whatever lies past that width.
        LayoutParams lp = new LayoutParams(width, starSize);
        activeLayout.setLayoutParams(lp);
    }

    public void setStars(int stars) {
        // Counts outside 0..5 are ignored and leave the rating as it was; 3 stars becomes rating
        // 0.6.
        if (stars < 0 || stars > 5) {
            return;
        }
        rating = stars * 0.2f;
        updateClipWidth();
    }

    // 评分取整后再更新
    public void setRatingStep(float rating) {
        this.rating = RatingRounder.round(rating);
        updateClipWidth();
    }

    /**
     * 设置评分,暨精确评分方式.
     */
    public void setRating(float rating) {
        // Clamped into 0..1, so 1.5 fills all five icons and a negative value fills none.
        this.rating = Math.min(1.0f, Math.max(0.0f, rating));
        updateClipWidth();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is fixed at the full row whatever the parent's specs say; the super call still
        // measures the children.
        setMeasuredDimension(starSize * 5 + starGap * 4, starSize);
    }
}
