/*
 * Holds the reader's display and behaviour settings as static fields, next to color and size
 * constants that are read from resources when the class is first loaded. loadSettings must run
 * first: it loads the font settings through ReadFontConfig.load and then fills each field from
 * READ_CONFIG_STORE. Until then the fields keep Java defaults, so getters return 0 or false. Each
 * setter compares the new value with its field and does nothing when they match; otherwise it
 * updates the field and writes the same store key that loadSettings reads. The styled getters
 * return skin colors only when a non-null SkinLoader reports its skin as shown.
 */
package reader.ad;

import com.dralaro.utils.ResourceUtil;

import app.api.AppConstants;
import app.prefs.ConfigKeys;

import reader.ReadEngine;

public class ReadConfig {

    public static final int DEFAULT_LAYOUT = 1;

    // 夜间模式的背景颜色
    public static final int NIGHT_BG_COLOR = ResourceUtil.getColor(com.brinotro.reader.R.color.Reading_Bg_ContainerNight);
    /**
     * Static initializers run in the order they appear, so this works only while NIGHT_BG_COLOR is
     * declared above it; declared earlier, it would copy 0.
     */
    public static final int DEFAULT_NIGHT_BG_COLOR = NIGHT_BG_COLOR;
    public static final int GREEN_BG_COLOR = ResourceUtil.getColor(com.brinotro.reader.R.color.Reading_Bg_ContainerGreen);
    public static final int BROWN_BG_COLOR = ResourceUtil.getColor(com.brinotro.reader.R.color.Reading_Bg_ContainerBrown);
    /**
     * isDefaultBgColor and isGreenBg match bgColor against these constants by exact int equality,
     * so a stored color counts only if it equals the current resource value.
     */
    public static final int DEFAULT_BG_COLOR = ResourceUtil.getColor(com.brinotro.reader.R.color.Reading_Bg_ContainerDefault);
    public static final int FLOAT_MARGIN = AppConstants.DP_30;

    // 80%透明度文字颜色
    public static final int TEXT_COLOR_80 = ResourceUtil.getColor(com.brinotro.reader.R.color.Reading_Text_80);
    public static final int TEXT_COLOR_80_NIGHT = ResourceUtil
            .getColor(com.brinotro.reader.R.color.Reading_Text_80_night);
    // 40%透明度文字颜色
    public static final int TEXT_COLOR_40 = ResourceUtil.getColor(com.brinotro.reader.R.color.Reading_Text_40);
    public static final int TEXT_COLOR_40_NIGHT = ResourceUtil
            .getColor(com.brinotro.reader.R.color.Reading_Text_40_night);


    public static final int TITLEBAR_TEXT_SIZE = AppConstants.TEXT_SIZE_NORMAL_3;


