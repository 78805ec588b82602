/*
 * Holds one theme section's layout sizes, colors, stroke settings and decoded images. A section
 * starts with sentinel values: -100 for sizes, -1 for modes, and COLOR_NONE for colors. parseJson
 * overwrites fields from a JSON object, converting dp numbers to pixels, and loadImages then
 * decodes the section's image files. merge and mergeThree copy the highest-priority non-null
 * layer. They fill its sentinel fields from the lower layers with fillMissing, then replace any
 * colors still unset with ThemeDefaults values. Each call returns a new instance, so the parsed
 * sections are not modified.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;

import org.json.JSONObject;

import app.api.AppConstants;

/**
 * 皮肤
 */
public class ThemeStyle {

    /**
     * 边距-左右
     */
    public int marginHor;

    /**
     * 边距-上
     */
    public int marginTop;
    /**
     * 边距-下
     */
    public int marginBottom;
    /**
     * 内边距
     */
    public int paddingHor;
    public int paddingTopOffset;
    public int paddingBottomOffset;
    /**
     * 主色深调
     */
    public int colorMainD;

    /**
     * 主色
     */
    public int colorMainMain;
    /**
     * 内容区域背景色
     */
    public int colorBgContentCard;

    /**
     * 内容区域背景色（BK）
     */
    public int colorBgContentCardBk;
    /**
     * 主色浅调
     */
    public int colorMainL2;
    /**
     * 主色浅调2
     */
    public int colorMainL3;

    /**
     * 浮层
     */
    public int colorFloatContentCard;
    /**
     * 背景重复模式
     */
    public int bgTileMode;

    /**
     * 背景图对齐
     */
    public int bgGravity;

    /**
     * 页面背景平铺模式
     */
    public int pageBgTileMode;

    /**
     * 描边宽度
     */
    public int strokeWidth;

    /**
     * 描边颜色
     */
    public int strokeColor;

    /**
     * 描边圆角
     */
    public int strokeRadius;

    /**
     * 描边圆角 - 左上
     */
    public int strokeRadiusTL;
    /**
     * 描边圆角 - 右上
     */
    public int strokeRadiusTR;
    /**
     * 描边圆角 - 右下
     */
    public int strokeRadiusBR;
    /**
     * 描边圆角 - 左下
     */
    public int strokeRadiusBL;
    /**
     * 描边圆角2
     */
    public int strokeRadius2;

    /**
     * 描边宽度2
     */
    public int strokeWidth2;

    /**
     * 描边颜色2
     */
    public int strokeColor2;

    /**
     * 描边圆角1
     */
    public int strokeRadius1;

    /**
     * 描边宽度1
     */
    public int strokeWidth1;

    /**
     * 描边颜色1
     */
    public int strokeColor1;
    /**
     * 描边填充颜色
     */
    public int strokeFillColor;
    /**
     * 描边填充颜色1
     */
    public int strokeFillColor1;
    /**
     * 按钮布局背景颜色
     */
    public int buttonLayoutBgColor;

    /**
     * Decoded from the section's bgImg file and tiled according to bgTileMode.
     */
    public Drawable bgDrawable;

    /**
     * Decoded from the same bgImg file, scaled to the screen width.
     */
    public Bitmap screenBgBitmap;

    /**
     * Decoded from the strokeImg file with the default tiling.
     */
    public Drawable strokeDrawable;

    // 图1
    public Bitmap img1Bitmap;
    /**
     * Holds the expected file path even when no such file exists.
     */
    public String img1Path;

    // 图2
    public Bitmap img2Bitmap;
    public String img2Path;

    // 图3
    public Bitmap img3Bitmap;
    public String img3Path;
    // 图4
    public Bitmap img4Bitmap;

    // 眉图
    public Bitmap accentBitmap;
    // 眉图位置相关
    public int accentOffsetX;
    public int accentOffsetY;

    /**
     * The decode size used for accentBitmap; parseJson sets 0 when the key is absent.
     */
    public int accentWidth;
    public int accentHeight;

    // 描边图层
    public Drawable strokeImg2Drawable;
    /**
     * Decoded from the same strokeImg file as strokeDrawable, but clamped.
     */
    public Drawable strokeImgDrawable;

