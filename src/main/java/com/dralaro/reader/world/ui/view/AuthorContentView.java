/*
 * Builds, in code, a pill-shaped author row: a round avatar, a one-line bold title, a fan of up to
 * four overlapping book covers with fading shadows, and a right arrow. initViews creates every
 * child once from the constructor, and bindAuthor fills them from a card entry and can be called
 * again to rebind. The avatar loads asynchronously, and a color extracted from it becomes the
 * pill's background. Until that color arrives, the row shows the avatar view's background color.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.card.ContentCardUtil;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.feed.CardGroupItem;

import app.image.ImageCallback;
import app.image.ImageLoader;

import java.util.ArrayList;

import app.ui.BitmapUtil;

public class AuthorContentView extends LinearLayout {
    /**
     * Children are created once in initViews and reused on every bindAuthor call; cover1 is the
     * front cover and cover4 the rearmost.
     */
    public Context       context;
    public RoundImageView avatarView;
    public TextView      titleView;
    public FrameLayout   coverContainer;
    public BookCoverView cover1, cover2, cover3, cover4;
    public View          shadow1, shadow2, shadow3;
    public int           avatarSize;
    /**
     * Shared pill background; bindAuthor resets its color, and the color extracted from the avatar
     * later replaces it.
     */
    public GradientDrawable backgroundDrawable;

    public AuthorContentView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }


    /**
     * Horizontal two-stop gradient, used for the cover shadows so they fade from semi-transparent
     * black on the left to transparent on the right.
     */
    private GradientDrawable createGradient(int startColor, int endColor) {
        return new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor}
        );
    }

    /**
     * All sizes are read once here, and the row height stays fixed; the title takes the width left
     * between the avatar and the covers.
     */
    private void initViews() {
        int coverOverlap = ResourceUtil.getDimen(R.dimen.dp_7);
        int shadowWidth = AppConstants.DP_8;
        int arrowSize = AppConstants.DP_10;
        int titleMarginRight = AppConstants.DP_12;
        int padding = ResourceUtil.getDimen(R.dimen.dp_14);
        int rightPadding = AppConstants.PADDING_RIGHT;
        int coverWidth1 = ResourceUtil.getDimen(R.dimen.dp_36);
        int coverWidth2 = ResourceUtil.getDimen(R.dimen.dp_33);
        int coverWidth3 = ResourceUtil.getDimen(R.dimen.dp_30);
        int coverWidth4 = ResourceUtil.getDimen(R.dimen.dp_27);
        avatarSize = ResourceUtil.getDimen(R.dimen.dp_40);
        int height = ResourceUtil.getDimen(R.dimen.dp_68);
        int titleSize = AppConstants.TEXT_SIZE_HEADER_4;
        int arrowColor = AppConstants.COLOR_TEXT_40;
        int titleColor = AppConstants.COLOR_TEXT_80;

        MarginLayoutParams layoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        setLayoutParams(layoutParams);
        setPadding(padding, 0, rightPadding, 0);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // 背景圆角矩形
        backgroundDrawable = new GradientDrawable();
        // Half the height turns each corner into a semicircle, giving pill-shaped ends; a 68 px
        // height gives radius 34. Integer division drops the half pixel for odd heights.
        float radius = height / 2;
        backgroundDrawable.setCornerRadii(new float[]{
                radius, radius,   // 左上 X,Y
                radius, radius,   // 右上 X,Y
                radius, radius,   // 右下 X,Y
                radius, radius    // 左下 X,Y
        });
        setBackground(backgroundDrawable);


        // 头像
        LayoutParams avatarParams = new LayoutParams(avatarSize, avatarSize);
        // The gap between avatar and title reuses the shadow width value.
        avatarParams.rightMargin = shadowWidth;
        avatarView = new RoundImageView(context);
        avatarView.setLayoutParams(avatarParams);
        avatarView.setRadius(avatarSize / 2f);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(avatarView);


        // 标题
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.weight = 1;
        titleParams.rightMargin = titleMarginRight;
        titleView = ContentCardUtil.createTextView(context);
        titleView.setLayoutParams(titleParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleView.setTextColor(titleColor);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        // 封面
        LayoutParams coverContainerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        coverContainerParams.rightMargin = padding;

        coverContainer = new FrameLayout(context);
        coverContainer.setLayoutParams(coverContainerParams);
        addView(coverContainer);
        // Tracks the right edge of the previous cover inside the container. Taking widths 36, 33,
        // 30 and 27 and an overlap of 7: cover2 starts at 29 and shadow1 at 36; currentLeft
        // becomes 62, so cover3 starts at 55 and shadow2 at 62; then at 85, cover4 starts at 78
        // and shadow3 at 85.
        int currentLeft = coverWidth1;

        // cover1
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
                coverWidth1,
                LayoutParams.WRAP_CONTENT
        );

        cover1 = new BookCoverView(context);
        cover1.setLayoutParams(lp1);
        cover1.setCoverWidth(coverWidth1);

        // Shadow color (semi-transparent black)
        int shadowColor = Color.parseColor("#4D000000");
        // cover2 及其阴影
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                coverWidth2,
                LayoutParams.WRAP_CONTENT
        );
        lp2.leftMargin = currentLeft - coverOverlap;
        lp2.gravity = Gravity.CENTER_VERTICAL;

        cover2 = new BookCoverView(context);
        cover2.setLayoutParams(lp2);
        // The width is set before getCoverHeight is read just below, so the shadow's height comes
        // from this cover's size.
        cover2.setCoverWidth(coverWidth2);

        // Shadow1 左→右渐变到透明
        FrameLayout.LayoutParams shadow1Params = new FrameLayout.LayoutParams(
                shadowWidth,
                cover2.getCoverHeight()
        );
        // The shadow starts at cover1's right edge and lies on the visible part of cover2 next to
        // it.
        shadow1Params.leftMargin = currentLeft;
        shadow1Params.gravity = Gravity.CENTER_VERTICAL;

        shadow1 = new View(context);
        shadow1.setLayoutParams(shadow1Params);
        shadow1.setBackground(createGradient(shadowColor, Color.TRANSPARENT));


        currentLeft += (coverWidth2 - coverOverlap);

        // cover3 及其阴影
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                coverWidth3,
                LayoutParams.WRAP_CONTENT
        );
        lp3.leftMargin = currentLeft - coverOverlap;
        lp3.gravity = Gravity.CENTER_VERTICAL;

        cover3 = new BookCoverView(context);
        cover3.setLayoutParams(lp3);
        cover3.setCoverWidth(coverWidth3);

        // Shadow2
        FrameLayout.LayoutParams shadow2Params = new FrameLayout.LayoutParams(
                shadowWidth,
                cover3.getCoverHeight()
        );
        shadow2Params.leftMargin = currentLeft;
        shadow2Params.gravity = Gravity.CENTER_VERTICAL;

        shadow2 = new View(context);
        shadow2.setLayoutParams(shadow2Params);
        shadow2.setBackground(createGradient(shadowColor, Color.TRANSPARENT));

        currentLeft += (coverWidth3 - coverOverlap);

        // cover4 及其阴影
        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(
                coverWidth4,
                LayoutParams.WRAP_CONTENT
        );
        lp4.leftMargin = currentLeft - coverOverlap;
        lp4.gravity = Gravity.CENTER_VERTICAL;

        cover4 = new BookCoverView(context);
        cover4.setLayoutParams(lp4);
        cover4.setCoverWidth(coverWidth4);

        // Shadow3
        FrameLayout.LayoutParams shadow3Params = new FrameLayout.LayoutParams(
                shadowWidth,
                cover4.getCoverHeight()
        );
        shadow3Params.leftMargin = currentLeft;
        shadow3Params.gravity = Gravity.CENTER_VERTICAL;

        shadow3 = new View(context);
        shadow3.setLayoutParams(shadow3Params);
        shadow3.setBackground(createGradient(shadowColor, Color.TRANSPARENT));

        // --- Add to container ---
        coverContainer.addView(cover4);
        coverContainer.addView(shadow3);
        coverContainer.addView(cover3);
        coverContainer.addView(shadow2);
        coverContainer.addView(cover2);
        coverContainer.addView(shadow1);
        coverContainer.addView(cover1);

        // 箭头
        LayoutParams arrowParams = new LayoutParams(arrowSize, arrowSize);
        BKNImageView arrowView = new BKNImageView(context);
        arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowView.setLayoutParams(arrowParams);
        arrowView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, arrowColor));
        addView(arrowView);

    }

    /**
     * Replaces the pill color with the color BitmapUtil extracts from the avatar bitmap;
     * invalidateSelf redraws the background with it.
     */
    private void applyCoverColor(String url, Bitmap bitmap) {
        BitmapUtil.extractColor(url, bitmap, 1, new BitmapUtil.BlurCallback() {
            @Override
            public void onResult(int blurredColor) {
                backgroundDrawable.setColor(blurredColor);
                backgroundDrawable.invalidateSelf();
            }
        });
    }

    public void bindAuthor(CardGroupItem.CardEntry entry) {
        // 加载作者头像
        avatarView.setImageDrawable(null);
        // Clears the previous avatar and resets the pill color first, so a rebound row does not
        // keep the old image or color. With an empty entry.title nothing is loaded and these reset
        // values stay.
        backgroundDrawable.setColor(avatarView.getBackgroundColor());
        if (!TextUtils.isEmpty(entry.title)) {
            // entry.title is used as the avatar image path. The bitmap is decoded at avatar size
            // in RGB_565, and only the bitmap callback does anything.
            ImageLoader.loadPathFull(entry.title, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    avatarView.setImageBitmap(bitmap);
                    applyCoverColor(entry.title, bitmap);
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

                }
            }, avatarSize, avatarSize, Bitmap.Config.RGB_565);
        }

        // 标题
        titleView.setText(entry.author);

        // 加载封面
        int coverCount = entry.tags == null ? 0 : entry.tags.size();
        if (coverCount > 0) {
            coverContainer.setVisibility(VISIBLE);

            cover1.setVisibility(VISIBLE);
            cover1.setImage(entry.tags.get(0));

            // Each extra cover is shown together with the shadow lying on it; two tags show
            // cover1, cover2 and shadow1 and hide cover3, cover4, shadow2 and shadow3.
            if (coverCount < 2) {
                cover2.setVisibility(GONE);
                shadow1.setVisibility(GONE);
            } else {
                cover2.setVisibility(VISIBLE);
                cover2.setImage(entry.tags.get(1));
                shadow1.setVisibility(VISIBLE);
            }

            if (coverCount < 3) {
                cover3.setVisibility(GONE);
                shadow2.setVisibility(GONE);
            } else {
                cover3.setVisibility(VISIBLE);
                cover3.setImage(entry.tags.get(2));
                shadow2.setVisibility(VISIBLE);
            }

            if (coverCount < 4) {
                cover4.setVisibility(GONE);
                shadow3.setVisibility(GONE);
            } else {
                cover4.setVisibility(VISIBLE);
                cover4.setImage(entry.tags.get(3));
                shadow3.setVisibility(VISIBLE);
            }
        } else {
            coverContainer.setVisibility(GONE);
        }
    }
}
