/*
 * Keeps the server's font catalogue in a volatile CopyOnWriteArrayList, which each parse replaces
 * as a whole, and builds Typefaces from downloaded font files. initFonts first re-parses the
 * cached JSON on a background executor, then requests a fresh list. A successful response is saved
 * to the config store and parsed again. Parsing drops entries whose file path would lead outside
 * the font directory and starts icon downloads. getTypeface finds a font by id in this list and
 * caches the resulting Typeface per id through weak references.
 */
package reader.ad;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ApiEndpoints;
import app.image.ImageLoader;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallbackV2;
import app.executor.AsyncExecutor;
import app.prefs.ConfigKeys;
import app.api.AppPaths;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 字体管理类
 */
public class FontManager {
    public static final String TAG = "FontHelper";
    public static final int NO_FONT_ID = -1;

    /**
     * Assigned once per parse, in a finally block, so a parse that throws still publishes the
     * entries it collected before the exception.
     */
    public static volatile CopyOnWriteArrayList<FontInfo> fontList;// 从服务端获取的字体列表
    /**
     * Created lazily on first use. The weak references let unused Typefaces be garbage-collected,
     * after which they are rebuilt from the file.
     */
    public static SparseArray<WeakReference<Typeface>> typefaceCache;


    public static void requestFontList() {
        // With no usable network nothing is requested, and the fonts come only from the cached
        // JSON.
        if (NetUtil.isInvalid()) {
            return;
        }

        SignedNetHelper.getInstance().postWithParams(
                ApiEndpoints.fontDownloadUrl,
                new TaggedLogCallbackV2<JSONArray>(TAG) {
                    @Override
                    public void onResult(JSONArray object, boolean isCache) {
                        // 缓存json
                        ConfigKeys.READ_CONFIG_STORE.putString("READ_CONFIG_FONT_LIST_JSON", object.toString());
                        // 解析
                        applyFontList(object);
                    }
                });
    }


    /**
     * 应用字体信息
     */
    public static void applyFontList(final JSONArray object) {
        // 解析
        parseFontList(object);
    }

    /**
     * 解析字体列表
     */
    public static void parseFontList(JSONArray jsonArray) {
        // A null array leaves the current list untouched.
        if (jsonArray == null) {
            return;
        }

        final CopyOnWriteArrayList<FontInfo> list = new CopyOnWriteArrayList<>();
        try {
            final int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                FontInfo font = new FontInfo();
                JSONObject jFont = jsonArray.optJSONObject(i);
                // optJSONObject returns null for an element that is not an object. The call on it
                // then throws, and the catch ends the loop, keeping only the earlier entries.
                font.fontId = jFont.optInt("id");
                font.displayName = jFont.optString("displayName");
                font.fileName = jFont.optString("fileName");
                font.iconUrl = jFont.optString("icon");
                font.downloadUrl = jFont.optString("url");
                font.size = jFont.optLong("size");

                // The server's fileName is joined to the font directory. A name such as "../x.ttf"
                // resolves outside that directory, so the entry is dropped.
                if (!font.isFilePathInFontDir()) {
                    continue;
                }

                // 下载字体图标
                font.downloadIconIfNeeded();

                list.add(font);
            }
        } catch (Exception e) {
        } finally {
            fontList = list;
        }
    }

    /**
     * 用于显示的字体数据结构
     */
    public static class FontInfo {
        public int fontId;
        public String displayName;
        public String fileName;
        public String iconUrl;
        public String downloadUrl;
        public long size;


        /**
         * The directory string is followed directly by the id, so font 7 is stored under the font
         * directory as "7.icon".
         */
        private String getIconPath() {
            return AppPaths.getFontDir() + fontId + ".icon";
        }

        /**
         * 下载字体图标
         */
        public void downloadIconIfNeeded() {
            if (TextUtils.isEmpty(iconUrl)) {
                return;
            }

            final String iconFileName = getIconPath();
            // The icon is fetched only while no local file exists, so each font id is downloaded
            // once.
            if (!FileUtil.isExists(iconFileName)) {
                // 不存在，需要下载
                ImageLoader.loadImage(iconUrl, iconFileName);
            }
        }

        public String getFilePath() {
            return AppPaths.getFontDir() + fileName;
        }

        private boolean isFilePathInFontDir() {
            try {
                String base = new File(AppPaths.getFontDir()).getCanonicalPath();
                String target = new File(getFilePath()).getCanonicalPath();
                // The trailing separator is added so that a sibling such as "/fonts2/a.ttf" does
                // not count as being inside "/fonts".
                return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        public Bitmap loadIcon() {
            return ImageLoader.decodeBitmap(getIconPath());
        }
    }


    /**
     * 通过Id找FontInfo
     */
    public static FontInfo findFontById(int fontId) {
        // Linear scan of the current list. Before the first parse the list is null and the result
        // is null.
        if (fontList != null) {
            for (FontInfo info : fontList) {
                if (info != null && info.fontId == fontId) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * 获取字体列表
     */
    public static List<FontInfo> getFontList() {
        return fontList;
    }

    /**
     * 用于获取字体样式
     */
    public static Typeface getTypeface(int fontId) {
        // NO_FONT_ID stands for the default font, for which no Typeface is returned.
        if (fontId == NO_FONT_ID) {
            return null;
        }

        if (typefaceCache == null) {
            typefaceCache = new SparseArray<>();
        }

        // 缓存有，无需新建
        WeakReference<Typeface> tfRef = typefaceCache.get(fontId);
        // A cached entry is reused only while its referent has not been collected.
        if (tfRef != null && tfRef.get() != null) {
            return tfRef.get();
        }

        // 根据字体找到对应的字体样式，并进缓存
        FontInfo fontInfo = findFontById(fontId);
        Typeface result = null;
        if (fontInfo == null) {
            return null;
        }

        String filePath = fontInfo.getFilePath();
        // Returns null until the font file has been downloaded.
        if (!FileUtil.isExists(filePath)) {
            return null;
        }

        try {
            result = Typeface.createFromFile(filePath);
            // Only a successful load is cached. A failure returns null, and the next call tries
            // again.
            typefaceCache.put(fontId, new WeakReference<>(result));
        } catch (Exception e) {
            LogUtil.e(TAG, "获取字体失败, " + e.getMessage());
            if (result != null) {
                result = null;
            }
        }

        return result;
    }

    /**
     * 根据字体的id得到字体名
     */
    public static String getFontDisplayName(int fontId) {
        FontInfo info = findFontById(fontId);
        // An unknown id falls back to the name string of the default font.
        return info == null ? ResourceUtil.getString(R.string.read_font_type_default) : info.displayName;
    }

    /**
     * 初始化
     */
    public static void initFonts() {
        // Cached JSON is parsed off the calling thread. The network request is still sent, and its
        // parse replaces the list again.
        final String json = ConfigKeys.READ_CONFIG_STORE.getString("READ_CONFIG_FONT_LIST_JSON", null);

        // 缓存优先，且不影响后续更新
        if (json != null) {
            AsyncExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        applyFontList(new JSONArray(json));
                    } catch (Exception e) {
                        LogUtil.e(TAG, "init, " + e.getMessage());
                    }
                }
            });
        }

        // 更新字体
        requestFontList();
    }
}
