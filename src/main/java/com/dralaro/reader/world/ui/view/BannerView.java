/*
 * Draws a horizontally swipeable image carousel straight onto its own canvas, with page dots,
 * optional rounded clipping and timed auto-advance. setImages builds one BannerItem per URL. Each
 * item loads its bitmap asynchronously and crops it to the view size whenever layout reports a new
 * size. Touch moves and the auto-play runnable both drive one shared scrollOffset, and onDraw
 * paints the current page at that offset plus the neighbour it uncovers. A snap animation either
 * returns to zero or completes a full width, then moves currentIndex and reports the shown image
 * through OnBannerListener.
 */
package com.dralaro.reader.world.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

import app.ui.BitmapUtil;

/**
 * 轮播图组件
 * 功能:
 * 1.bitmap缓存
 * 2.自动轮播
 * 3.左右切换动画
 * 4.size变化自适应
 */
public class BannerView extends View {
    /**
     * Floor for the auto-play delay in milliseconds: startAutoPlay raises any smaller interval to
     * this value.
     */
    public static final int DEFAULT_INTERVAL = 1000;
    /**
     * Time in milliseconds for a snap across a full view width; shorter snaps get a proportional
     * share.
     */
    public static final int SCROLL_DURATION = 200;

    /**
     * Bitmap given to the listener when the current page has no usable image; it is created once
     * at the view's size of that moment and filled with backgroundColor.
     */
    private Bitmap backBitmap;
    /**
     * Its SRC_IN mode keeps only the content pixels that fall on the opaque part of the corner
     * mask layer.
     */
    private Paint maskPaint;
    private Paint layerPaint;
    private RectF bounds;

    /**
     * One item per URL of the last setImages call, or null when that call had no URLs.
     */
    private BannerItem[] items;
    private OnBannerListener listener;
    private int viewWidth;
    private int viewHeight;
    /**
     * Height passed to setImages; scaleBitmap compares it with the view height to decide whether
     * the transparent-area extension applies.
     */
    private int bannerHeight;
    private int currentIndex;
    private int cornerRadius;
    private boolean loop;
    /**
     * Set when built with disallowIntercept false; touch handling then never calls
     * requestDisallowInterceptTouchEvent on the parent.
     */
    private boolean skipParentRequest;
    private int backgroundColor = 0;

    private int downX, downY, lastX;
    private int touchSlop;
    private boolean dragging;
    /**
     * True when the last move went right (x grew); together with the sign of scrollOffset it picks
     * the snap target.
     */
    private boolean scrollForward;
    private boolean parentIntercepting;
    /**
     * Horizontal shift of the current page in pixels, kept within plus or minus viewWidth;
     * positive reveals the previous page on the left, negative the next page on the right, and
     * zero means settled.
     */
    private int scrollOffset;
    private ValueAnimator snapAnimator;
    private boolean cancelled;

    // 自动轮播
    private boolean autoPlay;
    private int autoPlayInterval;
    private Handler handler;
    private Runnable autoPlayRunnable;

    // 指示点
    private int dotRadius;
    private int dotSpacing;
    private int dotY;

    private Paint selectedPaint;
    private Paint normalPaint;
    private int dotBottomMargin;

    /**
     * Per-page state: the loaded image, its copy cropped to the view size, and the x position of
     * its indicator dot.
     */
    private class BannerItem {
        private Bitmap image;
        private Bitmap scaledImage;
        private String url;
        private float offsetX;
        private int index;

        private BannerItem(int index, String url) {
            this.index = index;
            this.url = url;
        }

        /**
         * Draws nothing until a scaled image exists, so a page that is still loading leaves its
         * area empty.
         */
        private void drawImage(Canvas canvas, int offset) {
            if (!ImageUtil.isRecycle(scaledImage)) {
                canvas.save();
                canvas.translate(offset, 0);
                canvas.drawBitmap(scaledImage, 0, 0, null);
                canvas.restore();
            }
        }

        /**
         * The selected page gets a pill reaching DP_6 each side of offsetX minus dotRadius; dots
         * before it shift left by DP_6 so the wider pill fits, and dots after it keep their slot.
         */
        private void drawDot(Canvas canvas) {
            if (currentIndex == index) {
                float dotCenterX = offsetX - dotRadius;
                canvas.drawRoundRect(dotCenterX - AppConstants.DP_6, dotY - AppConstants.DP_3, dotCenterX + AppConstants.DP_6, dotY + AppConstants.DP_3, dotRadius, dotRadius, selectedPaint);
            } else if (index < currentIndex) {
                canvas.drawCircle(offsetX - AppConstants.DP_6, dotY, dotRadius, normalPaint);
            } else {
                canvas.drawCircle(offsetX, dotY, dotRadius, normalPaint);
            }
        }

