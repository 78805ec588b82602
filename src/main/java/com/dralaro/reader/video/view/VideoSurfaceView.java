/*
 * Acts as a touch layer over video playback, sorting each gesture into one kind of callback on
 * OnVideoGestureListener. onLayout places hit rows up from the bottom edge, and a press starts
 * state that later moves read. The first move beyond touchSlop locks the gesture to horizontal or
 * vertical. Horizontal moves report the offset as a percent of screen width and end with
 * onScrollEnd. Vertical moves report raw offsets and end with onSwipe, both throttled against the
 * last swipe time. A release without movement is a hit-area tap or a plain single tap, unless a
 * long press already fired.
 */
package com.dralaro.reader.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.bookinfo.TextMeasureUtil;

/**
 * 功能：用于处理视频播放区域的触摸事件，提供用户交互支持。
 * <p>
 * 此类继承自View，实现了对不同类型触摸事件的监听和处理，包括左右滑动、上下滑动、单击、长按等，
 * 并通过 {@link OnVideoGestureListener} 接口向外回调相应事件。
 */
public class VideoSurfaceView extends View {
    // 参数
    public int     sideAreaLeft;
    /**
     * Right edge of the side hit column, fixed in init from screen width minus the side margin;
     * sideAreaLeft sits 34dp to its left.
     */
    public int     sideAreaRight;
    public int     row1Top;
    public int     row1Bottom;
    public int     row2Top;
    public int     row2Bottom;
    public int     row3Top;
    public int     height;
    /**
     * Horizontal scroll percentages use the screen width, not this view's width.
     */
    public int     screenWidth = ScreenUtil.getScreenWidth();
    // 触摸
    public long downTime = 0;
    public boolean isVerticalScroll;  // 区分纵向滑动与横向滑动
    public boolean isScrollingUp;    // 记录用户是否正在上滑
    public long lastSwipeTime = 0;    // 最近一次滑动触发时间，用于 1s 节流
    public boolean isLongPressTriggered = false; // 防止长按重复触发

    // 外部回调
    public OnVideoGestureListener gestureListener;
    /**
     * Y of the previous move event, compared with each new move to set isScrollingUp. It is not
     * reset on press, so a gesture's first move compares against the previous gesture's last y.
     */
    public int                    lastY          = 0;
    public int                    bottomBarTop;
    public int                    bottomBarBottom;
    public int                    totalTextRight;
    public int                    downX;
    public int                    downY;
    public int                    touchSlop;
    public boolean                isMoving;

