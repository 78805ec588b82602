/*
 * Draws a horizontal row of star images as a rating widget, filling the first score stars and
 * leaving the rest empty. Size, margin, count, colors and an initial rating come from XML
 * attributes, or from fixed defaults when built in code. Stars are created at the end of initAttrs
 * for code construction, or in onFinishInflate after XML inflation, and createStars then applies
 * the rating through setScore. When clicking is enabled, tapping a star sets the score to its
 * one-based position and notifies the listener.
 */
package com.dralaro.reader.user.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 自定义评分空间
 */
public class StarView extends LinearLayout {
    /**
     * Number of stars drawn filled, written by setScore; children 0 to score minus 1 show
     * filledDrawable.
     */
    public int score;
    /**
     * Initial score read from the sv_starRating attribute; createStars applies it, and later
     * changes go to score, not here.
     */
    public int rating = 0;
    /**
     * Checked on each star tap; false by default, turned on by setInteractive(true) or by
     * setOnStarClickListener.
     */
    public boolean clickable = false;
    public int starCount = 5;
    public int starSize;
    public int starMargin;
    public Drawable filledDrawable;
    public Drawable emptyDrawable;
    public OnStarClickListener listener;

    public StarView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Defaults are loaded first so any attribute missing from XML keeps them. Only the null-attrs
     * path builds stars here; an inflated view gets them in onFinishInflate, after starCount and
     * rating have been read.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        if (attrs == null) {
            starSize = ResourceUtil.getDimen(R.dimen.dp_14);
            starMargin = ResourceUtil.getDimen(R.dimen.dp_4);
            filledDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_star, ResourceUtil.getColor(R.color.BranColor_Main_D), starSize);
            emptyDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_star, ResourceUtil.getColor(R.color.color_1f000000), starSize);
            createStars(starCount);
        } else {
            starSize = ResourceUtil.getDimen(R.dimen.dp_14);
            starMargin = ResourceUtil.getDimen(R.dimen.dp_4);
            filledDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_star, ResourceUtil.getColor(R.color.BranColor_Main_D), starSize);
            emptyDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_star, ResourceUtil.getColor(R.color.color_1f000000), starSize);
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StarView, 0, 0);
            int N = ta.getIndexCount();
            for (int i = 0; i < N; i++) {
                int index = ta.getIndex(i);
                switch (index) {
                    case R.styleable.StarView_sv_starSize:
                        starSize = (int) ta.getDimension(index, starSize);
                        break;
                    case R.styleable.StarView_sv_starMargin:
                        starMargin = (int) ta.getDimension(index, starMargin);
                        break;
                    // Color attributes rebuild their drawable with the starSize known at this
                    // point in the loop, so a size attribute read later does not resize that
                    // drawable.
                    case R.styleable.StarView_sv_starEmptyColor:
                        emptyDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_star, ta.getInt(index, ResourceUtil.getColor(R.color.BranColor_Main_D)), starSize);
                        break;
                    case R.styleable.StarView_sv_starFilledColor:
                        filledDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_star, ta.getInt(index, ResourceUtil.getColor(R.color.BranColor_Main_D)), starSize);
                        break;
                    case R.styleable.StarView_sv_starCount:
                        starCount = ta.getInt(index, starCount);
                        break;
                    case R.styleable.StarView_sv_starRating:
                        rating = ta.getInt(index, rating);
                        break;
                }
            }
            // Returns the TypedArray to the pool; it must not be read after this.
            ta.recycle();
        }
    }

    /**
     * Each star gets a starSize square with starMargin on its right, starts empty and gets its
     * click handler; setScore(rating) then fills the first rating stars.
     */
    private void createStars(int numOfStars) {
        // For zero or a negative count the exception is only logged and execution continues: the
        // row is cleared and the loop adds nothing.
        if (numOfStars <= 0) {
            try {
                throw new Exception(ResourceUtil.getString(R.string.num_must_up_0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing first keeps each child's index equal to its star position, which setScore and
        // the click positions depend on.
        removeAllViews();
        for (int i = 0; i < numOfStars; i++) {
            BKNImageView imageView = new BKNImageView(getContext());
            LayoutParams params = new LayoutParams(starSize, starSize);
            params.rightMargin = starMargin;
            imageView.setLayoutParams(params);
            addView(imageView);
            imageView.setImageDrawable(emptyDrawable);
            bindClickListener(imageView, i);
        }
        setScore(rating);
    }

    /**
     * position is zero-based, so a tap on the third star (position 2) sets score 3 and calls the
     * listener with position 2. Taps do nothing while clickable is false.
     */
    private void bindClickListener(final ImageView imageView, final int position) {
        if (imageView != null) {
            imageView.setOnClickListener(v -> {
                if (clickable) {
                    setScore(position + 1);
                    if (listener != null) {
                        listener.onStarClick(imageView, position);
                    }

                }
            });
        }
    }

    public int getScore() {
        return score;
    }

    public OnStarClickListener getListener() {
        return listener;
    }

    /**
     * 设置是否可以点击评分
     */
    public void setInteractive(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * 设置分数并刷新星星的显示
     */
    public void setScore(int score) {
        // With 5 stars and score 3, children 0 to 2 get filledDrawable and 3 to 4 emptyDrawable.
        // It expects at least starCount children; a score above starCount fills all, zero or less
        // fills none.
        this.score = score;
        for (int i = 0; i < starCount; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            if (i < score) {
                imageView.setImageDrawable(filledDrawable);
            } else {
                imageView.setImageDrawable(emptyDrawable);
            }
        }
    }

    /**
     * Size and margin are passed as 0, which applyStyle treats as unchanged, so only the filled
     * color changes.
     */
    public void setFilledColor(int filledColor) {
        applyStyle(0, 0, filledColor);
    }

    /**
     * Zero for stepSize or padding keeps the current value. The new filled drawable is built at
     * the old starSize and reaches existing stars only on the next setScore; a new margin applies
     * only to stars made later by createStars, while a new size goes into every ImageView child's
     * layout params at once.
     */
    public void applyStyle(int stepSize, int padding, int filledColor) {
        filledDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_star, filledColor, starSize).mutate();

        if (padding != 0 && starMargin != padding) {
            starMargin = padding;
        }

        if (stepSize != 0 && starSize != stepSize) {
            starSize = stepSize;

            // 更新已有的 ImageView 的布局
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = starSize;
                    layoutParams.height = starSize;
                    imageView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Setting a listener also enables clicking, so a separate setInteractive(true) call is not
     * needed.
     */
    public void setOnStarClickListener(OnStarClickListener listener) {
        this.clickable = true;
        this.listener = listener;
    }

    /**
     * Runs after XML inflation, once the attributes are read, so the stars use the inflated count,
     * size and rating.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        createStars(starCount);
    }

    /**
     * 点击回调接口
     */
    public interface OnStarClickListener {
        void onStarClick(View v, int position);

    }
}
