/*
 * Keeps the font settings (typeface id, font size and row-spacing type) and derives pixel metrics
 * from them: text size, horizontal padding and base row spacing. load sets up fonts and restores
 * the stored values, and setFontSize and setTypefaceId both call refreshLayoutMetrics. That method
 * caches padding and row spacing in the store under a key built from font size and typeface id,
 * and refreshes the open reading page when the padding changes. A lazily built size table gives
 * the allowed font-size steps and the base row spacing for each size.
 */
package reader.ad;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Pair;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;

import app.api.AppConstants;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;

/**
 * 阅读配置中字体相关的部分
 */
public class ReadFontConfig {
    /**
     * 最小的字体大小
     */
    public static final int MIN_FONT_SIZE = 12;

    /**
     * 最大的字体大小
     */
    public static final int MAX_FONT_SIZE = 40;

    /**
     * 默认的字体大小
     */
    public static final int DEFAULT_FONT_SIZE = 24;

    /**
     * -1 selects the default typeface; any other id must resolve through FontManager, or
     * setTypefaceId rejects it.
     */
    public static int typefaceId;

    public static int fontSize;

    /**
     * fontSize multiplied by AppConstants.DP_1, recomputed only in setFontSize.
     */
    public static int textSizePx;

    // 行间距
    public static int rowSpacing;

    /**
     * 行间距类型
     */
    public static int rowSpacingType;

    /**
     * 如果当前字体无效则恢复默认字体
     */
    public static void resetInvalidTypeface() {
        // A saved id whose typeface no longer resolves falls back to -1, and setTypefaceId writes
        // that fallback to the store.
        if (-1 != getTypefaceId() && null == getTypeface()) {
            setTypefaceId(-1);
        }
    }

    public static int getTextSizePx() {
        return textSizePx;
    }

    public static int getFontSize() {
        return fontSize;
    }

    public static Typeface getTypeface() {
        return FontManager.getTypeface(typefaceId);
    }

    public static int getTypefaceId() {
        return typefaceId;
    }

    public static String getTypefaceName() {
        return FontManager.getFontDisplayName(typefaceId);
    }

    /**
     * 阅读页面左右边距
     */
    public static int horizontalPadding; // px

    /**
     * 获得指定字号下的行间距，不在表中时取最小字号的值
     */
    public static int getPaddingForFontSize(final int fontSize) {
        // A size missing from the table falls back to the first entry. For example, size 30 yields
        // 6, the value for size 12.
        initFontSizeTable();
        for (int i = FONT_SIZE_TABLE.length - 1; i >= 0; --i) {
            if (FONT_SIZE_TABLE[i].first == fontSize) {
                return FONT_SIZE_TABLE[i].second;
            }
        }
        return FONT_SIZE_TABLE[0].second;
    }

    /**
     * Pairs of (font size, base row spacing in DP_1 units) in ascending size order; null until
     * initFontSizeTable runs.
     */
    public static Pair<Integer, Integer>[] FONT_SIZE_TABLE;

    /**
     * Steps one table entry up. For example, 24 gives 26, and 40 stays 40; a size missing from the
     * table, such as 30, jumps to the largest size, 40.
     */
    public static int getNextFontSize() {
        initFontSizeTable();
        final int last = FONT_SIZE_TABLE.length - 1;
        for (int i = last; i >= 0; --i) {
            if (FONT_SIZE_TABLE[i].first == fontSize) {
                if (i < last) {
                    return FONT_SIZE_TABLE[i + 1].first;
                }
                break;
            }
        }
        return FONT_SIZE_TABLE[last].first;
    }

    /**
     * Steps one entry down. For example, 24 gives 22, and 12 stays 12; a size missing from the
     * table, such as 30, jumps to the smallest size, 12.
     */
    public static int getPrevFontSize() {
        initFontSizeTable();
        for (int i = FONT_SIZE_TABLE.length - 1; i >= 0; --i) {
            if (FONT_SIZE_TABLE[i].first == fontSize) {
                if (i > 0) {
                    return FONT_SIZE_TABLE[i - 1].first;
                }
                break;
            }
        }
        return FONT_SIZE_TABLE[0].first;
    }

