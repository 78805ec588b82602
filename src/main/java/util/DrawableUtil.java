package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.View;

import com.dralaro.utils.ResourceUtil;

import app.api.AppConstants;

/**
 * Drawables built in code for the card, role and reward pages: filled round rects with all or
 * some corners rounded, stroked round rects, resource drawables, and image sizes.
 */
public class DrawableUtil {

    public static Drawable getDrawable(int resId) {
        return ResourceUtil.getDrawable(resId);
    }

    /** Corner radii for top and/or bottom corners. */
    public static GradientDrawable createCorners(int color, float radius, boolean top, boolean bottom) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float t = top ? radius : 0;
        float b = bottom ? radius : 0;
        drawable.setCornerRadii(new float[]{t, t, t, t, b, b, b, b});
        return drawable;
    }

    public static GradientDrawable createRoundDrawable(int color, float radius) {
        return createCorners(color, radius, true, true);
    }

    /** Rounded at the top only, or all round when top is false. */
    public static GradientDrawable createCornerDrawable(int color, float radius, boolean top) {
        return createCorners(color, radius, true, !top);
    }

    /** Rounded on the left side (left true) or on the right side. */
    public static GradientDrawable createSideRoundDrawable(int color, float radius, boolean left) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float l = left ? radius : 0;
        float r = left ? 0 : radius;
        drawable.setCornerRadii(new float[]{l, l, r, r, r, r, l, l});
        return drawable;
    }

    /** A transparent round rect outlined in strokeColor. */
    public static GradientDrawable getRoundRectDrawable(int strokeColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0);
        drawable.setStroke(AppConstants.DP_1, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** Width and height of the image file at path (a decoded local file); (0, 0) when unknown. */
    public static Pair<Integer, Integer> getImageSize(String path) {
        if (path == null) {
            return Pair.create(0, 0);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Pair.create(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    /** Makes the bitmap ready for drawing (uploads it once). */
    public static void prepare(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.prepareToDraw();
        }
    }

    /** The part clip of view drawn into a bitmap. */
    /** As {@link #captureViewBitmap(View, Rect)}, with the clip rounded to whole pixels. */
    public static Bitmap captureViewBitmap(View view, RectF clip) {
        Rect rect = null;
        if (clip != null) {
            rect = new Rect();
            clip.round(rect);
        }
        return captureViewBitmap(view, rect);
    }

    public static Bitmap captureViewBitmap(View view, Rect clip) {
        Rect rect = clip != null ? clip : new Rect(0, 0, view.getWidth(), view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-rect.left, -rect.top);
        view.draw(canvas);
        return bitmap;
    }
}
