/*
 * Inflates a vector drawable from an XML resource, wraps it, and reaches named elements inside it
 * by reflection so that one path's fill color can be changed at run time. create builds the
 * wrapper. getTargetByName finds an element and binds it to an ElementTint when it has
 * setFillColor(int). ElementTint.setColor applies the color and redraws the wrapper. The reflected
 * lookup method is cached in a static field that all instances share.
 */
package com.dralaro.utils;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.DrawableWrapper;
import android.util.Xml;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

/**
 * 包装一个由 xml 解析出的 VectorDrawableCompat，可按 android:name 找到其中的 path 并单独改色。
 */
public class VectorDrawableHelper extends DrawableWrapper {
    /**
     * Filled on first use by getTargetByName; if the lookup yields null, it stays null and the
     * lookup runs again on the next call.
     */
    private static Method sGetTargetByName;

    public final VectorDrawableCompat vectorDrawable;

    private VectorDrawableHelper(VectorDrawableCompat drawable) {
        super(drawable);
        this.vectorDrawable = drawable;
    }

    /**
     * 解析矢量图资源，失败返回 null
     */
    public static VectorDrawableHelper create(Resources res, int resId, Resources.Theme theme) {
        XmlResourceParser parser = null;
        try {
            parser = res.getXml(resId);
            int type;
            // Advances past prolog events to the first start tag; reaching END_DOCUMENT first
            // means an empty document, which returns null below.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // 跳到根节点
            }
            if (type != XmlPullParser.START_TAG) {
                return null;
            }
            VectorDrawableCompat drawable = VectorDrawableCompat.createFromXmlInner(res, parser, Xml.asAttributeSet(parser), theme);
            return new VectorDrawableHelper(drawable);
        } catch (Throwable e) {
            LogUtil.e("VectorDrawableHelper", "create, " + e.getMessage());
            return null;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * 按名称查找元素：path 返回可改色的 {@link ElementTint}，其它元素（如 group）原样返回，找不到返回 null
     */
    public Object getTargetByName(String name) {
        try {
            if (sGetTargetByName == null) {
                sGetTargetByName = ReflectUtil.getMethod(VectorDrawableCompat.class, "getTargetByName", String.class);
            }
            // A null result covers both a name with no match and a lookup method that could not be
            // found; errors thrown by the reflected call also end in null through the catch.
            Object target = sGetTargetByName == null ? null : sGetTargetByName.invoke(vectorDrawable, name);
            if (target == null) {
                return null;
            }
            // Only elements that expose setFillColor(int) are wrapped, so a group comes back as
            // the raw object and callers must check its type.
            Method setFillColor = ReflectUtil.getMethod(target.getClass(), "setFillColor", int.class);
            return setFillColor == null ? target : new ElementTint(target, setFillColor);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 矢量图中的一条 path，改变其填充色
     */
    public class ElementTint {
        public final Object path;
        public final Method setFillColor;

        ElementTint(Object path, Method setFillColor) {
            this.path = path;
            this.setFillColor = setFillColor;
        }

        public void setColor(int color) {
            try {
                setFillColor.invoke(path, color);
                // 已缓存的位图不会随 path 颜色更新，改色后逐次重绘
                Method setAllowCaching = ReflectUtil.getMethod(VectorDrawableCompat.class, "setAllowCaching", boolean.class);
                if (setAllowCaching != null) {
                    setAllowCaching.invoke(vectorDrawable, false);
                }
                invalidateSelf();
            } catch (Throwable e) {
                LogUtil.e("VectorDrawableHelper", "setColor, " + e.getMessage());
            }
        }
    }
}