    /**
     * 首屏图片margin top
     */
    public int marginTopHeadImg;
    public int marginHorHeadImg;
    /**
     * 首屏图片 圆角
     */
    public int headImgRadiusTL;
    public int headImgRadiusTR;
    /**
     * 滚动边距
     */
    public int scrollMargin;

    /**
     * A parsed section starts with the fields that fillMissing checks at their unset markers, so
     * only values actually present in the JSON count as set.
     */
    public ThemeStyle() {
        this(false);
    }

    /**
     * With true, the style gets concrete sizes and modes and becomes the base layer. Its colors
     * still stay at COLOR_NONE, so colors come only from parsed sections or from ThemeDefaults.
     */
    public ThemeStyle(boolean isDefaultConfig) {
        marginHor = isDefaultConfig ? AppConstants.DP_8 : -100;
        marginTop = isDefaultConfig ? 0 : -100;
        marginBottom = isDefaultConfig ? AppConstants.DP_8 : -100;
        paddingHor = isDefaultConfig ? AppConstants.DP_16 : -100;
        paddingBottomOffset = paddingTopOffset = isDefaultConfig ? 0 : -100;
        colorMainD = colorMainMain = colorBgContentCard = colorBgContentCardBk = colorMainL2 = colorMainL3 = colorFloatContentCard = BookDetailConstants.COLOR_NONE;
        bgTileMode = isDefaultConfig ? 0 : -1;
        bgGravity = isDefaultConfig ? 1 : -1;
        pageBgTileMode = isDefaultConfig ? 0 : -1;

        // Every corner field shares one value: for the base it is the dp_18 dimension in pixels,
        // otherwise -100.
        int radius = isDefaultConfig ? ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_18) : -100;
        strokeRadiusBL = strokeRadiusBR = strokeRadiusTR = strokeRadiusTL = strokeRadius = radius;
        strokeColor2 = strokeColor1 = strokeFillColor = strokeFillColor1 = buttonLayoutBgColor = BookDetailConstants.COLOR_NONE;
        marginTopHeadImg = isDefaultConfig ? 0 : -100;
        marginHorHeadImg = isDefaultConfig ? 0 : -100;
        headImgRadiusTL = isDefaultConfig ? 0 : -100;
        headImgRadiusTR = isDefaultConfig ? 0 : -100;
        scrollMargin = isDefaultConfig ? 0 : -100;
    }

    /**
     * 复制参数
     */
    private void copyFrom(ThemeStyle config) {
        // Copies every field, including image paths, bitmaps and drawables, which are shared by
        // reference with the source.
        if (config == null) return;

        marginHor = config.marginHor;
        marginTop = config.marginTop;
        marginBottom = config.marginBottom;
        paddingHor = config.paddingHor;
        paddingTopOffset = config.paddingTopOffset;
        paddingBottomOffset = config.paddingBottomOffset;
        colorMainD = config.colorMainD;
        colorMainMain = config.colorMainMain;
        colorBgContentCard = config.colorBgContentCard;
        colorBgContentCardBk = config.colorBgContentCardBk;
        colorMainL2 = config.colorMainL2;
        colorMainL3 = config.colorMainL3;
        colorFloatContentCard = config.colorFloatContentCard;
        bgTileMode = config.bgTileMode;
        bgGravity = config.bgGravity;
        pageBgTileMode = config.pageBgTileMode;
        strokeWidth = config.strokeWidth;
        strokeColor = config.strokeColor;
        strokeRadius = config.strokeRadius;
        strokeRadiusTL = config.strokeRadiusTL;
        strokeRadiusTR = config.strokeRadiusTR;
        strokeRadiusBR = config.strokeRadiusBR;
        strokeRadiusBL = config.strokeRadiusBL;
        bgDrawable = config.bgDrawable;
        strokeDrawable = config.strokeDrawable;
        accentBitmap = config.accentBitmap;
        img1Bitmap = config.img1Bitmap;
        img2Bitmap = config.img2Bitmap;
        img3Bitmap = config.img3Bitmap;
        img4Bitmap = config.img4Bitmap;
        strokeImg2Drawable = config.strokeImg2Drawable;
        strokeImgDrawable = config.strokeImgDrawable;
        screenBgBitmap = config.screenBgBitmap;
        accentWidth = config.accentWidth;
        accentHeight = config.accentHeight;
        accentOffsetX = config.accentOffsetX;
        accentOffsetY = config.accentOffsetY;
        marginTopHeadImg = config.marginTopHeadImg;
        marginHorHeadImg = config.marginHorHeadImg;
        headImgRadiusTL = config.headImgRadiusTL;
        headImgRadiusTR = config.headImgRadiusTR;
        scrollMargin = config.scrollMargin;
        img1Path = config.img1Path;
        img2Path = config.img2Path;
        img3Path = config.img3Path;
        strokeColor2 = config.strokeColor2;
        strokeWidth2 = config.strokeWidth2;
        strokeRadius2 = config.strokeRadius2;
        strokeFillColor = config.strokeFillColor;
        strokeColor1 = config.strokeColor1;
        strokeWidth1 = config.strokeWidth1;
        strokeRadius1 = config.strokeRadius1;
        strokeFillColor1 = config.strokeFillColor1;
        buttonLayoutBgColor = config.buttonLayoutBgColor;
    }

    /**
     * 合并公共配置(当没有pageConfig时)
     */
    public static ThemeStyle merge(ThemeStyle config, @NonNull ThemeStyle baseConfig, @NonNull ThemeDefaults defaultColor) {
        // Order of precedence: the parsed common section, then the base for any field it left
        // unset, then the default colors with isCommon true. With no common section, the result is
        // a copy of the base with default colors.
        ThemeStyle join = null;
        if (config != null) {
            join = new ThemeStyle();
            join.copyFrom(config);
        }

        if (join == null) {
            join = new ThemeStyle();
            join.copyFrom(baseConfig);
        } else {
            join.fillMissing(baseConfig);
        }

        join.applyDefaults(true, defaultColor);
        return join;
    }

    /**
     * 合并三组配置
     */
    public static ThemeStyle mergeThree(ThemeStyle pageConfig, ThemeStyle commonConfig, @NonNull ThemeStyle baseConfig,
                                        @NonNull ThemeDefaults defaultColor) {
        // Order of precedence: page, common, base. Example: page marginHor -100, common 24, base
        // DP_8 gives 24. Images, drawables, accent sizes and image paths are untouched by
        // fillMissing, so they come only from the first non-null layer. A page style without its
        // own bgImg keeps bgDrawable null even if common has one.
        ThemeStyle join = null;
        if (pageConfig != null) {
            join = new ThemeStyle();
            join.copyFrom(pageConfig);
        }

        if (commonConfig != null) {
            if (join == null) {
                join = new ThemeStyle();
                join.copyFrom(commonConfig);
            } else {
                join.fillMissing(commonConfig);
            }
        }

        if (join == null) {
            join = new ThemeStyle();
            join.copyFrom(baseConfig);
        } else {
            join.fillMissing(baseConfig);
        }

        join.applyDefaults(false, defaultColor);
        return join;
    }

    /**
     * 填充颜色
     */
    private void applyDefaults(boolean isCommon, ThemeDefaults defaultColor) {
        // Fills only the colors that every layer left at COLOR_NONE; strokeColor gets no default
        // here.
        if (defaultColor == null) {
            return;
        }

        if (colorMainD == BookDetailConstants.COLOR_NONE) {
            colorMainD = defaultColor.colorMainD;
        }
        if (colorMainMain == BookDetailConstants.COLOR_NONE) {
            colorMainMain = defaultColor.colorMainMain;
        }
        if (colorBgContentCard == BookDetailConstants.COLOR_NONE) {
            colorBgContentCard = defaultColor.colorBgContentCard;
        }
        if (colorBgContentCardBk == BookDetailConstants.COLOR_NONE) {
            // When unset, the common style takes the dedicated Bk default, while page styles reuse
            // the plain card background default.
            colorBgContentCardBk = isCommon ? defaultColor.colorBgContentCardBk : defaultColor.colorBgContentCard;
        }
        if (colorMainL2 == BookDetailConstants.COLOR_NONE) {
            colorMainL2 = defaultColor.colorMainL2;
        }
        if (colorMainL3 == BookDetailConstants.COLOR_NONE) {
            colorMainL3 = defaultColor.colorMainL3;
        }
        if (colorFloatContentCard == BookDetailConstants.COLOR_NONE) {
            colorFloatContentCard = defaultColor.colorFloatContentCard;
        }
        if (strokeColor2 == BookDetailConstants.COLOR_NONE) {
            strokeColor2 = defaultColor.strokeColor2;
        }
        if (strokeColor1 == BookDetailConstants.COLOR_NONE) {
            strokeColor1 = defaultColor.strokeColor1;
        }
        if (strokeFillColor == BookDetailConstants.COLOR_NONE) {
            strokeFillColor = defaultColor.strokeFillColor;
        }
        if (strokeFillColor1 == BookDetailConstants.COLOR_NONE) {
            strokeFillColor1 = defaultColor.strokeFillColor1;
        }
        if (buttonLayoutBgColor == BookDetailConstants.COLOR_NONE) {
            buttonLayoutBgColor = defaultColor.buttonLayoutBgColor;
        }
    }

    /**
     * 填充缺失
     */
    private void fillMissing(ThemeStyle other) {
        // Copies a value from other only where this style still holds the unset marker: -100 for
        // sizes, -1 for tile and gravity modes, COLOR_NONE for colors. Values set explicitly,
        // including 0, are kept.
        if (other == null) {
            return;
        }

        if (marginHor == -100) {
            marginHor = other.marginHor;
        }
        if (marginTop == -100) {
            marginTop = other.marginTop;
        }
        if (marginBottom == -100) {
            marginBottom = other.marginBottom;
        }
        if (paddingHor == -100) {
            paddingHor = other.paddingHor;
        }
        if (paddingTopOffset == -100) {
            paddingTopOffset = other.paddingTopOffset;
        }
        if (paddingBottomOffset == -100) {
            paddingBottomOffset = other.paddingBottomOffset;
        }
        if (colorMainD == BookDetailConstants.COLOR_NONE) {
            colorMainD = other.colorMainD;
        }
        if (colorMainMain == BookDetailConstants.COLOR_NONE) {
            colorMainMain = other.colorMainMain;
        }
        if (colorBgContentCard == BookDetailConstants.COLOR_NONE) {
            colorBgContentCard = other.colorBgContentCard;
        }
        if (colorBgContentCardBk == BookDetailConstants.COLOR_NONE) {
            colorBgContentCardBk = other.colorBgContentCardBk;
        }
        if (colorMainL2 == BookDetailConstants.COLOR_NONE) {
            colorMainL2 = other.colorMainL2;
        }
        if (colorMainL3 == BookDetailConstants.COLOR_NONE) {
            colorMainL3 = other.colorMainL3;
        }
        if (colorFloatContentCard == BookDetailConstants.COLOR_NONE) {
            colorFloatContentCard = other.colorFloatContentCard;
        }
        // Modes use -1 as their marker because 0 is a real mode; the base uses 0, which
        // loadDrawable maps to CLAMP.
        if (bgTileMode == -1) {
            bgTileMode = other.bgTileMode;
        }
        if (bgGravity == -1) {
            bgGravity = other.bgGravity;
        }
        if (pageBgTileMode == -1) {
            pageBgTileMode = other.pageBgTileMode;
        }
        // strokeWidth is -100 only when parseJson found no strokeWidth key; a style that never
        // went through parseJson holds 0 here, which counts as set.
        if (strokeWidth == -100) {
            strokeWidth = other.strokeWidth;
        }
        if (strokeColor == BookDetailConstants.COLOR_NONE) {
            strokeColor = other.strokeColor;
        }
        if (strokeRadius == -100) {
            strokeRadius = other.strokeRadius;
        }
        if (strokeRadiusTL == -100) {
            strokeRadiusTL = other.strokeRadiusTL;
        }
        if (strokeRadiusTR == -100) {
            strokeRadiusTR = other.strokeRadiusTR;
        }
        if (strokeRadiusBR == -100) {
            strokeRadiusBR = other.strokeRadiusBR;
        }
        if (strokeRadiusBL == -100) {
            strokeRadiusBL = other.strokeRadiusBL;
        }
        if (strokeRadius2 == -100) {
            strokeRadius2 = other.strokeRadius2;
        }
        if (strokeColor2 == BookDetailConstants.COLOR_NONE) {
            strokeColor2 = other.strokeColor2;
        }
        if (strokeRadius1 == -100) {
            strokeRadius1 = other.strokeRadius1;
        }
        if (strokeColor1 == BookDetailConstants.COLOR_NONE) {
            strokeColor1 = other.strokeColor1;
        }
        if (strokeFillColor == BookDetailConstants.COLOR_NONE) {
            strokeFillColor = other.strokeFillColor;
        }
        if (strokeWidth1 == -100) {
            strokeWidth1 = other.strokeWidth1;
        }
        if (strokeWidth2 == -100) {
            strokeWidth2 = other.strokeWidth2;
        }
        if (strokeFillColor1 == BookDetailConstants.COLOR_NONE) {
            strokeFillColor1 = other.strokeFillColor1;
        }
        if (buttonLayoutBgColor == BookDetailConstants.COLOR_NONE) {
            buttonLayoutBgColor = other.buttonLayoutBgColor;
        }
        if (marginTopHeadImg == -100) {
            marginTopHeadImg = other.marginTopHeadImg;
        }
        if (marginHorHeadImg == -100) {
            marginHorHeadImg = other.marginHorHeadImg;
        }
        if (headImgRadiusTL == -100) {
            headImgRadiusTL = other.headImgRadiusTL;
        }
        if (headImgRadiusTR == -100) {
            headImgRadiusTR = other.headImgRadiusTR;
        }
        if (scrollMargin == -100) {
            scrollMargin = other.scrollMargin;
        }
    }

    /**
     * 解析json
     */
    public void parseJson(JSONObject json, SparseIntArray dimenCache) {
        // Numeric keys fall back to the current field value, or to a fixed default for some keys.
        // Each number then passes through getCachedDimen, which returns -100 and 0 unchanged and
        // converts other dp values to pixels.
        if (json == null) {
            return;
        }
        // A private cache is created when none is passed, because getCachedDimen requires a
        // non-null cache.
        if (dimenCache == null) {
            dimenCache = new SparseIntArray();
        }

        // Example: "marginHor": 12 becomes the pixel size of the dp_12 dimension resource if it
        // exists, otherwise 12 * DP_1.
        marginHor = ThemeUtil.getCachedDimen(json.optInt("marginHor", marginHor), dimenCache);
        marginTop = ThemeUtil.getCachedDimen(json.optInt("marginTop", marginTop), dimenCache);
        marginBottom = ThemeUtil.getCachedDimen(json.optInt("marginBottom", marginBottom), dimenCache);
        paddingHor = ThemeUtil.getCachedDimen(json.optInt("paddingHor", paddingHor), dimenCache);
        paddingTopOffset = ThemeUtil.getCachedDimen(json.optInt("paddingTopOffset", paddingTopOffset), dimenCache);
        paddingBottomOffset = ThemeUtil.getCachedDimen(json.optInt("paddingBottomOffset", paddingBottomOffset), dimenCache);
        // Colors are always overwritten. A missing key gives an empty string and so COLOR_NONE,
        // which leaves the color for lower layers and defaults to fill.
        colorMainD = ThemeUtil.parseColor(json.optString("colorBranColorMainD"));
        colorMainMain = ThemeUtil.parseColor(json.optString("colorBranColorMainMain"));
        colorBgContentCard = ThemeUtil.parseColor(json.optString("colorBgContentCard"));
        colorBgContentCardBk = ThemeUtil.parseColor(json.optString("colorBgContentCardBK"));
        colorMainL2 = ThemeUtil.parseColor(json.optString("colorBranColorMainL2"));
        colorMainL3 = ThemeUtil.parseColor(json.optString("colorBranColorMainL3"));
        colorFloatContentCard = ThemeUtil.parseColor(json.optString("colorFloatContentCardLight"));
        // Modes are kept as raw integers with no dimension conversion.
        bgTileMode = json.optInt("bgTileMode", bgTileMode);
        bgGravity = json.optInt("bgGravity", bgGravity);
        pageBgTileMode = json.optInt("pageBgTileMode", pageBgTileMode);

        // A missing width becomes -100, so it can be inherited. strokeColor is read only for a
        // positive width; otherwise it keeps its previous value.
        strokeWidth = ThemeUtil.getCachedDimen(json.optInt("strokeWidth", -100), dimenCache);
        if (strokeWidth > 0) {
            strokeColor = ThemeUtil.parseColor(json.optString("strokeColor"));
        }

        strokeRadius = ThemeUtil.getCachedDimen(json.optInt("strokeRadius", strokeRadius), dimenCache);

        // 描边圆角
        strokeRadiusTL = ThemeUtil.getCachedDimen(json.optInt("strokeRadiusTL", strokeRadiusTL), dimenCache);
        // A corner that is still unset inherits this section's strokeRadius. Example: strokeRadius
        // 10 and no strokeRadiusTL key gives TL the same pixel size as strokeRadius.
        if (strokeRadiusTL == -100) strokeRadiusTL = strokeRadius;
        strokeRadiusTR = ThemeUtil.getCachedDimen(json.optInt("strokeRadiusTR", strokeRadiusTR), dimenCache);
        if (strokeRadiusTR == -100) strokeRadiusTR = strokeRadius;
        strokeRadiusBR = ThemeUtil.getCachedDimen(json.optInt("strokeRadiusBR", strokeRadiusBR), dimenCache);
        if (strokeRadiusBR == -100) strokeRadiusBR = strokeRadius;
        strokeRadiusBL = ThemeUtil.getCachedDimen(json.optInt("strokeRadiusBL", strokeRadiusBL), dimenCache);
        if (strokeRadiusBL == -100) strokeRadiusBL = strokeRadius;

        // These must be set before loadImages, which decodes accentImg at this size.
        accentWidth = ThemeUtil.getCachedDimen(json.optInt("accentWidth", 0), dimenCache);
        accentHeight = ThemeUtil.getCachedDimen(json.optInt("accentHeight", 0), dimenCache);
        accentOffsetX = ThemeUtil.getCachedDimen(json.optInt("accentOffsetX", 0), dimenCache);
        accentOffsetY = ThemeUtil.getCachedDimen(json.optInt("accentOffsetY", 0), dimenCache);

        // 第二层
        strokeWidth2 = ThemeUtil.getCachedDimen(json.optInt("strokeWidth2", 0), dimenCache);
        if (strokeWidth2 > 0) {
            strokeColor2 = ThemeUtil.parseColor(json.optString("strokeColor2"));
        }
        // A missing radius becomes -100, so a lower layer can supply it.
        strokeRadius2 = ThemeUtil.getCachedDimen(json.optInt("strokeRadius2", -100), dimenCache);

        String fillColor = json.optString("strokeFillColor");
        if (TextUtils.isEmpty(fillColor)) {
            // A missing fill falls back to this section's float card color, which may itself be
            // COLOR_NONE and is then filled during merging.
            strokeFillColor = colorFloatContentCard;
        } else {
            strokeFillColor = ThemeUtil.parseColor(fillColor);
        }

        // 第三层
        strokeWidth1 = ThemeUtil.getCachedDimen(json.optInt("strokeWidth1", 0), dimenCache);
        if (strokeWidth1 > 0) {
            strokeColor1 = ThemeUtil.parseColor(json.optString("strokeColor1"));
        }
        strokeRadius1 = ThemeUtil.getCachedDimen(json.optInt("strokeRadius1", -100), dimenCache);

        String fillColor1 = json.optString("strokeFillColor1");
        if (TextUtils.isEmpty(fillColor1)) {
            // A missing key falls back to the main color parsed above from this same object.
            strokeFillColor1 = colorMainMain;
        } else {
            strokeFillColor1 = ThemeUtil.parseColor(fillColor1);
        }

        String buttonBgColor = json.optString("buttonLayoutBgColor");
        if (TextUtils.isEmpty(buttonBgColor)) {
            // A missing key falls back to this section's card background color.
            buttonLayoutBgColor = colorBgContentCard;
        } else {
            buttonLayoutBgColor = ThemeUtil.parseColor(buttonBgColor);
        }

        // Head-image values are read as raw numbers without dp conversion, unlike scrollMargin
        // below.
        marginTopHeadImg = json.optInt("marginTopHedImg", marginTopHeadImg);
        marginHorHeadImg = json.optInt("marginHorHeadImg", marginHorHeadImg);
        headImgRadiusTL = json.optInt("headImgRadiusTL", headImgRadiusTL);
        headImgRadiusTR = json.optInt("headImgRadiusTR", headImgRadiusTR);
        scrollMargin = ThemeUtil.getCachedDimen(json.optInt("scrollMargin", scrollMargin), dimenCache);
    }

    /**
     * 加载本地图片
     */
    public boolean loadImages(String dir, String key) {
        // Files are named dir + key + "_" + suffix, so dir must end with a separator. Example: a
        // dir ending in bookDetail/7/ with key "common" looks for .../bookDetail/7/common_img1.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(key)) {
            return false;
        }
        int loadNum = 0;

        String prefix = dir + key + "_";
        String path = prefix + "bgImg";

        if (FileUtil.isExists(path)) {
            // Uses bgTileMode, so parseJson must run first for a parsed mode to take effect.
            bgDrawable = ThemeUtil.loadDrawable(path, bgTileMode);
            // loadNum counts files found, not successful decodes, so a file that fails to decode
            // still makes the method return true.
            loadNum ++;
        }
        path = prefix + "strokeImg";
        if (FileUtil.isExists(path)) {
            // Tile code -1 matches neither CLAMP nor REPEAT, so the drawable keeps its default
            // tiling.
            strokeDrawable = ThemeUtil.loadDrawable(path, -1);
            loadNum ++;
        }
        path = prefix + "img1";
        img1Path = path;
        if (FileUtil.isExists(path)) {
            img1Bitmap = ThemeUtil.decodeBitmap(path, AppConstants.DP_54, AppConstants.DP_56_WIDE);
            loadNum ++;
        }
        path = prefix + "img2";
        img2Path = path;
        if (FileUtil.isExists(path)) {
            img2Bitmap = ThemeUtil.decodeBitmap(path, AppConstants.DP_54, AppConstants.DP_56_WIDE);
            loadNum ++;
        }
        path = prefix + "img3";
        img3Path = path;
        if (FileUtil.isExists(path)) {
            img3Bitmap = ThemeUtil.decodeBitmap(path, AppConstants.DP_54, AppConstants.DP_56_WIDE);
            loadNum ++;
        }
        path = prefix + "img4";
        if (FileUtil.isExists(path)) {
            img4Bitmap = ThemeUtil.decodeBitmap(path, AppConstants.DP_54, AppConstants.DP_56_WIDE);
            loadNum ++;
        }
        path = prefix + "accentImg";
        if (FileUtil.isExists(path)) {
            // With both accent sizes at 0, decodeBitmap takes its height-only branch with height
            // 0.
            accentBitmap = ThemeUtil.decodeBitmap(path, accentWidth, accentHeight);
            loadNum ++;
        }
        path = prefix + "strokeImg2";
        if (FileUtil.isExists(path)) {
            strokeImg2Drawable = ThemeUtil.loadDrawable(path, 0);
            loadNum ++;
        }
        path = prefix + "strokeImg";
        if (FileUtil.isExists(path)) {
            // The strokeImg file is decoded a second time, clamped, and this second decode is
            // counted again in loadNum.
            strokeImgDrawable = ThemeUtil.loadDrawable(path, 0);
            loadNum ++;
        }
        path = prefix + "bgImg";
        if (FileUtil.isExists(path)) {
            // A height of 0 selects width-only decoding at the screen width.
            screenBgBitmap = ThemeUtil.decodeBitmap(path, ScreenUtil.getScreenWidth(), 0);
            loadNum ++;
        }

        return loadNum > 0;
    }
}
