/*
 * Extends AppCompatEditText with separate day and night values for text color, hint color and
 * background, switched by setNightMode. Night values come from XML attributes at construction or
 * from the setters. Day values are recorded from ordinary setTextColor and setBackground calls,
 * which the overrides intercept: a day color set while night mode is on is saved for later and not
 * shown. setNightMode stores the new mode before applying anything, so the overrides already see
 * that mode when the night values go through them.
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
import androidx.appcompat.widget.AppCompatEditText;

import com.brinotro.reader.R;

import app.theme.NightModeAware;

/**
 * 皮肤EditView
 */
public class ThemeEditView extends AppCompatEditText implements NightModeAware {

    /**
     * Sentinel for an unset attribute: a color read as opaque black counts as absent, so opaque
     * black cannot be chosen as a night color in XML.
     */
    public final int defaultColor = 0xFF000000;
    /**
     * Night background resource. When it is 0, setNightMode leaves the background alone.
     */
    public int backgroundResId;
    public Drawable normalBackground;

    /**
     * Night text colors. While this is null, setNightMode does not touch the text color.
     */
    public ColorStateList nightTextColorList;
    public ColorStateList normalTextColor;
    public ColorStateList nightHintColor;
    public ColorStateList normalHintColor;

    public boolean nightMode;

    public ThemeEditView(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        nightTextColorList = null;
        setIncludeFontPadding(false);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeEditView);
            // Styleable indexes: 0 is the night background resource, 1 the night text color, 2 the
            // night hint color.
            backgroundResId = ta.getResourceId(0, 0);
            int nightTextColor = ta.getColor(1, defaultColor);
            if (nightTextColor != defaultColor) {
                setNightTextColor(nightTextColor);
            }
            int nightHintColor = ta.getColor(2, defaultColor);
            if (nightHintColor != defaultColor) {
                setNightHintColor(nightHintColor);
            }
            ta.recycle();
        }
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        // Returns false when the mode is unchanged, so repeated calls do no work.
        if (nightMode == isNightMode) {
            return false;
        }

        // Set first. setBackgroundResource passes through the setBackground override, which
        // records the day background only while nightMode is false, so the saved day background
        // survives the switch.
        nightMode = isNightMode;
        if (nightTextColorList != null) {
            if (nightMode) {
                setTextColor(nightTextColorList);
            } else {
                setTextColor(normalTextColor);
            }
        }
        if (nightHintColor != null) {
            if (nightMode) {
                setHintTextColor(nightHintColor);
            } else {
                setHintTextColor(normalHintColor);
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

    public void setNightHintColor(int color) {
        // Captures the hint colors shown now as the day hint colors before the night ones replace
        // them.
        normalHintColor = getHintTextColors();
        nightHintColor = ColorStateList.valueOf(color);
        if (nightMode) {
            setHintTextColor(nightHintColor);
        }
    }

    public void setNightTextColor(int color) {
        nightTextColorList = ColorStateList.valueOf(color);
        if (nightMode) {
            setTextColor(nightTextColorList);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        if (!nightMode) {
            // A ColorDrawable is saved as a new instance of the same color, so later color changes
            // on the passed drawable leave the saved one unchanged.
            if (background instanceof ColorDrawable) {
                normalBackground = new ColorDrawable(((ColorDrawable) background).getColor());
            } else {
                normalBackground = background;
            }
        }
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        // In night mode with a night list, the night color stays on screen. The value is still
        // recorded as the day color for the next switch back.
        if (!nightMode || nightTextColorList == null) {
            super.setTextColor(color);
        }
        this.normalTextColor = ColorStateList.valueOf(color);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        if (!nightMode) {
            super.setTextColor(colors);
            this.normalTextColor = colors;
        } else {
            // Reference check: in night mode, only the exact night list that setNightMode passes
            // is shown. Any other list is stored as the day color.
            if (colors == nightTextColorList) {
                super.setTextColor(colors);
            } else {
                this.normalTextColor = colors;
            }
        }
    }

    public ThemeEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ThemeEditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }
}
