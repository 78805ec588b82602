package sb;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brinotro.reader.R;

import app.theme.NightModeAware;

/**
 * Day/night background switching for the Theme* layouts, the same rules as ThemeView: the XML
 * attributes of ThemeView (tv_nightBackgroundColor, tv_background), a background resource taking
 * precedence over the night drawable, and the day drawable kept while in day mode.
 */
public class ThemeHelper {

    public final View view;
    public boolean nightMode;
    public Drawable normalBackground;
    public int backgroundResId;
    public Drawable nightBackground;

    public ThemeHelper(View view) {
        this.view = view;
    }

    public void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeView);
            backgroundResId = ta.getResourceId(1, 0);
            // Opaque white means "not set".
            int nightBgColor = ta.getColor(0, 0xFFFFFFFF);
            if (nightBgColor != 0xFFFFFFFF) {
                setNightBackgroundColor(nightBgColor);
            }
            ta.recycle();
        }
    }

    /**
     * @return false when the mode did not change.
     */
    public boolean setNightMode(boolean isNightMode) {
        // Passed on even when this layout's mode stands, so that views added since (rows, items) take it.
        if (view instanceof ViewGroup) {
            passOn((ViewGroup) view, isNightMode);
        }
        if (nightMode == isNightMode) {
            return false;
        }
        nightMode = isNightMode;
        if (backgroundResId != 0) {
            if (nightMode) {
                view.setBackgroundResource(backgroundResId);
            } else {
                view.setBackground(normalBackground);
            }
        } else if (nightBackground != null) {
            view.setBackground(nightMode ? nightBackground : normalBackground);
        }
        return true;
    }

    /** A layout's children follow it: each night-aware child below it, through plain layouts, is told the mode. */
    private static void passOn(ViewGroup group, boolean isNightMode) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NightModeAware) {
                ((NightModeAware) child).setNightMode(isNightMode);
            } else if (child instanceof ViewGroup) {
                passOn((ViewGroup) child, isNightMode);
            }
        }
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Called from the view's setBackground; only day-mode drawables are remembered.
     */
    public void setNormalBackground(Drawable background) {
        if (!nightMode) {
            normalBackground = background;
        }
    }

    public void setNightBackground(Drawable drawable) {
        nightBackground = drawable;
    }

    public void setNightBackgroundColor(int color) {
        if (nightBackground == null) {
            nightBackground = new ColorDrawable(color);
        } else {
            ((ColorDrawable) nightBackground.mutate()).setColor(color);
        }
    }
}
