package com.dralaro.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

public class ImageUtil {

    /**
     * Drawable保存为Bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The intrinsic size must be positive; drawables that report -1, such as a ColorDrawable,
        // make createBitmap throw. Any non-OPAQUE drawable uses ARGB_8888 to keep alpha.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config
                .ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set on the passed drawable itself and stay changed after the call.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 获取圆角矩形背景
     * @param width  边框宽度
     * @param color  边框颜色
     * @param radius 圆角半径
     * @param colorBg 背景颜色
     * @return Drawable
     */
    public static Drawable getShapeRoundBg(int width, int color, float radius, int colorBg) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(colorBg);
        gradientDrawable.setStroke(width, color);
        return gradientDrawable;
    }

    /**
     * 获取矢量图
     * @param resourceId 资源地址
     * @return VectorDrawable
     */
    public static VectorDrawable getVectorDrawable(int resourceId) {
        // The cast throws ClassCastException if the resource is not a VectorDrawable. The result
        // is not mutated, so changes to it may reach other drawables that share its state.
        return ((VectorDrawable) ResourceUtil.getDrawable(resourceId));
    }

    /**
     * 处理重复回收报错
     * @param bitmap 原bitmap
     * @return true 已回收
     */
    public final static boolean isRecycle(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * 处理重复回收报错
     * @param bitmap 需要回收的bitmap
     */
    public final static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 染色图，mutate 避免要着色的 drawable 与其原始 drawable 共享常量状态。
     *
     * @param drawable
     * @param color
     * @return
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // The returned drawable may be a wrapper, so callers must use the return value rather than
        // the argument.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * 获取染色矢量图
     * @param resId 资源地址
     * @param color 颜色
     * @return VectorDrawable
     */
    public static VectorDrawable getVectorDrawable(int resId, @ColorInt int color) {
        return getVectorDrawable(resId, color, 0);
    }

    /**
     * 获取染色静态矢量图
     * @param resId 资源地址
     * @param color 颜色
     * @param size  修改图标大小
     * @return VectorDrawable
     */
    public static VectorDrawable getVectorDrawable(int resId, @ColorInt int color, int size) {
        return getVectorDrawable(resId, color, size, size);
    }

    /**
     * 获取染色静态矢量图
     * @param resId  资源地址
     * @param color  颜色
     * @param width  修改图标宽
     * @param height 修改图标高
     * @return VectorDrawable
     */
    public static VectorDrawable getVectorDrawable(int resId, @ColorInt int color, int width, int height) {
        // mutate comes before setTint so the tint does not spread to other instances of the
        // resource. Bounds change only when both sizes are positive.
        VectorDrawable drawable = (VectorDrawable)(ResourceUtil.getDrawable(resId)).mutate();
        drawable.setTint(color);
        if (width > 0 && height > 0) {
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    /**
     * 获取动态使用的 VectorDrawable，变颜色
     * @param resId 资源地址
     * @param tag1  xml 标签
     * @param color1 颜色
     * @return Drawable
     */
    public static Drawable getVectorDrawable(int resId, String tag1, int color1) {
        // A null tag is skipped below, so only one element is recolored.
        return getVectorDrawable(resId, tag1, color1, null, 0);
    }

    /**
     * 获取动态使用的 VectorDrawable，变颜色
     * @param resId 资源地址
     * @param tag1  xml 标签
     * @param color1  颜色
     * @param tag2  xml 标签
     * @param color2  颜色
     * @return Drawable
     */
    public static Drawable getVectorDrawable(int resId, String tag1, int color1, String tag2, int color2) {
        return getVectorDrawable(resId, tag1, color1, tag2, color2, null, 0);
    }

    /**
     * 获取动态使用的 VectorDrawable，变颜色
     * @param resId 资源地址
     * @param tag1  xml 标签
     * @param color1  颜色
     * @param tag2  xml 标签
     * @param color2  颜色
     * @param tag3  xml 标签
     * @param color3  颜色
     * @return Drawable
     */

    public static Drawable getVectorDrawable(int resId, String tag1, int color1,
                                             String tag2, int color2, String tag3, int color3) {
        // Returns null if the helper cannot be created. Empty tags and unknown names are skipped,
        // a target that is not an ElementTint throws ClassCastException, and if two tags name the
        // same element the later color wins.
        VectorDrawableHelper vectorDrawableHelper = VectorDrawableHelper.create(Util.getApp().getResources(), resId, null);
        if (null == vectorDrawableHelper) {
            return null;
        }

        VectorDrawableHelper.ElementTint elementTint;
        if (!TextUtils.isEmpty(tag1)) {
            elementTint = ((VectorDrawableHelper.ElementTint) vectorDrawableHelper.getTargetByName(tag1));
            if (null != elementTint) {
                elementTint.setColor(color1);
            }
        }
        if (!TextUtils.isEmpty(tag2)) {
            elementTint = (VectorDrawableHelper.ElementTint) vectorDrawableHelper.getTargetByName(tag2);
            if (null != elementTint) {
                elementTint.setColor(color2);
            }
        }
        if (!TextUtils.isEmpty(tag3)) {
            elementTint = (VectorDrawableHelper.ElementTint) vectorDrawableHelper.getTargetByName(tag3);
            if (null != elementTint) {
                elementTint.setColor(color3);
            }
        }

        return vectorDrawableHelper;
    }
}
