/*
 * Draws a book cover bitmap into a rounded rectangle sized by setCoverWidth at a 3:4
 * width-to-height ratio, over a background fill, then a border stroke, an optional audio icon with
 * a shadow, and a night mask. setCover first tries a sized memory cache and then a sized decode,
 * and starts an ImageLoader request only when both give no usable bitmap and the url is non-empty.
 * A loaded bitmap is shown only if imageKey still equals the key captured when that request
 * started, so a newer setCover on a reused view wins. updateShader skips work while width or
 * height is zero, and setCoverWidth calls it again, so a bitmap set before the size is known still
 * gets its shader. Blur values for levels 1 and 3 are stored with BitmapUtil.putColor after a load
 * and read back with getColor on a local hit.
 */
package com.dralaro.reader.widget.image;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.api.AppPaths;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.ui.BitmapUtil;
import app.ui.ImageHelper;

import app.theme.NightModeAware;

/**
 * 封面View
 * 1. 性能优化：onDraw中不创建新的Paint等对象
 * 2. 支持有声书等类型显示Icon标识
 */
public class BookCoverView extends View implements NightModeAware {

    /**
     * Current cover. Whenever ImageUtil.isRecycle reports it, drawImage paints only the
     * background.
     */
    public Bitmap bitmap;
    /**
     * Reused by every updateShader call; setScale replaces the previous contents before the
     * translation is added.
     */
    public Matrix mShaderMatrix;
    public RectF mContentRect;

    public Paint mImagePaint;
    public ValueAnimator fadeAnimator;  // 渐入属性动画
    public boolean animateOnLoad = false; // 是否启用渐入动画（由外部控制）

    public Paint mBgPaint; // 背景画笔(底层画底色，有图片的话覆盖在其上)
    public Paint mBorderPaint;
    public RectF mBorderRect;

    /**
     * The stroke width is also used to inset mBorderRect by half a stroke on each side.
     */
    public int strokeWidth; // 描边厚度
    public int cornerRadius; // 圆角值
    /**
     * Set only by setCoverWidth and reported unchanged by onMeasure.
     */
    public int width;
    public int height;

    public Paint mShadowPaint;
    public Drawable mCoverIcon;
    public boolean showIcon;

    public Paint mNightMaskPaint;
    public boolean nightMode;

    /**
     * Key of the latest setCover request; load callbacks compare against it to discard results for
     * earlier requests.
     */
    public String imageKey;

    /**
     * Results for blur level 1 go to onThumbnailReady and level 3 to onCoverReady. On a cache hit
     * both are called synchronously inside setCover. After a network load they arrive from
     * BitmapUtil.computeBlur.
     */
    public interface LoadCallback {
        /**
         * 缩略图模糊值计算完成回调
         */
        void onThumbnailReady(int radius);

        /**
         * 封面模糊值计算完成回调
         */
        void onCoverReady(int radius);
    }

