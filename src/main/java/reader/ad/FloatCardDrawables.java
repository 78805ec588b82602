/*
 * Builds rectangular GradientDrawables for floating reading cards. Their top or bottom corners can
 * be rounded with a 24dp radius. Day cards are filled with the caller's background color and night
 * cards with ReadConfig.NIGHT_BG_COLOR. In both cases a SRC_ATOP color filter of the matching card
 * color resource is drawn over that fill. Helpers also compute card colors by compositing and the
 * height of a menu with a given number of lines.
 */
package reader.ad;

import android.animation.TimeInterpolator;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.graphics.ColorUtils;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

/**
 * 浮窗卡片工厂
 */
public class FloatCardDrawables {

    public static final int DURATION = 200;
    public static final TimeInterpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /**
     * -1 means the color is not computed yet. Once computed it is kept for the life of the
     * process.
     */
    public static int cachedNightColor = -1;

    /**
     * Composites the card color resource over bgColor. For an opaque bgColor this is the same
     * color the SRC_ATOP filter produces on a card filled with bgColor.
     */
    public static int getCardColor(int bgColor) {
        return ColorUtils.compositeColors(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light), bgColor);
    }

    public static int getNightCardColor() {
        if (cachedNightColor == -1) {
            cachedNightColor = ColorUtils.compositeColors(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night), ReadConfig.NIGHT_BG_COLOR);
        }
        return cachedNightColor;
    }

    public static Drawable createCardDrawable(int bgColor) {
        return createGradientCard(bgColor, false, false);
    }

    public static Drawable createCardDrawableWithCorners(int bgColor) {
        return createGradientCard(bgColor, false, true);
    }

    /**
     * Always builds a day card. createCardDrawable passes no rounding, and
     * createCardDrawableWithCorners rounds only the bottom corners.
     */
    public static GradientDrawable createGradientCard(int bgColor, boolean topRounded, boolean bottomRounded) {
        return buildCardDrawable(false, bgColor, topRounded, bottomRounded);
    }

    // 夜间模式卡片
    public static GradientDrawable createDefaultCard(boolean topRounded, boolean bottomRounded) {
        // Always builds a night card with a placeholder fill of 0. createPlainCard has no
        // rounding, createCornerCard rounds the bottom, and createNightCard rounds the top.
        return buildCardDrawable(true, 0, topRounded, bottomRounded);
    }

    public static Drawable createPlainCard() {
        return createDefaultCard(false, false);
    }

    public static Drawable createCornerCard() {
        return createDefaultCard(false, true);
    }

    public static Drawable createNightCard() {
        return createDefaultCard(true, false);
    }

    public static GradientDrawable buildCardDrawable(boolean isNight, int bgColor, boolean topRounded, boolean bottomRounded) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);

        int r = AppConstants.DP_24;
        // The eight values are x/y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left. The first four values are therefore set by topRounded and the last four by
        // bottomRounded.
        d.setCornerRadii(new float[]{
                topRounded ? r : 0, topRounded ? r : 0,
                topRounded ? r : 0, topRounded ? r : 0,
                bottomRounded ? r : 0, bottomRounded ? r : 0,
                bottomRounded ? r : 0, bottomRounded ? r : 0
        });

        int bgRes = isNight
                ? R.color.Reading_Bg_FloatContentCard_Light_night
                : R.color.Reading_Bg_FloatContentCard_Light;
        int filterColor = ResourceUtil.getColor(bgRes);
        d.setColor(isNight ? ReadConfig.NIGHT_BG_COLOR : bgColor);
        d.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP));
        return d;
    }

    // 菜单高度计算
    public static int getMenuHeight(int lines) {
        // For example, lines = 3 gives DP_8 + title bar height + 3 × line height + bottom page
        // margin.
        return AppConstants.DP_8
                + ResourceUtil.getDimen(R.dimen.titlebar_height) +
                ResourceUtil.getDimen(R.dimen.read_menu_item_line_height) * lines +
                ResourceUtil.getDimen(R.dimen.common_page_bottom_margin);
    }
}