    /**
     * Builds the table once; each table accessor calls this first, so FONT_SIZE_TABLE is never
     * read while null through them.
     */
    public static void initFontSizeTable() {
        if (null == FONT_SIZE_TABLE) {
            @SuppressWarnings("unchecked")
            Pair<Integer, Integer>[] tmp = new Pair[12];
            tmp[0] = Pair.create(12, 6);
            tmp[1] = Pair.create(14, 8);
            tmp[2] = Pair.create(16, 10);
            tmp[3] = Pair.create(18, 13);
            tmp[4] = Pair.create(20, 14);
            tmp[5] = Pair.create(22, 14);
            tmp[6] = Pair.create(24, 16);
            tmp[7] = Pair.create(26, 18);
            tmp[8] = Pair.create(28, 18);
            tmp[9] = Pair.create(32, 19);
            tmp[10] = Pair.create(36, 21);
            tmp[11] = Pair.create(40, 22);
            FONT_SIZE_TABLE = tmp;
        }
    }

    /**
     * 获取行高
     */
    public static int getLineHeight() {
        return textSizePx + getRowSpacingPx();
    }

    /**
     * 获取行间距
     */
    public static int getRowSpacingPx() {
        // The float result is truncated. For example, a rowSpacing of 48 with the narrow factor
        // gives 28.8, which becomes 28.
        return (int) (rowSpacing * getRowSpacingFactor());
    }

    public static float getRowSpacingFactor() {
        // Only 1 and 3 are special; 2, the stored default, and any other value use the medium
        // factor 1.0.
        if (rowSpacingType == 1) { // 窄
            return 0.6f;
        } else if (rowSpacingType == 3) { // 宽
            return 1.3f;
        } else { // 中
            return 1.0f;
        }
    }

    public static int getRowSpacingType() {
        return rowSpacingType;
    }

    public static int getHorizontalPadding() {
        return horizontalPadding;
    }