    public BookCoverView(Context context) {
        this(context, null);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        mShaderMatrix = new Matrix();
        mContentRect = new RectF();
        mImagePaint = new Paint();
        mImagePaint.setFilterBitmap(true);
        mImagePaint.setAntiAlias(true);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(getResources().getColor(R.color.Bg_FloatContentCard));

        strokeWidth = ResourceUtil.getDimen(R.dimen.divider_line); // 描边厚度
        cornerRadius = ResourceUtil.getDimen(R.dimen.dp_6); // 圆角值
        mBorderRect = new RectF();
        mBorderPaint = new Paint();
        mBorderPaint.setStrokeWidth(strokeWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(getResources().getColor(R.color.DividedLine));

        // Alpha ramps from 0 to 255 over 400 ms. For example, fraction 0.5 gives alpha 127. Every
        // frame below alpha 255 paints the background under the image.
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(400);
        fadeAnimator.addUpdateListener(animation -> {
            int alpha = (int) (animation.getAnimatedFraction() * 255);
            mImagePaint.setAlpha(alpha);
            invalidateSafely();
        });

        animateOnLoad = false;
    }

    /**
     * 判断当前是否是主线程
     */
    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // 统一的invalidate安全调用
    public void invalidateSafely() {
        // invalidate may only be called on the UI thread, so other threads use postInvalidate,
        // which queues the redraw there.
        if (isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 绘制顺序：背景 -> 描边 -> Icon -> 夜间模式蒙层（如果有）
        drawImage(canvas);
        drawBorder(canvas);
        drawIcon(canvas);
        // The mask is painted after the image, border and icon so that it darkens all of them; its
        // paint exists only after setNightMode(true) has run at least once.
        if (nightMode && this.mNightMaskPaint != null) {
            canvas.drawRoundRect(mContentRect, cornerRadius, cornerRadius, mNightMaskPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view measures 0x0 until setCoverWidth is called
        // and then requests a layout.
        setMeasuredDimension(width, height);
    }

    /**
     * 设置是否启用渐入动画（需要在加载图片前调用）
     */
    public void setAnimateOnLoad(boolean atomicBoolean) {
        this.animateOnLoad = atomicBoolean;
    }

    public int getCoverHeight() {
        return this.height;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidateSafely();
    }

    /**
     * 手动设置bitmap
     */
    public void setCoverBitmap(Bitmap bitmap) {
        // An identity check: passing the same instance again skips the shader rebuild and the
        // redraw.
        if (this.bitmap == bitmap) return;

        this.bitmap = bitmap;
        // For a recycled bitmap the old shader stays on the paint, but drawImage checks the bitmap
        // first and draws only the background.
        if (!ImageUtil.isRecycle(bitmap)) {
            updateShader();
        }

        invalidateSafely();
    }

    private void updateShader() {
        // Without a size or a usable bitmap there is nothing to scale to; setCoverWidth and
        // setCover call this method again later.
        if (this.width <= 0 || this.height <= 0 || ImageUtil.isRecycle(this.bitmap)) return;
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 统一缩放到 content rect 尺寸
        float scaleY = (float) height / bitmap.getHeight();
        float scaleX = (float) width / bitmap.getWidth();
        mShaderMatrix.setScale(scaleX, scaleY);
        // 如果需要偏移，使用 contentRect 的左上角作为 preTranslate
        mShaderMatrix.preTranslate(mContentRect.left, mContentRect.top);
        shader.setLocalMatrix(mShaderMatrix);
        mImagePaint.setShader(shader);
    }

    private void drawImage(Canvas canvas) {
        if (ImageUtil.isRecycle(this.bitmap)) {
            drawBackground(canvas);
            return;
        }
        // While the image is translucent, paint the background beneath it.
        if (this.mImagePaint.getAlpha() < 255) {
            drawBackground(canvas);
        }
        canvas.drawRoundRect(mContentRect, this.cornerRadius, this.cornerRadius, this.mImagePaint);
    }

    /**
     * 加载图片，支持占位、渐入动画、回调
     */
    private void loadImage(String url, LoadCallback callback) {
        // Captured now because imageKey can change through a later setCover before this request
        // finishes.
        final String key = this.imageKey;
        ImageLoader.loadImageFull(url, key, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String cacheKey, @NonNull Bitmap bitmap) {
                // 先缓存
                ImageLoader.cacheBitmapSized(key, (int) mContentRect.width(), (int) mContentRect.height(), bitmap);
                // 再判断是否需要渲染
                if (TextUtils.equals(key, imageKey)) {
                    // The current bitmap is replaced only if it is unusable, so a bitmap set in
                    // between through setCoverBitmap is not overwritten.
                    if (!ImageUtil.isRecycle(bitmap) && ImageUtil.isRecycle(BookCoverView.this.bitmap)) {
                        BookCoverView.this.bitmap = bitmap;
                        if (animateOnLoad) {
                            // The first animation frame drops the alpha from 255 to about 0, and
                            // it then ramps back up while the background shows through.
                            fadeAnimator.start();
                        }
                        updateShader();
                        invalidateSafely();
                    }
                }
                // Blur values are computed and stored even for a stale result, so a later cache
                // hit for this url can read them with getColor.
                if (callback != null) {
                    // 异步计算缩略图模糊值
                    BitmapUtil.extractColor(url, bitmap, 1, new BitmapUtil.BlurCallback() {
                        @Override
                        public void onResult(int radius) {
                            // 保存后再回调
                            BitmapUtil.putColor(url, 1, radius);
                            callback.onThumbnailReady(radius);
                        }
                    });
                    // 异步计算封面模糊值
                    BitmapUtil.extractColor(url, bitmap, 3, new BitmapUtil.BlurCallback() {
                        @Override
                        public void onResult(int radius) {
                            BitmapUtil.putColor(url, 3, radius);
                            callback.onCoverReady(radius);
                        }
                    });
                }
            }

            @Override
            public void onDrawableLoaded(String cacheKey, @Nullable Drawable drawable) {

            }
        }, (int) mContentRect.width(), (int) mContentRect.height(), Bitmap.Config.RGB_565);
    }

    private void drawBorder(Canvas canvas) {
        canvas.drawRoundRect(mBorderRect, this.cornerRadius, this.cornerRadius, mBorderPaint);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRoundRect(mContentRect, this.cornerRadius, this.cornerRadius, mBgPaint);
    }

    public void setImage(String url) {
        setCover(url, false, null);
    }

    public void setImageWithIcon(String url, boolean showIcon) {
        setCover(url, showIcon, null);
    }

    /**
     * 设置封面
     *
     * @param url      封面url
     * @param showIcon 是否显示Icon
     * @param callback 回调
     */
    public void setCover(String url, boolean showIcon, LoadCallback callback) {
        // The same url always maps to the same key, which serves as the cache, decode and
        // stale-check key.
        String imageKey = AppPaths.getTmpFilePath(url);
        this.showIcon = showIcon;
        // Once created, the icon is kept; a later call with showIcon false only hides it.
        if (this.showIcon) {
            // 懒加载
            initIcon();
        }
        this.imageKey = imageKey;
        // Stops a fade from an earlier load so that a bitmap from a local hit appears at full
        // opacity.
        this.fadeAnimator.cancel();
        this.mImagePaint.setAlpha(255);
        // 同步设置缓存，尽量满足流畅度
        int width = (int) mContentRect.width();
        int height = (int) mContentRect.height();
        // Both lookups use the current rect size, so the size must match the size used by
        // cacheBitmapSized for a hit.
        bitmap = ImageLoader.getCachedBitmapSized(imageKey, width, height);
        if (ImageUtil.isRecycle(bitmap)) {
            bitmap = ImageLoader.decodeBitmapSized(imageKey, width, height);
        }
        // An empty url with no local bitmap takes the else branch: updateShader returns early, the
        // background is drawn, and the callbacks receive the stored values.
        if (ImageUtil.isRecycle(bitmap) && !TextUtils.isEmpty(url)) {
            loadImage(url, callback);
        } else {
            updateShader();
            invalidateSafely();
            // 已缓存的封面直接同步回传模糊值
            if (callback != null) {
                callback.onThumbnailReady(BitmapUtil.getColor(url, 1));
                callback.onCoverReady(BitmapUtil.getColor(url, 3));
            }
        }
    }

    /**
     * 根据宽度设置封面尺寸
     */
    public void setCoverWidth(int coverWidth) {
        // Negative widths are clamped to 0, which keeps updateShader and the icon layout in their
        // early or empty cases.
        if(coverWidth < 0) {
            coverWidth = 0;
        }
        this.width = coverWidth;
        // Integer arithmetic truncates: width 90 gives height 120, and width 100 gives 133.
        this.height = coverWidth * 4 / 3;

        mContentRect.set(0, 0, coverWidth, this.height);
        // Insetting by half the stroke keeps the whole stroke inside the view: with a 2 px stroke
        // on a 90x120 rect the border runs from 1,1 to 89,119.
        mBorderRect.set((int) mContentRect.left + this.strokeWidth / 2f,
                (int) mContentRect.top + this.strokeWidth / 2f,
                (int) mContentRect.right - this.strokeWidth / 2f,
                (int) mContentRect.bottom - this.strokeWidth / 2f);

        updateShader();
    }

    public void setCornerRadius(int radius) {
        // No redraw is triggered here; the new radius is used on the next draw.
        this.cornerRadius = radius;
    }

    // ---------- Icon相关 ---------- //

    /**
     * 初始化Icon
     */
    private void initIcon() {
        // The bounds are fixed from the width at the first call, so a later setCoverWidth does not
        // resize the icon.
        if (this.mCoverIcon != null) {
            return;
        }
        this.mCoverIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_cover_audio);
        int shadowRadius = AppConstants.DP_2;
        // 使用软件绘制层，确保阴影生效
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if (mShadowPaint == null) {
            mShadowPaint = new Paint();
            mShadowPaint.setAntiAlias(true);
            mShadowPaint.setShadowLayer(shadowRadius, 0, 0, ResourceUtil.getColor(R.color.color_0A000000));
        }

        // 配置图标区域，内含Icon边距配置
        int iconXY = AppConstants.DP_8;
        int iconWidth = AppConstants.DP_24;
        int iconHeight = ResourceUtil.getDimen(R.dimen.dp_15);
        // 小尺寸封面适配（如<AppConstants.DP_42）
        if (this.width < AppConstants.DP_42) {
            iconXY = AppConstants.DP_3;
            iconWidth = AppConstants.DP_16;
            iconHeight = AppConstants.DP_10;
        }
        this.mCoverIcon.setBounds(iconXY, iconXY, iconXY + iconWidth, iconXY + iconHeight);
    }

    /**
     * 绘制Icon
     *
     * @param canvas 画布
     */
    private void drawIcon(Canvas canvas) {
        // showIcon becomes true only in setCover, which calls initIcon first, so the icon and the
        // shadow paint exist whenever this check passes.
        if (!this.showIcon) {
            return;
        }
        // 绘制阴影
        canvas.drawRoundRect(this.mCoverIcon.getBounds().left, this.mCoverIcon.getBounds().top,
                this.mCoverIcon.getBounds().right, this.mCoverIcon.getBounds().bottom,
                AppConstants.DP_3, AppConstants.DP_3, mShadowPaint);

        // 绘制Icon
        this.mCoverIcon.draw(canvas);
    }

    /**
     * 设置夜间模式
     *
     * @param nightMode 夜间模式是否开启
     * @return 夜间模式是否切换成功
     */
    @Override
    public boolean setNightMode(boolean nightMode) {
        // Returning false when the mode is unchanged tells the caller that nothing was redrawn.
        if (this.nightMode == nightMode) {
            return false;
        }
        this.nightMode = nightMode;
        // The mask paint is created lazily and kept when the mode is turned off, since onDraw also
        // checks nightMode.
        if (this.nightMode && mNightMaskPaint == null) {
            mNightMaskPaint = new Paint();
            mNightMaskPaint.setAntiAlias(true);
            mNightMaskPaint.setColor(ResourceUtil.getColor(R.color.Reading_NightImgMas));
        }
        invalidate();
        return true;
    }
}
