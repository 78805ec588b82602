/*
 * Shows a blurred copy of an image under a translucent mask coloured from that same image.
 * loadBlurImage shrinks the bitmap by SCALE, blurs it and shows it in a RoundImageView. It then
 * colours the mask from a colour cached per file key and type; on a cache miss it generates a
 * Palette asynchronously, caches that colour and reports it to the listener. loadImageUrl fetches
 * a bitmap and feeds it to loadBlurImage, while setImageDrawable shows an unblurred image with the
 * primary colour and square corners.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import app.api.AppConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.ui.BitmapUtil;
import app.ui.ImageBlur;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class BlurImageView extends RelativeLayout {
    public static final float SCALE = 0.1F; // 图片缩放系数
    public static final int BLUR_RADIUS = 40; // 模糊半径
    public static final float DEFAULT_ALPHA = 0.8F;

    public RoundImageView imageView;
    public GradientDrawable maskDrawable;
    public View maskView;
    /**
     * 0 means the mask uses DEFAULT_ALPHA (0.8); any other value is used as is.
     */
    public float alpha = 0;
    public final Context context;
    public OnColorListener listener;

    public BlurImageView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BlurImageView(@NonNull Context context, float alpha) {
        super(context);
        this.context = context;
        this.alpha = alpha;
        initViews();
    }

    public BlurImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void notifyColor(int color) {
        if (null != listener) {
            listener.onColorChanged(color);
        }
    }

    private void initViews() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // One params object, matching the parent, is shared by this view and both children.
        setLayoutParams(params);

        imageView = new RoundImageView(context);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.addView(imageView);

        maskView = new View(context);
        maskView.setLayoutParams(params);
        maskView.setAlpha(alpha == 0 ? DEFAULT_ALPHA : alpha);

        maskDrawable = new GradientDrawable();
        maskDrawable.setColor(ResourceUtil.getColor(R.color.Text_16));
        maskView.setBackground(maskDrawable);
        this.addView(maskView);
    }

    /**
     * Radii go top-left, top-right, bottom-right, bottom-left, in x/y pairs. hasCorner rounds all
     * four corners, type 3 only the bottom two and type 2 only the top two; any other type keeps
     * the radii from an earlier call.
     */
    private void applyColorAndCorners(int color, int radius, boolean hasCorner, int fromDrawableType) {
        // mask layer color
        maskDrawable.setColor(color);

        // round
        if (hasCorner) {
            maskDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        } else if (fromDrawableType == 3) {
            maskDrawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        } else if (fromDrawableType == 2) {
            maskDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        }
        this.invalidate();
    }

    public void setBlurImage(final String fileKey, Bitmap sourceBitmap, boolean hasCorner, int fromDrawableType) {
        loadBlurImage(fileKey, sourceBitmap, hasCorner, fromDrawableType, AppConstants.DP_24, 3);
    }

    public void loadBlurImage(final String fileKey, Bitmap sourceBitmap, boolean hasCorner, int fromDrawableType,
                              int cornerDp, int cornerMode) {
        // A null bitmap returns before anything changes, so the previous image and mask stay.
        if (sourceBitmap == null) {
            return;
        }

        if (hasCorner) {
            imageView.setRadius(cornerDp);
        } else {
            imageView.setRadiusAndMode(cornerDp, cornerMode);
        }

        // blur image
        Bitmap target = BitmapUtil.scaleBitmap(sourceBitmap, SCALE);
        // The blur runs on the shrunken copy and CENTER_CROP scales it back up to fill the view,
        // while Palette still reads the full source bitmap.
        Bitmap blurBitmap = ImageBlur.blur(target, BLUR_RADIUS);
        imageView.setImageBitmap(blurBitmap);

        final int cacheColor = BitmapUtil.getColor(fileKey, fromDrawableType);
        // A cached 0 is treated as no entry, so a colour of exactly 0 is generated again on every
        // load.
        if (cacheColor != 0) {
            notifyColor(cacheColor);
            // Here the corner case comes from cornerMode; fromDrawableType only keys the colour
            // cache and the palette choice.
            applyColorAndCorners(cacheColor, cornerDp, hasCorner, cornerMode);
        } else {
            Palette.from(sourceBitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    int bgColor = BitmapUtil.getPaletteColor(palette, fromDrawableType);
                    notifyColor(bgColor);
                    // Stored under the same file key and type the lookup above uses, so the next
                    // load of this image skips Palette.
                    BitmapUtil.putColor(fileKey, fromDrawableType, bgColor);
                    applyColorAndCorners(bgColor, cornerDp, hasCorner, cornerMode);
                }
            });
        }
    }

    public void setListener(OnColorListener listener) {
        this.listener = listener;
    }

    public void setImageDrawable(Drawable drawable) {
        if (null == drawable) {
            drawable = ResourceUtil.getDrawable(R.drawable.world_default_image);
        }
        imageView.setRadiusAndMode(0, 3);
        imageView.setImageDrawable(drawable);
        // With radius 0 the type-3 branch sets all radii to 0, so the mask is square as well.
        applyColorAndCorners(AppConstants.COLOR_PRIMARY, 0, false, 3);
    }

    public void setImageUrl(final String url, final boolean round, int fromDrawableType) {
        loadImageUrl(url, round, fromDrawableType, AppConstants.DP_24);
    }

    public void loadImageUrl(final String url, final boolean round, final int fromDrawableType, final int radius) {
        // The URL doubles as the colour cache key. The bitmap is requested at 1080 by 1920 in
        // RGB_565, and drawable-only results are ignored.
        ImageLoader.loadPathFull(url, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String imagePath, @NonNull Bitmap bitmap) {
                // round becomes hasCorner; when it is false, corner mode 3 makes the mask round
                // only its bottom corners.
                loadBlurImage(url, bitmap, round, fromDrawableType, radius, 3);
            }

            @Override
            public void onDrawableLoaded(String imagePath, @Nullable Drawable drawable) {
            }
        }, 1080, 1920, Bitmap.Config.RGB_565);
    }

    public void setMaskAlpha(float alpha) {
        this.alpha = alpha;
        if (maskView != null) {
            maskView.setAlpha(alpha == 0 ? DEFAULT_ALPHA : alpha);
        }
    }

    public interface OnColorListener {
        void onColorChanged(int color);
    }
}
