/*
 * Styles a list row's container as the top, middle or bottom slice of a card, by matching the
 * item's headOrTail value against the TOP, MIDDLE and BOTTOM markers. The top slice gets a
 * drawable with rounded top corners, while middle and bottom slices get the plain card colour. Any
 * other value leaves background and padding untouched.
 */
package app.ui;

import android.view.ViewGroup;

import app.api.AppConstants;
import app.feed.ChapterListItem;
import app.feed.TagGroupItem;
import app.feed.TalkPublishItem;
import app.recycler.ListItem;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class CardBackgroundHelper {

    public static int TOP = 98;
    public static int BOTTOM = 99;
    public static int MIDDLE = 97;

    public static void applyCardStyle(ListItem item, ViewGroup container) {
        int paddingHor = AppConstants.DP_8;
        int paddingTop = AppConstants.DP_12;

        // ChapterListItem keeps its existing padding in the top and middle cases. Top rows get
        // DP_12 above, middle rows DP_8 above and bottom rows none, and TalkPublishItem bottom
        // rows lose all padding.
        if (item.headOrTail == TOP) {
            container.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_bk_top_radius_24));
            if (!(item instanceof ChapterListItem)) {
                if (item instanceof TagGroupItem) {
                    container.setPadding(AppConstants.DP_8, paddingTop, AppConstants.DP_8, 0);
                } else {
                    container.setPadding(paddingHor, paddingTop, paddingHor, 0);
                }
            }
        } else if (item.headOrTail == MIDDLE) {
            container.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
            if (!(item instanceof ChapterListItem)) {
                if (item instanceof TagGroupItem) {
                    container.setPadding(AppConstants.DP_8, paddingHor, AppConstants.DP_8, 0);
                } else {
                    container.setPadding(paddingHor, paddingHor, paddingHor, 0);
                }
            }
        } else if (item.headOrTail == BOTTOM) {
            container.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

            if (item instanceof TalkPublishItem) {
                container.setPadding(0, 0, 0, 0);
            } else {
                container.setPadding(paddingHor, 0, paddingHor, 0);
            }
        }
    }

}
