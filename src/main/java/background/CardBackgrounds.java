package background;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import router.CardNavigator;

/**
 * Page background of the card pages (a light-to-main card colour gradient), the flag that tells
 * card pages to reload after a purchase, and the two card actions started from page chrome.
 */
public class CardBackgrounds {

    /** Set after something changed the user's cards or diamonds; pages reload and clear it. */
    public static boolean needRefresh;

    public static Drawable createPageBackground() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                ResourceUtil.getColor(R.color.CardColor_Light), ResourceUtil.getColor(R.color.CardColor_Main_30A)});
    }

    /** Opens the diamond purchase, showing the current balance. */
    public static void openRecharge(int diamondBalance) {
        CardNavigator.openCardOrder(diamondBalance);
    }

    /** Opens smelting with the chosen card. */
    public static void startSmelt(String cardId) {
        CardNavigator.openSmelt(cardId);
    }
}
