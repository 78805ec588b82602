/*
 * Draws a card picture scaled to fit inside the view and centred, with an optional tinted shadow
 * copy, an optional mask paint and outlined caption text near its lower-right corner. When the
 * bitmap is unusable it draws a rounded, bordered plate instead. setContent stores the URLs and
 * text, decides whether CardEffectHelper takes over drawing (API 28 or higher with a valid back
 * URL), clears the bitmap and loads the image asynchronously. The load callback stores the bitmap,
 * and layoutImage then computes the source, destination and shadow rectangles and the text
 * position before invalidating. dispatchDraw draws either through the effect helper or by itself,
 * and then draws the child views. The shadow is configured through the overridable hasShadow and
 * getShadowOffsetX/Y, which are read once while the view is being constructed.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import helper.PaintFactory;
import util.TextStyleUtil;
import helper.UrlUtil;

import format.PriceFormatter;

import effect.CardAnimHelper;
import effect.CardEffectHelper;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

/**
 * 卡片view,用于显示卡片的图片和文字
 */


public class CardView extends FrameLayout {
    /**
     * Card face drawn by dispatchDraw; when ImageUtil.isRecycle reports it unusable, the bordered
     * plate is drawn instead.
     */
    public Bitmap bitmap;
    /**
     * Destination of the bitmap in view coordinates, set by layoutImage: the aspect ratio is kept
     * and the image is centred in the area left after subtracting the shadow offsets.
     */
    public Rect dstRect;
    /**
     * Set or cleared only by setMaskVisible; when null, the bitmap is drawn with no paint.
     */
    public Paint maskPaint; // 遮罩
    public Paint textPaint;
    public Paint textStrokePaint;
    /**
     * Covers the whole bitmap after layout, and is emptied when the area left after the offsets
     * has no positive size.
     */
    public Rect srcRect;
    public String text;
    public String backUrl;
    public String imageUrl; // 卡面
    /**
     * Text baseline computed by layoutImage; it is only updated when text is non-empty and
     * textPaint exists.
     */
    public float textX;
    public float textY;
    public CardEffectHelper effectHelper; // 卡牌特效
    public CardAnimHelper animHelper;

    /**
     * Its bounds are set in onSizeChanged; clearBorder sets it to null, which turns the plate off.
     */
    public GradientDrawable borderDrawable;
    public Paint shadowPaint;
    /**
     * Exists only when hasShadow is true; SRC_IN paints every opaque pixel of the bitmap in the
     * shadow colour at alpha 64 of 255.
     */
    public Paint colorFilterPaint;
    /**
     * dstRect shifted by the shadow offsets, so the shadow copy sits down and to the right of the
     * image.
     */
    public Rect offsetRect;
    public int shadowOffsetX;
    public int shadowOffsetY;

    public CardView(Context context) {
        super(context);
        initCard();
    }

    /**
     * Called by every constructor. Overrides of hasShadow and the offset getters run here, before
     * any subclass field initialisers run.
     */
    private void initCard() {
        effectHelper = new CardEffectHelper(this);
        srcRect = new Rect();
        dstRect = new Rect();

        borderDrawable = new GradientDrawable();
        borderDrawable.setCornerRadius(UiConstants.CORNER_RADIUS);
        borderDrawable.setStroke(UiConstants.STROKE_WIDTH, ResourceUtil.getColor(R.color.Reading_Text_16));
        borderDrawable.setColor(ResourceUtil.getColor(R.color.Text_10));

        if (hasShadow()) {
            shadowOffsetX = getShadowOffsetX();
            shadowOffsetY = getShadowOffsetY();
            colorFilterPaint = new Paint();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(PriceFormatter.SHADOW_COLOR, PorterDuff.Mode.SRC_IN);
            colorFilterPaint.setColorFilter(filter);
            colorFilterPaint.setAlpha(64);
            offsetRect = new Rect();

            shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(PriceFormatter.SHADOW_COLOR);
            shadowPaint.setAlpha(64);
        }
    }

    /**
     * Base returns 0; subclasses may override it to reserve horizontal room for the shadow.
     */
    public int getShadowOffsetX() {
        return 0;
    }

    public int getShadowOffsetY() {
        return 0;
    }

    public boolean hasShadow() {
        return false;
    }