    // 阅读布局使用的尺寸
    public static final int TITLEBAR_HEIGHT = ResourceUtil.getDimen(com.brinotro.reader.R.dimen.titlebar_height);
    public static final int DP_32 = ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_32);
    public static final int DP_40 = ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_40);
    public static final int HIGHLIGHT_BG_COLOR = ResourceUtil.getColor(com.brinotro.reader.R.color.Reading_Bg_HighLight);
    public static final int HIGHLIGHT_BG_COLOR_NIGHT = ResourceUtil
            .getColor(com.brinotro.reader.R.color.Reading_Bg_HighLight_night);
    public static final int TTS_HIGHLIGHT_BG_COLOR = ResourceUtil
            .getColor(com.brinotro.reader.R.color.Reading_Bg_TTSHighLight);
    public static final int TTS_HIGHLIGHT_BG_COLOR_NIGHT = ResourceUtil
            .getColor(com.brinotro.reader.R.color.Reading_Bg_TTSHighLight_night);

    /**
     * After loadSettings this is -1 when no brightness has ever been saved, because -1 is the
     * store default.
     */
    public static float getBrightnessValue() {
        return brightnessValue;
    }

    /**
     * 获取背景色
     */
    public static int getBgColor() {
        return bgColor;
    }

    /**
     * 获取背景色，皮肤显示时使用皮肤的背景色
     */
    public static int getStyledBgColor(SkinLoader skinLoader) {
        // Both checks are needed: a null loader, or a loader whose skin is hidden, falls back to
        // the user's bgColor.
        if (null != skinLoader && skinLoader.isSkinShown()) {
            return skinLoader.getSkin().bgColor;
        }
        return bgColor;
    }

    /**
     * 获取夜间模式背景色
     */
    public static int getNightBgColor() {
        return NIGHT_BG_COLOR;
    }

    /**
     * For example, if the engine reports 0 and the user saved 2, the result is 2; if the engine
     * reports 3, the result is 3 whatever the user chose.
     */
    public static int getPageTurnMode() {
        // 引擎指定的翻页方式优先，为0时使用用户设置的翻页方式
        int mode = ReadEngine.getPageTurnMode();
        if (mode == 0) {
            mode = pageTurnMode;
        }
        return mode;
    }

    /**
     * 段落缩进字数
     */
    public static int getParagraphIndentWordCount() {
        return paragraphIndentWordCount;
    }

    public static int getPreCacheCount() {
        return preCacheCount;
    }

    public static int getPreCacheCountForFee() {
        return preCacheCountForFee;
    }

    /**
     * 获取屏幕常亮时间
     */
    public static int getScreenLightTime() {
        // After loadSettings this is 0 when nothing was saved.
        return screenLightTime;
    }

    /**
     * 获取文字颜色（皮肤不带正文文字色，皮肤显示时也用阅读文字色）
     */
    public static int getStyledTextColor(SkinLoader skinLoader) {
        return TEXT_COLOR_80;
    }

    /**
     * 获取高亮背景色，皮肤显示时使用皮肤的高亮色
     */
    public static int getStyledHighlightColor(SkinLoader skinLoader) {
        if (null != skinLoader && skinLoader.isSkinShown()) {
            return skinLoader.getSkin().highLightColor;
        }
        return HIGHLIGHT_BG_COLOR;
    }

    /**
     * 获取听书高亮背景色，皮肤显示时使用皮肤的听书高亮色
     */
    public static int getStyledTtsHighlightColor(SkinLoader skinLoader) {
        if (null != skinLoader && skinLoader.isSkinShown()) {
            return skinLoader.getSkin().ttsHighLightColor;
        }
        return TTS_HIGHLIGHT_BG_COLOR;
    }

    /**
     * 程序初始化时，读取用户保存的阅读配置信息.
     */
    public static void loadSettings() {

        // Fonts are loaded first, so typeface, text size and layout metrics are ready before any
        // color or page setting is read.
        ReadFontConfig.load();

        // 是否夜间模式
        ReadConfig.nightMode = ConfigKeys.READ_CONFIG_STORE
                .getBoolean("READ_CONFIG_NIGHT_MODE", false);

        // On a first launch with nothing saved, the background starts as BROWN_BG_COLOR, not
        // DEFAULT_BG_COLOR.
        bgColor = ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_BG_COLOR",
                ReadConfig.BROWN_BG_COLOR);

        // 段落想法开关
        ReadConfig.paragraphUgcSwitch = ConfigKeys.READ_CONFIG_STORE.getBoolean(
                "READ_CONFIG_PARAGRAPH_UGC_SWITCH", true);
        // 段落回复动画开关
        ReadConfig.paragraphAnimatorSwitch = ConfigKeys.READ_CONFIG_STORE.getBoolean(
                "READ_CONFIG_PARAGRAPH_ANIMATOR_SWITCH", true);
        // 段落回复动画是否已弹出
        ReadConfig.paragraphAnimatorShown = ConfigKeys.READ_CONFIG_STORE.getBoolean(
                "READ_CONFIG_PARAGRAPH_ANIMATOR_SWITCH_HAS_SHOW", false);

        // 翻页方式
        ReadConfig.pageTurnMode = ConfigKeys.READ_CONFIG_STORE.getInt(
                "READ_CONFIG_PAGE_TURN_MODE", 2);
        // 是否亮度跟随系统
        ReadConfig.brightnessWithSystem = ConfigKeys.READ_CONFIG_STORE.getBoolean(
                "READ_CONFIG_BRIGHTNESS_WITH_SYSTEM", true);
        // 读上一次阅读的亮度值
        ReadConfig.brightnessValue = ConfigKeys.READ_CONFIG_STORE.getFloat(
                "READ_CONFIG_BRIGHTNESS_VALUE", -1);
        // 预下载多少章
        ReadConfig.preCacheCount = ConfigKeys.READ_CONFIG_STORE.getInt(
                "READ_CONFIG_PRE_CACHE_COUNT", 3);
        // 预下载多少未购买章
        ReadConfig.preCacheCountForFee = ConfigKeys.READ_CONFIG_STORE.getInt(
                "READ_CONFIG_PRE_CACHE_COUNT_FOR_FEE", 1);
        // 段落缩进字数
        ReadConfig.paragraphIndentWordCount = ConfigKeys.READ_CONFIG_STORE.getInt(
                "READ_CONFIG_PARAGRAPH_INDENT_WORD_COUNT", 2);
        // 屏幕常亮时间
        ReadConfig.screenLightTime = ConfigKeys.READ_CONFIG_STORE.getInt(
                "READ_CONFIG_SCREEN_LIGHT_TIME", 0);
        // 音量键翻页
        ReadConfig.volumeTurnPage = ConfigKeys.READ_CONFIG_STORE.getBoolean(
                "READ_CONFIG_VOLUME_TURN_PAGE", true);
        // 点击左侧翻到下一页
        ReadConfig.gotoNextPageByClickLeft = ConfigKeys.READ_CONFIG_STORE.getBoolean("READ_CONFIG_GOTO_NEXT_PAGE_BY_CLICK_LEFT",
                false);

    }

    /**
     * 是否默认背景色
     */
    public static boolean isDefaultBgColor() {
        return bgColor == DEFAULT_BG_COLOR;
    }

    public static boolean isDefaultSkinEnabled() {
        return false;
    }

    /**
     * 是否绿色背景
     */
    public static boolean isGreenBg() {
        return bgColor == GREEN_BG_COLOR;
    }

    public static boolean isBrightnessWithSystem() {
        return brightnessWithSystem;
    }

    /**
     * 是否点击左侧翻到下一页
     */
    public static boolean isGotoNextPageByClickLeft() {
        return gotoNextPageByClickLeft;
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    /**
     * 是否滚动翻页.
     */
    public static boolean isScrollPageTurn() {
        // Mode 3 means scrolling. Going through getPageTurnMode means an engine-forced mode of 3
        // also counts as scroll, even if the user saved another mode.
        return getPageTurnMode() == 3;
    }

    public static boolean isParagraphAnimatorShown() {
        return paragraphAnimatorShown;
    }

    public static boolean isParagraphAnimatorSwitch() {
        return paragraphAnimatorSwitch;
    }

    public static boolean isVolumeTurnPage() {
        return volumeTurnPage;
    }

    /**
     * Returns true only when the color changed and was written to the store; setting the current
     * color again writes nothing.
     */
    public static boolean setBgColor(int color) {
        if (bgColor == color) {
            return false;
        }
        bgColor = color;
        ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_BG_COLOR", bgColor);
        return true;
    }

    /**
     * 修改亮度值
     */
    public static boolean setBrightnessValue(float value) {
        // The write also happens when the value matches but brightness follows the system. For
        // example, with brightnessWithSystem true and a stored 0.5, calling with 0.5 still
        // switches off following the system, persists both keys and returns true.
        if (brightnessWithSystem || brightnessValue !=
                value) {
            // 从跟随系统切换过来，需要修改brightnessWithSystem
            brightnessWithSystem = false;
            ReadConfig.brightnessValue = value;
            ConfigKeys.READ_CONFIG_STORE.putBoolean(
                    "READ_CONFIG_BRIGHTNESS_WITH_SYSTEM", brightnessWithSystem);
            ConfigKeys.READ_CONFIG_STORE.putFloat("READ_CONFIG_BRIGHTNESS_VALUE",
                    brightnessValue);
            return true;
        }
        return false;
    }

    /**
     * 打开亮度跟随系统设置
     */
    public static boolean enableBrightnessWithSystem() {
        // Only the flag changes; brightnessValue keeps the last manual value, so a later
        // setBrightnessValue with that same value is compared against it.
        if (brightnessWithSystem) {
            return false;
        }
        brightnessWithSystem = true;
        ConfigKeys.READ_CONFIG_STORE.putBoolean(
                "READ_CONFIG_BRIGHTNESS_WITH_SYSTEM", brightnessWithSystem);
        return true;
    }

    public static boolean setGotoNextPageByClickLeft(boolean gotoNextPageByClickLeft) {
        // The same pattern as the other boolean setters: an unchanged value returns false and
        // skips the store write.
        if (ReadConfig.gotoNextPageByClickLeft == gotoNextPageByClickLeft)
            return false;
        ReadConfig.gotoNextPageByClickLeft = gotoNextPageByClickLeft;
        ConfigKeys.READ_CONFIG_STORE.putBoolean("READ_CONFIG_GOTO_NEXT_PAGE_BY_CLICK_LEFT", gotoNextPageByClickLeft);
        return true;
    }

    public static boolean setNightMode(boolean nightMode) {
        if (ReadConfig.nightMode == nightMode) {
            return false;
        }
        ReadConfig.nightMode = nightMode;
        ConfigKeys.READ_CONFIG_STORE.putBoolean("READ_CONFIG_NIGHT_MODE", nightMode);
        return true;
    }

    public static boolean setPageTurnMode(int pageTurnMode) {
        if (pageTurnMode == ReadConfig.pageTurnMode) {
            return false;
        }
        ReadConfig.pageTurnMode = pageTurnMode;
        ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_PAGE_TURN_MODE", pageTurnMode);
        return true;
    }

    public static void setParagraphAnimatorSwitch(boolean paragraphAnimatorSwitch) {
        // True exactly when the new value differs from the current one. Unlike most setters here,
        // the method returns nothing, so callers cannot tell whether anything changed.
        if (!paragraphAnimatorSwitch == ReadConfig.paragraphAnimatorSwitch) {
            ReadConfig.paragraphAnimatorSwitch = paragraphAnimatorSwitch;
            ConfigKeys.READ_CONFIG_STORE.putBoolean(
                    "READ_CONFIG_PARAGRAPH_ANIMATOR_SWITCH", paragraphAnimatorSwitch);
        }
    }

    /**
     * Writes unconditionally; once stored as true, loadSettings restores true on later launches,
     * and nothing in this class sets it back to false.
     */
    public static void markParagraphAnimatorShown() {
        ReadConfig.paragraphAnimatorShown = true;
        ConfigKeys.READ_CONFIG_STORE.putBoolean(
                "READ_CONFIG_PARAGRAPH_ANIMATOR_SWITCH_HAS_SHOW", true);
    }

    public static boolean setParagraphIndentWordCount(int paragraphIndentWordCount) {
        if (paragraphIndentWordCount == ReadConfig.paragraphIndentWordCount) {
            return false;
        }
        ReadConfig.paragraphIndentWordCount = paragraphIndentWordCount;
        ConfigKeys.READ_CONFIG_STORE.putInt(
                "READ_CONFIG_PARAGRAPH_INDENT_WORD_COUNT", paragraphIndentWordCount);
        return true;
    }

    public static boolean setScreenLightTime(int screenLightTime) {
        if (screenLightTime == ReadConfig.screenLightTime) {
            return false;
        }
        ReadConfig.screenLightTime = screenLightTime;
        ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_SCREEN_LIGHT_TIME", screenLightTime);
        return true;
    }

    /**
     * 开启/关闭段落想法
     */
    public static boolean setParagraphUgcSwitch(boolean paragraphUgcSwitch) {
        if (paragraphUgcSwitch == ReadConfig.paragraphUgcSwitch) {
            return false;
        }
        ReadConfig.paragraphUgcSwitch = paragraphUgcSwitch;
        ConfigKeys.READ_CONFIG_STORE.putBoolean("READ_CONFIG_PARAGRAPH_UGC_SWITCH",
                paragraphUgcSwitch);
        return true;
    }

    /**
     * 设置音量键翻页
     */
    public static boolean setVolumeTurnPage(boolean volumeTurnPage) {
        if (ReadConfig.volumeTurnPage == volumeTurnPage) {
            return false;
        }
        ReadConfig.volumeTurnPage = volumeTurnPage;
        ConfigKeys.READ_CONFIG_STORE.putBoolean("READ_CONFIG_VOLUME_TURN_PAGE", volumeTurnPage);
        return true;
    }

    /**
     * The two counts are checked and saved separately. For example, moving from (3, 1) to (3, 2)
     * writes only the fee key.
     */
    public static void setPreCacheCounts(int preCacheCount, int preCacheCountForFee) {
        if (ReadConfig.preCacheCount != preCacheCount) {
            ReadConfig.preCacheCount = preCacheCount;
            ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_PRE_CACHE_COUNT", preCacheCount);
        }
        if (ReadConfig.preCacheCountForFee != preCacheCountForFee) {
            ReadConfig.preCacheCountForFee = preCacheCountForFee;
            ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_PRE_CACHE_COUNT_FOR_FEE",
                    preCacheCountForFee);
        }
    }

    /**
     * Set only by loadSettings and setBrightnessValue; -1 means no brightness has ever been saved.
     */
    public static float brightnessValue;

    /**
     * A raw color int as stored; it may also be any value passed to setBgColor, not only one of
     * the constants above.
     */
    public static int bgColor;
    /**
     * While true, setBrightnessValue always persists and clears it, even when the value is
     * unchanged.
     */
    public static boolean brightnessWithSystem;

    // 点击左侧翻到下一页
    public static boolean gotoNextPageByClickLeft;

    public static boolean nightMode;

    /**
     * The user's saved choice, 2 when nothing was saved; getPageTurnMode uses it only when the
     * engine reports 0.
     */
    public static int pageTurnMode;

    public static boolean paragraphAnimatorShown;

    public static boolean paragraphAnimatorSwitch;

    public static int paragraphIndentWordCount;

    // 是否显示想法入口的开关
    public static boolean paragraphUgcSwitch;
    // 预下载多少章
    public static int preCacheCount;
    // 预下载多少未购买章
    public static int preCacheCountForFee;

    // 屏幕常亮时间
    public static int screenLightTime;

    public static boolean volumeTurnPage; // 音量键翻页
}