    public VideoSurfaceView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The side column's x range is set once from screen width, so it does not follow this view's
     * own width or position.
     */
    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        sideAreaRight = ScreenUtil.getScreenWidth() - AppConstants.SIDE_MARGIN;
        sideAreaLeft = sideAreaRight - AppConstants.DP_34;
    }

    /**
     * 设置手势监听回调
     */
    public void setGestureListener(OnVideoGestureListener listener) {
        this.gestureListener = listener;
    }

    /**
     * Rows stack upward from the bottom: row3 is the last 36dp, then an 18dp gap, row2 at 36dp,
     * another gap, then row1 at 36dp. For example, with height 2000 and DP_36 and DP_18 at 108 and
     * 54 px, row3 starts at 1892, row2 spans 1730 to 1838 and row1 spans 1568 to 1676. The bottom
     * bar is the last 20dp, inside row3's vertical span.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        height = bottom - top;
        // row3
        row3Top = height - AppConstants.DP_36;

        // row2
        row2Bottom = row3Top - AppConstants.DP_18;
        row2Top = row2Bottom - AppConstants.DP_36;

        // row1
        row1Bottom = row2Top - AppConstants.DP_18;
        row1Top = row1Bottom - AppConstants.DP_36;

        bottomBarBottom = height;
        bottomBarTop = height - AppConstants.DP_20;
        // The bar's right edge is sized for the widest count label, the total-episodes string
        // formatted with 999, plus 30dp.
        totalTextRight = TextMeasureUtil.measureTextWidth(ResourceUtil.getString(R.string.video_total_episode, 999), AppConstants.TEXT_SIZE_NORMAL_2, false) + AppConstants.DP_30;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // 记录按下时的位置和重置事件标志
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                isMoving = false;
                isVerticalScroll = false;
                downTime = System.currentTimeMillis();
                // Each press clears the movement, direction and long-press flags, while
                // lastSwipeTime carries over so the throttle spans gestures.
                isLongPressTriggered = false;
                break;
            // 判断滑动方向并触发对应的滑动事件
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                isScrollingUp = (int) event.getY() < lastY;
                lastY = (int) event.getY();
                // Direction is decided once, on the first move past touchSlop. Horizontal wins
                // when both axes exceed it, and the choice holds until release.
                if (!isMoving) {
                    boolean horizontal = Math.abs(moveX - downX) > touchSlop;
                    boolean vertical = !horizontal && Math.abs(event.getY() - downY) > touchSlop;
                    isMoving = horizontal || vertical;
                    isVerticalScroll = vertical;
                }
                if (isMoving) {
                    // 节流: 防止快速滑动刷屏
                    if (isVerticalScroll) {
                        // Vertical offsets are reported on every move unless a swipe fired within
                        // the last second; lastSwipeTime is only updated on release.
                        if (gestureListener != null && System.currentTimeMillis() - lastSwipeTime > 1000) {
                            // 此处使用的垂直方向offset作为参数
                            gestureListener.onVerticalScroll((int) (event.getY() - downY));
                        }
                    } else {
                        // 横向滑动距离换算为屏幕宽度的百分比
                        if (gestureListener != null) {
                            // For example, a 270 px drag right on a 1080 px screen gives 25.
                            // Leftward drags give negative values, and integer division drops
                            // fractions toward zero.
                            gestureListener.onHorizontalScroll(100 * (moveX - downX) / screenWidth);
                        }
                    }
                } else if (!isLongPressTriggered && System.currentTimeMillis() - downTime > 800) {
                    // 长按事件：按下 800ms 未发生实质滑动移动时触发。
                    isLongPressTriggered = true;
                    // The long press is checked only on move events, so it fires on the first move
                    // within touchSlop that arrives after 800 ms; isLongPressTriggered keeps it to
                    // once per press.
                    if (gestureListener != null) {
                        gestureListener.onLongPress();
                    }
                }
                break;
            // 处理 UP 事件，区分单击与滑动操作
            case MotionEvent.ACTION_UP:
                if (!isMoving) {
                    if (!isLongPressTriggered && gestureListener != null) {
                        // 优先检测右侧区域点击
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // Side rows are checked first, with inclusive bounds; the bottom-left bar
                        // also reports row 1, the same as the middle side row.
                        if (x >= sideAreaLeft && x <= sideAreaRight && y >= row1Top && y <= row1Bottom) {
                            gestureListener.onAreaTap(0);
                        } else if (x >= sideAreaLeft && x <= sideAreaRight && y >= row2Top && y <= row2Bottom) {
                            gestureListener.onAreaTap(1);
                        } else if (x >= sideAreaLeft && x <= sideAreaRight && y >= row3Top && y <= height) {
                            gestureListener.onAreaTap(2);
                        } else if (x >= AppConstants.SIDE_MARGIN && x <= totalTextRight && y >= bottomBarTop && y <= bottomBarBottom) {
                            gestureListener.onAreaTap(1);
                        } else {
                            gestureListener.onSingleTap();
                        }
                    }
                    // Every motionless release, whether it was dispatched or suppressed after a
                    // long press, returns the base View result.
                    return super.onTouchEvent(event);
                } else if (isVerticalScroll) {
                    if (gestureListener != null && System.currentTimeMillis() - lastSwipeTime > 1000) {
                        // The first flag compares release y with press y, and the second is the
                        // direction of the last move. Firing restarts the one-second throttle.
                        gestureListener.onSwipe(event.getY() < downY, isScrollingUp);
                        lastSwipeTime = System.currentTimeMillis();
                    }
                } else if (gestureListener != null) {
                    // A horizontal drag always ends with onScrollEnd, with no throttle.
                    gestureListener.onScrollEnd();
                }
                break;
        }
        // Every other event is consumed so the rest of the gesture keeps arriving here.
        return true;
    }

    public VideoSurfaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoSurfaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 手势监听回调接口
     */
    public interface OnVideoGestureListener {
        /**
         * 横向滑动事件
         *
         * @param changePercent 滑动幅度
         */
        void onHorizontalScroll(int changePercent);

        /**
         * 纵向滑动事件回调
         *
         * @param offset y 方向偏移量
         */
        void onVerticalScroll(int offset);

        /**
         * 横向滑动结束时回调（松手）
         */
        void onScrollEnd();

        /**
         * 纵向滑动触发事件（节流后的上下滑）
         */
        void onSwipe(boolean isUpSwipe, boolean isScrollingUp);

        /**
         * 单击事件
         */
        void onSingleTap();

        /**
         * 分区点击事件
         */
        void onAreaTap(int row);

        /**
         * 长按事件：用户按住超过 800ms 触发。
         */
        void onLongPress();
    }
}
