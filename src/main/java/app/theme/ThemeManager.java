/*
 * Loads theme settings and exposes them as merged styles, then tells a listener when they are
 * ready. load starts two independent jobs: ThemeDefaults loads the default colors, and
 * ThemeDataLoader fetches a JSON config. On success the config is split into a "common" style plus
 * one style per requested page name. Either job may finish first, and postNotify moves every
 * result onto the main thread. notifyListener uses the loaded and needsRefresh flags to turn the
 * two results into onLoaded and onRefresh calls. The getters layer page over common over base over
 * defaults, and release turns later parsing and notification into no-ops.
 */
package app.theme;

import android.util.SparseIntArray;

import com.dralaro.utils.Util;

import java.util.HashMap;

import app.permission.ToastUtil;

import org.json.JSONObject;

/**
 * 皮肤管理类
 */
public class ThemeManager {

    /**
     * Set by each color-refresh notification; a later successful load consumes it, so a refresh
     * that arrived before loading finished fires right after onLoaded.
     */
    public boolean needsRefresh = false;
    /**
     * Becomes true on the first successful notification; until then a color refresh is only
     * remembered in needsRefresh.
     */
    public boolean loaded;
    public boolean released;
    public final RefreshListener listener;
    public final ThemeDataLoader dataLoader;
    public ThemeStyle commonConfig;
    /**
     * Created lazily when the first page yields a style; entries are added or replaced by page
     * name and are never removed here.
     */
    public HashMap<String, ThemeStyle> pageConfigs;
    /**
     * Built with concrete values and used by both getters as the last layer below any parsed
     * style.
     */
    public final ThemeStyle baseConfig;
    public final ThemeDefaults defaults;

    /**
     * 刷新监听器（继承基础回调）
     */
    public interface RefreshListener extends ThemeCallback {
        void onRefresh();
    }

    public ThemeManager(RefreshListener listener) {
        this.listener = listener;
        dataLoader = new ThemeDataLoader();
        baseConfig = new ThemeStyle(true);
        defaults = new ThemeDefaults();
    }

    /**
     * 从json解析
     * config: common page1 page2 ...
     */
    private void parseConfigs(String dir, JSONObject configJson, String[] pageNames) {
        if (released) {
            return;
        }
        // One dp-to-pixel cache is shared by the common section and every page, so each distinct
        // dp value is resolved once per parse.
        SparseIntArray cache = new SparseIntArray();

        // 解析公共
        commonConfig = parseConfig(configJson, dir, "common", cache);

        if (pageNames != null && pageNames.length > 0) {
            for (String name : pageNames) {
                ThemeStyle config = parseConfig(configJson, dir, name, cache);
                if (config != null) {
                    if (pageConfigs == null) {
                        pageConfigs = new HashMap<>();
                    }
                    pageConfigs.put(name, config);
                }
            }
        }

        cache.clear();
        // Reported as success, so the listener receives onLoaded once the parsed styles are in
        // place.
        postNotify(true);
    }

    /**
     * 解析json
     */
    private ThemeStyle parseConfig(JSONObject configJson, String dir, String name, SparseIntArray cache) {
        JSONObject json = configJson == null ? null : configJson.optJSONObject(name);

        ThemeStyle config = new ThemeStyle();
        if (json != null) {
            config.parseJson(json, cache);
        }

        boolean hasImg = config.loadImages(dir, name);

        // A section exists if its JSON object is present or at least one of its image files was
        // found. Otherwise null is returned, so the getters fall through to the next layer.
        if (json != null || hasImg) {
            return config;
        }
        return null;
    }

    /**
     * 跳转到主线程,获取通知
     */
    private void postNotify(boolean success) {
        // Loader callbacks can arrive off the main thread, so every listener call is routed to the
        // UI thread.
        if (Util.isInMainThread()) {
            notifyListener(success);
        } else {
            ToastUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyListener(success);
                }
            });
        }
    }

    /**
     * 通知监听器
     */
    private void notifyListener(boolean success) {
        if (released) {
            return;
        }

        // Example: the colors arrive before the config, so needsRefresh becomes true and loaded is
        // still false, and nothing fires. The config then succeeds, which calls onLoaded, then
        // onRefresh, and clears the flag. A color update after loading fires onRefresh at once.
        if (!success) {
            needsRefresh = true;
        }

        if (success) {
            loaded = true;
            if (listener != null) {
                listener.onLoaded();
            }
            if (needsRefresh && listener != null) {
                listener.onRefresh();
            }
            needsRefresh = false;
        } else if (loaded) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * 获取公共配置
     */
    public ThemeStyle getCommonConfig() {
        // Builds a fresh merged copy on each call; a null commonConfig yields the base values with
        // default colors.
        return ThemeStyle.merge(commonConfig, baseConfig, defaults);
    }

    /**
     * 获取页面配置
     */
    public ThemeStyle getPageConfig(String key) {
        ThemeStyle pageConfig = pageConfigs != null ? pageConfigs.get(key) : null;
        // A page missing from pageConfigs, or a null map, simply merges common over base.
        return ThemeStyle.mergeThree(pageConfig, commonConfig, baseConfig, defaults);
    }

    /**
     * 释放
     */
    public void release() {
        released = true;
        // The flag is set first so that callbacks still in flight stop at the released checks.
        dataLoader.release();
    }

    /**
     * 设置缩放
     */
    public void setScale(float scale) {
        defaults.setScale(scale);
    }

    /**
     * 加载配色信息
     */
    public void load(String colorModule, String configUrl, String dir, String[] pageNames) {
        // The color callback reports failure (false), which notifyListener treats as a refresh
        // request, not as a load result.
        defaults.load(colorModule, new Runnable() {
            @Override
            public void run() {
                //刷新颜色回调
                postNotify(false);
            }
        });

        dataLoader.load(configUrl, dir, new ThemeDataLoader.LoadCallback() {
            @Override
            public void onLoaded(boolean success, JSONObject configJson) {
                if (success) {
                    parseConfigs(dir, configJson, pageNames);
                } else {
                    // A failed config load still ends loading, so the listener sees onLoaded with
                    // only base values and default colors.
                    postNotify(true);
                }
            }
        });
    }
}
