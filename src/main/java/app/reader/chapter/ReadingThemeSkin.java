package app.reader.chapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import org.json.JSONObject;

import app.theme.ThemeUtil;
import reader.ad.ReadConfig;

import static app.api.AppConstants.DP_14;
import static app.api.AppConstants.DP_18;
import static app.api.AppConstants.DP_24;
import static app.theme.BookDetailConstants.INVALID_COLOR;

/**
 * Image and path fields are set only when their file exists, so a repeated load leaves earlier
 * values in place for missing files.
 */
public class ReadingThemeSkin {
    // headerBgGravity: 1 顶部对齐, 3 底部对齐, 其他居中
    private static final int TOP = 1;
    private static final int BOTTOM = 3;

    /**
     * Reused on every drawCopyright call so drawing allocates no rectangles; their contents
     * reflect the last draw only.
     */
    public final Rect srcRect = new Rect();
    public final Rect dstRect = new Rect();
    public Bitmap iconSkin;
    public Bitmap iconTagSkin;
    public Bitmap menuTexture;
    public Bitmap menuOtherTexture;
    public Bitmap copyrightTexture;
    public Drawable checkIcon;
    public Drawable checkedIcon;
    public String pagUpdatePath;
    public String pagUpdateNightPath;
    public int headerBgGravity;

    // 颜色部分
    public int bgColor;
    public int lightStartColor;
    public int lightEndColor;
    public int quotedStartColor;
    public int quotedEndColor;
    public int caoStartColor;
    public int caoEndColor;
    public int gengStartColor;
    public int gengEndColor;
    public int zanStartColor;
    public int zanEndColor;
    public int contentCardBkColor;
    public int readingBgContentCardColor;
    public int floatContentCardLightColor;
    public int progressBarColor;
    public int floatCardColor;
    public int floatContentCardColor;
    public int highLightColor;
    public int ttsHighLightColor;
    public int mainColor;
    public int mainDColor;
    public int mainL2Color;
    public int text16Color;
    public int menuBgColor;
    public int btnDefaultColor;
    public int btnBrownColor;
    public int btnGreenColor;
    public int otherOrangeDColor;

    public int maskMenuOffset;
    public int maskOtherMenuOffset;

