/*
 * Draws a vertical list of user rows, each with a round-cropped avatar, a name shortened to fit,
 * and an optional trailing drawable, and opens a user's home page when a row's content area is
 * tapped. setItems turns ReadingItem entries into UserItem rows spaced itemHeight plus itemGap
 * apart. setRange, setPadding and width changes seen in onLayout rerun updateLayout, which picks
 * the visible index range and lays out only those rows. visibleRange is shared state: draw,
 * hitTest and layout add its third slot to each row's stored offset. Avatars load asynchronously
 * and call notifyChanged, which redraws and tells the optional Listener.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.api.AppConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.reading.ReadingItem;
import app.ui.DeviceUtil2;
import app.permission.AppRouter;
import app.theme.NightModeAware;

/**
 * 用户列表控件, 每行展示头像、名称和后置图标
 */
public class TicketThanksUserView extends View implements NightModeAware {
    /**
     * Used as the paint of the inner layer in draw; its SRC_IN mode keeps the bitmap only where
     * the rounded shape was already drawn.
     */
    public final Paint imagePaint = new Paint();

    /**
     * Paints the rounded shape into the outer offscreen layer that the avatar is masked against.
     */
    public final Paint clipPaint = new Paint();
    /**
     * Null when the last setItems call got a null or empty list.
     */
    public UserItem[] items;
    public Listener listener;
    public int startIndex; // 展示的 items 的开始下标
    public int endIndex; // 展示的 items 的结束下标
    /**
     * The last index is -1 when there are no items, so every loop over the range runs zero times.
     */
    public int[] visibleRange; // [startIndex, endIndex, topExceptScroll]
    public int viewWidth;
    /**
     * Shared by all rows: layout sets left and right to the avatar square, and draw rewrites top
     * and bottom for each row before using it.
     */
    public Rect bounds;
    public int downX, downY;
    /**
     * Set once a move goes past touchSlop from the down point, and it stays set until the next
     * down, which suppresses the click on up.
     */
    public boolean moved;
    public int touchSlop;
    // config
    public int itemHeight; // 单个 item 高度
    public float radius; // 圆角大小
    public int itemGap;
    public Paint namePaint;
    public Paint bgPaint;
    public Paint dividerPaint;
    public int iconGap;
    /**
     * nightFilter and nightMask are created on the first switch to night mode and kept after that.
     */
    public ColorFilter nightFilter;
    /**
     * Horizontal start of the name, measured from the left padding: the avatar width plus one gap.
     */
    public float textOffset;
    public boolean nightMode;
    public Paint nightMask;

    public TicketThanksUserView(Context context) {
        super(context);
        init();
    }

