/*
 * Loads a book's reading skin through ThemeDataLoader and tracks whether it is applied, persisting
 * that flag in BOOK_STORE under "BOOK_SKIN_READING_APPLY_" plus the book id. A successful loadSkin
 * must complete before getSkin, hasSkin or isSkinShown can report a skin. draw paints only while a
 * skin exists, it is applied, and night mode is off.
 */
package reader.ad;

import android.graphics.Canvas;

import app.prefs.ConfigKeys;
import app.reader.chapter.ReadingThemeSkin;
import app.theme.ThemeCallback;
import app.theme.ThemeDataLoader;
import app.theme.ThemeUtil;

import org.json.JSONObject;

/**
 * 阅读页皮肤加载
 */
public class SkinLoader {

    private final ThemeDataLoader loader;    // 皮肤加载器
    private final int bookId;                // 当前书籍 ID
    private ReadingThemeSkin skin;           // 皮肤信息
    /**
     * This can be true while skin is still null, which is why isSkinShown checks both.
     */
    private boolean applied;                 // 是否当前应用了该皮肤

    public SkinLoader(int bookId) {
        this.bookId = bookId;
        loader = new ThemeDataLoader();
    }

    /**
     * 绘制皮肤
     */
    public void draw(Canvas canvas, int opacity) {
        if (skin != null && applied && !ReadConfig.isNightMode()) {
            skin.drawCopyright(canvas, opacity);
        }
    }

    /**
     * 是否已加载皮肤
     */
    public boolean hasSkin() {
        return skin != null;
    }

    /**
     * 已加载的皮肤（颜色等），未加载时为 null
     */
    public ReadingThemeSkin getSkin() {
        return skin;
    }

    /**
     * 是否当前应用了皮肤
     */
    public boolean isSkinShown() {
        return applied && skin != null;
    }

    /**
     * 加载皮肤
     *
     * @param md5           皮肤资源标识
     * @param firstPageType 创建页面的第一页类型
     * @param isShow        是否直接展示
     * @param callback      加载完成回调
     * @param preload       是否为预加载
     */
    public void loadSkin(String md5, int firstPageType, boolean isShow, ThemeCallback callback, boolean preload) {
        String skinDir = ThemeUtil.readingDir(bookId);
        loader.load(md5, skinDir, new ThemeDataLoader.LoadCallback() {

            @Override
            public void onLoaded(boolean success, JSONObject data) {
                // A failed load leaves any earlier skin and applied state unchanged, but the
                // callback still runs.
                if (success && data != null) {
                    skin = new ReadingThemeSkin();
                    // Showing the skin applies it and persists the flag; preloading clears both
                    // the stored and the in-memory flag; otherwise the stored flag is restored,
                    // defaulting to false.
                    if (isShow) {
                        // 立即应用皮肤
                        applySkin(true);
                    } else if (preload) {
                        // 预加载时重置应用状态
                        String key = "BOOK_SKIN_READING_APPLY_" + bookId;
                        if (ConfigKeys.BOOK_STORE.getBoolean(key, false)) {
                            ConfigKeys.BOOK_STORE.putBoolean(key, false);
                        }
                        applied = false;
                    } else {
                        // 恢复皮肤应用状态
                        applied = ConfigKeys.BOOK_STORE.getBoolean("BOOK_SKIN_READING_APPLY_" + bookId, false);
                    }

                    skin.load(firstPageType, skinDir, data);
                }

                if (callback != null) {
                    callback.onLoaded();
                }
            }
        });
    }

    /**
     * 应用皮肤
     */
    public boolean applySkin(boolean apply) {
        // Returns false when the state is unchanged, so nothing is written; otherwise it stores
        // the new value and returns true.
        if (applied == apply) {
            return false;
        }
        applied = apply;
        ConfigKeys.BOOK_STORE.putBoolean("BOOK_SKIN_READING_APPLY_" + bookId, apply);
        return true;
    }
}
