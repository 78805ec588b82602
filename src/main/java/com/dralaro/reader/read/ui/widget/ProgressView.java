/*
 * Draws a horizontal slider straight onto a canvas: a rounded track whose right end moves with the
 * current value, an oval handle held just inside that end, and optionally a colour gradient over
 * the track, a row of dot ticks on a thin bar behind it, and an animated icon or a text label
 * fixed at the left. Callers choose one init method, which sets the range and then goes through
 * setProgress. Each accepted value change runs updateLayout, which resizes the track, moves the
 * handle, icon and ticks, and then tells the listener. Drags turn horizontal movement into value
 * steps using a ratio captured on press. Night mode recolours every paint and child together, and
 * is never applied when allowNightMode is false.
 */
package com.dralaro.reader.read.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.ui.card.ContentCardUtil;
import app.reading.helper.ReadingUiHelper;
import app.permission.ToastUtil;
import app.theme.NightModeAware;
import app.ui.ColorHelper;

import com.dralaro.reader.sdk.pag.PAGViewWithColor;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * The minimum width is the track length at minValue, and any width above it is the travel that
 * maps to the value range. Adding an icon or label widens that minimum and so shortens the travel.
 */
public class ProgressView extends ViewGroup implements NightModeAware {
    /**
     * A bar DP_6 tall, centred vertically. onLayout stretches it to the right padding, and with
     * ticks updateLayout ends it just past the last dot.
     */
    public RectF thumbRect;         // 白色滑块区域
    public Paint thumbPaint;       // 画笔
    public float cornerRadius;     // 滑块的圆角

    public RectF trackRect;        // 背景区域
    public Paint trackPaint;       // 画笔
    public float trackCornerRadius;    // 背景的圆角

    /**
     * Created only by setGradientColors; while null, no gradient layer is drawn over the track.
     */
    public GradientDrawable gradientDrawable;
    /**
     * Holds the endpoints as given. updateGradient rewrites only gradientColors[0] from them, and
     * gradientColors[1] stays the end colour.
     */
    public int[] gradientRange;    // 渐变颜色的渐变范围：从 左值 到 右值
    public int[] gradientColors;   // 渐变颜色范围的颜色集合：[左值color, 右值color]

    public GradientDrawable handleDrawable;    // 滑块drawable

    public int padding;            // 外部padding（即10dp）

    public int backgroundColor;
    public int trackColor;

    public int minValue;           // 当前用户设定的值的最小值
    public int maxValue;           // 当前用户设定的值的最大值
    public int currentValue;       // 当前用户设定的值
    /**
     * Set on each ACTION_DOWN; it is 0 when there is no travel room, so drags then leave the value
     * unchanged.
     */
    public float valuePerPixel;    // 每一px所代表的刻度值

    public int handleSize;         // 滑块的高度和宽度
    public int viewHeight;
    public int extraSpace;
    /**
     * Drags are measured from the press point and press value rather than from the last move, so
     * truncated fractions do not add up over many moves.
     */
    public float touchDownX;
    public int touchDownValue;
    public ProgressListener listener;

    /**
     * The mode last applied; setNightMode compares against it to skip repeated work.
     */
    public boolean nightMode;
    public boolean allowNightMode = true;

    public PAGViewWithColor pagView;
    public int pagLightColor;
    public int pagNightColor;

    public boolean showTicks;
    /**
     * Each value is used directly as a circle centre by dispatchDraw; init sizes the array to one
     * dot per integer value.
     */
    public float[] tickPositions;  // 刻度尺的x坐标
    public float tickCenterY;
    public float tickRadius;
    public int tickColorLight;
    public int tickColorNight;
    public Paint tickPaint;

    public TextView labelView;
    public int labelColorLight;
    public int labelColorNight;

    public ProgressView(Context context) {
        super(context);
        initView(context);
    }

