/*
 * Draws a vertical set of images fetched by URL, each scaled to the view's width and cropped or
 * placed by its own gravity, with an optional rounded-corner clip, background fill, night mask and
 * a bottom pill button holding text and an arrow. setItems builds the ImageItem entries and starts
 * loads. loadBitmap does nothing while the view has zero size, so onLayout repeats it through
 * layoutItems once width and height are known. Each finished load decrements a counter shared by
 * the current set; when that counter reaches zero the view redraws and notifies
 * OnImagesLoadedListener. computeClipRects also writes the scrollOffset that onDraw translates by,
 * so maxHeight must be set before images are placed.
 */
package com.dralaro.reader.read.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.read.model.bean.AdAlbumItemBean;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.concurrent.atomic.AtomicInteger;

import app.api.AppConstants;
import app.ui.ImageHelper;
import app.image.ImageCallback;
import app.image.ImageLoader;

public class ReadMultiImageView extends View {

    /**
     * Gravity values choose which part of a too-tall image is kept, or where a short one sits, in
     * computeClipRects. onDraw also reads GRAVITY_CENTER, GRAVITY_BOTTOM and CORNER_LEFT as
     * cornerMode values.
     */
    public static final int GRAVITY_TOP = 1;
    public static final int GRAVITY_CENTER = 2;
    public static final int GRAVITY_BOTTOM = 3;
    public static final int CORNER_LEFT = 4;

    /**
     * Layer rectangle for corner clipping, set to (0, 0, width, height) in onLayout after a size
     * change.
     */
    private RectF bounds;
    /**
     * Last laid-out size; it stays 0 until the first onLayout, and while it is 0 both layoutItems
     * and loadBitmap return early.
     */
    private int width;
    private int height;
    /**
     * Filled by the first getSnapshot call and then returned as-is, even if the content changes
     * later.
     */
    private Bitmap cachedBitmap;
    /**
     * When the view height is at most this value, images are laid out in a box this tall and
     * scrollOffset centres that box. The default of 0 means layout uses the real height whenever
     * the height is above 0.
     */
    private int maxHeight;
    /** 滚动偏移量 */
    private int scrollOffset;

    /**
     * Zero turns off the two-layer corner clip in onDraw.
     */
    private int cornerRadius;
    private int cornerMode;

    private TextPaint textPaint;
    private Paint.FontMetrics fontMetrics;
    private Drawable buttonDrawable;
    private Drawable nightButtonDrawable;
    private Drawable arrowDrawable;
    private Drawable nightArrowDrawable;
    private String tipText;
    private int textPadding;
    /**
     * Defaults to false; drawTip draws nothing until setTipVisible(true). The setter does not
     * invalidate.
     */
    private boolean tipVisible;

    private int maskColor;
    private int floatWhiteColor;
    private int normalTintColor;
    private int nightTintColor;
    private boolean fillBackground = false;
    private boolean nightMode;

    /**
     * SRC_IN paint used for the second saveLayer, so when the layer is composited, content
     * survives only where the first layer drew the corner shape.
     */
    private final Paint clearPaint = new Paint();
    private final Paint cornerPaint = new Paint();
    private Paint bitmapPaint;

    /**
     * A cache separate from cachedBitmap; each is captured once, the first time its getter is
     * called.
     */
    private Bitmap snapshotBitmap;

    private ImageItem[] items;
    /**
     * Count of items in the current set that have not finished. setItems replaces it, and load
     * callbacks keep the counter they started with, so countDown can ignore callbacks from an
     * older set.
     */
    private AtomicInteger pendingCount;

    private OnImagesLoadedListener listener;

    public ReadMultiImageView(Context context) {
        this(context, null);
    }

    public ReadMultiImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadMultiImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bounds = new RectF();

