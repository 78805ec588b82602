/*
 * Lays out a row of two equal-width tag cells. Each cell shows a one-line title, an optional
 * picture at its right edge and a thin rounded border, and a click on it goes to the tag's link.
 * initView works out the cell size and corner radius once. The inner ItemLayout reads those outer
 * fields in its constructor, so they must be set before any cell is built. bind always fills the
 * left cell and fills the right cell only when it has a title. setHighlight changes the row's
 * background and bottom padding without touching the cells.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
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

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;

import app.api.AppConstants;

import app.image.ImageCallback;

import app.image.ImageLoader;

import app.feed.TagItem;

import app.ui.ImageHelper;

import app.permission.AppRouter;

public class TypeListTypeView extends LinearLayout {
    public ItemLayout leftItem;
    public ItemLayout rightItem;
    /**
     * Size of each cell's picture area, set in initView; ItemLayout uses it for the icon, the
     * indicator and the title's right margin.
     */
    public int itemWidth;
    public int itemHeight;
    public int cornerRadius;

    public TypeListTypeView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        int normalHeight = ResourceUtil.getDimen(R.dimen.dp_40);
        int strokeWidth = ResourceUtil.getDimen(R.dimen.divider_line);
        int strokeColor = ResourceUtil.getColor(R.color.DividedLine);
        int backGroundColor = ResourceUtil.getColor(R.color.Bg_FloatContentCardLight);
        // Every shape derives from the 40dp height. If that height resolves to 120 px, the corner
        // radius is 60 and the picture is 180 wide by 120 high. A radius of half the height gives
        // each cell fully rounded ends.
        cornerRadius = normalHeight / 2;
        itemHeight = normalHeight;
        itemWidth = normalHeight * 3 / 2;
        leftItem = new ItemLayout(context, AppConstants.COLOR_TEXT_80, AppConstants.TEXT_SIZE_NORMAL_3, AppConstants.DP_18,
                strokeWidth, strokeColor, backGroundColor);
        // Zero width with weight 1 on both cells splits the row evenly, less the 10dp gap after
        // the left cell.
        LayoutParams leftParams = new LayoutParams(
                0, normalHeight, 1.0f);
        leftParams.rightMargin = AppConstants.DP_10;
        addView(leftItem, leftParams);
        rightItem = new ItemLayout(context, AppConstants.COLOR_TEXT_80, AppConstants.TEXT_SIZE_NORMAL_3, AppConstants.DP_18,
                strokeWidth, strokeColor, backGroundColor);
        LayoutParams rightParams = new LayoutParams(
                0, normalHeight, 1.0f);
        addView(rightItem, rightParams);
    }

    public void bind(TagItem data) {
        leftItem.bind(data.leftTitle, data.leftImageUrl, data.leftLinkUrl);
        // An empty right title hides the cell with INVISIBLE rather than GONE, so it still takes
        // its half of the row and the left cell keeps the width it has in full rows.
        if (TextUtils.isEmpty(data.rightTitle)) {
            rightItem.setVisibility(INVISIBLE);
        } else {
            rightItem.setVisibility(VISIBLE);
            rightItem.bind(data.rightTitle, data.rightImageUrl, data.rightLinkUrl);
        }
    }

    public void setHighlight(boolean highlight) {
        // Both states use the same content-card color and 8dp top padding, so rows differ only in
        // background shape and bottom padding.
        int backgroundColor = ResourceUtil.getColor(R.color.Bg_ContentCard);
        int paddingSides = AppConstants.SIDE_PADDING;
        int paddingTop = AppConstants.DP_8;
        int paddingBottom = paddingTop;

        if (highlight) {
            // 选中状态：应用圆角，增加底部padding
            paddingBottom = paddingTop + AppConstants.DP_12;
            Drawable bgDrawable = ImageHelper.createVerticalRoundRect(
                    backgroundColor, ResourceUtil.getDimen(R.dimen.common_content_radius), false, true);
            setBackground(bgDrawable);
        } else {
            // 未选中状态：纯色背景，无圆角，标准padding
            setBackgroundColor(backgroundColor);
            // paddingBottom 保持 paddingTop 的值
        }
        // 应用padding
        setPadding(paddingSides, paddingTop, paddingSides, paddingBottom);
    }

    /**
     * One tag cell with a rounded background, the title anchored left, and the picture and
     * indicator stacked at the right edge. A border is drawn by hand over the children. As a
     * non-static inner class it reads cornerRadius, itemWidth and itemHeight from the enclosing
     * view.
     */
    public class ItemLayout extends FrameLayout {
        public final RoundImageView iconView;
        public final GradientDrawable background;
        public final TextView titleView;
        public final int backgroundColor;
        public RectF borderRect;
        public Paint strokePaint;
        public int strokeWidth;
        public final View indicator;
        public String imageUrl;

        public ItemLayout(@NonNull Context context, int textColor, int textSize, int marginLeft,
                          int strokeWidth, int strokeColor, int backGroundColor) {
            super(context);
            this.strokeWidth = strokeWidth;
            borderRect = new RectF();
            strokePaint = new Paint();
            strokePaint.setStrokeWidth(this.strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(strokeColor);
            backgroundColor = backGroundColor;
            // The background is kept in a field so bind can reset its color each time the cell is
            // reused.
            background = ImageHelper.createVerticalRoundRect(backgroundColor, cornerRadius, true, true);
            setBackground(background);
            titleView = ContentCardUtil.createTextView(context);
            titleView.setTextColor(textColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.CENTER_VERTICAL;
            titleParams.leftMargin = marginLeft;
            // A right margin equal to the picture width keeps the title from running under the
            // picture; a title that is too long is cut with an ellipsis.
            titleParams.rightMargin = itemWidth;
            addView(titleView, titleParams);
            iconView = new RoundImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconView.setCornerStyle(cornerRadius, 4, false);
            LayoutParams iconParams = new LayoutParams(itemWidth, itemHeight);
            iconParams.gravity = Gravity.RIGHT;
            addView(iconView, iconParams);
            indicator = new View(context);
            LayoutParams indicatorParams = new LayoutParams(itemWidth, itemHeight);
            indicatorParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            addView(indicator, indicatorParams);
        }

        public void bind(String text, String imgUrl, String targetUrl) {
            titleView.setText(text);
            // Each bind resets the indicator, the background color and the icon's visibility, so a
            // reused cell shows nothing of its previous tag until the new picture arrives.
            indicator.setVisibility(INVISIBLE);
            background.setColor(backgroundColor);
            iconView.setVisibility(INVISIBLE);
            // The latest URL is remembered so a callback from an earlier load can be told apart
            // from the current one.
            imageUrl = imgUrl;
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageCallback callback = new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String path, @NonNull Bitmap bitmap) {
                        // Drops any result whose path is not the URL bound last. Without this, a
                        // slow load for an old tag could put the wrong picture on a recycled cell.
                        if (!TextUtils.equals(path, imageUrl)) {
                            return;
                        }
                        iconView.setVisibility(VISIBLE);
                        iconView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(String path, @Nullable Drawable drawable) {
                    }
                };
                // The picture is loaded at the picture area's size; with an empty URL the icon
                // simply stays invisible.
                ImageLoader.loadPathFull(imgUrl, callback, itemWidth, itemHeight, ImageLoader.getDefaultConfig());
            }
            if (TextUtils.isEmpty(targetUrl)) {
                // Clearing the listener stops a reused cell from still jumping to the previous
                // tag's link.
                setOnClickListener(null);
            } else {
                setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View view) {
                        AppRouter.jump(targetUrl);
                    }
                });
            }
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            // Drawing after the children puts the border on top of the picture and title.
            super.dispatchDraw(canvas);
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, strokePaint);
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The rectangle is inset by the stroke width on every side and recomputed on each
            // layout, so the border follows size changes.
            borderRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        }

    }
}
