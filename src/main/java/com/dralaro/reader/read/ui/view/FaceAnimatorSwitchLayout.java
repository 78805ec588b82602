/*
 * Shows a dismissable tip bar with a small triangular pointer above it, holding a close icon, a
 * one-line label and a switch for the paragraph animation setting. show() restyles the views if
 * night mode changed, starts a 10 second auto-close timer and plays fadeAnimator to scale the bar
 * in; close() cancels the timer and plays the same animator in reverse, hiding the view at zero
 * and recording through ReadConfig that the tip was seen. The showing flag tells the shared update
 * listener which direction to play, and closing blocks close() while any run of the animator is in
 * progress. autoClosePending lets the timer restart on re-attach, since detaching cancels it.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.ui.card.ContentCardUtil;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import reader.ad.ReadConfig;

/**
 * 段落动画开关提示条:点X或关闭开关即收起,10s后自动收起
 */
public class FaceAnimatorSwitchLayout extends ThemeFrameLayout {
    public LinearLayout tipLayout;
    public final int autoCloseDelay = 10 * 1000;
    public ImageView closeIcon;
    public TextView closeText;
    public SwitchView switchView;
    public ValueAnimator fadeAnimator;
    public Drawable bgDrawable;
    public Drawable bgDrawableNight;
    public Drawable closeIconDrawable;
    public Drawable closeIconDrawableNight;
    public Path trianglePath;
    public Paint bgPaint;
    /**
     * Set at the start of every fade and cleared when the animator reaches its end; close() is
     * ignored while it is true, including during the show animation.
     */
    public boolean closing = false;
    /**
     * Direction for the fade listener: true scales in, false scales out.
     */
    public boolean showing = true;
    public int bgColor;
    public int bgColorNight;
    public boolean nightMode = false;
    /**
     * Set by show() and cleared by close() or the timer finishing; onAttachedToWindow restarts the
     * timer only while it is true.
     */
    private boolean autoClosePending = false;
    /**
     * Counts the whole delay in a single interval, so onTick is left empty and only onFinish acts:
     * it clears the pending flag and closes the bar.
     */
    public final CountDownTimer autoCloseTimer = new CountDownTimer(autoCloseDelay, autoCloseDelay) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            autoClosePending = false;
            close();
        }
    };

    public FaceAnimatorSwitchLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FaceAnimatorSwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FaceAnimatorSwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void drawTriangle(Canvas canvas) {
        if (trianglePath != null) {
            canvas.drawPath(trianglePath, bgPaint);
        }
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        // The triangle is drawn before the children, so tipLayout paints over it wherever the two
        // overlap.
        drawTriangle(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching starts a fresh full countdown rather than resuming the one cancelled on
        // detach.
        if (autoClosePending) {
            autoCloseTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        autoCloseTimer.cancel();
        super.onDetachedFromWindow();
    }

    public void close() {
        if (getVisibility() == GONE) {
            return;
        }

        if (closing) {
            return;
        }

        // Clearing the timer and the pending flag before the fade keeps onAttachedToWindow from
        // restarting the countdown after a close.
        autoCloseTimer.cancel();
        autoClosePending = false;
        showing = false;
        closing = true;
        fadeAnimator.start();
        // 标记看过脸动帖子
        ReadConfig.markParagraphAnimatorShown();
    }

    public void initView(Context context) {
        int triangleSize = ResourceUtil.getDimen(R.dimen.dp_4);
        int popPadding = ResourceUtil.getDimen(R.dimen.dp_5);
        int popTextMargin = ResourceUtil.getDimen(R.dimen.dp_7);
        int popMargin = ResourceUtil.getDimen(R.dimen.dp_11);
        int closeSize = ResourceUtil.getDimen(R.dimen.dp_26);
        bgColor = ResourceUtil.getColor(R.color.Reading_Bg_Tips);
        bgColorNight = ResourceUtil.getColor(R.color.Reading_Bg_Tips_night);
        bgDrawable = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), bgColor);
        bgDrawableNight = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), bgColorNight);
        closeIconDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3));
        closeIconDrawableNight = ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3_night));
        nightMode = ReadConfig.isNightMode();

        trianglePath = new Path();
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(nightMode ? bgColorNight : bgColor);

        // Horizontal position in pixels of the triangle's apex, screen width minus dp_54; the same
        // value also drives the horizontal offset of the fade.
        int avatarLeft = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_54);
        // make triangle
        trianglePath.moveTo(avatarLeft, 0);
        trianglePath.lineTo(avatarLeft - triangleSize, triangleSize);
        trianglePath.lineTo(avatarLeft + triangleSize, triangleSize);
        trianglePath.close();

        // for plate and close
        tipLayout = new LinearLayout(context);
        FrameLayout.LayoutParams tipLayoutLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.common_item_line_height));
        tipLayoutLp.topMargin = triangleSize;
        tipLayout.setLayoutParams(tipLayoutLp);
        tipLayout.setBackground(nightMode ? bgDrawableNight : bgDrawable);
        tipLayout.setOrientation(LinearLayout.HORIZONTAL);
        tipLayout.setGravity(Gravity.CENTER_VERTICAL);
        tipLayout.setPadding(popMargin, 0, popMargin, 0);
        addView(tipLayout);

        LinearLayout.LayoutParams closeLayoutLp = new LinearLayout.LayoutParams(closeSize, closeSize);
        closeIcon = ContentCardUtil.createImageView(context);
        closeIcon.setLayoutParams(closeLayoutLp);
        closeIcon.setPadding(popPadding, popPadding, popPadding, popPadding);
        closeIcon.setImageDrawable(nightMode ? closeIconDrawableNight : closeIconDrawable);
        tipLayout.addView(closeIcon);

        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.weight = 1f;
        textLp.leftMargin = popTextMargin;
        textLp.rightMargin = popTextMargin;
        closeText = ContentCardUtil.createTextView(context);
        closeText.setLayoutParams(textLp);
        closeText.setTextColor(nightMode ? ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3_night) : ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3));
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        closeText.setText(ResourceUtil.getString(R.string.close_animator));
        closeText.setMaxLines(1);
        tipLayout.addView(closeText);

        LinearLayout.LayoutParams switchLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switchView = new SwitchView(context);
        switchView.setLayoutParams(switchLayoutLp);
        tipLayout.addView(switchView);
        switchView.setBaseColors(R.color.Reading_Bg_SwitchBgOnTips, R.color.Text_FloatWhite3rd);
        switchView.setChecked(true);
        switchView.setNightMode(nightMode);


        // Passive close
        // switch
        switchView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ReadConfig.setParagraphAnimatorSwitch(false);
                switchView.setChecked(false);
                switchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 100);
            }
        });
        // close
        closeIcon.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                close();
            }
        });

        // One animator serves both directions: the update listener reads showing on every frame.
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(500);
        fadeAnimator.addUpdateListener((ValueAnimator animator) -> {
            float fadeValue = animator.getAnimatedFraction();
            // 动画结束,重置关闭中标记
            if (fadeValue == 1f) {
                closing = false;
            }
            // When hiding, the value is 1 minus the fraction, so on the final frame it is 0 and
            // the view goes GONE.
            if (!showing) {
                fadeValue = 1f - fadeValue;
                if (fadeValue == 0f) {
                    // 关闭动画结束,隐藏
                    setVisibility(View.GONE);
                }
            }
            // At value v the bar is scaled by v, shifted up by STATUS_BAR_HEIGHT * (1 - v) and
            // right by avatarLeft * (1 - v) / 2. Example: at v = 0.5 it is half size, half a
            // status bar height up and avatarLeft / 4 to the right; at v = 1 there is no offset.
            setScaleX(fadeValue);
            setScaleY(fadeValue);
            setTranslationY(AppConstants.STATUS_BAR_HEIGHT * (fadeValue - 1f));
            setTranslationX((avatarLeft * (1f - fadeValue)) / 2);
        });
    }


    /**
     * Every call restarts the timer, even when the bar is already visible; the restyling and
     * animation below run only when it is not visible.
     */
    public void show() {
        autoClosePending = true;
        autoCloseTimer.start();
        if (getVisibility() != VISIBLE) {
            boolean newNightMode = ReadConfig.isNightMode();
            // Night mode is re-read because it may have changed while the bar was hidden; the
            // paint, backgrounds, icon, text colour and switch are all restyled, and invalidate
            // redraws the triangle.
            if (nightMode != newNightMode) {
                // 更新模式
                nightMode = newNightMode;
                bgPaint.setColor(newNightMode ? bgColorNight : bgColor);
                tipLayout.setBackground(newNightMode ? bgDrawableNight : bgDrawable);
                closeIcon.setImageDrawable(newNightMode ? closeIconDrawableNight : closeIconDrawable);
                closeText.setTextColor(ResourceUtil.getColor(newNightMode ? R.color.Reading_Text_FloatWhite3_night : R.color.Reading_Text_FloatWhite3));
                switchView.setNightMode(newNightMode);
                invalidate();
            }

            // Resets the switch to checked, since closing through the switch left it unchecked.
            switchView.setChecked(true);

            showing = true;
            // closing is set during the show animation too, so close() and the timer cannot start
            // a reverse fade until the scale-in ends.
            closing = true;
            fadeAnimator.start();
            setVisibility(View.VISIBLE);
        }
    }

}
