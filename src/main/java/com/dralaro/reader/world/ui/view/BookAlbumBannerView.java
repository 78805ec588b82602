/*
 * Shows a list of album items as stacked pages in one view, cross-fading from each page to the
 * next on a timer. setItems builds one BannerPage per item, and each page owns an image view that
 * the banner measures, lays out and draws itself instead of adding it as a child; layout binds the
 * page images once a size is known. onDraw can mask the canvas to rounded corners, then draws the
 * current page, plus the next one while a fade runs. startAutoPlay posts a repeating task that
 * starts a paired fade-out and fade-in, and a listener is told of each switch with both pages'
 * image keys and views.
 */
package com.dralaro.reader.world.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.read.ui.widget.ReadMultiImageView;
import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 馆藏banner
 */
public class BookAlbumBannerView extends View {
    /**
     * Lower bound for the auto-play interval: startAutoPlay raises any smaller intervalMs to this,
     * so 500 becomes 1000.
     */
    public static final int DEFAULT_INTERVAL_MS = 1000;
    /**
     * Length of both the fade-out and fade-in animators. It is longer than the minimum interval,
     * so a 1000 ms timer starts a fade at 1000, skips the tick at 2000 because that fade runs
     * until 2800, and starts the next fade at 3000.
     */
    public static final int FADE_DURATION_MS = 1800;
    /**
     * Selects which corners applyCornerClip rounds when radius is positive: all four, only the top
     * two, or only the bottom two.
     */
    public static final int CORNER_NONE = 0;
    public static final int CORNER_TOP = 1;
    public static final int CORNER_BOTTOM = 2;

    public int cornerMode = CORNER_NONE;
    /**
     * One page per item, in the same order; null when the last setItems call had no items. Each
     * page's itemId lets setItems detect an unchanged list and keep the pages already built.
     */
    public BannerPage[] pages;
    /**
     * Index into pages of the page drawn underneath; drawPages resets it to 0 when it is out of
     * range, and the end of each fade advances it.
     */
    public int currentIndex;
    public int width;
    public int height;
    public float radius;//圆角
    public float rightRadius;
    public float leftRadius;
    /**
     * Covers the view in local coordinates and is reset by layout on each size change; both clip
     * layers are bounded by it.
     */
    public RectF clipRect;
    public Paint clipPaint;
    public Paint maskPaint;
    /**
     * While this runs, drawPages also draws the next page over the current one.
     */
    public ValueAnimator fadeAnimator;
    /**
     * Set when the fade is cancelled so that its end callback does not advance currentIndex;
     * cleared just before each new fade starts.
     */
    public boolean cancelled;
    public Handler handler;
    public boolean autoPlay;
    public int intervalMs;
    /**
     * A single reusable runnable, kept so that stopAutoPlay can remove the exact instance that was
     * posted.
     */
    public Runnable autoPlayTask;
    public ImageTransitionListener listener;
    /**
     * Passed to each page view's setMaxHeight when the pages are built.
     */
    public int imageMode;
    /**
     * Copy of the last non-null list given to setItems; getCurrentItem and getCurrentItemId read
     * it.
     */
    public ArrayList<InsertAlbumBean.AlbumItem> items = new ArrayList<>();

    public BookAlbumBannerView(Context context) {
        super(context);
        initPaints();
    }

    public BookAlbumBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BookAlbumBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setImageTransitionListener(ImageTransitionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies a non-null list into items, then rebuilds the pages unless the new list has the same
     * length and the same mId at every position, in which case the old pages and currentIndex are
     * kept. An empty or null list drops all pages. A rebuild restarts at index 0 and lays out each
     * page at once only if the view already has a size; otherwise layout does it later.
     */
    public void setItems(List<InsertAlbumBean.AlbumItem> items, int imageMode) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        this.imageMode = imageMode;
        boolean same = items != null && pages != null && items.size() == pages.length;
        if (same) {
            int n = items.size();
            for (int i = 0; i < n; i++) {
                InsertAlbumBean.AlbumItem item = items.get(i);
                // A missing page counts as id -1 here, so it never matches an item.
                int pageItemId = pages[i] == null ? -1 : pages[i].itemId;
                if (item.mId != pageItemId) {
                    same = false;
                    break;
                }
            }
        }
        if (same) {
            return;
        }
        if (items != null && items.size() > 0) {
            currentIndex = 0;
            pages = new BannerPage[items.size()];
            int n = items.size();
            for (int i = 0; i < n; i++) {
                InsertAlbumBean.AlbumItem item = items.get(i);
                BannerPage p = new BannerPage(i, item.mId, item);
                pages[i] = p;
                if (width > 0 && height > 0) {
                    p.layoutPage(getLeft(), getTop(), getRight(), getBottom());
                }
            }
            invalidate();
        } else {
            pages = null;
        }
    }

