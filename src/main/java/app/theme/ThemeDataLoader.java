package app.theme;

import android.text.TextUtils;

import com.dralaro.utils.FileUtil;

import org.json.JSONObject;

import java.io.File;

import app.permission.ToastUtil;

/**
 * Loads a theme's config (config.json) from the theme's folder on a worker thread and answers on
 * the main thread: (true, config) when the folder holds it, else (false, null). Nothing is
 * answered after release().
 */
public class ThemeDataLoader {
    public static final String CONFIG_FILE = "config.json";

    public interface LoadCallback {
        void onLoaded(boolean success, JSONObject config);
    }

    public volatile boolean released;

    /**
     * @param source the theme's id (url, code or md5); empty means there is no theme
     * @param dir    the theme's folder
     */
    public void load(final String source, final String dir, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject config = null;
                if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(dir)) {
                    String text = FileUtil.read2String(new File(dir, CONFIG_FILE).getPath());
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            config = new JSONObject(text);
                        } catch (Exception e) {
                            config = null;
                        }
                    }
                }
                final JSONObject result = config;
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && callback != null) {
                            callback.onLoaded(result != null, result);
                        }
                    }
                });
            }
        }, "ThemeDataLoader").start();
    }

    public void release() {
        released = true;
    }
}