        initPaints();
    }

    /**
     * Sets up the paints, then loads colours, drawables and text metrics through initResources.
     */
    private void initPaints() {
        floatWhiteColor = ResourceUtil.getColor(R.color.Text_FloatWhite);

        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        cornerPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        initResources();
    }

    private void initResources() {
        maskColor = ResourceUtil.getColor(R.color.Reading_NightImgMas);

        tipText = ResourceUtil.getString(R.string.read_click_or_scroll_btn_tip);
        buttonDrawable = ResourceUtil.getDrawable(R.drawable.shape_reading_text_40_dividedline_radius);
        nightButtonDrawable = ResourceUtil.getDrawable(R.drawable.shape_reading_text_40_night_dividedline_radius);
        normalTintColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3);
        nightTintColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3_night);

        // Day and night arrows are tinted once here, and drawTip picks one by nightMode. Both
        // arrows, and both buttons, get identical bounds in layoutItems.
        arrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, normalTintColor, ResourceUtil.getDimen(R.dimen.dp_10)).mutate();
        nightArrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, nightTintColor, ResourceUtil.getDimen(R.dimen.dp_10)).mutate();

        tipText = ResourceUtil.getString(R.string.read_click_or_scroll_btn_tip);
        textPaint = new TextPaint();
        textPaint.setColor(normalTintColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_3);
        // Font metrics for the text size set just above; drawTip uses them to centre the text
        // vertically in the button.
        fontMetrics = textPaint.getFontMetrics();
        textPadding = ResourceUtil.getDimen(R.dimen.dp_18);
    }

    /**
     * Runs after a size change. It retries loading every item, because loads started from setItems
     * before layout returned early, and it positions the button and arrow. Example with text 300
     * px, textPadding 54 and width 1080: buttonLeft = (1080 - 300) / 2 - 54 = 336.
     */
    private void layoutItems() {
        if (width == 0 || height == 0 || this.items == null || this.items.length == 0) {
            return;
        }

        for (int i = 0; i < this.items.length; i++) {
            this.items[i].loadBitmap();
        }

        int arrowHeight = ResourceUtil.getDimen(R.dimen.dp_32);
        int buttonHeight = ResourceUtil.getDimen(R.dimen.dp_28);
        int buttonMarginBottom = ResourceUtil.getDimen(R.dimen.dp_52);
        // Position buttonDrawable
        float textWidth = textPaint.measureText(tipText);
        // The text itself is centred. The button reaches textPadding to the left of the text and
        // arrowHeight past its right end, which leaves room for the arrow.
        int buttonLeft = (int) ((width - textWidth) / 2f) - textPadding;
        int buttonTop = height - (buttonHeight + buttonMarginBottom);
        int buttonRight = (int) (buttonLeft + textPadding + textWidth + arrowHeight);
        int buttonBottom = height - buttonMarginBottom;
        buttonDrawable.setBounds(buttonLeft, buttonTop, buttonRight, buttonBottom);
        nightButtonDrawable.setBounds(buttonLeft, buttonTop, buttonRight, buttonBottom);

        // Position arrowDrawable
        int arrowSize = AppConstants.DP_10;
        int arrowMargin = ResourceUtil.getDimen(R.dimen.dp_14);
        // The arrow sits inside the last arrowHeight of the button, with its vertical centre
        // arrowMargin above the button's bottom edge.
        int arrowLeft = buttonRight - arrowHeight + AppConstants.DP_4;
        int arrowTop = buttonBottom - arrowMargin - arrowSize / 2;
        int arrowRight = buttonRight - arrowHeight + arrowMargin;
        int arrowBottom = arrowTop + arrowSize;
        arrowDrawable.setBounds(arrowLeft, arrowTop, arrowRight, arrowBottom);
        nightArrowDrawable.setBounds(arrowLeft, arrowTop, arrowRight, arrowBottom);

        invalidate();
    }

    /** 获取内容底部竖坐标：所有子图中最大的底部坐标 */
    public int getContentBottom() {
        // Starts at 0, so with no items the result is 0.
        int bottom = 0;
        if (items != null && items.length > 0) {
            for (ImageItem item : items) {
                if (item.dstRect.bottom > bottom) {
                    bottom = item.dstRect.bottom;
                }
            }
        }
        return bottom;
    }

    /** 获取快照bitmap */
    public Bitmap getSnapshot() {
        // Captured lazily; later calls return the same bitmap without redrawing it.
        if (cachedBitmap == null) {
            cachedBitmap = ImageHelper.viewToBitmap(this);
        }
        return cachedBitmap;
    }

    public Bitmap getCaptureBitmap() {
        if (snapshotBitmap == null) {
            snapshotBitmap = ImageHelper.viewToBitmap(this);
        }
        return snapshotBitmap;
    }

    /** 获取底部点击区域 */
    public Rect getTipBounds() {
        // The day and night buttons share these bounds. Before layoutItems runs, this is the
        // drawable's empty default rectangle.
        return buttonDrawable != null
                ? buttonDrawable.getBounds()
                : null;
    }

    /** 检测点击位置是否在图片区域内 */
    public boolean hitTestImages(int x, int y) {
        if (items == null || items.length <= 0) {
            return false;
        }

        for (ImageItem item : items) {
            // x and y are compared directly with dstRect, which is in layout coordinates before
            // the scrollOffset shift. Items whose rects are not computed yet are skipped.
            if (item.dstRect != null && item.dstRect.contains(x, y)) {
                return true;
            }
        }

        return false;
    }


    /**
     * With a corner radius, the first layer receives the opaque corner shape. The second, SRC_IN
     * layer then limits everything drawn after it to that shape. The night mask comes after the
     * images so that it dims them, and the tip comes after the mask so that it is not dimmed.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 圆角
        boolean clip = cornerRadius > 0;
        if (clip) {
            canvas.saveLayer(bounds, this.cornerPaint, Canvas.ALL_SAVE_FLAG);

            // 填充不需要圆角的一半
            if (cornerMode == CORNER_LEFT) {
                // Filling the left half keeps square corners there, so only the right-hand corners
                // show as rounded. The rule is the same in the branches below: the bottom mode
                // squares the top corners, and the centre mode squares the bottom ones. Mode 0
                // rounds all four corners.
                canvas.drawRect(bounds.left, bounds.top, bounds.right / 2f, bounds.bottom, this.cornerPaint);
            } else if (cornerMode == GRAVITY_BOTTOM) {
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom / 2f, this.cornerPaint);
            } else if (cornerMode == GRAVITY_CENTER) {
                canvas.drawRect(bounds.left, (bounds.top + bounds.bottom) / 2f, bounds.right, bounds.bottom, this.cornerPaint);
            }
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, this.cornerPaint);

            canvas.saveLayer(bounds, this.clearPaint, Canvas.ALL_SAVE_FLAG);
        }

        // 填充背景色
        if (fillBackground) {
            canvas.drawColor(this.floatWhiteColor);
        }

        // 绘制滚动内容
        if (scrollOffset != 0) {
            canvas.save();
            // Shifts the content up, so the middle of a layout taller than the view is the part
            // shown.
            canvas.translate(0, -scrollOffset);
        }

        // 绘制图片
        drawImages(canvas);

        // 日夜间颜色
        if (nightMode) {
            canvas.drawColor(maskColor);
        }

        // 点击或者滑动文案
        drawTip(canvas);

        if (clip || scrollOffset != 0) {
            canvas.restore();
        }
    }

    /**
     * Items still loading, or whose loads failed, have no bitmap and are skipped. srcRect picks
     * the kept rows, and dstRect scales them to the view width.
     */
    private void drawImages(Canvas canvas) {
        if (items != null) {
            for (ImageItem item : items) {
                if (item.bitmap != null) {
                    canvas.drawBitmap(item.bitmap, item.srcRect, item.dstRect, bitmapPaint);
                }
            }
        }
    }

    private void drawTip(Canvas canvas) {
        if (!tipVisible) return;

        Drawable button = nightMode ? nightButtonDrawable : buttonDrawable;
        Drawable arrow = nightMode ? nightArrowDrawable : arrowDrawable;
        button.draw(canvas);
        arrow.draw(canvas);

        // ascent is negative, so half the glyph height minus descent moves the baseline down from
        // the button's centre. Example: ascent -30 and descent 8 give 38 / 2 - 8 = 11 px below the
        // centre.
        float offsetY = (fontMetrics.descent - fontMetrics.ascent) / 2f;
        offsetY = offsetY - fontMetrics.descent;
        Rect buttonBounds = buttonDrawable.getBounds();
        canvas.drawText(tipText, buttonBounds.left + textPadding, buttonBounds.bottom - (buttonBounds.bottom - buttonBounds.top) / 2 + (int) offsetY, textPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Work runs only when the size has changed, so repeated layout passes at the same size do
        // not reload images or move the button.
        if (getHeight() != height || getWidth() != width) {
            width = getWidth();
            height = getHeight();

            layoutItems();

            bounds.set(0, 0, width, height);
        }
    }

    public void enableFillBackground() {
        fillBackground = true;
    }

    /**
     * Only changes state and the text colour; the mask and night drawables show on the next draw.
     */
    public void setNightMode(boolean isNightMode) {
        nightMode = isNightMode;
        if (isNightMode) {
            textPaint.setColor(nightTintColor);
        } else {
            textPaint.setColor(normalTintColor);
        }
    }

    /**
     * Read by computeClipRects, so it affects only rects computed after this call.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Applies only to the images, not the tip or the mask, and does not invalidate.
     */
    public void setImageAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    /**
     * A null or empty array is ignored and the previous items are kept. Before the first layout,
     * each loadBitmap call returns at once, and the real loads start from layoutItems.
     */
    public void setItems(AdAlbumItemBean[] beans) {
        if (beans == null || beans.length == 0) return;

        this.items = null;
        this.pendingCount = null;

        int size = beans.length;
        // A fresh counter, one per item. Callbacks from the earlier set still hold the old
        // counter, so they no longer reach the listener.
        this.pendingCount = new AtomicInteger(size);
        this.items = new ImageItem[size];
        for (int i = 0; i < size; i++) {
            AdAlbumItemBean bean = beans[i];
            String localPath = bean.imageLocalPath;
            String url = bean.imageUrl;
            int gravity = bean.gravity;

            ImageItem item = new ImageItem();
            item.localPath = localPath;
            item.gravity = gravity;
            item.imageUrl = url;

            items[i] = item;

            //加载图片
            item.loadBitmap();
            invalidate();
        }
    }

    public void setListener(OnImagesLoadedListener listener) {
        this.listener = listener;
    }

    public interface OnImagesLoadedListener {

        void onLoaded();
    }

    /**
     * Mode 0 matches none of the cornerMode branches in onDraw, so all four corners are rounded.
     */
    public void setCornerRadius(int radius) {
        setCornerRadiusAndMode(radius, 0);
    }

    public void setCornerRadiusAndMode(int radius, int mode) {
        cornerRadius = radius;
        cornerMode = mode;
        invalidate();
    }

    public void setTipVisible(boolean visible) {
        this.tipVisible = visible;
    }

    // 单张图片
    public class ImageItem {

        public Bitmap bitmap;
        public String localPath;
        public String imageUrl;
        /**
         * -1 means no gravity was given and is handled like GRAVITY_CENTER.
         */
        public int gravity = -1;

        /**
         * Both stay null until computeClipRects runs for this item.
         */
        public Rect srcRect;
        public Rect dstRect;

        /**
         * Stops a second request while one is in flight. counted makes an item with no URL count
         * down only once.
         */
        private boolean loading;
        private boolean counted;

        /**
         * Target height = parsed height / parsed width * view width. Example: 750x1500 in a
         * 1080-wide view gives 2160. If the URL yields no size, the height stays 0. An item that
         * already holds a usable bitmap only gets its rects recomputed and is not counted again.
         */
        public void loadBitmap() {
            final int viewWidth = ReadMultiImageView.this.width;
            final int viewHeight = ReadMultiImageView.this.height;

            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }

            final int customWidth = viewWidth;
            int customHeight = 0;
            // 下载图片
            if (!TextUtils.isEmpty(imageUrl)) {
                // 根据图片地址解析出的宽高比计算高度
                final Pair<Integer, Integer> sizePair = ImageHelper.parseImageSize(imageUrl);
                if (sizePair != null) {
                    customHeight = (int) ((sizePair.second / (float) sizePair.first) * viewWidth);
                }
                if (!ImageUtil.isRecycle(bitmap)) {
                    computeClipRects(bitmap, viewWidth, customHeight);
                } else if (!loading) {
                    loading = true;
                    final int finalCustomHeight = customHeight;
                    // Captures the counter in use when the request starts, so a completion after
                    // setItems has run again counts against the old set.
                    final AtomicInteger counter = pendingCount;
                    ImageLoader.loadPathFull(imageUrl, new ImageCallback() {
                        @Override
                        public void onBitmapLoaded(String key, @NonNull Bitmap bitmap) {
                            ImageItem.this.bitmap = bitmap;
                            ImageItem.this.loading = false;
                            ImageItem.this.computeClipRects(bitmap, customWidth, finalCustomHeight);
                            countDown(counter);
                        }

                        @Override
                        public void onDrawableLoaded(String key, @Nullable Drawable drawable) {
                            // The load ended without a bitmap. The item still counts as finished
                            // so the listener can fire, but it draws nothing.
                            ImageItem.this.loading = false;
                            countDown(counter);
                        }
                    }, customWidth, customHeight, Bitmap.Config.RGB_565);
                }
            } else if (!counted) {
                counted = true;
                countDown(pendingCount);
            }
        }

        /**
         * Takes one off counter; the last one of the current set invalidates and reports the load.
         */
        private void countDown(AtomicInteger counter) {
            // The last completion of the current set drives the count to 0. Example: with 3 items,
            // the third completion turns 1 into 0, which triggers the redraw and the listener. The
            // test is <= 0 rather than == 0, so completions that push the count below 0 also
            // notify.
            if (counter.decrementAndGet() <= 0 && counter == pendingCount) {
                ReadMultiImageView.this.invalidate();
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        }

        /**
         * If the target height exceeds the layout height, source rows are cropped in proportion
         * and the result fills the layout height. Otherwise the whole bitmap is drawn at the
         * target height and placed by gravity. A gravity outside -1 and 1 to 3 leaves both rects
         * empty, so nothing is drawn.
         */
        private void computeClipRects(Bitmap bitmap, int finalCustomWidth, int finalCustomHeight) {
            srcRect = new Rect();
            dstRect = new Rect();
            int h = ReadMultiImageView.this.height;
            if (h <= ReadMultiImageView.this.maxHeight) {
                // Every item writes the same value to the shared outer field. Example: height 800
                // and maxHeight 1000 give an offset of 100, and layout uses a height of 1000.
                ReadMultiImageView.this.scrollOffset = (ReadMultiImageView.this.maxHeight - h) / 2;
                h = ReadMultiImageView.this.maxHeight;
            }
            if (finalCustomHeight > h) {
                int bh = bitmap.getHeight();
                int bw = bitmap.getWidth();
                // 计算比例
                int y = (int) ((finalCustomHeight - h) / (float) finalCustomHeight * bh);
                if (gravity == -1 || gravity == GRAVITY_CENTER) {
                    // 居中
                    srcRect.set(0, y / 2, bw, (bh - y / 2));
                } else if (gravity == GRAVITY_TOP) {
                    srcRect.set(0, 0, bw, (bh - y));
                } else if (gravity == GRAVITY_BOTTOM) {
                    srcRect.set(0, y, bw, bh);
                }
                dstRect.set(0, 0, finalCustomWidth, h);
            } else {
                if (gravity == -1 || gravity == GRAVITY_CENTER) {
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Example: h 1000 and target 600 place the image from 200 to 800.
                    dstRect.set(0, h / 2 - finalCustomHeight / 2, finalCustomWidth, h / 2 + finalCustomHeight / 2);
                } else if (gravity == GRAVITY_TOP) {
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    dstRect.set(0, 0, finalCustomWidth, finalCustomHeight);
                } else if (gravity == GRAVITY_BOTTOM) {
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    dstRect.set(0, h - finalCustomHeight, finalCustomWidth, h);
                }
            }
        }
    }
}