    public void setCornerRadius(float r) {
        setCornerRadiusWithMode(r, CORNER_NONE);
    }

    /**
     * Uses one radius for all corners, or for only the top or bottom corners depending on mode. It
     * clears both side radii so that applyRadiusClip stays off.
     */
    public void setCornerRadiusWithMode(float r, int mode) {
        radius = r;
        cornerMode = mode;
        rightRadius = 0f;
        leftRadius = 0f;
        invalidate();
    }

    /**
     * The arguments are stored crosswise, and applyRadiusClip draws them so that the first
     * argument still shapes the top-left corner and the second the top-right. For example,
     * setSideRadii(16, 8) gives a 16 curve top-left and an 8 curve top-right, with square bottom
     * corners.
     */
    public void setSideRadii(float leftRadius, float rightRadius) {
        this.rightRadius = leftRadius;
        this.leftRadius = rightRadius;
        radius = 0f;
        invalidate();
    }

    /**
     * Does nothing unless setAutoPlay turned it on. Any pending task is removed before posting, so
     * repeated calls keep only one timer running on the main thread.
     */
    public void startAutoPlay() {
        if (!autoPlay) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (intervalMs < DEFAULT_INTERVAL_MS) {
            intervalMs = DEFAULT_INTERVAL_MS;
        }
        stopAutoPlay();
        handler.postDelayed(createAutoPlayTask(), intervalMs);
    }

    public void stopAutoPlay() {
        if (handler != null && autoPlayTask != null) {
            handler.removeCallbacks(autoPlayTask);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Works only when the size changes: it refreshes the clip rectangle, then lays out and
     * re-binds every page at the banner's bounds. bindItems needs a nonzero width and height, so
     * pages built before the first layout get their images here.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        if (width != this.getWidth() || height != this.getHeight()) {
            width = this.getWidth();
            height = this.getHeight();
            clipRect.set(0, 0, width, height);
            if (pages != null) {
                for (BannerPage p : pages) {
                    p.layoutPage(l, t, r, b);
                    p.bindItems();
                }
                invalidate();
            }
        }
    }

    /**
     * When a clip helper applies, it saves two layers: a mask layer and an SRC_IN content layer.
     * The pages are drawn into the content layer, and restoring the layers composites them through
     * the rounded mask.
     */
    @Override
    public void onDraw(Canvas canvas) {
        boolean cornerClipped = applyCornerClip(canvas);
        boolean radiusClipped = applyRadiusClip(canvas);
        super.onDraw(canvas);
        drawPages(canvas);
        if (cornerClipped || radiusClipped) {
            canvas.restore();
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pages != null) {
            int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
            for (BannerPage p : pages) {
                p.pageView.measure(w, h);
            }
        }
    }

    /**
     * Draws an opaque rounded-rect mask into a layer bounded by clipRect, then opens a second
     * layer with the SRC_IN paint, so that content drawn next keeps only the mask's pixels when
     * the layers are restored. For a one-side mode, a half-height rectangle first fills the other
     * half, which squares those corners. Returns whether the layers were saved.
     */
    private boolean applyCornerClip(Canvas canvas) {
        boolean round = radius > 0;
        if (round) {
            canvas.saveLayer(clipRect, maskPaint, Canvas.ALL_SAVE_FLAG);
            if (cornerMode == CORNER_TOP) {
                // 仅顶部圆角：下半部分填满，底部保持直角
                canvas.drawRect(clipRect.left, (clipRect.top + clipRect.bottom) / 2, clipRect.right, clipRect.bottom, maskPaint);
            }else if (cornerMode == CORNER_BOTTOM) {
                // 仅底部圆角：上半部分填满，顶部保持直角
                canvas.drawRect(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom / 2, maskPaint);
            }
            canvas.drawRoundRect(clipRect, radius, radius, maskPaint);
            canvas.saveLayer(clipRect, clipPaint, Canvas.ALL_SAVE_FLAG);
        }
        return round;
    }

    /**
     * Builds a mask whose bottom half is square and whose two top corners may use different radii.
     * When they differ, the full rounded rect takes the larger radius, and a half-width rounded
     * rect with the smaller radius fills that half's top corner with the smaller curve. With
     * leftRadius 8 and rightRadius 16, the right half gets 8 and the left corner keeps 16.
     */
    private boolean applyRadiusClip(Canvas canvas) {
        boolean round = leftRadius > 0 || rightRadius > 0;
        if (round) {
            canvas.saveLayer(clipRect, maskPaint, Canvas.ALL_SAVE_FLAG);
            // 下半部分保持直角，上方左右两角按各自半径圆角
            canvas.drawRect(clipRect.left, (clipRect.top + clipRect.bottom) / 2,
                    clipRect.right, clipRect.bottom, maskPaint);
            if (leftRadius == rightRadius) {
                canvas.drawRoundRect(clipRect, leftRadius, leftRadius, maskPaint);
            } else {
                boolean left = rightRadius > leftRadius;
                if (left) {
                    canvas.drawRoundRect((clipRect.left + clipRect.right) / 2, clipRect.top,
                            clipRect.right, clipRect.bottom, leftRadius, leftRadius, maskPaint);
                } else {
                    canvas.drawRoundRect(clipRect.left, clipRect.top,
                            clipRect.right / 2, clipRect.bottom, rightRadius, rightRadius, maskPaint);
                }
                canvas.drawRoundRect(clipRect,
                        left ? rightRadius : leftRadius,
                        left ? rightRadius : leftRadius,
                        maskPaint);
            }
            canvas.saveLayer(clipRect, clipPaint, Canvas.ALL_SAVE_FLAG);
        }
        return round;
    }

    /**
     * Reads pages into a local before checking it, then draws the current page. Only while a fade
     * runs does it draw the next page over it, so the two changing alphas blend.
     */
    private void drawPages(Canvas canvas) {
        BannerPage[] currentPages = pages;
        if (currentPages == null || currentPages.length == 0) {
            return;
        }

        if (currentIndex < 0 || currentIndex >= currentPages.length) {
            currentIndex = 0;
        }
        currentPages[currentIndex].drawPage(canvas);
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            int nextIndex = nextPageIndex();
            if (nextIndex >= 0 && nextIndex < currentPages.length) {
                currentPages[nextIndex].drawPage(canvas);
            }
        }
    }