    /**
     * Created lazily by setContent. The stroke paint copies textPaint before changing its colour
     * and style, so both share the same typeface and size. The text size reuses the CORNER_RADIUS
     * value.
     */
    private void initTextPaints() {
        textPaint = new Paint();
        textPaint.setTypeface(TextStyleUtil.DEFAULT_TYPEFACE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        textPaint.setTextSize(UiConstants.CORNER_RADIUS);

        textStrokePaint = new Paint(textPaint);
        textStrokePaint.setColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setStrokeWidth(UiConstants.STROKE_WIDTH);
    }

    /**
     * Static entry used by the image-load callback to reach the private layout method.
     */
    public static void relayoutView(CardView view) {
        view.layoutImage();
    }

    /**
     * Example: view 300x400, offsets 0, bitmap 200x100 gives 300x150, top (400-150)>>1=125,
     * dstRect (0,125,300,275). Bitmap 100x400 gives height 1200, which exceeds 400, so width
     * becomes 100 and left becomes 100.
     */
    private void layoutImage() {
        // Before the first size pass nothing is computed; onSizeChanged calls this again once a
        // size is known.
        if (getWidth() == 0) return;

        if (!ImageUtil.isRecycle(bitmap)) {
            // Subtracting the offsets leaves room for the shifted shadow copy inside the view.
            int width = getWidth() - shadowOffsetX;
            int height = getHeight() - shadowOffsetY;

            if (width > 0 && height > 0) {
                int resultWidth = width;
                int resultHeight = (int) ((bitmap.getHeight() + 0.0F) / bitmap.getWidth() * resultWidth);
                if (resultHeight > height) { // 按宽度缩放后超出可用高度时，改为按高度缩放
                    resultWidth = (int) ((bitmap.getWidth() + 0.0F) / bitmap.getHeight() * height);
                    resultHeight = height;
                }
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

                int top = (height - resultHeight) >> 1;
                int left = (width - resultWidth) >> 1;
                dstRect.set(left, top, resultWidth + left, resultHeight + top);

                if (offsetRect != null) {
                    offsetRect.set(dstRect);
                    offsetRect.offset(shadowOffsetX, shadowOffsetY);
                }
                // The text's right edge sits TEXT_MARGIN inside dstRect.right, and the baseline is
                // placed so the descent ends CORNER_RADIUS above dstRect.bottom.
                if (!TextUtils.isEmpty(text) && textPaint != null) {
                    textX = dstRect.right - UiConstants.TEXT_MARGIN - textPaint.measureText(text);
                    textY = dstRect.bottom - UiConstants.CORNER_RADIUS - textPaint.getFontMetrics().descent;
                }
                invalidate();
            } else {
                srcRect.setEmpty();
            }
        }
    }

    // 开始特效
    public void startEffect() {
        // The helper is created on first use and reused for later starts.
        if (animHelper == null) {
            animHelper = new CardAnimHelper(this);
        }
        animHelper.start();
    }

    /**
     * No invalidate happens here, so the plate disappears on the next draw; onSizeChanged also
     * stops setting bounds.
     */
    public void clearBorder() {
        this.borderDrawable = null;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // While the effect is enabled and idle, the helper draws the whole card and the view's own
        // bitmap drawing is skipped; while it animates or is disabled, the view draws itself.
        if (effectHelper.enabled && !effectHelper.isAnimating()) {
            effectHelper.drawEffect(canvas);
        } else {
            if (ImageUtil.isRecycle(bitmap)) {
                // 图片不可用时绘制卡片底板
                drawCardBackground(canvas);
            } else {
                boolean canvasSaved = false;
                if (effectHelper.enabled) {
                    // The effect target's scaleX is mirrored onto the canvas around the view
                    // centre.
                    float scale = effectHelper.targetView.getScaleX();
                    // canvasSaved records whether the canvas was saved, so restore() is called only after
                    // a matching save().
                    if (scale != 1) { // 卡面缩放
                        canvas.save();
                        // 以中心点缩放
                        canvas.scale(scale, scale, getWidth() >> 1, getHeight() >> 1);
                        canvasSaved = true;
                    }
                }

                // The shadow copy is drawn first so the real image covers it.
                if (colorFilterPaint != null) {
                    canvas.drawBitmap(bitmap, srcRect, offsetRect, colorFilterPaint);
                }
                canvas.drawBitmap(bitmap, srcRect, dstRect, maskPaint);
                if (!TextUtils.isEmpty(text) && textPaint != null) {
                    // The stroke is drawn before the fill so the outline sits behind the glyphs.
                    canvas.drawText(text, textX, textY, textStrokePaint);
                    canvas.drawText(text, textX, textY, textPaint);
                }

                if (canvasSaved) { // 卡面缩放
                    canvas.restore();
                    // Requesting another frame after a scaled draw keeps the view redrawing while
                    // the target's scale differs from 1.
                    invalidate();
                }
            }
        }

        // 绘制子view
        super.dispatchDraw(canvas);
    }

    /**
     * Uses the bounds set in onSizeChanged; the shadow rectangle is the same rounded shape shifted
     * by the offsets and drawn beneath the border drawable.
     */
    private void drawCardBackground(Canvas canvas) {
        if (borderDrawable == null) {
            return;
        }
        if (hasShadow()) {
            Rect rect = borderDrawable.getBounds();
            int left = rect.left + shadowOffsetX;
            int top = rect.top + shadowOffsetY;
            float right = rect.right + shadowOffsetX;
            float bottom = rect.bottom + shadowOffsetY;
            int radius = UiConstants.CORNER_RADIUS;
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, shadowPaint);
        }
        borderDrawable.draw(canvas);
    }

