/*
 * Extends BKNTextView with a day and a night text color and a night background resource, switched
 * by setNightMode. The text color overrides record every color set in day mode as the day color.
 * In night mode they record a color without showing it, unless it is the night value itself. With
 * adaptiveTextColor on, single colors are expanded through ColorHelper into color state lists,
 * paired with a resource color, for both day and night. setNightMode sets nightMode before
 * applying anything, so the overrides let the night value through and do not save it as the day
 * value.
 */
package com.dralaro.reader.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.ColorHelper;

import app.theme.NightModeAware;

/**
 * 皮肤TextView
 */
public class ThemeTextView extends BKNTextView implements NightModeAware {

    /**
     * Sentinel for an unset night int color. Opaque black read from XML counts as absent.
     */
    public final int defaultColor = 0xFF000000;
    /**
     * Night background resource. When it is 0, setNightMode leaves the background alone.
     */
    public int backgroundResId;
    public Drawable normalBackground;

    // 为null时使用normalTextColor
    public ColorStateList normalTextColorList;
    /**
     * Day color used when normalTextColorList is null.
     */
    public int normalTextColor;
    public int nightTextColor;
    public ColorStateList nightTextColorList;
    // true-根据normalTextColor生成与其对应的normalTextColorList/nightTextColor生成nightTextColorList
    // false-直接使用normalTextColor/nightTextColor
    public boolean adaptiveTextColor;

    public boolean nightMode;

    public ThemeTextView(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Night values start unset, and adaptiveTextColor is false until its attribute is read
        // below.
        nightTextColorList = null;
        nightTextColor = defaultColor;
        adaptiveTextColor = false;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeTextView);
            // Styleable indexes: 0 is the adaptive flag, 1 the night background resource, 2 the
            // night text color.
            adaptiveTextColor = ta.getBoolean(0, false);
            if (adaptiveTextColor) {
                ColorStateList colors = getTextColors();
                // A single, non-stateful text color is rebuilt through applyTextColor into an
                // adaptive day list. Stateful lists are kept as given.
                if (!colors.isStateful()) {
                    applyTextColor(null, colors.getDefaultColor());
                }
            }

            backgroundResId = ta.getResourceId(1, 0);

            int nightColor = ta.getColor(2, defaultColor);
            if (nightColor != defaultColor) {
                setNightTextColor(nightColor);
            }

            ta.recycle();
        }
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        if (nightMode == isNightMode) {
            return false;
        }

        // Set first, so the setTextColor overrides below recognise the night value. It also keeps
        // setBackground from replacing the saved day background when setBackgroundResource runs.
        nightMode = isNightMode;
        // The text color changes only if a night color exists, either as a list or as an int other
        // than the sentinel. When both exist, the list wins.
        if (nightTextColorList != null || nightTextColor != defaultColor) {
            if (nightMode) {
                if (nightTextColorList != null) {
                    setTextColor(nightTextColorList);
                } else {
                    setTextColor(nightTextColor);
                }
            } else {
                if (normalTextColorList != null) {
                    setTextColor(normalTextColorList);
                } else {
                    setTextColor(normalTextColor);
                }
            }
        }
        if (backgroundResId != 0) {
            if (nightMode) {
                setBackgroundResource(backgroundResId);
            } else {
                setBackground(normalBackground);
            }
        }
        return true;
    }

    public void setBackgroundResId(int resId) {
        backgroundResId = resId;
    }

    /**
     * 设置夜间主题下的文字颜色
     *
     * @param color 夜间主题下的文字颜色
     */
    public void setNightTextColor(int color) {
        if (adaptiveTextColor) {
            // In adaptive mode only the list is set, and nightTextColor stays the sentinel.
            // setNightMode still acts because the list is non-null.
            nightTextColorList = ColorHelper.createColorStateList(color, ResourceUtil.getColor(R.color.Reading_Text_16_night));
        } else {
            // night的数值在换肤时会采用
            this.nightTextColor = color;
        }
        if (nightMode) {
            if (adaptiveTextColor) {
                setTextColor(nightTextColorList);
            } else {
                setTextColor(nightTextColor);
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        if (!nightMode) {
            if (background instanceof ColorDrawable) {
                normalBackground = new ColorDrawable(((ColorDrawable) background).getColor());
            } else {
                normalBackground = background;
            }
        }
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        if (!nightMode) {
            super.setTextColor(color);
            applyTextColor(null, color);
        } else {
            // In night mode, only the night int itself is shown. Any other color is stored as the
            // day color.
            if (color == nightTextColor) {
                super.setTextColor(color);
            } else {
                applyTextColor(null, color);
            }
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        if (!nightMode) {
            super.setTextColor(colors);
            applyTextColor(colors, 0);
        } else {
            // Reference check: only the exact night list is shown in night mode. Any other list
            // becomes the day list.
            if (colors == nightTextColorList) {
                super.setTextColor(colors);
            } else {
                applyTextColor(colors, 0);
            }
        }
    }

    /**
     * The parameter defaultColor shadows the field of the same name. Here it is the plain color
     * passed in, or 0 when a list is given.
     */
    private void applyTextColor(ColorStateList colors, int defaultColor) {
        if (colors == null) {
            // Adaptive: builds a list and passes it to setTextColor, which calls back here with a
            // non-null list, so the recursion stops after one step. Example in day mode:
            // applyTextColor(null, c) calls setTextColor(list); super shows the list, then
            // applyTextColor(list, 0) stores it as normalTextColorList.
            if (adaptiveTextColor) {
                normalTextColorList = ColorHelper.createColorStateList(defaultColor, ResourceUtil.getColor(R.color.Reading_Text_16));
                setTextColor(normalTextColorList);
            } else {
                // Non-adaptive: the int is kept and the list is cleared, so setNightMode restores
                // the int.
                normalTextColor = defaultColor;
                normalTextColorList = null;
            }
        } else {
            normalTextColorList = colors;
        }
    }

    public ThemeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ThemeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }
}
