package com.dralaro.utils;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Drops rapid repeat clicks before they reach onAvoidQuickClick. A listener either shares one
 * static gate with every other global-throttle listener, or keeps a per-view timestamp stored as a
 * view tag.
 */
public class ClickUtil {

    public static abstract class OnAvoidQuickClickListener implements View.OnClickListener {

        public boolean globalThrottle;      //true：全局控件防空都生效
                                            //false 则需要具体某个控件生效
        public long intervalMillis;         //间隔时间

        /**
         * This flag is static, so a click through any global-throttle listener blocks every other
         * global-throttle listener until resetClickRunnable runs.
         */
        public static boolean clickEnabled = true;

        public final static Runnable resetClickRunnable = new Runnable() {
            @Override
            public void run() {
                setClickEnabled(true);
            }
        };

        public OnAvoidQuickClickListener() {
            this(true);
        }

        public OnAvoidQuickClickListener(boolean globalThrottle) {
            // The default throttle interval is 500 ms.
            this(globalThrottle, 500);
        }

        public OnAvoidQuickClickListener(long intervalMillis) {
            this(true, intervalMillis);
        }

        public OnAvoidQuickClickListener(boolean globalThrottle, long intervalMillis) {
            this.globalThrottle = globalThrottle;
            this.intervalMillis = intervalMillis;
        }

        public static boolean setClickEnabled(boolean enabled) {
            return clickEnabled = enabled;
        }


        @Override
        public final void onClick(View v) {
            // The gate closes before the callback runs and reopens after intervalMillis through
            // the main handler. With intervalMillis <= 0 the reset runs at once (synchronously
            // when on the main thread), so no click is blocked.
            if (globalThrottle) {
                if (clickEnabled) {
                    setClickEnabled(false);
                    Util.runOnUiThreadDelayed(resetClickRunnable, intervalMillis);
                    onAvoidQuickClick(v);
                }
            } else if (isClickAllowed(v, intervalMillis)) {
                onAvoidQuickClick(v);
            }
        }

        /**
         * The first click on a view with no stored Long is always allowed. After that, a click is
         * allowed only when strictly more than ms has passed. With ms = 500 and the last click at
         * 1000, a click at 1400 is rejected (400) and one at 1600 is accepted (600), storing 1600.
         * A rejected click does not update the stamp.
         */
        public static boolean isClickAllowed(@NonNull View v, long ms) {
            long now = SystemClock.uptimeMillis();
            // tag key -7 保存上次点击时间
            Object lastClickTag = v.getTag(-7);
            if (!(lastClickTag instanceof Long)) {
                v.setTag(-7, Long.valueOf(now));
                return true;
            }
            if (now - (Long) lastClickTag > ms) {
                v.setTag(-7, Long.valueOf(now));
                return true;
            }
            return false;
        }

        public abstract void onAvoidQuickClick(View v);
    }
}