    public ProgressView(Context context, boolean allowNightMode) {
        super(context);
        this.allowNightMode = allowNightMode;
        initView(context);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Builds the fixed geometry: the height is a 30dp track plus a 10dp padding on each side,
     * which leaves room for the track shadow.
     */
    private void initView(Context context) {
        padding = ResourceUtil.getDimen(R.dimen.dp_10);     // 包括阴影宽度
        int height = ResourceUtil.getDimen(R.dimen.dp_30);  // 背景高度
        viewHeight = height + padding * 2;
        handleSize = ResourceUtil.getDimen(R.dimen.dp_22);
        // The narrowest track that still holds the handle with DP_4 on each side.
        setMinimumWidth(padding + AppConstants.DP_4 + handleSize + AppConstants.DP_4 + padding);

        // 白色滑块
        backgroundColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        cornerRadius = AppConstants.DP_6 / 2.0f;
        // Starts 1px wide; onLayout sets its real right edge once the width is known.
        thumbRect = new RectF(padding, viewHeight / 2.0f - cornerRadius, padding + 1, viewHeight / 2.0f + cornerRadius);
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);

        // 背景
        trackCornerRadius = height / 2.0f;
        // The right edge starts at the minValue position; updateLayout moves it.
        trackRect = new RectF(padding, padding, getMinimumWidth() - padding, padding + height);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        int shadowColor = Color.parseColor("#0A000000");
        // The shadow blur radius equals padding, which is why the padding reserves that space on
        // every side.
        trackPaint.setShadowLayer(padding, 0, 0, shadowColor);

        // 滑块
        handleDrawable = new GradientDrawable();
        handleDrawable.setShape(GradientDrawable.OVAL);
        int top = (int) trackRect.top + AppConstants.DP_4;
        // The horizontal bounds are placeholders; updateLayout replaces only left and right and
        // keeps this top and bottom.
        handleDrawable.setBounds(1, top, 2, top + handleSize);

        // Runs last because it colours thumbPaint, trackPaint and handleDrawable, which must
        // already exist. trackColor is still 0 here until setTrackColors is called.
        applyNightMode(isNightModeEnabled());
    }

    /**
     * 滑块进行Pag加载
     *
     * @param filePath 图标地址
     */
    private void setPagIcon(String filePath, int lightColor, int nightColor) {
        // An empty path does nothing and keeps no colours. The view is created and laid out only
        // once; later calls just recolour it.
        if (!TextUtils.isEmpty(filePath)) {
            pagLightColor = lightColor;
            pagNightColor = nightColor;
            if (pagView == null) {
                pagView = new PAGViewWithColor(getContext());
                pagView.loadPag(filePath);
                addView(pagView);

                int pagSize = AppConstants.PAG_SIZE;
                int xy = padding + ResourceUtil.getDimen(R.dimen.dp_7);
                // Children are placed by hand here because onLayout never lays out child views.
                pagView.layout(xy, xy, xy + pagSize, xy + pagSize);
                // Replaces the earlier minimum, so the track's zero end moves right to clear the
                // icon.
                setMinimumWidth(padding + ResourceUtil.getDimen(R.dimen.dp_7) + pagSize + AppConstants.DP_2 + handleSize + AppConstants.DP_4 + padding);
            }
            pagView.setColor(isNightModeEnabled() ? pagNightColor : pagLightColor);
        }
    }

    /**
     * 在滑块上设置TextView
     */
    private void initLabelView() {
        // The label is built once at a fixed 42dp slot on the left; later calls only refresh its
        // colour.
        if (labelView == null) {
            labelColorLight = ResourceUtil.getColor(R.color.Reading_Text_80);
            labelColorNight = ResourceUtil.getColor(R.color.Reading_Text_80_night);

            labelView = new BKNTextView(getContext());
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_5);
            labelView.setGravity(Gravity.CENTER);

            Paint.FontMetricsInt metrics = labelView.getPaint().getFontMetricsInt();
            int textHeight = metrics.bottom - metrics.top;
            addView(labelView);
            int width = ResourceUtil.getDimen(R.dimen.dp_42);
            // Centres the text's full font height in the view, moved down by DP_1.
            int top = (viewHeight - textHeight) / 2 + AppConstants.DP_1;
            labelView.layout(padding, top, padding + width, top + textHeight);
            // setMinimumWidth overwrites any minimum set before, so the last child added decides
            // where the track starts.
            setMinimumWidth(padding + width + handleSize + AppConstants.DP_4 + padding);
        }

