/*
 * Lazily builds one main-looper Handler whose callback forwards each message to a weakly held
 * Handler.Callback, returning false once that callback has been collected; clear drops every
 * pending message and runnable.
 */
package com.dralaro.framework.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 为页面（Activity / Fragment）提供主线程 Handler，消息交给页面的 handleMessage 处理。
 * 页面以弱引用持有，页面释放后消息被忽略。
 */
public class HandlerHelper {
    public final WeakReference<Handler.Callback> callbackRef;
    public Handler handler;

    public HandlerHelper(Handler.Callback callback) {
        callbackRef = new WeakReference<Handler.Callback>(callback);
    }

    @NonNull
    public Handler getHandler() {
        // Created on first use only; later calls return the same handler, so clear reaches
        // everything posted through it.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    Handler.Callback callback = callbackRef.get();
                    return callback != null && callback.handleMessage(msg);
                }
            });
        }
        return handler;
    }

    /**
     * 移除所有未处理的消息与任务
     */
    public void clear() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