    /**
     * Each color follows the same rule: parse, and if the result is INVALID_COLOR, use a fallback.
     * A null json returns at once, so every color keeps its previous value, which is 0 on a new
     * object.
     */
    private void parseColors(JSONObject json) {
        if (null == json) {
            return;
        }

        // Local to this call and shared by the two getCachedDimen lookups below, then cleared at
        // the end.
        SparseIntArray cacheMap = new SparseIntArray();
        // 特殊处理
        bgColor = ThemeUtil.parseColor(json.optString("bgColor"));
        if (bgColor == INVALID_COLOR) {
            // Unlike the other colors, the background falls back to a fixed ReadConfig constant
            // rather than a resource color.
            bgColor = ReadConfig.BROWN_BG_COLOR;
        }
        lightStartColor = ThemeUtil.parseColor(json.optString("lightStartColor"));
        if (lightStartColor == INVALID_COLOR) {
            lightStartColor = ResourceUtil.getColor(R.color.Reading_DefaultProgressBarLighting_start);
        }
        lightEndColor = ThemeUtil.parseColor(json.optString("lightEndColor"));
        if (lightEndColor == INVALID_COLOR) {
            lightEndColor = ResourceUtil.getColor(R.color.Reading_DefaultProgressBarLighting_end);
        }
        quotedStartColor = ThemeUtil.parseColor(json.optString("quotedStartColor"));
        if (quotedStartColor == INVALID_COLOR) {
            quotedStartColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_start);
        }
        quotedEndColor = ThemeUtil.parseColor(json.optString("quotedEndColor"));
        if (quotedEndColor == INVALID_COLOR) {
            quotedEndColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_end);
        }
        caoStartColor = ThemeUtil.parseColor(json.optString("caoStartColor"));
        if (caoStartColor == INVALID_COLOR) {
            caoStartColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_cao_start);
        }
        caoEndColor = ThemeUtil.parseColor(json.optString("caoEndColor"));
        if (caoEndColor == INVALID_COLOR) {
            caoEndColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_cao_end);
        }

        gengStartColor = ThemeUtil.parseColor(json.optString("gengStartColor"));
        if (gengStartColor == INVALID_COLOR) {
            gengStartColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_geng_start);
        }
        gengEndColor = ThemeUtil.parseColor(json.optString("gengEndColor"));
        if (gengEndColor == INVALID_COLOR) {
            gengEndColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_geng_end);
        }

        zanStartColor = ThemeUtil.parseColor(json.optString("zanStartColor"));
        if (zanStartColor == INVALID_COLOR) {
            zanStartColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_zan_start);
        }
        zanEndColor = ThemeUtil.parseColor(json.optString("zanEndColor"));
        if (zanEndColor == INVALID_COLOR) {
            zanEndColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_zan_end);
        }

        contentCardBkColor = ThemeUtil.parseColor(json.optString("colorBgContentCardBk"));
        if (contentCardBkColor == INVALID_COLOR) {
            contentCardBkColor = ResourceUtil.getColor(R.color.Bg_ContentCard_Bk);
        }

        readingBgContentCardColor = ThemeUtil.parseColor(json.optString("colorReadingBgContentCard"));
        if (readingBgContentCardColor == INVALID_COLOR) {
            readingBgContentCardColor = ResourceUtil.getColor(R.color.Reading_Bg_ContentCard);
        }

        floatContentCardLightColor = ThemeUtil.parseColor(json.optString("colorReadingBgFloatContentCardLight"));
        if (floatContentCardLightColor == INVALID_COLOR) {
            floatContentCardLightColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        }

        progressBarColor = ThemeUtil.parseColor(json.optString("colorReadingBgProgressBar"));
        if (progressBarColor == INVALID_COLOR) {
            progressBarColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultProgressBar);
        }

        floatCardColor = ThemeUtil.parseColor(json.optString("colorReadingBgFloatCard"));
        if (floatCardColor == INVALID_COLOR) {
            floatCardColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultFloatCard);
        }

        floatContentCardColor = ThemeUtil.parseColor(json.optString("colorReadingBgFloatContentCard"));
        if (floatContentCardColor == INVALID_COLOR) {
            floatContentCardColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard);
        }

        highLightColor = ThemeUtil.parseColor(json.optString("colorReadingBgHighLight"));
        if (highLightColor == INVALID_COLOR) {
            highLightColor = ResourceUtil.getColor(R.color.Reading_Bg_HighLight);
        }

        ttsHighLightColor = ThemeUtil.parseColor(json.optString("colorReadingBgTTSHighLight"));
        if (ttsHighLightColor == INVALID_COLOR) {
            ttsHighLightColor = ResourceUtil.getColor(R.color.Reading_Bg_TTSHighLight);
        }

        mainColor = ThemeUtil.parseColor(json.optString("colorBranColorMainMain"));
        if (mainColor == INVALID_COLOR) {
            mainColor = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        }

        mainDColor = ThemeUtil.parseColor(json.optString("colorBranColorMainD"));
        if (mainDColor == INVALID_COLOR) {
            mainDColor = ResourceUtil.getColor(R.color.BranColor_Main_D);
        }

        mainL2Color = ThemeUtil.parseColor(json.optString("colorBranColorMainL2"));
        if (mainL2Color == INVALID_COLOR) {
            mainL2Color = ResourceUtil.getColor(R.color.BranColor_Main_L2);
        }

        text16Color = ThemeUtil.parseColor(json.optString("colorReadingText16"));
        if (text16Color == INVALID_COLOR) {
            text16Color = ResourceUtil.getColor(R.color.Reading_Text_16);
        }

        menuBgColor = ThemeUtil.parseColor(json.optString("colorMenuBg"));
        if (menuBgColor == INVALID_COLOR) {
            // Falls back to bgColor, so bgColor must be parsed before this line.
            menuBgColor = bgColor;
        }

        btnDefaultColor = ThemeUtil.parseColor(json.optString("colorReadingBgBtnColorDefault"));
        if (btnDefaultColor == INVALID_COLOR) {
            btnDefaultColor = ResourceUtil.getColor(R.color.Reading_Bg_Btn_ColorDefault);
        }

        btnBrownColor = ThemeUtil.parseColor(json.optString("colorReadingBgBtnColorBrown"));
        if (btnBrownColor == INVALID_COLOR) {
            btnBrownColor = ResourceUtil.getColor(R.color.Reading_Bg_Btn_ColorBrown);
        }

        btnGreenColor = ThemeUtil.parseColor(json.optString("colorReadingBgBtnColorGreen"));
        if (btnGreenColor == INVALID_COLOR) {
            btnGreenColor = ResourceUtil.getColor(R.color.Reading_Bg_Btn_ColorGreen);
        }

        otherOrangeDColor = ThemeUtil.parseColor(json.optString("colorBranColorOtherOrangeD"));
        if (otherOrangeDColor == INVALID_COLOR) {
            otherOrangeDColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
        }
        // Both offsets pass 0 to getCachedDimen when the key is absent.
        maskMenuOffset = ThemeUtil.getCachedDimen(json.optInt("maskMenuOffset", 0), cacheMap);
        maskOtherMenuOffset = ThemeUtil.getCachedDimen(json.optInt("maskOtherMenuOffset", 0), cacheMap);
        // Defaults to TOP when the key is absent; any value other than 1 or 3, for example 2,
        // centers the texture in drawCopyright.
        headerBgGravity = json.optInt("headerBgGravity", TOP);
        cacheMap.clear();
    }

    /**
     * File names are the path with a suffix appended directly, so path must already end in a
     * separator or prefix; for example, "dir/" gives "dir/IconSkin". offsetY is passed only to the
     * three texture loads.
     */
    private void loadSkinImages(String path, int offsetY) {
        String tempPath = path + "IconSkin";
        if (FileUtil.isExists(tempPath)) {
            // The skin icon is decoded to the 68 by 40 dp dimens, and the tag icon to 18 by 14 dp.
            iconSkin = ThemeUtil.decodeBitmap(tempPath, ResourceUtil.getDimen(R.dimen.dp_68), ResourceUtil.getDimen(R.dimen.dp_40));
        }
        tempPath = path + "IconTagSkin";
        if (FileUtil.isExists(tempPath)) {
            iconTagSkin = ThemeUtil.decodeBitmap(tempPath, DP_18, DP_14);
        }
        tempPath = path + "TextureMenu";
        if (FileUtil.isExists(tempPath)) {
            menuTexture = ThemeUtil.loadBitmap(tempPath, offsetY, false);
        }
        tempPath = path + "TextureMenuOther";
        if (FileUtil.isExists(tempPath)) {
            menuOtherTexture = ThemeUtil.loadBitmap(tempPath, offsetY, false);
        }
        tempPath = path + "TextureCopyright";
        if (FileUtil.isExists(tempPath)) {
            copyrightTexture = ThemeUtil.loadBitmap(tempPath, offsetY, false);
        }
        tempPath = path + "IconCheck";
        if (FileUtil.isExists(tempPath)) {
            checkIcon = ThemeUtil.loadAnimDrawable(tempPath, DP_24);
        }
        tempPath = path + "IconChecked";
        if (FileUtil.isExists(tempPath)) {
            checkedIcon = ThemeUtil.loadAnimDrawable(tempPath, DP_24);
        }

        // Only the paths of the two update animation files are stored; nothing here reads them.
        tempPath = path + "PagUpdate";
        if (FileUtil.isExists(tempPath)) {
            pagUpdatePath = tempPath;
        }
        tempPath = path + "PagUpdateNight";
        if (FileUtil.isExists(tempPath)) {
            pagUpdateNightPath = tempPath;
        }
    }

    /**
     * If the texture fits in the band, all of it is drawn, placed at top, bottom or center.
     * Otherwise a band-high slice is cut from its top, bottom or center. Width is never scaled.
     * For example, with height 100 and offsetY 160, BOTTOM gives dst top 60 and center gives 30.
     * With height 200 and offsetY 120, dst is 0..120 and the BOTTOM source is 80..200.
     */
    public void drawCopyright(Canvas canvas, int offsetY) {
        // Skips drawing when ImageUtil.isRecycle reports the texture as recycled.
        if (ImageUtil.isRecycle(copyrightTexture)) {
            return;
        }

        int width = copyrightTexture.getWidth();
        int height = copyrightTexture.getHeight();
        if (height <= offsetY) {
            srcRect.set(0, 0, width, height);
            int top;
            if (headerBgGravity == TOP) {
                top = 0;
            } else if (headerBgGravity == BOTTOM) {
                top = offsetY - height;
            } else {
                top = (offsetY - height) / 2;
            }

            dstRect.set(0, top, width, height + top);
        } else {
            dstRect.set(0, 0, width, offsetY);
            int top;
            if (headerBgGravity == TOP) {
                top = 0;
            } else if (headerBgGravity == BOTTOM) {
                top = height - offsetY;
            } else {
                top = (height - offsetY) / 2;
            }
            srcRect.set(0, top, width, offsetY + top);
        }
        // A null Paint draws the bitmap with default painting.
        canvas.drawBitmap(copyrightTexture, srcRect, dstRect, null);
    }

    /**
     * Colors are parsed before images are loaded; both steps write into this object's public
     * fields.
     */
    public void load(int offsetY, String path, JSONObject json) {
        parseColors(json);
        loadSkinImages(path, offsetY);
    }
}