        labelView.setTextColor(isNightModeEnabled() ? labelColorNight : labelColorLight);
    }

    private boolean isNightModeEnabled() {
        // True only when reading night mode is on and this view allows it.
        return ReadingUiHelper.isNightMode() && allowNightMode;
    }

    private void applyNightMode(boolean isNightMode) {
        nightMode = isNightMode;
        // Night colours always come from resources, while the stored light colours are left
        // untouched so switching back restores them.
        int bgColor = nightMode ? ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night) : backgroundColor;
        thumbPaint.setColor(bgColor);           // 白色滑块颜色
        int normalTrackColor = nightMode ? ResourceUtil.getColor(R.color.Reading_Bg_NightProgressBar) : trackColor;
        trackPaint.setColor(normalTrackColor);  // 背景颜色
        if (gradientDrawable != null) {
            // At night the gradient collapses to a single colour.
            if (nightMode) {
                int nightLightingColor = ResourceUtil.getColor(R.color.Reading_NightProgressBarLighting_start);
                gradientDrawable.setColors(new int[]{nightLightingColor, nightLightingColor});
            } else {
                gradientDrawable.setColors(gradientColors);
            }
        }
        handleDrawable.setColor(bgColor);

        if (pagView != null) {
            pagView.setColor(isNightMode ? pagNightColor : pagLightColor);
        }

        if (tickPaint != null) {
            tickPaint.setColor(isNightModeEnabled() ? tickColorNight : tickColorLight);
        }

        if (labelView != null) {
            labelView.setTextColor(isNightModeEnabled() ? labelColorNight : labelColorLight);
        }

        invalidate();
    }

    /**
     * 更新进度、布局情况，同时通知外界进度变化
     */
    private void notifyProgressChanged(boolean fromUser) {
        // Geometry is refreshed before the listener runs, so the redraw already reflects the value
        // the listener receives.
        updateLayout();
        if (listener != null) {
            listener.onProgressChanged(currentValue, fromUser);
        }
    }

    /**
     * 更新进度、布局情况
     */
    private void updateLayout() {
        // Before the first layout the width is 0 and nothing moves; onLayout calls this again once
        // the size is known.
        if (getWidth() > 0) {
            int minWidth = getMinimumWidth();
            int totalSpace = getWidth() - minWidth;
            // Lies between 0 and 1, because values are clamped and init keeps maxValue above
            // minValue. For example, range 0..10 with value 4 gives 0.4.
            float progressRatio = (currentValue - minValue + 0.0f) / (maxValue - minValue);

            // 进度条的宽度变化、滑块位置移动
            trackRect.set(trackRect.left, trackRect.top, minWidth - padding + (int) (totalSpace * progressRatio), trackRect.bottom);
            // Example: minWidth 100, width 300, padding 10 and ratio 0.4 give totalSpace 200 and a
            // track right edge of 100 - 10 + 80 = 170. The handle's right edge then sits DP_4 left
            // of that.
            int drawableRight = (int) trackRect.right - AppConstants.DP_4;
            int top = handleDrawable.getBounds().top;
            int bottom = handleDrawable.getBounds().bottom;
            handleDrawable.setBounds(drawableRight - handleSize, top, drawableRight, bottom);

            if (pagView != null) {
                // The animation runs in reverse: ratio 0 shows frame progress 1.
                pagView.setProgress(1.0f - progressRatio);
                pagView.flush();
            }

            updateGradient(progressRatio);

            // 刻度重新布局
            if (tickPaint != null && tickPositions != null && tickPositions.length > 1) {
                // Dots share the thin bar's vertical centre.
                tickCenterY = thumbRect.centerY();
                // Ticks are spaced evenly from the zero-progress track end to the handle centre at
                // full progress. For example, 3 ticks with firstTickX 50 and lastTickX 150 give a gap of 50 and x
                // = 50, 100 and 150, each minus tickRadius. At least two ticks are needed so the
                // gap divisor is non-zero.
                float firstTickX = (minWidth - padding);
                float lastTickX = getWidth() - padding - AppConstants.DP_4 - handleSize / 2.0f;
                float gap = (lastTickX - firstTickX) / (tickPositions.length - 1.0f);
                for (int i = 0; i < tickPositions.length; i++) {
                    tickPositions[i] = gap * i + firstTickX - tickRadius;
                }
                // Because each position already has tickRadius subtracted, this ends the bar DP_1
                // past the last dot's centre, which is the handle centre at full progress.
                thumbRect.right = tickPositions[tickPositions.length - 1] + tickRadius + AppConstants.DP_1;
            }

            invalidate();
        }
    }

    /**
     * 刷新渐变color
     *
     * @param progressRatio 若 < 0，则重新计算
     */
    private void updateGradient(float progressRatio) {
        // Does nothing until setGradientColors has run. It blends the stored end and start colours
        // by the ratio into gradientColors[0], which RIGHT_LEFT orientation places at the track's
        // right end.
        if (gradientRange != null) {
            if (progressRatio < 0) {
                progressRatio = (currentValue - minValue + 0.0f) / (maxValue - minValue);
            }
            gradientColors[0] = ColorHelper.blendColor(progressRatio, gradientRange[1], gradientRange[0]);
        }
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        // A night request is downgraded to day when the view disallows it. Returns true only when
        // the applied mode actually changed.
        isNightMode = isNightMode && allowNightMode;
        if (nightMode != isNightMode) {
            applyNightMode(isNightMode);
            return true;
        }
        return false;
    }

    /**
     * 初始化公共参数
     *
     * @param minValue   最小进度
     * @param maxValue   最大进度
     * @param value      当前进度
     * @param listener   用户滑动监听
     * @param showTicks  是否绘制刻度尺
     */
    public void init(int minValue, int maxValue, int value, ProgressListener listener, boolean showTicks) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // An empty or inverted range becomes one step wide so the ratio divisor is never 0;
        // init(5, 5, ...) gives the range 5..6.
        if (maxValue <= minValue) {
            this.maxValue = minValue + 1;
        }
        this.listener = listener;

        if (showTicks) {
            tickPaint = new Paint();
            // One dot per integer value; for example, range 0..4 gives 5 dots.
            tickPositions = new float[this.maxValue - this.minValue + 1];
            tickRadius = AppConstants.DP_2;
            tickColorLight = ResourceUtil.getColor(R.color.Reading_Text_16);
            tickColorNight = ResourceUtil.getColor(R.color.Reading_Text_16_night);
            tickPaint.setColor(isNightModeEnabled() ? tickColorNight : tickColorLight);
        } else {
            tickPaint = null;
        }

        // setProgress skips work when the clamped value equals currentValue, which starts at 0. So
        // a first init to value 0 with minValue 0 neither notifies nor lays out until onLayout
        // runs.
        setProgress(value);
    }

    // 滑块 > 刻度 > 进度条
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Paint order puts the track over the bar and ticks, the handle over the gradient, and
        // child views on top.
        canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, thumbPaint);
        if (tickPaint != null && tickPositions != null) {
            for (float x : tickPositions) {
                canvas.drawCircle(x, tickCenterY, tickRadius, tickPaint);
            }
        }
        canvas.drawRoundRect(trackRect, trackCornerRadius, trackCornerRadius, trackPaint);
        if (gradientDrawable != null) {
            // Gradient bounds follow the track each frame, since updateLayout changes only
            // trackRect.
            gradientDrawable.setBounds((int) trackRect.left, (int) trackRect.top, (int) trackRect.right, (int) trackRect.bottom);
            gradientDrawable.draw(canvas);
        }

        handleDrawable.draw(canvas);
        super.dispatchDraw(canvas);
    }

    /////////////////// 进度的初始化

    /**
     * 带有Pag图标的进度条
     */
    public void initWithPagIcon(int minValue, int maxValue, int value, ProgressListener listener, String filePath, int lightColor, int nightColor) {
        // The icon is added before init so that the wider minimum width is in place when init lays
        // out the track.
        setPagIcon(filePath, lightColor, nightColor);
        init(minValue, maxValue, value, listener, false);
    }

    /**
     * 可在滑块上显示Label
     */
    public void initWithLabel(int minValue, int maxValue, int value, ProgressListener listener) {
        // The label variant always draws ticks.
        initLabelView();
        init(minValue, maxValue, value, listener, true);
    }

    /////////////////// 设置进度条相关的内容

    public void setProgress(int value) {
        setProgressWithNotify(value, false);
    }

    public void setProgressWithNotify(int value, boolean fromUser) {
        // Clamps into range; with range 0..10, a value of 15 becomes 10.
        value = Math.max(minValue, Math.min(value, maxValue));
        if (currentValue != value) {
            currentValue = value;
            notifyProgressChanged(fromUser);
        }
    }

    public void setTrackColors(int trackColor, int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // While night mode is on the new light colours are only stored; applyNightMode uses them
        // when switching back to day.
        thumbPaint.setColor(nightMode ? ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night) : backgroundColor);
        this.trackColor = trackColor;
        trackPaint.setColor(nightMode ? ResourceUtil.getColor(R.color.Reading_Bg_NightProgressBar) : trackColor);
        invalidate();
    }

    public void setGradientColors(int startColor, int endColor, int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(trackCornerRadius);
            gradientDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        }
        // Each call replaces both arrays, discarding any earlier blend.
        gradientRange = new int[]{startColor, endColor};
        gradientColors = new int[]{startColor, endColor};
        if (nightMode) {
            int nightLightingColor = ResourceUtil.getColor(R.color.Reading_NightProgressBarLighting_start);
            gradientDrawable.setColors(new int[]{nightLightingColor, nightLightingColor});
            thumbPaint.setColor(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night));
        } else {
            // Passing -1 forces the ratio to be recomputed from currentValue.
            updateGradient(-1);
            gradientDrawable.setColors(gradientColors);
            thumbPaint.setColor(this.backgroundColor);
        }
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stretches the bar to the right padding, then updateLayout may shorten it to the last
        // tick.
        thumbRect.set(thumbRect.left, thumbRect.top, getWidth() - padding, thumbRect.bottom);
        updateLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly viewHeight, whatever the parent asks; width follows the usual
        // measurement.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view consumes the whole gesture. DOWN disables toasts and
        // turns on slide follow, and UP, CANCEL and OUTSIDE turn both back.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ToastUtil.setEnabled(false);
                ContentCardUtil.setSlideFollow(this, true);
                if (listener != null) {
                    listener.onStartTrackingTouch(currentValue);
                }
                touchDownX = event.getX();
                touchDownValue = currentValue;
                float maxOffset = getWidth() - getMinimumWidth();
                // Example: width 300, minWidth 100 and range 0..10 give 10 / 200 = 0.05 per px.
                valuePerPixel = maxOffset > 0 ? ((maxValue - minValue) / maxOffset) : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The int cast truncates toward zero. With 0.05 per px, a 50px drag adds 2 and a
                // -50px drag subtracts 2.
                int offsetValue = (int) ((event.getX() - touchDownX) * valuePerPixel);
                setProgressWithNotify(touchDownValue + offsetValue, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                ToastUtil.setEnabled(true);
                ContentCardUtil.setSlideFollow(this, false);
                if (listener != null) {
                    listener.onStopTrackingTouch(currentValue);
                }
                break;
            default:
                break;
        }
        return true;
    }


    //////////////////// Tips
    public void setLabelText(String text) {
        // Does nothing unless initWithLabel created the label.
        if (labelView != null) {
            labelView.setText(text);
        }
    }


    /**
     * Start fires on press and stop on up, cancel or outside, each with the current value. Change
     * fires on each accepted value, with true during drags and false for calls to setProgress.
     */
    public interface ProgressListener {
        void onStartTrackingTouch(int value);

        void onProgressChanged(int value, boolean isUserDragging);

        void onStopTrackingTouch(int value);
    }
}
