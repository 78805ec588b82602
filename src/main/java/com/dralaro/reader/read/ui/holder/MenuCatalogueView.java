/*
 * Builds a catalogue row as a frame that holds the chapter title on the left and a free tag pinned
 * to the right, both centred vertically. bindItem sets the padding by position and picks the title
 * colour from the selected, downloaded and night-mode state. It also decides whether the tag is
 * shown and whether the title keeps room for it. The tag backgrounds are rounded shapes built on
 * first use, one for day and one for night, and reused on later binds of this view.
 */
package com.dralaro.reader.read.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.reading.helper.ReadingUiHelper;
import app.ui.card.ContentCardUtil;

import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import menuitem.CatalogueItem;

import reader.ad.SkinLoader;

public class MenuCatalogueView extends ThemeFrameLayout {

    public int horizontalPadding;
    public int verticalPadding;
    /**
     * Top padding for position 0 only; the other rows use verticalPadding.
     */
    public int firstTopPadding;

    public TextView titleView;
    public TextView freeView;
    public int titleColor;
    /**
     * Title colour for the selected chapter. normalColor marks chapters that are not downloaded,
     * and titleColor marks downloaded ones.
     */
    public int currentColor;
    public int normalColor;
    public int titleColorNight;
    public int currentColorNight;
    public int normalColorNight;
    public int freeColor;
    public int freeColorNight;
    /**
     * Created lazily in bindItem, one per mode, and kept for later binds.
     */
    public Drawable freeBackground;
    public Drawable freeBackgroundNight;

    /**
     * Right margin given to the title when the tag is not hidden, so that a long title stops
     * before the tag.
     */
    public int rightMargin;

    public MenuCatalogueView(Context context) {
        super(context);
        initViews(context);
    }

    public MenuCatalogueView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MenuCatalogueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public MenuCatalogueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        horizontalPadding = AppConstants.PADDING_HORIZONTAL;
        firstTopPadding = verticalPadding = AppConstants.DP_16;
        // Rows get DP_16 of vertical padding; the first row adds dp_18 on top of that.
        firstTopPadding = verticalPadding + ResourceUtil.getDimen(R.dimen.dp_18);
        titleColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        titleColorNight = ResourceUtil.getColor(R.color.Reading_Text_80_night);
        currentColor = ResourceUtil.getColor(R.color.BranColor_Main_D);
        currentColorNight = ResourceUtil.getColor(R.color.BranColor_Main_D_night);
        normalColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        normalColorNight = ResourceUtil.getColor(R.color.Reading_Text_40_night);

        rightMargin = ResourceUtil.getDimen(R.dimen.dp_58);

        setBackgroundResource(R.drawable.select_common_item_bg_click);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // 标题
        titleView = ContentCardUtil.createTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
        titleView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2), 1);
        FrameLayout.LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        addView(titleView, titleParams);

        // 免费标签
        freeColor = ResourceUtil.getColor(R.color.Reading_Text_16);
        freeColorNight = ResourceUtil.getColor(R.color.Reading_Text_16_night);
        freeView = ContentCardUtil.createTextView(context);
        freeView.setPadding(AppConstants.DP_4, AppConstants.DP_2, AppConstants.DP_4, AppConstants.DP_2);
        freeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_5);
        freeView.setText(ResourceUtil.getString(R.string.free));
        FrameLayout.LayoutParams freeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        freeParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(freeView, freeParams);
    }

    public void bindItem(CatalogueItem item, int position, SkinLoader skinLoader) {
        // Position 0 gets the larger top padding. A null item gets only the padding and keeps
        // whatever it showed before.
        setPadding(horizontalPadding, position == 0 ? firstTopPadding : verticalPadding, horizontalPadding, verticalPadding);
        if (item == null) {
            return;
        }

        boolean isNightMode = ReadingUiHelper.isReadingActivityShown() && ReadingUiHelper.isNightMode();

        // 标题
        if (isNightMode) {
            // At night, a selected item uses currentColorNight. Otherwise a downloaded item uses
            // titleColorNight and any other item uses normalColorNight.
            titleView.setTextColor(item.selected ? currentColorNight : (item.downloaded ? titleColorNight : normalColorNight));
        } else {
            // In day mode, a selected item takes the skin's main colour when a loader is given and
            // a skin is shown, and currentColor otherwise. For example, with the null loader from
            // a catalogue presenter, the selected title is drawn in currentColor.
            titleView.setTextColor(item.selected ? ((skinLoader != null && skinLoader.isSkinShown()) ? skinLoader.getSkin().mainColor : currentColor) : (item.downloaded ? titleColor : normalColor));
        }
        titleView.setText(item.text);

        // 免费标签
        freeView.setVisibility(INVISIBLE);
        freeView.setTextColor(freeColor);
        // With hideTag the title can use the full width. The margin is changed on the title's
        // existing layout params object.
        if (item.hideTag) {
            ((MarginLayoutParams)titleView.getLayoutParams()).rightMargin = 0;
        } else {
            ((MarginLayoutParams)titleView.getLayoutParams()).rightMargin = rightMargin;
            // A locked chapter keeps the tag INVISIBLE rather than GONE, and the title still keeps
            // its right margin.
            freeView.setVisibility(item.isLocked ? INVISIBLE : VISIBLE);
            if (isNightMode) {
                freeView.setTextColor(freeColorNight);
                // The night background is built once for this view and reused on later binds.
                if (freeBackgroundNight == null) {
                    freeBackgroundNight = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.divider_line), freeColorNight, AppConstants.DP_3, Color.TRANSPARENT);
                }
                freeView.setBackgroundDrawable(freeBackgroundNight);
            } else {
                freeView.setTextColor(freeColor);
                // The day background is built once for this view and reused on later binds.
                if (freeBackground == null) {
                    freeBackground = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.divider_line), freeColor, AppConstants.DP_3, Color.TRANSPARENT);
                }
                freeView.setBackgroundDrawable(freeBackground);
            }
        }
    }
}
