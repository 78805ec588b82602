/*
 * Dims or tints the image of a RoundImageView in night mode, and tints it in the disabled state.
 * Night mode works in one of three ways. With dimWithOverlay set, alpha drops to half. With a
 * night tint other than opaque black, a SRC_IN color filter is applied. Otherwise the
 * Reading_NightImgMas color is drawn over the image in drawOverlay. updateColorFilter is the
 * shared path for changes of mode and of enabled state. Below Android 7.0 an image tint list is
 * turned into a stored color that this path applies as a filter.
 */
package com.dralaro.reader.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.theme.NightModeAware;

/**
 * 皮肤ImageView 夜间图片暗度
 */
public class ThemeImageView extends RoundImageView implements NightModeAware {

    public boolean nightMode;
    // 夜间模式使用透明度调暗，不绘制遮罩
    public boolean dimWithOverlay;
    /**
     * Color drawn over the image in drawOverlay. It is loaded in init.
     */
    public int nightOverlayColor;
    // 夜间染色
    public int nightTintColor;

    public boolean hasLegacyTint; // 是否有染色 用于7.0以下染色
    /**
     * Default color of the image tint list captured in setColorFilter. While hasLegacyTint is set,
     * it is the day filter color.
     */
    public int legacyTintColor;
    /**
     * The disabled colors stay 0 until the view is first disabled; setEnabled loads them at that
     * point.
     */
    public int disabledColor;
    public int disabledNightColor;

    public ThemeImageView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        nightOverlayColor = ResourceUtil.getColor(R.color.Reading_NightImgMas);
        // Opaque black is the sentinel for no night tint. Any other value turns on the tint filter
        // and turns off the overlay.
        nightTintColor = 0xFF000000;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeImageView);
            // Styleable index 0 is the night tint color.
            nightTintColor = ta.getColor(0, nightTintColor);
            ta.recycle();
        }
    }

    /**
     * 根据换肤类型设置 ImageView 的颜色过滤器。
     * <p>
     * 如果不是夜间模式，则根据控件是否可用设置相应的颜色。
     * 如果是夜间模式且设置了夜间染色颜色，则根据控件是否可用进行设置。
     */
    private void updateColorFilter() {
        // Example: in night mode, an enabled view with nightTintColor 0xFF808080 gets a SRC_IN
        // filter of that color, and a disabled one gets disabledNightColor. In night mode with the
        // sentinel tint, the current filter is left as it is.
        if (!nightMode) {
            if (isEnabled()) {
                if (hasLegacyTint) {
                    setColorFilter(legacyTintColor, PorterDuff.Mode.SRC_IN);
                } else {
                    clearColorFilter();
                }
            } else {
                setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
            }
        } else if (nightTintColor != 0xFF000000) {
            setColorFilter(isEnabled() ? nightTintColor : disabledNightColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        if (nightMode == isNightMode) {
            return false;
        }

        nightMode = isNightMode;
        // With dimWithOverlay set, night mode halves alpha and skips the overlay.
        if (dimWithOverlay) {
            setAlpha(isNightMode ? 0.5f : 1f);
        }
        updateColorFilter();
        return true;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        // The overlay is drawn only in night mode when neither alpha dimming nor a night tint is
        // in use.
        if (nightMode && !dimWithOverlay && nightTintColor == 0xFF000000) {
            canvas.drawColor(nightOverlayColor);
        }
    }

    /**
     * 夜间模式改用透明度调暗，不再绘制遮罩
     */
    public void disableAlphaDimming() {
        dimWithOverlay = true;
    }

    public void setNightTintColor(int nightTintColor) {
        // The filter changes only if the value differs while night mode is on. Otherwise the new
        // tint waits for the next setNightMode.
        boolean modified = nightTintColor != this.nightTintColor;
        this.nightTintColor = nightTintColor;

        if (modified && nightMode) {
            if (nightTintColor == 0xFF000000) {
                clearColorFilter();
            } else {
                setColorFilter(nightTintColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        // Below API 24, an image tint list is stored as its default color and then removed.
        // updateColorFilter then applies that color as a SRC_IN filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && getImageTintList() != null) {
            hasLegacyTint = true;
            legacyTintColor = getImageTintList().getDefaultColor();
            setImageTintList(null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Computed before super.setEnabled, because that call changes isEnabled().
        boolean changed = enabled != isEnabled();
        super.setEnabled(enabled);
        // The disabled colors are loaded once, before updateColorFilter reads them.
        if (!enabled && disabledColor == 0) {
            disabledColor = ResourceUtil.getColor(R.color.Reading_Text_16);
            disabledNightColor = ResourceUtil.getColor(R.color.Reading_Text_16_night);
        }
        if (changed) {
            updateColorFilter();
        }
    }

    public ThemeImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThemeImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