    public TicketThanksUserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TicketThanksUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TicketThanksUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        startIndex = 0;
        // Start 0 with end -1 is an invalid range, so updateVisibleRange shows all items until
        // setRange supplies a valid one.
        endIndex = -1;
        visibleRange = new int[3];
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // item 相关尺寸
        itemHeight = AppConstants.DP_16;
        iconGap = AppConstants.DP_4;
        itemGap = AppConstants.DP_8;
        textOffset = itemHeight + iconGap;
        bounds = new Rect();
        namePaint = new Paint();
        namePaint.setAntiAlias(true);
        namePaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_3);
        namePaint.setColor(ResourceUtil.getColor(R.color.UserName));
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(ResourceUtil.getColor(R.color.Bg_FloatContentCard));
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(ResourceUtil.getDimen(R.dimen.divider_line));
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(getResources().getColor(R.color.DividedLine));
        // The avatar bounds are a square of side itemHeight, so half that radius makes the avatar,
        // background and border circles.
        radius = itemHeight / 2f;
        // 头像用的画笔
        imagePaint.setAntiAlias(true);
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        clipPaint.setAntiAlias(true);
    }

    /**
     * Redraw only, for changes that keep the size, such as a loaded avatar or new colors.
     */
    private void notifyChanged() {
        invalidate();
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * 指定要展示的 items
     *
     * @param listener 只在数据变化的情况下才调用
     */
    public void setItems(List<ReadingItem> items, Listener listener) {
        // The listener is replaced on every call, even with null.
        this.listener = listener;
        if (items != null && items.size() > 0) {
            this.items = new UserItem[items.size()];
            int top = 0;
            for (int i = 0, len = items.size(); i < len; ++i) {
                this.items[i] = new UserItem(items.get(i), top);
                // Each row stores its unscrolled top offset. For example, with itemHeight 16 and
                // itemGap 8, rows start at 0, 24 and 48.
                top += itemHeight + itemGap;
            }
        } else {
            this.items = null;
        }
        // Computes visibleRange before the layout request, so the following measure sees the new
        // row count.
        updateLayout();
        requestLayoutAndNotify();
    }

    public void setItems(List<ReadingItem> items) {
        setItems(items, null);
    }

    /**
     * 指定可见开始下标和结束下标
     */
    public void setRange(int startIndex, int endIndex) {
        // An unchanged range skips relayout and the listener call. An out-of-bounds range is
        // accepted here, and updateVisibleRange then falls back to showing all items.
        if (startIndex == this.startIndex && endIndex == this.endIndex) return;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        updateLayout();
        requestLayoutAndNotify();
    }

    @Override
    public boolean setNightMode(boolean nightMode) {
        // Returns false and does nothing when the mode is unchanged; otherwise it recolors,
        // redraws and returns true.
        if (this.nightMode == nightMode) return false;
        this.nightMode = nightMode;
        if (nightMode && nightMask == null) {
            int color = ResourceUtil.getColor(R.color.Reading_NightImgMas);
            nightMask = new Paint();
            nightMask.setAntiAlias(true);
            nightMask.setColor(color);
            nightFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        namePaint.setColor(ResourceUtil.getColor(nightMode ? R.color.UserName_night : R.color.UserName));
        bgPaint.setColor(ResourceUtil.getColor(nightMode ? R.color.Bg_FloatContentCard_night : R.color.Bg_FloatContentCard));
        notifyChanged();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (items != null && items.length > 0) {
            // Only rows in the visible range are drawn.
            for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
                items[i].draw(canvas);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only a width change triggers relayout, because name ellipsizing and trailing icon
        // placement depend on the width.
        if (viewWidth != getWidth()) {
            viewWidth = getWidth();
            updateLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        // When the parent does not fix the height, the height is taken from the visible rows plus
        // padding.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureContentHeight(), MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                moved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    moved = Math.abs(event.getX() - downX) > touchSlop
                            || Math.abs(event.getY() - downY) > touchSlop;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!moved) {
                    handleClick((int) event.getX(), (int) event.getY());
                }
                break;
        }
        // Returns true for every action, so the rest of the gesture after the down keeps reaching
        // this view.
        return true;
    }

    public int measureContentHeight() {
        int itemCount = visibleRange[1] - visibleRange[0] + 1;
        // n rows have n-1 gaps between them; for example, 3 visible rows give 3 * itemHeight + 2 *
        // itemGap. With no items the range is [0, -1], so the count is 0 and only the padding
        // remains.
        int contentHeight = itemCount > 0 ? itemCount * itemHeight + (itemCount - 1) * itemGap : 0;
        return getPaddingTop() + contentHeight + getPaddingBottom();
    }

    /**
     * item 数量, 没有 item 时返回 1
     */
    public int getItemCount() {
        return items != null && items.length > 0 ? items.length : 1;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateLayout(); // 更新 padding 也要同时更新布局
    }

    /**
     * 获取 items 相对当前控件的 bottom
     */
    public int[] getItemPositions() {
        int height = getPaddingTop() + getPaddingBottom();
        if (items != null && items.length > 0) {
            int[] bottoms = new int[items.length];
            // Each entry is the top plus bottom padding plus that row's bottom edge, counted from
            // item 0 rather than from the visible start. With no items, a single entry holds only
            // the padding.
            int top = itemHeight;
            for (int i = 0, len = items.length; i < len; ++i) {
                bottoms[i] = height + top;
                top += itemHeight + itemGap;
            }
            return bottoms;
        } else {
            return new int[]{height};
        }
    }

    /**
     * 是否点击到了某个列表项的正文上
     */
    public boolean handleClick(int x, int y) {
        if (items != null && items.length > 0) {
            // The first visible row whose hitTest passes takes the click, and the scan stops
            // there.
            for (int i = visibleRange[0]; i <= visibleRange[1]; ++i) {
                if (items[i].hitTest(x, y)) {
                    items[i].onClick();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 更新布局
     */
    private void updateLayout() {
        updateVisibleRange();
        // visibleRange is refreshed even before the width is known, so measure and draw see the
        // current range. Row layout waits until onLayout records a width.
        if (viewWidth <= 0 || items == null || items.length <= 0) {
            return;
        }
        for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
            items[i].layout();
        }
    }

    private void updateVisibleRange() {
        // 设置可见区域和可见区域顶部累计高度
        if (startIndex >= 0 && endIndex >= startIndex && items != null && items.length > endIndex) {
            visibleRange[0] = startIndex;
            visibleRange[1] = endIndex;
        } else {
            // 范围无效时展示全部
            visibleRange[0] = 0;
            visibleRange[1] = items != null && items.length > 0 ? items.length - 1 : -1;
        }
        if (visibleRange[0] > 0) {
            // 计算可见区域顶部不滚动时的累计高度
            visibleRange[2] = getPaddingTop() - (itemHeight + itemGap) * visibleRange[0];
        } else {
            visibleRange[2] = getPaddingTop();
        }
    }

    private void requestLayoutAndNotify() {
        requestLayout();
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * 每行 item 的定义
     */
    public class UserItem {
        public final String displayText;
        public final Drawable drawable;
        /**
         * Holds the pixel top offset assigned in setItems, not a list position.
         */
        public final int index; // 相对可见区域顶部的偏移
        public final String text;
        public float baselineY;
        public String ellipsizedText;
        public Bitmap bitmap;
        public Rect cropRect;
        public int textX;

        public UserItem(@NonNull ReadingItem item, int index) {
            this.index = index;
            this.text = item.userName;
            // Without an avatar URL, nothing is loaded and the background placeholder is drawn.
            if (!TextUtils.isEmpty(item.avatarUrl)) {
                // The avatar is requested at an itemHeight square.
                ImageLoader.loadPathFull(item.avatarUrl, new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        UserItem.this.bitmap = bitmap;
                        int w = UserItem.this.bitmap.getWidth();
                        int h = UserItem.this.bitmap.getHeight();
                        if (w > 0 && h > 0) {
                            // Crops a centred square from the bitmap. For example, a 120x80 bitmap
                            // gets offset 20 and the crop (20, 0, 100, 80).
                            if (w > h) {
                                int offset = (w - h) / 2;
                                cropRect = new Rect(offset, 0, offset + h, h);
                            } else {
                                int offset = (h - w) / 2;
                                cropRect = new Rect(0, offset, w, offset + w);
                            }
                            TicketThanksUserView.this.notifyChanged();
                        }
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                }, itemHeight, itemHeight, ImageLoader.getDefaultConfig());
            }
            this.displayText = item.getDisplayText();
            this.drawable = item.getDrawable();
            // Laid out once here with the range and width current at construction; updateLayout
            // later lays out visible rows again.
            layout();
        }

        public void draw(@NonNull Canvas canvas) {
            // The screen top is the stored offset plus the shared visible offset.
            int rowTop = index + visibleRange[2];
            bounds.set(bounds.left, rowTop, bounds.right, itemHeight + rowTop);
            // 绘制头像, 未加载时绘制背景
            if (ImageUtil.isRecycle(bitmap) || cropRect == null) {
                canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom,
                        radius, radius, bgPaint);
            } else {
                // Restoring the inner layer composites the bitmap onto the rounded shape with
                // SRC_IN. The outer restore then puts the masked avatar onto the canvas.
                canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, clipPaint);
                canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom,
                        radius, radius, clipPaint);
                canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom,
                        imagePaint);
                canvas.drawBitmap(bitmap, cropRect, bounds, null);
                canvas.restore();
                canvas.restore();
                // The night mask only covers a loaded avatar; the background shape is recolored in
                // setNightMode instead.
                if (nightMode && nightMask != null) {
                    canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom,
                            radius, radius, nightMask);
                }
            }
            // 绘制边框
            canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom,
                    radius, radius, dividerPaint);
            // 绘制文本
            if (!TextUtils.isEmpty(ellipsizedText)) {
                // baselineY comes from layout, so the text lands vertically centred in its row.
                canvas.drawText(ellipsizedText, textOffset + getPaddingLeft(), baselineY, namePaint);
            }
            // 绘制后置图标
            if (drawable != null) {
                // The filter is cleared in day mode. The drawable's bounds are set in layout.
                drawable.setColorFilter(nightMode ? nightFilter : null);
                drawable.draw(canvas);
            }
        }

        /**
         * 是否点击到了 "正文部分"
         */
        public boolean hitTest(float x, float y) {
            int slop = AppConstants.DP_4;
            int top = index + visibleRange[2];
            // The hit area runs from x 0 to textX plus slop, where textX is the end of the name or
            // the icon's right edge. It spans the row height widened by slop above and below.
            return x >= 0 && x < textX + slop
                    && y > top - slop && y < top + itemHeight + slop;
        }

        public void onClick() {
            // isFastClick debounces repeated taps; the raw user name is what is passed to the
            // router.
            if (!DeviceUtil2.isFastClick()) {
                AppRouter.openUserHome(text);
            }
        }

        public void layout() {
            int rowTop = index + visibleRange[2];
            // Top and bottom are placeholders here; draw moves them to each row.
            bounds.set(getPaddingLeft(), 0, getPaddingLeft() + itemHeight, itemHeight);
            baselineY = rowTop + DeviceUtil2.getBaselineOffset(namePaint, itemHeight);
            textX = getPaddingLeft();
            int viewWidth = TicketThanksUserView.this.viewWidth - getPaddingLeft() - getPaddingRight();
            if (viewWidth > 0 && displayText != null && displayText.length() > 0) {
                // The width left for the name is the inner width minus the avatar and two gaps,
                // minus the trailing icon width.
                int contentWidth = viewWidth - itemHeight - iconGap * 2;
                contentWidth -= drawable == null ? 0 : drawable.getBounds().width();
                // With no positive width, num stays 1 and the full text is kept.
                int num = 1;
                if (contentWidth > 0) {
                    num = namePaint.breakText(displayText, true, contentWidth, null);
                }
                // When only part of the name fits, one fitted character is dropped for the "...".
                // For example, 10 of 15 characters fitting gives 9 characters plus "...".
                if (num < displayText.length() && num > 1) {
                    ellipsizedText = displayText.substring(0, num - 1) + "...";
                } else {
                    ellipsizedText = displayText;
                }
                // 更新内容右边界
                textX = getPaddingLeft() + (int) (itemHeight + iconGap + namePaint.measureText(ellipsizedText));
                // 重新布局后置图标
                if (drawable != null) {
                    // The icon sits iconGap right of the name and is vertically centred in the
                    // row. textX then moves to the icon's right edge, so the tap area covers it.
                    int l = textX + iconGap;
                    int w = drawable.getBounds().width();
                    int h = drawable.getBounds().height();
                    int t = (itemHeight - h) / 2 + rowTop;
                    int r = w + l;
                    int b = h + t;
                    textX = r;
                    drawable.setBounds(l, t, r, b);
                }
            }
        }
    }

    public interface Listener {
        void onChanged();
    }
}
