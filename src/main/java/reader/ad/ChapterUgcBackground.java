/*
 * Supplies the rounded card backgrounds for the chapter-end interaction block. Four
 * GradientDrawables share one color, and getDrawable picks the one whose rounded corners fit
 * whether a title part sits above and a reward part below. Callers receive these same instances,
 * so a later setNightMode or applyBookColor recolors every drawable already handed out.
 */
package reader.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.api.AppConstants;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 章读互动布局背景.
 */
public class ChapterUgcBackground {

    public final GradientDrawable bothDrawable;
    public final GradientDrawable topDrawable;
    public final GradientDrawable bottomDrawable;
    public final GradientDrawable plainDrawable;
    public final int normalColor;
    public final int nightColor;

    public int totalHeight;
    public int height;
    public int gap = AppConstants.DP_12;
    public int padding = AppConstants.DP_8;

    public ChapterUgcBackground(Context context) {
        super();
        normalColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard);
        nightColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_night);

        plainDrawable = new GradientDrawable();
        plainDrawable.setShape(GradientDrawable.RECTANGLE);
        plainDrawable.setCornerRadius(AppConstants.DP_24);

        bothDrawable = new GradientDrawable();
        bothDrawable.setShape(GradientDrawable.RECTANGLE);
        bothDrawable.setCornerRadius(AppConstants.DP_24);

        topDrawable = new GradientDrawable();
        topDrawable.setShape(GradientDrawable.RECTANGLE);
        // Android reads the radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded and the card can join a part drawn
        // below it.
        topDrawable.setCornerRadii(new float[]{
                AppConstants.DP_24, AppConstants.DP_24, AppConstants.DP_24, AppConstants.DP_24,
                0, 0, 0, 0
        });

        bottomDrawable = new GradientDrawable();
        bottomDrawable.setShape(GradientDrawable.RECTANGLE);
        // Mirror of topDrawable: only the bottom-left and bottom-right corners are rounded.
        bottomDrawable.setCornerRadii(new float[]{
                0, 0, 0, 0,
                AppConstants.DP_24, AppConstants.DP_24, AppConstants.DP_24, AppConstants.DP_24
        });

        // Computed once here from the initial padding and gap; assigning padding or gap later
        // leaves height and totalHeight unchanged.
        height = padding;
        totalHeight = height + gap;
    }

    /**
     * Title and reward give the fully rounded bothDrawable, title alone the top-rounded one,
     * reward alone the bottom-rounded one, and neither the plain one; bothDrawable and
     * plainDrawable have the same shape.
     */
    public Drawable getDrawable(boolean hasTitle, boolean hasReward) {
        if (hasTitle && hasReward) {
            return bothDrawable;
        } else if (hasTitle || hasReward) {
            if (hasTitle) {
                return topDrawable;
            } else {
                return bottomDrawable;
            }
        } else {
            return plainDrawable;
        }
    }

    /**
     * Does nothing when color is false, which is how the controller skips it in night mode;
     * otherwise a shown skin's card color wins over normalColor.
     */
    public void applyBookColor(boolean color, SkinLoader loader) {
        if (color) {
            int c = normalColor;
            if (loader != null && loader.isSkinShown()) {
                c = loader.getSkin().floatContentCardColor;
            }
            plainDrawable.setColor(c);
            bothDrawable.setColor(c);
            topDrawable.setColor(c);
            bottomDrawable.setColor(c);
        }
    }

    /**
     * Replaces any skin color set by applyBookColor.
     */
    public void setNightMode(boolean enable) {
        plainDrawable.setColor(enable ? nightColor : normalColor);
        bothDrawable.setColor(enable ? nightColor : normalColor);
        topDrawable.setColor(enable ? nightColor : normalColor);
        bottomDrawable.setColor(enable ? nightColor : normalColor);
    }
}