    /**
     * Wraps to 0 after the last page, and returns 0 when there are zero or one pages; with three
     * pages, index 1 gives 2 and index 2 gives 0.
     */
    private int nextPageIndex() {
        return pages == null || pages.length <= 1 || currentIndex == pages.length - 1 ? 0 : currentIndex + 1;
    }

    /**
     * Holds one item and its image view, which the banner measures, lays out and draws by hand
     * rather than through the view hierarchy.
     */
    public class BannerPage {
        public int index;
        public int itemId;
        public InsertAlbumBean.AlbumItem item;
        public ReadMultiImageView pageView;

        /**
         * Creates the image view with a card background, which the load callback later clears to
         * transparent. It binds the images at once if the banner already has a size.
         */
        public BannerPage(int i, int itemId, InsertAlbumBean.AlbumItem item) {
            this.index = i;
            this.itemId = itemId;
            this.item = item;
            pageView = new ReadMultiImageView(getContext());
            pageView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ScreenUtil.getScreenHeight());
            pageView.setLayoutParams(lp);
            pageView.setMaxHeight(imageMode);
            pageView.setListener(new ReadMultiImageView.OnImagesLoadedListener() {
                @Override
                public void onLoaded() {
                    invalidate();
                    pageView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
                    // Only the first page reports its load, passing the current index as both
                    // ends, so the listener learns which page is shown first.
                    if (index == 0) {
                        notifyPageSwitch(currentIndex, currentIndex);
                    }
                }
            });
            bindItems();
        }

        public void drawPage(Canvas canvas) {
            if (pageView != null) {
                pageView.draw(canvas);
            }
        }

        public void layoutPage(int l, int t, int r, int b) {
            if (pageView != null) {
                pageView.layout(l, t, r, b);
                pageView.invalidate();
            }
        }

