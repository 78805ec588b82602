/*
 * Sets up the process at app start. attachBaseContext first gives the WebView data directory a
 * per-process suffix and resets a stale WebView lock file, then turns logging off and publishes
 * the static instance. onCreate then configures page routing, runs the shared initializer and
 * creates the main Handler. The WebView step has to run before any WebView is used in the process,
 * which is why it sits in attachBaseContext. getInstance and getHandler return null until their
 * lifecycle step has run.
 */
package com.dralaro.reader.base.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import app.splash.SplashHelper;
import app.startup.AppInitializer;
import com.dralaro.framework.model.route.RouterHelper;
import com.dralaro.reader.app.ui.activity.ContainerActivity;
import com.dralaro.reader.h5.ui.fragment.WebFragment;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.LogUtil;
import com.brinotro.reader.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class CustomApplication extends MultiDexApplication {
    public static CustomApplication instance;

    public Handler mHandler;

    /**
     * Creates an empty file only when isCreate is true and the file is absent. Callers pass in the
     * result of file.delete(), so a failed delete leaves nothing to recreate. Errors are printed
     * and swallowed.
     */
    public static void createFile(File file, boolean isCreate) {
        try {
            if (isCreate && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(28)
    public static void clearWebViewDataLock(Context context, String suffix) {
        // Example: suffix "" gives <dataDir>/app_webview/webview_data.lock, and suffix
        // "_pkg:remote" gives <dataDir>/app_webview_pkg:remote/webview_data.lock.
        String dataDirPath = context.getDataDir().getAbsolutePath();
        String path = String.format("%s/app_webview%s/webview_data.lock", dataDirPath, suffix);
        final File file = new File(path);
        if (file.exists()) {
            try {
                final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                try {
                    // tryLock returns null when another process already holds the lock, and then
                    // the lock file is deleted and recreated empty. A lock obtained here is
                    // released at once.
                    final FileLock fileLock = randomAccessFile.getChannel().tryLock();
                    if (fileLock != null) {
                        fileLock.close();
                    } else {
                        createFile(file, file.delete()); // 删除异常文件
                    }
                } finally {
                    randomAccessFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any error while opening or locking also resets the file. It is deleted only if
                // it still exists.
                createFile(file, file.exists() && file.delete()); // 删除异常文件
            }
        }
    }

    public static void initWebViewDataDir(Context context) {
        // Per-process WebView data directories exist only from Android P (API 28), so earlier
        // versions return without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            String currentProcessName = getProcessName();
            String packageName = context.getPackageName();
            String suffix = "";
            // The main process keeps the default directory and an empty suffix. Any other process,
            // such as pkg:remote, uses its own name as the suffix, or the package name if the
            // process name is empty.
            if (!TextUtils.equals(packageName, currentProcessName)) {
                if (TextUtils.isEmpty(currentProcessName)) {
                    currentProcessName = context.getPackageName();
                }
                WebView.setDataDirectorySuffix(currentProcessName);
                suffix = "_" + currentProcessName;
            }
            clearWebViewDataLock(context, suffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    private void initComponents() {
        initRouter();

        AppInitializer.init(this);

        // 阅读页特殊对待
        BarUtil.setLstNeedHideNavigation(ReadingActivity.class);
    }

    private void initRouter() {
        RouterHelper.enableTrackFragment();
        RouterHelper.setContainerActivityClass(ContainerActivity.class);
        RouterHelper.setWebFragmentClass(WebFragment.class);
        RouterHelper.setActivityEnterAnim(R.anim.push_left_in);

        // Before a routed page opens, the bundle is tagged with newActivity=true when the activity
        // passed in is a ReadingActivity. Every other case gets splash extras instead. The
        // listener always returns false.
        RouterHelper.setRouterListener(new RouterHelper.RouterListener() {

            @Override
            public boolean onIntercept(Activity activity, int type, Bundle bundle) {
                if (activity instanceof ReadingActivity) { // 打开阅读页时标记newActivity
                    bundle.putBoolean("newActivity", true);
                } else {
                    SplashHelper.putSplashExtras(activity, type, bundle);
                }
                return false;
            }
        });
    }

    /**
     * 将WebView的数据目录后缀设置为当前进程名
     */
    private void setWebViewProcessSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix(getProcessName());
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        initWebViewDataDir(this);
        LogUtil.setEnabled(false);
        // Assigned after the WebView setup, so getInstance still returns null while
        // initWebViewDataDir runs.
        instance = this;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initComponents();
        // Created after initComponents, so code run during initialization sees getHandler() return
        // null.
        mHandler = new Handler();
    }

}
