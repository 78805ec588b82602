/*
 * Draws a fixed-size, pill-shaped on/off switch from four GradientDrawables: a track and a round
 * thumb for each state, positioned once in initView. updateColors chooses every color by priority:
 * night resources first, then the custom ARGB colors when enabled, otherwise the base color
 * resource IDs. setNightMode, setBaseColors and setCustomColors each finish by calling it. onDraw
 * paints only the pair for the current checked state.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.theme.NightModeAware;

/**
 * 可设置夜间模式的 Switch 按钮
 */
public class SwitchView extends View implements NightModeAware {
    // 状态
    public boolean checked;
    public boolean nightMode;
    public boolean useCustomColors; // 是否使用自定义颜色（仅非夜间模式下生效）

    // 尺寸
    public int thumbWidth;
    /**
     * Despite the names, thumbWidth and thumbHeight size the track: initView uses them for the
     * track bounds and corner radius, while the thumb is a separate dp_16 circle.
     */
    public int thumbHeight;
    public int padding;

    // 基础颜色（非夜间模式下使用）
    public int bgColor;    // 背景色（off状态）
    /**
     * Both hold color resource IDs, not color values; updateColors resolves them through
     * ResourceUtil.getColor.
     */
    public int textColor;  // 滑块色（off状态）

    // 自定义颜色（useCustomColors为true时使用）
    public int customBgOff;
    /**
     * These four hold ARGB values that are used as they are, and only while useCustomColors is
     * true and nightMode is false.
     */
    public int customThumbOff;
    public int customBgOn;
    public int customThumbOn;

    // 绘制组件
    public GradientDrawable bgOff;
    public GradientDrawable bgOn;
    public GradientDrawable thumbOff;
    public GradientDrawable thumbOn;

    public SwitchView(Context context) {
        super(context);
        initView();
    }

    public SwitchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // 默认基础色
        textColor = R.color.Reading_Text_16;
        bgColor = R.color.Reading_Bg_FloatContentCard_Light;

        int padding = ResourceUtil.getDimen(R.dimen.dp_2);
        int thumbWidth = ResourceUtil.getDimen(R.dimen.dp_38);
        int thumbHeight = ResourceUtil.getDimen(R.dimen.dp_20);
        // Drawable bounds are set only here, so later changes to padding, thumbWidth or
        // thumbHeight alter the measured size but not where the drawables are painted.
        this.padding = padding;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.checked = false;

        // Half the track height gives fully round ends; for example, a 20dp track gets a 10dp
        // radius.
        float cornerRadius = thumbHeight / (float) 2.0;

        bgOff = new GradientDrawable();
        bgOff.setShape(GradientDrawable.RECTANGLE);
        bgOff.setCornerRadius(cornerRadius);
        // Both tracks share one set of bounds offset by padding; with padding 2dp, width 38dp and
        // height 20dp the track spans x 2 to 40 and y 2 to 22.
        bgOff.setBounds(padding, padding, padding + thumbWidth, padding + thumbHeight);

        bgOn = new GradientDrawable();
        bgOn.setShape(GradientDrawable.RECTANGLE);
        bgOn.setCornerRadius(cornerRadius);
        bgOn.setBounds(padding, padding, padding + thumbWidth, padding + thumbHeight);

        int thumbDiameter = ResourceUtil.getDimen(R.dimen.dp_16);
        // off状态滑块位置
        int offLeft = padding + padding;
        int offTop = padding + (thumbHeight - thumbDiameter) / 2;
        thumbOff = new GradientDrawable();
        thumbOff.setShape(GradientDrawable.OVAL);
        thumbOff.setBounds(offLeft, offTop, offLeft + thumbDiameter, offTop + thumbDiameter);

        // on状态滑块位置
        int onRight = padding + thumbWidth - padding;
        thumbOn = new GradientDrawable();
        thumbOn.setShape(GradientDrawable.OVAL);
        thumbOn.setBounds(onRight - thumbDiameter, offTop, onRight, offTop + thumbDiameter);

        // 初始化颜色
        updateColors();
    }

    /**
     * 更新所有颜色（根据优先级）
     */
    private void updateColors() {
        // Night mode outranks custom colors. In day mode without custom colors, the off state uses
        // bgColor and textColor, and the on state uses fixed brand resources.
        boolean shouldUseCustom = !nightMode && useCustomColors;
        // 背景色
        int bgColor = shouldUseCustom ? customBgOff : ResourceUtil.getColor(nightMode ? R.color.Reading_Bg_FloatContentCard_Light_night : this.bgColor);
        int thumbOffColor = shouldUseCustom ? customThumbOff : ResourceUtil.getColor(nightMode ? R.color.Reading_Text_16_night : this.textColor);
        bgOff.setColor(bgColor);
        thumbOff.setColor(thumbOffColor);
        // 选中背景色
        int bgOnColor = shouldUseCustom ? customBgOn : ResourceUtil.getColor(nightMode ? R.color.BranColor_Main_L2_night : R.color.BranColor_Main_L2);
        int thumbOnColor = shouldUseCustom ? customThumbOn : ResourceUtil.getColor(nightMode ? R.color.BranColor_Main_Main_night : R.color.BranColor_Main_Main);
        bgOn.setColor(bgOnColor);
        thumbOn.setColor(thumbOnColor);

        invalidate();
    }

    @Override
    public boolean setNightMode(boolean isOpen) {
        // Returns false without recoloring when the mode is unchanged, and true after switching.
        if (nightMode == isOpen) {
            return false;
        }
        nightMode = isOpen;
        updateColors();
        return true;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Only a real change redraws; onDraw just picks the other prepared pair, so no recoloring
        // is needed.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    /**
     * 设置非夜间模式下的基础颜色
     *
     * @param bgColorResId    背景色资源id
     * @param textColorResId 文字色资源id
     */
    public void setBaseColors(int bgColorResId, int textColorResId) {
        this.bgColor = bgColorResId;
        this.textColor = textColorResId;
        updateColors();
    }

    /**
     * 设置开关位置颜色
     *
     * @param useCustomcolor 是否使用自定义颜色
     * @param bgOffColor     关闭状态背景色ARGB
     * @param thumbOffColor  关闭状态滑块色ARGB
     * @param bgOnColor      开启状态背景色ARGB
     * @param thumbOnColor   开启状态滑块色ARGB
     */
    public void setCustomColors(boolean useCustomcolor, int bgOffColor, int thumbOffColor, int bgOnColor, int thumbOnColor) {
        this.useCustomColors = useCustomcolor;
        // When useCustomcolor is false, the four color arguments are ignored and the stored custom
        // colors keep their old values.
        if (useCustomColors) {
            this.customBgOff = bgOffColor;
            this.customThumbOff = thumbOffColor;
            this.customBgOn = bgOnColor;
            this.customThumbOn = thumbOnColor;
        }
        updateColors();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The track is drawn before the thumb so the thumb lands on top.
        if (checked) {
            // on
            bgOn.draw(canvas);
            thumbOn.draw(canvas);
        } else {
            // off
            bgOff.draw(canvas);
            thumbOff.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are not read; with the example sizes the view always measures 42 by 24
        // dp.
        int width = thumbWidth + padding * 2;
        int height = thumbHeight + padding * 2;
        setMeasuredDimension(width, height);
    }
}