        /**
         * Skips binding until the banner has a positive width and height; layout calls this again
         * on each size change.
         */
        public void bindItems() {
            int w = width;
            int h = height;
            if (pageView != null && w > 0 && h > 0) {
                pageView.setItems(item.mItems);
            }
        }
    }

    /**
     * Needs a laid-out width, at least two pages and no fade still running.
     */
    private void startAutoPlayCycle() {
        if (width > 0 && pages != null && pages.length > 1
                && (fadeAnimator == null || !fadeAnimator.isRunning())) {
            // Both animators run side by side for the same duration: the current page fades out
            // while the next one fades in.
            startFadeAnimation();
            startImageFade();
        }
    }

    /**
     * Fades the current page's image from alpha 255 to 0, invalidating on each frame so drawPages
     * redraws both pages. The listener is notified when the fade starts. At the end, currentIndex
     * moves to the next page and the faded view returns to full alpha, ready for its next turn.
     */
    private void startFadeAnimation() {
        ReadMultiImageView imageView = pages[currentIndex].pageView;
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(FADE_DURATION_MS);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // At fraction 0.25 this gives 191, while the fade-in sets 63 at the same moment.
                int alpha = (int) (255 * (1 - animation.getAnimatedFraction()));
                imageView.setImageAlpha(alpha);
                invalidate();
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                notifyPageSwitch(currentIndex, nextPageIndex());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (cancelled) {
                    return;
                }
                currentIndex = nextPageIndex();
                invalidate();
                imageView.setImageAlpha(255);
            }
        });
        // Cleared before start so that a cancel from an earlier fade does not block this fade's
        // end step.
        cancelled = false;
        fadeAnimator.start();
    }

    /**
     * Raises the next page's image alpha from 0 to 255 over the same duration; the redraws come
     * from the fade-out animator's invalidate calls.
     */
    private void startImageFade() {
        int next = nextPageIndex();
        ReadMultiImageView imageView = pages[next].pageView;
        // Only the animated fraction is read, so the int range only gives the animator a start and
        // an end.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 1);
        valueAnimator.setDuration(FADE_DURATION_MS);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) (255 * (animation.getAnimatedFraction()));
                imageView.setImageAlpha(alpha);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
        valueAnimator.start();
    }

    /**
     * Skips the call when there is no listener, no pages or no valid target index; otherwise
     * passes both pages' image keys and views.
     */
    private void notifyPageSwitch(int fromIndex, int toIndex) {
        if (listener != null && pages != null && toIndex >= 0 && toIndex < pages.length) {
            BannerPage fromPage = pages[fromIndex];
            BannerPage toPage = pages[toIndex];
            listener.onTransition(fromPage.item.mImageKey, fromPage.pageView, toPage.item.mImageKey, toPage.pageView);
        }
    }

    /**
     * Returns the same runnable each time. Each run tries one fade cycle and reposts itself after
     * intervalMs, so the loop continues until stopAutoPlay removes it.
     */
    private Runnable createAutoPlayTask() {
        if (autoPlayTask == null) {
            autoPlayTask = new Runnable() {
                @Override
                public void run() {
                    startAutoPlayCycle();
                    handler.postDelayed(createAutoPlayTask(), intervalMs);
                }
            };
        }
        return autoPlayTask;
    }

    /**
     * The mask paint draws opaque shapes, and the SRC_IN paint on the content layer keeps pixels
     * only where the mask is; both are anti-aliased for smooth curves. Every constructor calls
     * this first, so clipRect exists before layout.
     */
    private void initPaints() {
        clipRect = new RectF();
        clipPaint = new Paint();
        clipPaint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        setCornerRadius(0f);
    }

    /**
     * Receives the outgoing and incoming image keys and views when each switch starts, and once
     * with the same page twice when the first page loads.
     */
    public interface ImageTransitionListener {
        void onTransition(String fromImageKey, View fromView, String toImageKey, View toView);
    }

    /**
     * Returns null when currentIndex is past the end of the stored list.
     */
    public InsertAlbumBean.AlbumItem getCurrentItem() {
        return items.size() > currentIndex ? items.get(currentIndex) : null;
    }

    public int getCurrentItemId() {
        // Returns -1 when there is no item at currentIndex.
        return items != null && items.size() > currentIndex ? items.get(currentIndex).mId : -1;
    }

    /**
     * Only stores the settings; startAutoPlay must be called afterward, and it raises an interval
     * below 1000 ms to 1000.
     */
    public void setAutoPlay(boolean autoPlay, int intervalMs) {
        this.autoPlay = autoPlay;
        this.intervalMs = intervalMs;
    }

}
