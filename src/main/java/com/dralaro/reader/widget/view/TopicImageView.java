/*
 * Lays out and draws a row of up to three topic images, each with rounded corners, an outline and
 * an optional night-mode mask, and opens an image preview when one is tapped. setImageUrls builds
 * an ImageItem per shown URL; once a width is known through onMeasure or a refresh, each item
 * computes its bounds from the size parsed from its URL and starts an asynchronous bitmap load.
 * The first item's height becomes the view height. When a bitmap arrives, its item sets the source
 * crop, and the view redraws and calls the OnChangeListener. onDraw composites each bitmap into a
 * rounded-rect layer, and taps are hit-tested against the item bounds.
 */
package com.dralaro.reader.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.card.ContentCardUtil;
import app.api.AppConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.permission.AppRouter;
import app.theme.NightModeAware;
import app.ui.DeviceUtil2;
import app.ui.ImageHelper;

/**
 * 话题图片动态
 * 自维护图片信息
 */
public class TopicImageView extends View implements NightModeAware {
    /**
     * The shown items, at most columnCount of them, in display order; null when there are no URLs.
     */
    public ImageItem[] items;

    /**
     * The full URL list as passed in, which can be longer than items; the whole list goes to the
     * preview.
     */
    public List<String> urls;
    /**
     * viewWidth is the last measured width and gates all layout; contentHeight is the first item's
     * height plus vertical padding and is reported as the measured height.
     */
    public int viewWidth, contentHeight;
    public int columnCount = 3; //一行最多显示3张图片
    public Paint bgPaint, layerPaint, xferPaint, strokePaint, maskPaint;
    public int strokeWidth, cornerRadius, gap, defaultSize;
    public boolean nightMode;
    public OnChangeListener listener;
    /**
     * Down positions in view coordinates and in screen coordinates; their difference is the view's
     * screen offset, which handleItemClick uses.
     */
    public int downX, downY, rawDownX, rawDownY;
    public int touchSlop;
    public boolean moved;

    /**
     * Called after any change that alters what is drawn or the view's size, so a host can react to
     * it.
     */
    public interface OnChangeListener {
        void onChanged();
    }

    public TopicImageView(Context context) {
        super(context);
        init();
    }