    /**
     * 程序初始化时，读取用户保存的阅读配置信息.
     */
    public static void load() {
        // 这里需要先初始化字体
        FontManager.initFonts();

        // The typeface is validated before the font size is set, so the metrics computed in
        // setFontSize use a valid typeface id in their cache key.
        typefaceId = ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_FONT_TYPEFACE", -1);
        ReadFontConfig.resetInvalidTypeface();

        // setFontSize returns early when the size equals the field. On the first load the field is
        // 0, so any nonzero stored size computes textSizePx and the layout metrics.
        setFontSize(ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_FONT_SIZE_PX", DEFAULT_FONT_SIZE));

        // Loaded last because the spacing type only affects getRowSpacingFactor at read time, not
        // the cached metrics.
        rowSpacingType = ConfigKeys.READ_CONFIG_STORE.getInt("READ_CONFIG_ROW_SPACING_TYPE", 2);
    }

    public static boolean setFontSize(int fontSize) {
        if (fontSize == ReadFontConfig.fontSize) {
            return false;
        }
        ReadFontConfig.fontSize = fontSize;
        ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_FONT_SIZE_PX", ReadFontConfig.fontSize);

        // Computed after the early return, so textSizePx changes only when fontSize does, right
        // before the metrics that depend on it.
        ReadFontConfig.textSizePx = fontSize * AppConstants.DP_1;
        refreshLayoutMetrics();
        return true;
    }

    public static boolean setTypefaceId(int typefaceId) {
        if (typefaceId == ReadFontConfig.typefaceId) {
            return false;
        }

        // An id that FontManager cannot resolve is refused with false and leaves the current
        // typeface as it is.
        if (-1 != typefaceId && null == FontManager.getTypeface(typefaceId)) {
            return false;
        }
        ReadFontConfig.typefaceId = typefaceId;
        ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_FONT_TYPEFACE", ReadFontConfig.typefaceId);
        refreshLayoutMetrics();
        return true;
    }

    public static boolean setRowSpacingType(int type) {
        if (type == ReadFontConfig.rowSpacingType) {
            return false;
        }
        // No metrics refresh is needed, because the type is applied each time getRowSpacingPx is
        // called.
        ReadFontConfig.rowSpacingType = type;
        ConfigKeys.READ_CONFIG_STORE.putInt("READ_CONFIG_ROW_SPACING_TYPE", ReadFontConfig.rowSpacingType);
        return true;
    }

    /**
     * 刷新布局信息
     */
    public static void refreshLayoutMetrics() {
        // Kept so that the page is refreshed only when the padding actually changes.
        final int oldHorizontalPadding = ReadFontConfig.horizontalPadding;

        // One cache entry per size and typeface pair. For example, size 24 with the default
        // typeface gives the key "READ_CONFIG_PADDING_HOR_PRE24_-1". Screen width is not part of
        // the key.
        String fontConfig = fontSize + "_" + typefaceId;
        String paddingKey = "READ_CONFIG_PADDING_HOR_PRE" + fontConfig;
        String rowSpacingKey = "READ_CONFIG_ROW_SPACING_PRE" + fontConfig;
        // 读取左右边距
        ReadFontConfig.horizontalPadding = ConfigKeys.READ_CONFIG_STORE
                .getInt(paddingKey, -1);

        // -1 is the store default meaning nothing is cached; a cached padding assumes the row
        // spacing was saved with it in the same pass.
        if (ReadFontConfig.horizontalPadding >= 0) { // 0也是合法数值
            ReadFontConfig.rowSpacing = ConfigKeys.READ_CONFIG_STORE.getInt(rowSpacingKey, 0);
        } else {
            final int screenWidth = ScreenUtil.getScreenWidth();

            Paint paint = new Paint();
            paint.setTextSize(ReadFontConfig.textSizePx);
            paint.setTypeface(getTypeface()); // 需要考虑不同字体的计算方式
            // The measured width of one resource string, at the current size and typeface, serves
            // as the character-width unit.
            float textWidth = paint.measureText(ResourceUtil.getString(com.brinotro.reader.R.string.me));
            // The final padding adds half of what is left after fitting whole text widths. For
            // example, with a screen width of 1080, a text width of 70 and a paddingUnit of 70:
            // (1080 - 140) % 70 = 30, so the padding is 70 + 15 = 85.
            float paddingUnit;
            // Sizes up to 24 use one full text width, but never less than DP_16. Sizes of 32 and
            // up use half a width, and sizes in between use 0.7 of a width.
            if (ReadFontConfig.fontSize <= 24) {
                paddingUnit = textWidth < AppConstants.DP_16 ? AppConstants.DP_16 : textWidth;
            } else if (ReadFontConfig.fontSize >= 32) {
                paddingUnit = 0.5f * textWidth;
            } else {
                paddingUnit = 0.7f * textWidth;
            }

            // 剩余不足一个字宽的空间平分到左右两侧
            ReadFontConfig.horizontalPadding =
                    (int) (paddingUnit + ((screenWidth - 2 * paddingUnit) % textWidth) / 2);
            // The row spacing comes from the size table, not from the measured width.
            rowSpacing = getPaddingForFontSize(fontSize) * AppConstants.DP_1;
            // Both values are saved so that the next call with the same size and typeface reads
            // them back instead of measuring again.
            ConfigKeys.READ_CONFIG_STORE.putInt(paddingKey, horizontalPadding);
            ConfigKeys.READ_CONFIG_STORE.putInt(rowSpacingKey, rowSpacing);
        }

        // Only a padding change triggers a redraw; a row-spacing change alone does not.
        if (ReadFontConfig.horizontalPadding != oldHorizontalPadding) {
            // The refresh runs only when the top fragment is a ReadingFragment; otherwise the new
            // metrics wait for the next layout.
            BaseFragment baseFragment = ToastUtil.getTopFragment();
            if (baseFragment instanceof ReadingFragment) {
                ((ReadingFragment) baseFragment).readEngine.refreshPage();
            }
        }
    }

}
