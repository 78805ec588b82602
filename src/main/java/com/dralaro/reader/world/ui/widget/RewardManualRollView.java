/*
 * Single-line TextView that cycles through reward messages, showing one at a time and advancing on
 * a timer posted to the view's own message queue. showMessages replaces the list and starts at
 * index 0; nextRunnable advances the index modulo the list size, shows that message and
 * reschedules itself. Because every post is preceded by removeCallbacks, at most one advance is
 * pending, and the paused and destroyed flags stop the cycle. Clicking opens the book detail for
 * the message on screen.
 */
package com.dralaro.reader.world.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dralaro.utils.ClickUtil;

import java.util.ArrayList;

import app.api.AppConstants;
import app.permission.AppRouter;
import worldmodel.BulletChatData;

/**
 * 世界页打赏消息条：逐条显示打赏消息，每条停留 showDuration 毫秒后切到下一条，可暂停、继续、清空
 */
public class RewardManualRollView extends TextView {
    public final ArrayList<BulletChatData.BulletChatMessage> messages = new ArrayList<>();
    /**
     * Delay in milliseconds between messages; 5000 until showMessages overwrites it.
     */
    public int showDuration = 5000;
    /**
     * Index of the shown message; kept below messages.size() while the list is non-empty and reset
     * to 0 whenever the list is replaced or cleared.
     */
    public int currentIndex;
    public boolean paused;
    /**
     * Set by destroyRoll and cleared only by showMessages, so giving a destroyed view new messages
     * starts it again.
     */
    public boolean destroyed;

    public final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here without rescheduling ends the cycle.
            if (messages.size() == 0 || paused || destroyed) {
                return;
            }
            // With 3 messages the index runs 0, 1, 2, 0, and so on.
            currentIndex = (currentIndex + 1) % messages.size();
            showCurrent();
            scheduleNext();
        }
    };

    public RewardManualRollView(Context context) {
        super(context);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        setTextColor(AppConstants.COLOR_TEXT_80);
        setPadding(AppConstants.DP_12, AppConstants.DP_8, AppConstants.DP_12, AppConstants.DP_8);
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The bound check covers an empty list, where currentIndex is 0 and size is 0.
                if (currentIndex < messages.size()) {
                    AppRouter.openBookDetail(messages.get(currentIndex).bookId);
                }
            }
        });
    }

    public void showMessages(ArrayList<BulletChatData.BulletChatMessage> list, int showDuration) {
        // Cancels the pending advance from the previous list before the data is swapped, so the
        // old timer never runs against the new list.
        removeCallbacks(nextRunnable);
        this.showDuration = showDuration;
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        currentIndex = 0;
        destroyed = false;
        showCurrent();
        scheduleNext();
    }

    private void showCurrent() {
        if (messages.size() == 0) {
            setText("");
            return;
        }
        BulletChatData.BulletChatMessage message = messages.get(currentIndex);
        // Built as the nick, the fixed reward text, the book name in title marks, then the amount.
        setText(message.userNick + " 打赏《" + message.bookName + "》" + message.amount);
    }

    private void scheduleNext() {
        removeCallbacks(nextRunnable);
        // A single message stays on screen with no timer, and nothing is scheduled while paused or
        // destroyed.
        if (messages.size() > 1 && !paused && !destroyed) {
            postDelayed(nextRunnable, showDuration);
        }
    }

    public void pauseRoll() {
        paused = true;
        removeCallbacks(nextRunnable);
    }

    public void resumeRoll() {
        paused = false;
        // Restarts the full showDuration from now rather than the time left when paused.
        scheduleNext();
    }

    public void clearRoll() {
        removeCallbacks(nextRunnable);
        messages.clear();
        currentIndex = 0;
        setText("");
    }

    public void destroyRoll() {
        destroyed = true;
        clearRoll();
    }

    /**
     * 内容区域（屏幕坐标）
     */
    public Rect getContentRect() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // A view at screen position (40, 300) sized 200 by 60 gives Rect(40, 300, 240, 360).
        return new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending advance; the state is kept, and the timer restarts only through
        // showMessages or resumeRoll.
        removeCallbacks(nextRunnable);
    }
}
