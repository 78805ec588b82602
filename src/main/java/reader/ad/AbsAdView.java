/*
 * Base for ad renderers that sit inside reader pages. A subclass supplies the view through
 * getAdView and may override onTouch and onTap. The final drawAd, onAdTap and onAdTouch accept
 * only chapter elements that match dataClass, and they send each matching element through bindAd
 * first. bindAd caches the page flag, ad name, size and top, so touch dispatch can rebind using
 * the geometry of the last draw. Book, chapter, background colour, closing and page refresh are
 * all delegated to the ReadEngine.
 */
package reader.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import analytics.AnalyticsHelper;
import app.reader.chapter.ChapterElement;
import reader.ReadEngine;

/**
 * 广告布局抽象基类。
 * <p>
 * 负责管理广告视图的尺寸、主题切换以及事件透传，具体 UI 由子类注入。
 */
public abstract class AbsAdView<T extends ChapterElement> {
    /**
     * 阅读控制器。
     */
    public final ReadEngine adHelper;

    /**
     * Android Context，用于创建视图。
     */
    public final Context context;

    /**
     * 目标广告数据类型。
     */
    public final Class<T> dataClass;

    /**
     * 当前绑定的广告主键，用于判断是否需要重新绑定。
     */
    public String currentAdId;

    /**
     * 最近一次绑定时传入的页面状态标记。
     */
    public boolean isCurrentPage;

    /**
     * 缓存当前广告块的期望宽度。
     */
    public int width;

    /**
     * 缓存当前广告块的期望高度。
     */
    public int height;

    /**
     * 广告在页面中的顶部坐标。
     */
    public int top;

    /**
     * dataClass filters every element passed to drawAd and to the touch entry points; elements of
     * any other type are ignored, and those calls return false.
     */
    public AbsAdView(@NonNull ReadEngine readController, @NonNull Context context, @NonNull Class<T> dataClass) {
        this.adHelper = readController;
        this.context = context;
        this.dataClass = dataClass;
    }

    /**
     * 获取当前广告视图。
     */
    public abstract ViewGroup getAdView();

    /**
     * 处理触摸事件，返回 true 表示已处理。
     */
    public boolean onTouch(T data, MotionEvent event) {
        // The default leaves the event unhandled; subclasses override it to consume touches.
        return false;
    }

    /**
     * 处理点击事件，返回 true 表示已处理。
     */
    public boolean onTap(T data, MotionEvent event) {
        return false;
    }

    /**
     * 获取当前书籍 id。
     */
    public int getBookId() {
        return adHelper.getBookId();
    }

    /**
     * 获取当前章节 id。
     */
    public int getChapterId() {
        return adHelper.getCurrentChapterId();
    }

    /**
     * 获取阅读背景色，用于同步广告容器样式。
     */
    public int getBackgroundColor() {
        return adHelper.getBgColor();
    }

    /**
     * 关闭广告。
     */
    public void onDetach() {
        adHelper.closeAd();
    }

    /**
     * 调用时机：
     * 绘制前或广告元素变化时重新绑定。
     */
    public void bindAd(boolean isCurrentPage, T ad, int parentWidth, int parentHeight, int top) {
        this.isCurrentPage = isCurrentPage;
        // A null ad clears the id, so the next touch on any named ad triggers a rebind in
        // dispatchTouch.
        this.currentAdId = ad == null ? null : ad.name;
        this.width = parentWidth;
        this.height = parentHeight;
        this.top = top;
    }

    /**
     * 通知阅读控制器刷新页面。
     */
    public void onAdPageChanged() {
        adHelper.refreshPage();
    }

    public void reportAdClick(String adType, String clickPosition, String adId) {
        // Book and chapter ids are read from the engine at click time, so the event carries the
        // chapter that is current when it is reported.
        AnalyticsHelper.track("bookRead_ADClick", "ADType", adType, "bookId", String.valueOf(getBookId()),
                "chapterId", String.valueOf(getChapterId()), "ADId", adId, "clickPosition", clickPosition);
    }

    /**
     * 绘制广告。
     *
     * @param canvas 画布。
     */
    public final boolean drawAd(Canvas canvas, boolean isCurrentPage, ChapterElement ad, int top, int height) {
        // Returns true whenever the element matches dataClass, even when the subclass has no view
        // to draw; false lets the caller try another renderer.
        if (dataClass.isInstance(ad)) {
            // 绘制前主动重测，保证宽高与画布一致；
            bindAd(isCurrentPage, (T) ad, canvas.getWidth(), height, top);
            if (getAdView() != null) {
                getAdView().draw(canvas);
            }
            return true;
        }
        return false;
    }

    /**
     * 触发点击事件。
     */
    public final boolean onAdTap(ChapterElement ad, MotionEvent event) {
        return dispatchTouch(true, ad, event);
    }

    /**
     * 触发触摸事件。
     */
    public final boolean onAdTouch(ChapterElement ad, MotionEvent event) {
        return dispatchTouch(false, ad, event);
    }

    /**
     * 内部触摸事件分发。
     */
    private boolean dispatchTouch(boolean isClick, ChapterElement ad, MotionEvent e) {
        if (dataClass.isInstance(ad)) {
            // Rebinds only when the touched element's name differs from the last bound one,
            // reusing the size and top cached by the last draw; TextUtils.equals treats two nulls
            // as equal.
            if (!TextUtils.equals(ad.name, currentAdId)) {
                bindAd(isCurrentPage, (T) ad, width, height, top);
            }
            if (isClick) {
                return onTap((T) ad, e);
            }
            return onTouch((T) ad, e);
        }
        return false;
    }
}