    public TopicImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        gap = AppConstants.DP_8;
        defaultSize = ResourceUtil.getDimen(R.dimen.dp_120);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ResourceUtil.getColor(R.color.Bg_FloatContentCard));

        layerPaint = new Paint();
        layerPaint.setAntiAlias(true);

        xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        strokeWidth = ResourceUtil.getDimen(R.dimen.dp_0_5);
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(ResourceUtil.getColor(R.color.DividedLine));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(ResourceUtil.getColor(R.color.Reading_NightImgMas));

        setCornerRadius(AppConstants.DP_8);
    }

    /**
     * Used when only the drawing changes, for example night mode or a bitmap arriving.
     */
    private void invalidateAndNotify() {
        invalidate();
        if (listener != null) {
            listener.onChanged();
        }
    }

    private void requestLayoutAndNotify() {
        requestLayout();
        if (listener != null) {
            listener.onChanged();
        }
    }

    private void refreshItems() {
        updateItems(true);
    }

    /**
     * Needs a nonzero width, because every item's bounds depend on viewWidth. refresh is false
     * when called from onMeasure, where asking for a layout again is not wanted.
     */
    private void updateItems(boolean refresh) {
        if (viewWidth == 0 || items == null || items.length == 0) {
            return;
        }
        for (ImageItem item : items) {
            item.loadImage();
        }
        // All items share a height (single item, or equal squares), so the first item gives the
        // height.
        contentHeight = items[0].getItemHeight();
        if (refresh) {
            requestLayoutAndNotify();
        }
    }

    @Override
    public boolean setNightMode(boolean nightMode) {
        // Returns false when the mode is unchanged, so nothing is redrawn.
        if (this.nightMode == nightMode) {
            return false;
        }
        this.nightMode = nightMode;
        invalidateAndNotify();
        return true;
    }

    /**
     * Borrows the given width just long enough to compute the height, then restores viewWidth. If
     * contentHeight is already set, it is returned unchanged whatever width is passed. Computing
     * it also starts the first item's image load.
     */
    public int measureContentHeight(int width) {
        if (items == null || items.length == 0) {
            return 0;
        }
        int oldWidth = viewWidth;
        viewWidth = width;
        if (contentHeight == 0) {
            items[0].loadImage();
            contentHeight = items[0].getItemHeight();
        }
        viewWidth = oldWidth;
        return contentHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (items == null) return;
        // The two layers saved by saveLayers must be restored before the border is drawn, so the
        // outline is not clipped by the SRC_IN compositing.
        for (ImageItem item : items) {
            item.saveLayers(canvas);
            item.drawImage(canvas);
            item.restoreLayers(canvas);
            item.drawBorder(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the view always measures to the height its items need.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width != viewWidth) {
            viewWidth = width;
            updateItems(false);
        }
        setMeasuredDimension(viewWidth, contentHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getX();
                getY();
                downX = (int) event.getX();
                downY = (int) event.getY();
                rawDownX = (int) event.getRawX();
                rawDownY = (int) event.getRawY();
                event.getRawX();
                moved = false;
                // If the down lands on no image, returning false means this view gets no later
                // move or up events for the gesture.
                return handleTouchAt(downX, downY, false);
            case MotionEvent.ACTION_MOVE:
                if (moved) {
                    break;
                }
                // Once the finger leaves the touch-slop square the gesture counts as a drag and no
                // preview opens on release.
                moved = Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
                // Opens the preview at the down position, not the up position, and only when
                // DeviceUtil2.isFastClick does not reject the tap.
                if (!moved && !DeviceUtil2.isFastClick()) {
                    handleTouchAt(downX, downY, true);
                }
                break;
        }
        return true;
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when the point lies in any item, even when showImg is false, so a down on an
     * image claims the gesture.
     */
    public boolean handleItemClick(int x, int y, int baseX, int baseY, boolean showImg) {
        if (urls == null || items == null || items.length <= 0) return false;
        for (int i = 0; i < items.length; i++) {
            ImageItem item = items[i];
            if (item.getBounds().contains(x, y)) {

                if (showImg) {
                    // bounds.left minus x plus the raw x gives the item's left edge on screen:
                    // with left 16, x 50 and raw x 250, fromX is 216.
                    int fromX = (int) item.getBounds().left + baseX - x;  // 根据触摸点计算
                    int fromY = (int) item.getBounds().top + baseY - y;
                    // 根据图片高宽比，伸缩显示比例
                    float scale = ImageUtil.isRecycle(item.getBitmap()) ? 1 : item.getBitmap().getHeight() / (item.getBitmap().getWidth() + 0.0001F);
                    AppRouter.previewImages(i, new ArrayList<>(urls), ContentCardUtil.computeScaledBounds(fromX, fromY,
                            (int) item.getBounds().width(), (int) item.getBounds().height(), scale));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Padding moves every item's bounds, so the items are laid out again and their loads
        // restarted.
        refreshItems();
    }

    public boolean handleTouchAt(int x, int y, boolean showImg) {
        return handleItemClick(x, y, rawDownX, rawDownY, showImg);
    }

    public void setImageUrls(List<String> urls) {
        // Clearing sets the height to zero and asks for both a redraw and a new layout.
        if (urls == null || urls.size() == 0) {
            items = null;
            contentHeight = 0;
            invalidate();
            requestLayoutAndNotify();
            return;
        }

        boolean equal = true;
        // The reload is skipped only when the URL count equals the item count and every URL
        // matches the item in the same position.
        if (items != null && urls.size() == items.length) {
            for (int i = 0; i < items.length; i++) {
                if (!TextUtils.equals(items[i].url, urls.get(i))) {
                    equal = false;
                    break;
                }
            }

            if (equal) return;
        }

        this.urls = urls;
        // At most columnCount items are built; a lone item uses the single-image sizing rules.
        int size = Math.min(columnCount, urls.size());
        items = new ImageItem[size];
        for (int i = 0; i < size; i++) {
            items[i] = new ImageItem(urls.get(i), size == 1, i);
        }

        refreshItems();
    }

    /**
     * One image slot: bounds is where it draws in the view, and clipRect is the part of the bitmap
     * shown there.
     */
    public class ImageItem {
        public Bitmap bitmap;
        public String url;
        public RectF bounds;//绘制区域
        public Rect clipRect;  // 剪切区域
        public boolean single;
        public int index;

        public ImageItem(String url, boolean single, int pos) {
            this.url = url;
            this.single = single;
            this.index = pos;
            clipRect = new Rect();
            bounds = new RectF();
        }

        public void loadImage() {
            final Pair<Integer, Integer> sizes = ImageHelper.parseImageSize(url);
            if (single) {
                if (sizes != null) {
                    // The content width is the width without horizontal padding; computeRect
                    // scales the image to fit within it.
                    int contentWidth = viewWidth - getPaddingLeft() - getPaddingRight();
                    bounds = computeRect(contentWidth, sizes.first, sizes.second);
                } else {
                    // With no size parsed from the URL, the single image gets a default square.
                    bounds.set(0, 0, defaultSize, defaultSize);
                }
                bounds.offset(getPaddingLeft(), getPaddingTop());

            } else {

                // Equal square cells across the content width. For example, with a view width of
                // 376, a gap of 8 and no padding, each cell is (376 - 16) / 3 = 120 wide and
                // starts at x 0, 128 and 256.
                int width = (viewWidth - gap * (columnCount - 1) - getPaddingLeft() - getPaddingRight()) / columnCount;
                int x = index * (width + gap);
                int y = getPaddingTop();
                bounds.set(x, y, x + width, y + width);
                bounds.offset(getPaddingLeft(), 0);
            }

            // The decode size requested is the bounds already computed, so bounds must be set
            // before this call.
            ImageLoader.loadPathFull(url, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    setBitmap(bitmap);

                    if (isSingle()) {
                        if (sizes != null) {
                            int w = getOuter().getWidth() - getPaddingLeft() - getPaddingRight();
                            // Called here for the clipRect it sets from the real bitmap size;
                            // bounds keep the rectangle computed before loading.
                            computeBounds(w, bitmap.getWidth(), bitmap.getHeight());
                        } else {
                            // Without a parsed size, the bitmap is cropped to its centered square.
                            centerRectOf(bitmap.getWidth(), bitmap.getHeight());
                        }

                    } else {
                        centerRectOf(bitmap.getWidth(), bitmap.getHeight());
                    }
                    // The callback can fire after layout, so the view redraws and the listener is
                    // notified here.
                    TopicImageView.this.invalidateFromView(TopicImageView.this);
                }

                @Override
                public void onDrawableLoaded(String s, @Nullable Drawable drawable) {
                }
            }, (int) bounds.width(), (int) bounds.height(), ImageLoader.getDefaultConfig());
        }

        public void drawImage(Canvas canvas) {
            // Until ImageUtil.isRecycle clears the bitmap, the slot is filled with the background
            // colour as a placeholder.
            if (!ImageUtil.isRecycle(bitmap)) {
                canvas.drawBitmap(bitmap, clipRect, bounds, null);
            } else {
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, getBgPaint(TopicImageView.this));
            }
            if (isNightMode(TopicImageView.this)) {
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, getMaskPaint(TopicImageView.this));
            }
        }

        public void drawBorder(Canvas canvas) {
            // The outline is inset by the stroke width so it stays inside the item bounds.
            canvas.drawRoundRect(bounds.left + getStrokeWidth(TopicImageView.this), bounds.top + getStrokeWidth(TopicImageView.this),
                    bounds.right - getStrokeWidth(TopicImageView.this), bounds.bottom - getStrokeWidth(TopicImageView.this), getCornerRadius(TopicImageView.this),
                    getCornerRadius(TopicImageView.this), getStrokePaint(TopicImageView.this));
        }

        /**
         * Multi-image bounds already start at the top padding, so the padding is counted again
         * here on top of the bounds height.
         */
        public int getItemHeight() {
            return (int) bounds.height() + getPaddingTop() + getPaddingBottom();
        }

        public void restoreLayers(Canvas canvas) {
            canvas.restore();
            canvas.restore();
        }

        /**
         * The first layer gets an opaque rounded rect; the second layer uses SRC_IN, so when it is
         * restored the image survives only where that rect was drawn, which rounds its corners. It
         * must be paired with restoreLayers.
         */
        public void saveLayers(Canvas canvas) {
            canvas.saveLayer(bounds, getLayerPaint(TopicImageView.this), Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(bounds, getCornerRadius(TopicImageView.this), getCornerRadius(TopicImageView.this), getLayerPaint(TopicImageView.this));
            canvas.saveLayer(bounds, getXferPaint(TopicImageView.this), Canvas.ALL_SAVE_FLAG);
        }


        /**
         * Crops the centered square of a bitmap: for 300 x 500, top is 100 and the crop is (0,
         * 100, 300, 400).
         */
        private void centerRect(int width, int height) {
            if (height > width) {
                int top = (height - width) / 2;
                clipRect.set(0, top, width, height - top);
            } else if (height == width) {
                clipRect.set(0, 0, width, height);
            } else {
                int left = (width - height) / 2;
                clipRect.set(left, 0, width - left, height);
            }
        }

        /**
         * Sets clipRect as a side effect. The width parameter here is the available content width,
         * not the field. Suppose the dimensions resolve to 80, 120, 240 and 220.
         */
        private RectF computeRect(int viewWidth, int width, int height) {
            RectF rectF = new RectF();
            int minWidth = ResourceUtil.getDimen(R.dimen.dp_80);
            int defaultVal = ResourceUtil.getDimen(R.dimen.dp_120);
            int maxWidth = ResourceUtil.getDimen(R.dimen.dp_240);
            int maxHeight = ResourceUtil.getDimen(R.dimen.dp_220);

            if (height > width) {
                // 长图比例最大1：2
                float ratio = height / (float) width;
                // A 200 x 400 image (ratio 2) is taller than 240, so it is drawn 120 wide and 240
                // tall; a 100 x 150 image keeps 100 x 150.
                if (ratio <= 2) {
                    if (width > minWidth) {
                        defaultVal = (height > maxWidth) ? (int) (maxWidth / ratio) : width;
                    } else {
                        defaultVal = minWidth;
                    }
                    maxWidth = width > minWidth ? Math.min(height, maxWidth) : (int) (minWidth * ratio);
                    clipRect.set(0, 0, width, height);
                } else {
                    // Images taller than 1:2 show only their top width-by-2-width part, drawn at
                    // the default width and the maximum height.
                    clipRect.set(0, 0, width, width * 2);
                }
                rectF.set(0, 0, defaultVal, maxWidth);

            } else if (height == width) {
                rectF.set(0, 0, defaultVal, defaultVal);
                clipRect.set(0, 0, width, height);

            } else {
                float ratio = height / (float) width;
                int rectHeight = minWidth;
                // 横图比例2：1
                if (ratio >= 0.5) {
                    // For example, 160 x 60 (ratio 0.375) goes to the 2:1 crop branch below, while
                    // 120 x 60 (ratio 0.5) is shorter than the minimum and draws 160 x 80.
                    if (height < minWidth) {
                        defaultVal = (int) (minWidth / ratio);
                    } else if (height > minWidth && height <= maxHeight) {
                        defaultVal = width >= viewWidth ? viewWidth : width;
                        rectHeight = width >= viewWidth ? (int) (defaultVal * ratio) : height;
                    } else {
                        if (maxHeight / ratio > viewWidth) {
                            defaultVal = viewWidth;
                            rectHeight = (int) (defaultVal * ratio);
                        } else {
                            defaultVal = (int) (maxHeight / ratio);
                            rectHeight = maxHeight;
                        }
                    }
                    clipRect.set(0, 0, width, height);
                } else {
                    // Wider than 2:1: the centered 2:1 part is cropped and drawn at the full
                    // width, half as tall.
                    int offset = (width - height * 2) / 2;
                    clipRect.set(offset, 0, width - offset, height);
                    defaultVal = viewWidth;
                    rectHeight = (int) (0 + viewWidth / 2f);
                }
                rectF.set(0, 0, defaultVal, rectHeight);
            }
            return rectF;
        }

        RectF getBounds() {
            return bounds;
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        boolean isSingle() {
            return single;
        }

        Bitmap setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return bitmap;
        }

        /**
         * Used from the load callback; the returned rectangle is not stored there.
         */
        RectF computeBounds(int viewWidth, int width, int height) {
            return computeRect(viewWidth, width, height);
        }

        void centerRectOf(int width, int height) {
            centerRect(width, height);
        }

        private TopicImageView getOuter() {
            return TopicImageView.this;
        }
    }


    /**
     * These static accessors let ImageItem read the view's paints, sizes and mode, and trigger a
     * redraw.
     */
    static Paint getBgPaint(TopicImageView topicImageView) {
        return topicImageView.bgPaint;
    }

    static boolean isNightMode(TopicImageView topicImageView) {
        return topicImageView.nightMode;
    }

    static Paint getMaskPaint(TopicImageView topicImageView) {
        return topicImageView.maskPaint;
    }

    static int getStrokeWidth(TopicImageView topicImageView) {
        return topicImageView.strokeWidth;
    }

    static int getCornerRadius(TopicImageView topicImageView) {
        return topicImageView.cornerRadius;
    }

    static Paint getStrokePaint(TopicImageView topicImageView) {
        return topicImageView.strokePaint;
    }

    static Paint getLayerPaint(TopicImageView topicImageView) {
        return topicImageView.layerPaint;
    }

    static Paint getXferPaint(TopicImageView topicImageView) {
        return topicImageView.xferPaint;
    }

    static void invalidateFromView(TopicImageView topicImageView) {
        topicImageView.invalidateAndNotify();
    }
}
