/*
 * Shows a fan-level badge. updateIcon asks ReaderRewardHelper for the icon's drawable id, width
 * and height, then sizes the view with LinearLayout params carrying a top or start margin and
 * stretches the drawable to that size with FIT_XY.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.reward.ReaderRewardHelper;
import app.ui.ImageHelper;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class BookTicketFansView extends AppCompatImageView {
    public int iconWidth, iconHeight;
    public static int SMALL_SIZE = 11, LARGE_SIZE = 12;
    public int smallIconSize, mediumIconSize, largeIconSize;

    public BookTicketFansView(@NonNull Context context) {
        super(context);
        init();
    }

    public BookTicketFansView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookTicketFansView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        smallIconSize = ResourceUtil.getDimen(R.dimen.dp_13);
        mediumIconSize = ResourceUtil.getDimen(R.dimen.dp_26);
        largeIconSize = ResourceUtil.getDimen(R.dimen.dp_30);
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void updateIcon(int fansLevel, boolean isBookDetailMedal, boolean isSmallSize, int marginTop, int marginStart, boolean isBiggestMedal) {
        if (fansLevel < 1) {
            // A level below 1 sets the width to 0, collapsing the badge; the height and drawable
            // from an earlier call are kept.
            iconWidth = 0;
        } else {
            int[] iconInfo = ReaderRewardHelper.getFansIconInfo(fansLevel, isBookDetailMedal, isSmallSize, isBiggestMedal);
            // The result is used only when it has exactly three entries and a first entry other
            // than -1; otherwise the previous size and drawable stay.
            if (iconInfo.length == 3 && iconInfo[0] != -1) {
                iconWidth = iconInfo[1];
                iconHeight = iconInfo[2];
                setImageDrawable(ResourceUtil.getDrawable(iconInfo[0]));
            }
        }

        // These are LinearLayout params, so the size and margins take effect when the parent is a
        // LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        params.topMargin = marginTop;
        params.setMarginStart(marginStart);
        setLayoutParams(params);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setFansTopMargin(int fansLevel, boolean isSmallSize, boolean isBookDetailMedal, int marginTop, boolean isBiggestMedal) {
        // The start margin is reset to 0 here; setFansStartMargin in turn resets the top margin.
        updateIcon(fansLevel, isBookDetailMedal, isSmallSize, marginTop, 0, isBiggestMedal);
    }

    public void setFansStartMargin(int fansLevel, boolean isSmallSize, boolean isBookDetailMedal, int marginStart, boolean isBiggestMedal) {
        updateIcon(fansLevel, isBookDetailMedal, isSmallSize, 0, marginStart, isBiggestMedal);
    }
}
