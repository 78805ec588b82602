/*
 * Turns a chapter placeholder element into a view tree that is measured and laid out by hand, so
 * the reading engine can draw it and pass touches to it. bindAd builds a frame, a tinted vertical
 * content layout, a bold clickable title and a hidden counter on its first call. On later calls it
 * changes text, padding or size only when the element's label or sequence, or the requested size,
 * differs from the cached state. After each layout it stores the global bounds of the root and the
 * title. onTouch uses those bounds to decide whether an up event hit the title or fell inside the
 * ad's vertical band, so bindAd must run before touches are routed here.
 */
package reader.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.reader.chapter.ChapterPlaceholderElement;

import reader.ReadEngine;

/**
 * 章节占位元素的广告视图
 */
public class ReadingAdView extends AbsAdView<ChapterPlaceholderElement> {

    /**
     * 根布局
     */
    public ThemeFrameLayout rootLayout;

    public ThemeTextView titleView;
    public ThemeTextView countView;
    /**
     * Global bounds of the root layout after the latest layout. onTouch consumes an up event when
     * its y lies strictly between this rectangle's top and bottom.
     */
    public Rect touchRect;
    /**
     * Global bounds of the title view, captured in the same layout pass. An up event inside it
     * reshuffles the element's sequence.
     */
    public Rect titleRect;
    /**
     * Label last written into the title. Comparing against it skips rebuilding the text when the
     * same element is bound again.
     */
    public String lastTitle;
    /**
     * Sequence last shown. It starts at 0, which matches the hidden counter, so an element with
     * sequence 0 never makes the counter visible.
     */
    public int lastCount;

    public ReadingAdView(@NonNull ReadEngine readEngine, @NonNull Context context) {
        super(readEngine, context, ChapterPlaceholderElement.class);
    }

    @Override
    public ViewGroup getAdView() {
        return rootLayout;
    }

    @Override
    public boolean onTouch(ChapterPlaceholderElement drawElement, MotionEvent event) {
        boolean isInterceptTouch = false;
        if (rootLayout != null) {
            // The whole tree gets the event first, so the clickable title receives both the down
            // and the up. A true result means some view in the tree handled the gesture.
            boolean isDispatchEvent = rootLayout.dispatchTouchEvent(event);
            int y = (int) event.getY();
            if (isDispatchEvent && event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                if (titleRect.contains(x, y)) {
                    //点击按钮，刷新界面
                    drawElement.sequence = (int) (100 * Math.random());
                    onAdPageChanged();
                }
                // Any handled up event is consumed, even when it lands outside the title.
                isInterceptTouch = true;
            }
            //拦截根布局纵向范围内的抬起事件
            if (!isInterceptTouch && event.getAction() == MotionEvent.ACTION_UP) {
                // The comparison is strict, so an up event exactly on the top or bottom edge is
                // not intercepted.
                isInterceptTouch = y > touchRect.top && y < touchRect.bottom;
            }
        }
        return isInterceptTouch;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindAd(boolean nightMode, ChapterPlaceholderElement element, int viewWidth, int viewHeight, int horizontalPadding) {
        super.bindAd(nightMode, element, viewWidth, viewHeight, horizontalPadding);
        // The view tree is built only once and is reused for every element bound afterwards.
        if (rootLayout == null) {
            rootLayout = new ThemeFrameLayout(context);
            LinearLayout contentLayout = new ThemeLinearLayout(context);
            contentLayout.setBackgroundColor(Color.parseColor("#0D00FF00"));
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            contentLayout.setPadding(AppConstants.HORIZONTAL_PADDING, AppConstants.DP_24, AppConstants.HORIZONTAL_PADDING, AppConstants.DP_24);
            rootLayout.addView(contentLayout);
            touchRect = new Rect();//用于拦截触摸事件
            int themeTextColor = ResourceUtil.getColor(R.color.Reading_Text_80);
            int nightThemeTextColor = ResourceUtil.getColor(R.color.Reading_Text_80_night);

            int padding = AppConstants.DP_8;
            // 标题
            titleView = new ThemeTextView(context);
            titleView.setBackgroundColor(Color.parseColor("#0D0000FF"));
            titleView.setClickable(true);
            titleView.setTextColor(themeTextColor);
            titleView.setPadding(padding, padding, padding, padding);
            titleView.setNightTextColor(nightThemeTextColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
            TextPaint paint = titleView.getPaint();
            paint.setFakeBoldText(true);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
            contentLayout.addView(titleView, titleParams);
            titleRect = new Rect();

            // 点击计数
            countView = new ThemeTextView(context);
            countView.setBackgroundColor(Color.parseColor("#0DFF0000"));
            countView.setTextColor(themeTextColor);
            countView.setNightTextColor(nightThemeTextColor);
            countView.setGravity(Gravity.CENTER);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
            LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.DP_48, 17);
            countParams.topMargin = AppConstants.DP_8;
            contentLayout.addView(countView, countParams);
            // The counter stays hidden until an element with a nonzero sequence is bound.
            countView.setVisibility(View.GONE);
        }
        if (element == null) {
            // With a null element the views exist, but nothing is bound, laid out or themed.
            return;
        }

        boolean needLayout = false;
        if (!TextUtils.equals(lastTitle, element.label)) {
            lastTitle = element.label;
            // The title joins delayMillis, an optional string prefix used when the element is
            // loaded, and the label. For example, delayMillis 300, not loaded, label "A" gives
            // "300 - A". The text is rebuilt only when the label changes.
            String title = element.delayMillis + " - " + (element.loaded ? ResourceUtil.getString(R.string.left_right_margin) : "") + lastTitle;
            titleView.setText(title);
            needLayout = true;
        }
        if (lastCount != element.sequence) {
            lastCount = element.sequence;
            if (lastCount == 0) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(lastCount));
            }
            needLayout = true;
        }
        // Side padding is applied only in scroll page-turn mode for a loaded element. Otherwise
        // any padding is cleared back to zero.
        if (ReadConfig.isScrollPageTurn() && element.loaded) {
            if (rootLayout.getPaddingLeft() != horizontalPadding) {
                rootLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                needLayout = true;
            }
        } else {
            if (rootLayout.getPaddingLeft() > 0) {
                rootLayout.setPadding(0, 0, 0, 0);
                needLayout = true;
            }
        }

        // The element's delayMillis is used as the target height, so the view is laid out again
        // whenever the current height differs from it, even if nothing else changed.
        if (needLayout || rootLayout.getWidth() != viewWidth || rootLayout.getHeight() != element.delayMillis) {
            int width = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
            // The height is capped at viewHeight. For example, delayMillis 900 with viewHeight 600
            // measures the view at exactly 600.
            int height = View.MeasureSpec.makeMeasureSpec(Math.min(element.delayMillis, viewHeight), View.MeasureSpec.EXACTLY);
            rootLayout.measure(width, height);
            rootLayout.layout(0, 0, rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight());

            // The bounds are taken only after layout, so they match what is drawn; onTouch relies
            // on both rectangles.
            rootLayout.getGlobalVisibleRect(touchRect);
            titleView.getGlobalVisibleRect(titleRect);

            int titleHeight = titleRect.top;
        }

        // The theme is applied on every bind with a non-null element, whether or not a layout
        // happened.
        rootLayout.setNightMode(nightMode);
    }
}
