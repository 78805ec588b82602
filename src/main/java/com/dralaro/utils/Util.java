/*
 * Holds the process-wide Application and a main-looper Handler that the other utilities share. If
 * init was never given an Application, getApp fills it lazily from ActivityThread by reflection.
 * runOnUiThread and runOnUiThreadDelayed move work onto the main thread, and getSystemProperty
 * reads one property by running getprop.
 */
package com.dralaro.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Util {

    /**
     * Public and static, so every caller of getApp shares this instance, and init may replace it.
     */
    public static Application application;
    /**
     * Created when the class loads and bound to the main looper, so posts from any thread run on
     * the main thread.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 通过反射获取 Application
     */
    public static Application reflectApp() {
        try {
            // Every failure, including a null result, becomes a NullPointerException with the same
            // message, so callers cannot tell the cause apart.
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Object activityThread = clazz.getMethod("currentActivityThread").invoke(null);
            Object app = clazz.getMethod("getApplication").invoke(activityThread);
            if (app == null) {
                throw new NullPointerException("sApplication is null");
            }
            return (Application) app;
        } catch (Exception e) {
            throw new NullPointerException("sApplication is null");
        }
    }

    public static Application getApp() {
        if (application == null) {
            init(null);
        }
        return application;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * @param application 手动注入的 Application，为 null 时通过反射获取
     */
    public static void init(Application application) {
        // A non-null argument replaces a stored Application only if its class differs; one of the
        // same class keeps the first instance. A null argument only fills an empty slot through
        // reflectApp, which throws on failure.
        boolean resetToNull = application != null &&
                Util.application != null &&
                application.getClass() != Util.application.getClass();

        if (Util.application == null || resetToNull) {
            Util.application = application != null ? application : reflectApp();
        }
    }

    /**
     * 运行在主线程使用Handler
     */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the runnable runs synchronously before this method returns; from any
        // other thread it is queued.
        if (isInMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 运行在主线程使用Handler
     */
    public static void runOnUiThreadDelayed(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }
        // A zero or negative delay falls back to runOnUiThread, so on the main thread the runnable
        // runs immediately instead of after the messages already queued.
        if (delay <= 0) {
            runOnUiThread(runnable);
        } else {
            mainHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * 判断当前是否是主线程
     */
    public static boolean isInMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * 获取属性值
     *
     * @param propName
     * @return
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // Keeps only the first line of output. Returns null on IOException, and readLine gives
            // null if the command printed nothing. The finally block closes the reader and
            // destroys the process on every path.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 4096);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

}