        private void loadImage() {
            if (!TextUtils.isEmpty(url)) {
                // The requested decode size keeps a 328:123 ratio to the screen width less both
                // page margins, e.g. a width of 984 px gives 984*123/328 = 369 px of height.
                int targetW = ScreenUtil.getScreenWidth() - AppConstants.PAGE_MARGIN * 2;
                int targetH = targetW * 123 / 328;
                ImageLoader.loadPathFull(url, new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String imageUrl, @NonNull Bitmap resource) {
                        // Results for any other URL are ignored, so a late callback cannot fill
                        // this item with the wrong picture.
                        if (!TextUtils.equals(url, imageUrl)) return;
                        // 处理bitmap圆角
                        image = BitmapUtil.toRoundedCorners(resource, AppConstants.DP_16);
                        scaleBitmap();
                        // Redraws only if this page is on screen, either as the current page or as
                        // the neighbour being uncovered.
                        if (index == currentIndex || index == getAdjacentIndex()) {
                            invalidate();
                        }
                        // 回调当前展示的图片
                        if (index == currentIndex && scrollOffset == 0) {
                            dispatchCurrentItem();
                        }
                    }

                    @Override
                    public void onDrawableLoaded(String imageUrl, @Nullable Drawable placeholder) {
                        // 只有一张图时取本地默认图来刷新view
                        if (items != null && items.length == 1) {
                            image = ImageLoader.getResourceBitmap(R.drawable.world_default_image);
                            scaleBitmap();
                            invalidate();
                        }
                        // 回调当前展示的图片
                        if (index == currentIndex && scrollOffset == 0) {
                            dispatchCurrentItem();
                        }
                    }
                }, targetW, targetH, Bitmap.Config.RGB_565);
            }
        }

        /**
         * Crops the loaded image to the view's aspect ratio, keeping the bottom of a tall source
         * or the horizontal centre of a wide one. It then scales the kept rectangle into a new
         * RGB_565 bitmap of the view size. Returns without change while there is no image or the
         * view has no size.
         */
        private void scaleBitmap() {
            int dstWidth = viewWidth;
            int dstHeight = viewHeight;
            if (ImageUtil.isRecycle(image) || dstWidth <= 0 || dstHeight <= 0) return;
            int srcW = image.getWidth();
            int srcH = image.getHeight();

            // 尺寸一致时直接使用原图，避免缩放
            if (srcH == bannerHeight && srcW == dstWidth && srcH == dstHeight) {
                scaledImage = image;
                return;
            }

            // At bannerHeight the crop is worked out for a taller area that adds
            // world_trans_area_height; dstRect then reaches past the bitmap's bottom edge, so that
            // extra strip is cut off.
            boolean changeSrc = dstHeight == bannerHeight;
            int cropAreaHeight = dstHeight;
            if (changeSrc) { // 需要增加透明区域高度计算Crop区域
                cropAreaHeight += ResourceUtil.getDimen(R.dimen.world_trans_area_height);
            }

            Rect srcRect = new Rect();

            // Source height whose ratio to srcW matches the crop area; e.g. a 1000x400 area over a
            // 2000x1000 source gives 800, so rows 200 to 1000 are kept.
            int cropHeight = (int) ((float) cropAreaHeight / dstWidth * srcW);
            if (cropHeight <= srcH) {
                // 竖向Crop
                srcRect.set(0, srcH - cropHeight, srcW, srcH);
            } else {
                // 横向Crop
                int cropWidth = (int) ((float) dstWidth / cropAreaHeight * srcH);
                int left = (srcW - cropWidth) / 2;
                srcRect.set(left, 0, left + cropWidth, srcH);
            }

            Rect dstRect = new Rect(0, 0, dstWidth, cropAreaHeight);
            Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(image, srcRect, dstRect, null);
            // 释放canvas持有的bitmap
            canvas.setBitmap(null);

            // The cropped bitmap becomes the new source, so later rescales start from it rather
            // than from the loaded picture.
            if (changeSrc) { // 更新原始图片
                image = bitmap;
            }

            scaledImage = bitmap;
        }

    }

    public BannerView(Context context) {
        super(context);
        initView();
    }

    /**
     * The other constructors leave skipParentRequest false, so they do ask the parent.
     */
    public BannerView(Context context, boolean disallowIntercept) {
        super(context);
        this.skipParentRequest = !disallowIntercept;
        initView();
    }

    public BannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public boolean isParentIntercepting() {
        return parentIntercepting;
    }

    /**
     * Only stores the flag and interval; nothing runs until startAutoPlay.
     */
    public void setAutoPlay(boolean autoPlay, int interval) {
        this.autoPlay = autoPlay;
        this.autoPlayInterval = interval;
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    public void setImages(String[] imgUrls, int height) {
        // 高度和图片都一样时, 不需要重新创建图片Item
        boolean same = false;
        // Rebuilding is skipped when the height and every URL match the current items, with a null
        // item counted as an empty URL; nothing is redrawn in that case.
        if (height == bannerHeight && imgUrls != null && items != null) {
            same = imgUrls.length == items.length;
            int length = imgUrls.length;
            for (int i = 0; same && i < length; ++i) {
                same = TextUtils.equals(imgUrls[i], (items[i] == null ? "" : items[i].url));
            }
        }

        if (same) {
            return;
        }

        // A new list goes back to the first page, drops any drag offset and starts every image
        // load at once. Null or empty input clears items, which stops drawing, paging and
        // auto-play.
        if (imgUrls != null && imgUrls.length > 0) {
            bannerHeight = height;
            currentIndex = 0;
            scrollOffset = 0;

            items = new BannerItem[imgUrls.length];
            for (int i = 0, len = imgUrls.length; i < len; ++i) {
                BannerItem bannerItem = new BannerItem(i, imgUrls[i]);
                items[i] = bannerItem;
                bannerItem.loadImage();
            }

            layoutItems();
        } else {
            items = null;
        }

        // getLayoutParams must already be set or this throws. A changed height is written straight
        // into the params; an unchanged one only triggers a redraw.
        if (getLayoutParams().height != height) {
            getLayoutParams().height = height;
        } else {
            invalidate();
        }
    }

    /**
     * 设置配置项
     * @param needLoop 是否循环播放
     * @param dotBottomMargin 指示点底部margin
     * @param radius 圆角
     */
    public void setConfig(boolean needLoop, int dotBottomMargin, int radius) {
        // needLoop only decides whether dots are laid out and drawn; getNextIndex and
        // getPreviousIndex wrap around either way.
        this.loop = needLoop;
        this.dotBottomMargin = dotBottomMargin;
        this.cornerRadius = radius;
        invalidate();
    }

    /**
     * Acts only with auto-play enabled and at least two pages. Removing any pending runnable
     * before posting keeps a single timer chain; an interval of 500 becomes a 1000 ms wait.
     */
    public void startAutoPlay() {
        if (autoPlay && hasMultiplePages()) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            if (autoPlayInterval < DEFAULT_INTERVAL) {
                autoPlayInterval = DEFAULT_INTERVAL;
            }

            stopAutoPlay();
            handler.postDelayed(getAutoPlayRunnable(), autoPlayInterval);
        }
    }

    public void stopAutoPlay() {
        if (handler != null && autoPlayRunnable != null) {
            handler.removeCallbacks(autoPlayRunnable);
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // The rescale and dot placement run only when the size actually changes, since scaleBitmap
        // allocates a new bitmap for each item.
        if (viewWidth != getWidth() || viewHeight != getHeight()) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            if (items != null) {
                for (BannerItem item : items) {
                    item.scaleBitmap();
                }
                invalidate();
            }
            bounds.set(0, 0, viewWidth, viewHeight);
            layoutItems();
            // Centre line of the dots, dotRadius above the bottom margin.
            dotY = viewHeight - dotBottomMargin - dotRadius;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With a radius, a mask layer is drawn first: its top half is a plain rectangle and the
        // whole is a rounded rectangle, so only the bottom corners end up rounded. Content then
        // goes into a second layer, and the SRC_IN paint applied on the inner restore keeps it
        // inside that mask.
        boolean clipEnabled = cornerRadius > 0;
        if (clipEnabled) {
            canvas.saveLayer(bounds, layerPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom / 2, layerPaint);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, layerPaint);
            canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        }

        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        drawItems(canvas);
        drawIndicators(canvas);

        // Restores the content layer first, then the mask layer, matching the two saveLayer calls.
        if (clipEnabled) {
            canvas.restore();
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A new touch drops any offset, pauses auto-play and asks the parent not to intercept
            // while the gesture is still undecided.
            case MotionEvent.ACTION_DOWN:
                scrollOffset = 0;
                downX = (int) event.getX();
                downY = (int) event.getY();
                lastX = downX;
                dragging = false;
                stopAutoPlay();
                requestParentIntercept(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                boolean requestParentIntercept = false;
                // The first movement beyond touchSlop decides the gesture. Horizontal wins if both
                // axes exceed it; with slop 16, 20 px across and 30 px down counts as horizontal.
                // A vertical move still sets dragging but hands the gesture back to the parent.
                if (!dragging) {
                    boolean xMoved = Math.abs(x - downX) > touchSlop;
                    boolean yMoved = !xMoved && Math.abs(event.getY() - downY) > touchSlop;
                    dragging = xMoved || yMoved;
                    requestParentIntercept = yMoved;
                }
                boolean hasPages = hasMultiplePages();
                // With one page or none there is nothing to swipe, so the parent is always
                // released.
                if (!hasPages || requestParentIntercept) {
                    requestParentIntercept(false);
                }
                if (dragging && hasPages) {
                    scrollBy(x - lastX);
                    // Only the last step's direction counts, so a swipe that ends by moving back
                    // snaps the other way.
                    scrollForward = x > lastX;
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
                onRelease();
                break;
            case MotionEvent.ACTION_CANCEL:
                // The parent took the gesture: no tap, but a drag still snaps and auto-play
                // restarts.
                if (dragging) {
                    onRelease();
                } else {
                    startAutoPlay();
                }
                break;
        }
        return true;
    }

    /**
     * 設置是否开启轮播
     * @param autoPlay 是否开启自动轮播
     */
    public void setAutoPlaying(boolean autoPlay) {
        if (autoPlay) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    private void scrollBy(int distance) {
        // Only the neighbour page is drawn, so a drag stops at one full width either way.
        scrollOffset = Math.max(-viewWidth, Math.min(viewWidth, scrollOffset + distance));
        invalidate();
    }

    /**
     * Auto-play restarts on every release. A drag snaps; a touch that never passed touchSlop
     * counts as a tap and reports the current index.
     */
    private void onRelease() {
        startAutoPlay();
        if (dragging) {
            if (hasMultiplePages()) {
                startSnapAnimation();
            }
        } else if (listener != null) {
            listener.onPageSelected(currentIndex);
        }
    }

    private void initView() {
        selectedPaint = new Paint();
        selectedPaint.setColor(ResourceUtil.getColor(R.color.BranColor_Main_Main));
        selectedPaint.setAntiAlias(true);

        normalPaint = new Paint();
        normalPaint.setColor(ResourceUtil.getColor(R.color.Text_FloatWhite3rd));
        normalPaint.setAntiAlias(true);

        this.dotRadius = AppConstants.DP_3;
        this.dotSpacing = AppConstants.DP_4;
        bounds = new RectF();
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        layerPaint = new Paint();
        layerPaint.setAntiAlias(true);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Defaults: dots shown, a DP_8 bottom margin and no corner clipping.
        setConfig(true, AppConstants.DP_8, 0);
    }

    /**
     * Adds the loop flag to hasMultiplePages; it gates only indicator layout and drawing.
     */
    private boolean isLoopable() {
        return loop && items != null && items.length > 1;
    }

    private boolean hasMultiplePages() {
        return items != null && items.length > 1;
    }

    /**
     * Wraps from the last page to the first, e.g. index 2 of 3 gives 0; returns zero for fewer
     * than two pages.
     */
    private int getNextIndex() {
        if (items == null || items.length <= 1) {
            return 0;
        } else {
            return currentIndex == items.length - 1 ? 0 : currentIndex + 1;
        }
    }

    private int getPreviousIndex() {
        if (items == null || items.length <= 1) {
            return 0;
        }
        return currentIndex == 0 ? items.length - 1 : currentIndex - 1;
    }

    /**
     * Neighbour uncovered by the current drag: previous for a positive offset, next for a negative
     * one, and -1 when settled.
     */
    private int getAdjacentIndex() {
        if (scrollOffset == 0 || items == null || items.length < 1) {
            return -1;
        }
        boolean scrollLeft = scrollOffset > 0;
        if (scrollLeft) {
            return getPreviousIndex();
        } else {
            return getNextIndex();
        }
    }

    private void dispatchCurrentItem() {
        if (listener != null && items != null && currentIndex >= 0 && currentIndex < items.length) {
            BannerItem item = items[currentIndex]; // 每个page可能对应的原始Bitmap不一样
            Bitmap orig = item.image;
            // A missing or recycled image is replaced by backBitmap, which is still null while the
            // view has no size.
            if (ImageUtil.isRecycle(orig)) {
                orig = createBackBitmap();
            }
            listener.onImageShown(item.url, orig);
        }
    }

    private void requestParentIntercept(boolean parentIntercept) {
        parentIntercepting = parentIntercept;
        if (!skipParentRequest && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(parentIntercept);
        }
    }

    private void startSnapAnimation() {
        // Without an offset or a width there is nothing to animate, so the index stays as it is.
        if (scrollOffset == 0 || viewWidth <= 0) {
            // 如果没有滚动, 不需要动画
            return;
        }
        int toOffset;
        long duration;
        // A right drag finishes at +viewWidth (previous page) when the last move went right,
        // otherwise it returns to 0. The time scales with viewWidth minus the offset; width 1000
        // and offset 250 give 150 ms.
        if (scrollOffset > 0) {
            toOffset = scrollForward ? viewWidth : 0;
            duration = (long) ((float) (viewWidth - scrollOffset) / viewWidth * SCROLL_DURATION);
        } else {
            // A left drag mirrors this: it finishes at -viewWidth (next page) unless the last move
            // went right. The auto-play offset of -1 at width 1000 gives (1000-1)/1000*200,
            // truncated to 199 ms.
            toOffset = scrollForward ? 0 : -viewWidth;
            duration = (long) ((float) (viewWidth + scrollOffset) / viewWidth * SCROLL_DURATION);
        }
        snapAnimator = ValueAnimator.ofInt(scrollOffset, toOffset);
        snapAnimator.setDuration(duration);
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel; returning here leaves currentIndex and
                // scrollOffset where the cancel left them.
                if (cancelled) {
                    return;
                }

                // A full-width finish moves the index once, then the offset returns to 0 so the
                // new page is drawn in place.
                if (toOffset != 0) {
                    currentIndex = toOffset > 0 ? getPreviousIndex() : getNextIndex();
                    dispatchCurrentItem();
                }
                scrollOffset = 0;
                invalidate();
            }
        });
        // Cleared before start, so a cancel of an earlier snap does not block this one.
        cancelled = false;
        snapAnimator.start();
    }

    private void drawItems(Canvas canvas) {
        if (items == null || items.length == 0) {
            return;
        }
        // Resets an out-of-range index to the first page before drawing.
        if (currentIndex < 0 || currentIndex >= items.length) {
            currentIndex = 0;
        }
        items[currentIndex].drawImage(canvas, scrollOffset);

        int adjacentIndex = getAdjacentIndex();
        if (adjacentIndex >= 0 && adjacentIndex < items.length) {
            // The neighbour sits one width beside the current page; width 1000 and offset 300 put
            // the previous page at -700, while offset -300 puts the next page at 700.
            int adjacentOffset = scrollOffset > 0 ? scrollOffset - getWidth() : getWidth() + scrollOffset;
            items[adjacentIndex].drawImage(canvas, adjacentOffset);
        }
    }

    private void drawIndicators(Canvas canvas) {
        if (isLoopable()) {
            for (BannerItem bannerItem : items) {
                bannerItem.drawDot(canvas);
            }
        }
    }

    private void layoutItems() {
        // Places dots from right to left, starting DP_16 inside the right edge and stepping one
        // dot diameter plus dotSpacing, so the last page's dot is rightmost.
        if (isLoopable() && viewWidth > 0) {
            float itemX = viewWidth - AppConstants.DP_16;
            for (int i = items.length - 1; i >= 0; i--) {
                items[i].offsetX = itemX;
                itemX -= dotRadius * 2 + dotSpacing;
            }
        }
    }

    private Runnable getAutoPlayRunnable() {
        // Created once and reused, so stopAutoPlay can remove it by identity; each run reposts
        // itself and repeats until removed.
        if (autoPlayRunnable == null) {
            autoPlayRunnable = new Runnable() {
                @Override
                public void run() {
                    // A one-pixel left offset gets past the zero check in startSnapAnimation and
                    // takes its negative branch, where a leftward direction goes on to the next page.
                    scrollOffset = -1;
                    scrollForward = false;
                    startSnapAnimation();
                    handler.postDelayed(getAutoPlayRunnable(), autoPlayInterval);
                }
            };
        }
        return autoPlayRunnable;
    }

    private Bitmap createBackBitmap() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Created only once; later size changes keep the first bitmap.
        if (backBitmap == null && viewWidth > 0 && viewHeight > 0) {
            backBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            new Canvas(backBitmap).drawColor(backgroundColor);
        }
        return backBitmap;
    }

    /**
     * Receives taps (onPageSelected with the current index) and, once a page settles or its image
     * arrives, the shown page's URL and bitmap.
     */
    public interface OnBannerListener {

        void onPageSelected(int index);

        void onImageShown(String imageUrl, Bitmap bitmap);
    }

}