    public boolean hasMask() {
        return maskPaint != null;
    }

    // 是否正在进行特效
    public boolean isEffectRunning() {
        return animHelper != null && animHelper.isRunning();
    }

    /**
     * With no back URL, setContent always takes the path without effects.
     */
    public void setImage(String imageUrl, String text) {
        setContent(null, imageUrl, text);
    }

    /**
     * An identical text, back URL and image URL triple returns early, so repeated binds neither
     * reload the image nor reset the effect. An invalid image URL removes the children, resets the
     * effect and clears the bitmap, so the plate is shown. Text paints are created only on the
     * path without effects.
     */
    public void setContent(String backUrl, String imageUrl, String text) {
        if (TextUtils.equals(this.text, text)
                && TextUtils.equals(this.backUrl, backUrl)
                && TextUtils.equals(this.imageUrl, imageUrl)) {
            return;
        }
        this.text = text;
        this.backUrl = backUrl;
        this.imageUrl = imageUrl;

        if (!UrlUtil.isValidUrl(imageUrl)) {
            removeAllViews();
            effectHelper.reset();
            bitmap = null;
            invalidate();
            return;
        }

        // Android 9 以下或没有特效资源时不使用特效
        boolean isLowAndroid = Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
        if (isLowAndroid || !UrlUtil.isValidUrl(backUrl)) {
            effectHelper.reset();
            if (!TextUtils.isEmpty(this.text)) {
                if (textPaint == null) {
                    initTextPaints();
                }
            }
        } else {
            effectHelper.setContent(backUrl, text);
        }

        // Clearing the bitmap first shows the plate rather than the previous image until the load
        // finishes.
        bitmap = null;
        ImageLoader.loadPathWithCallback(imageUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap resource) {
                // The result is applied only when the callback URL equals the view's current URL.
                if (TextUtils.equals(CardView.this.imageUrl, url)) {
                    // The check prevents an older, slower load from overwriting the image of a
                    // newer setContent call.
                    bitmap = resource;
                    relayoutView(CardView.this);
                }
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable errorDrawable) {
            }
        });
    }

    /**
     * Uses a bundled drawable and lays it out at once. imageUrl is left unchanged, so a pending
     * load for that URL can still replace this image.
     */
    public void showDefaultImage() {
        bitmap = ImageLoader.getResourceBitmap(R.drawable.bg_card_back_def);

        effectHelper.reset();
        layoutImage();
    }

    /**
     * 是否显示遮罩
     */
    public void setMaskVisible(boolean visible) {
        // Acts only when visibility actually changes, and each change refreshes the effect helper
        // so it matches the mask state.
        if (visible && maskPaint == null) {
            maskPaint = PaintFactory.createMaskPaint();
            effectHelper.refresh();
            invalidate();
        } else if (!visible && maskPaint != null) {
            maskPaint = null;
            effectHelper.refresh();
            invalidate();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        effectHelper.onDetached();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The border bounds match the image area minus the offsets. The image layout runs before
        // the effect helper is told about the new size.
        if (borderDrawable != null) {
            borderDrawable.setBounds(0, 0, getWidth() - shadowOffsetX, getHeight() - shadowOffsetY);
        }
        layoutImage();
        effectHelper.onSizeChanged();
    }

    /**
     * Each constructor ends with initCard, so the rectangles and effect helper always exist.
     */
    public CardView(Context context, @Nullable AttributeSet set) {
        super(context, set);
        initCard();
    }

    public CardView(Context context, @Nullable AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        initCard();
    }

    public CardView(Context context, @Nullable AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
        initCard();
    }
}
