/*
 * Shows a bottom sheet that lists options taken from two parallel argument arrays of keys and
 * labels, and builds the whole view tree in code. onCreate reads the arguments, and onCreateView
 * builds a title bar with a close arrow, a scrollable list of rows and a bottom spacer. Tapping a
 * row returns that row's key under "SELECTED_KEY" with RESULT_OK and finishes, while the arrow
 * finishes without setting a result. Each OptionItem reads the fragment's itemHeight, colors,
 * nightMode and selectedKey, so rows can only be created after onCreateView has set those. A list
 * longer than five rows is capped in height and scrolled so the checked row is in view.
 */
package com.dralaro.reader.common.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.card.ContentCardUtil;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import app.api.AppConstants;
import app.ui.ImageHelper;

/**
 * 选择菜单
 */
public class SelectMenuFragment extends BaseFragment {
    public static final String SOURCE_KEY_ARG = "BUNDLE_SOURCE_KEY";
    public static final String SOURCE_DISPLAY_ARG = "BUNDLE_SOURCE_DISPLAY";
    public static final String TITLE_ARG = "BUNDLE_TITLE";
    public static final String BG_COLOR_ARG = "BUNDLE_BG_COLOR";

    /**
     * Selects the night color variants and turns on tinting of the check mark.
     */
    public boolean nightMode;
    /**
     * itemHeight and the two text colors are set in onCreateView and then read by every
     * OptionItem. bgColor comes from the arguments.
     */
    public int itemHeight, dimTextColor, selectedTextColor, bgColor;

    public String title;
    /**
     * The row whose key equals this value, compared with equals, starts checked.
     */
    public String selectedKey;
    /**
     * sourceKeys and sourceDisplays are paired by index: label i belongs to key i.
     */
    public String[] sourceKeys;
    public String[] sourceDisplays;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // IS_NIGHT_MODE and SELECTED_KEY are read by literal names, and the result Intent uses
            // the same SELECTED_KEY name for the chosen key.
            nightMode = arguments.getBoolean("IS_NIGHT_MODE", false);
            // Falls back to the content card background color when no color argument is passed.
            bgColor = arguments.getInt(BG_COLOR_ARG, ResourceUtil.getColor(R.color.Bg_ContentCard));
            title = arguments.getString(TITLE_ARG);
            selectedKey = arguments.getString("SELECTED_KEY");
            sourceKeys = arguments.getStringArray(SOURCE_KEY_ARG);
            sourceDisplays = arguments.getStringArray(SOURCE_DISPLAY_ARG);
            // Missing arrays or arrays of different lengths are both dropped, so no rows are built
            // and nothing is read past the end of the shorter array. For example, three keys with
            // two labels gives an empty list.
            if (sourceKeys == null || sourceDisplays == null || sourceKeys.length != sourceDisplays.length) {
                sourceKeys = null;
                sourceDisplays = null;
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();

        itemHeight = ResourceUtil.getDimen(R.dimen.read_menu_item_line_height);
        int textSelectedColor = ResourceUtil.getColor(nightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
        dimTextColor = ResourceUtil.getColor(nightMode ? R.color.Reading_Text_40_night : R.color.Reading_Text_40);
        selectedTextColor = textSelectedColor;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, AppConstants.DP_8, 0, 0);
        // Being clickable makes the sheet consume taps on its empty areas instead of passing them
        // to views behind it.
        root.setClickable(true);

        // title bar
        FrameLayout.LayoutParams lp;
        FrameLayout titleBarLayout = new FrameLayout(context);
        int height = ResourceUtil.getDimen(R.dimen.dp_36);
        lp = new FrameLayout.LayoutParams(height, height);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = AppConstants.DP_8;
        ImageView closeIcon = new ImageView(context);
        closeIcon.setId(R.id.read_menu_font_close);
        int padding = AppConstants.DP_8;
        closeIcon.setPadding(padding, padding, padding, padding);
        closeIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_down, textSelectedColor));
        titleBarLayout.addView(closeIcon, lp);
        closeIcon.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Closes without calling setResult here.
                finish();
            }
        });

        TextView titleView = ContentCardUtil.createTextView(context);
        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        titleView.setText(title);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
        titleView.setTextColor(textSelectedColor);
        titleBarLayout.addView(titleView, lp);
        root.addView(titleBarLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.titlebar_height)));

        ScrollView scrollView = new ScrollView(context);
        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A fixed-height spacer that keeps the last row above the bottom edge.
        root.addView(new View(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.common_page_bottom_margin)));

        // 添加子项
        if (sourceKeys != null && sourceKeys.length > 0) {
            int selectedIndex = 0;
            // Iterating backwards while inserting at index 0 keeps the array order on screen: c,
            // then b before it, then a gives a, b, c. Because lower indices are visited last,
            // selectedIndex ends at the first checked index.
            for (int i = sourceKeys.length - 1; i >= 0; i--) {
                OptionItem option = new OptionItem(sourceKeys[i], sourceDisplays[i]);
                listLayout.addView(option.rowLayout, 0);
                if (option.isChecked()) {
                    selectedIndex = i;
                }
            }
            if (sourceKeys.length > 5) {
                // The scroll view already has layout params from the addView above, so this is not
                // null.
                ViewGroup.LayoutParams scrollViewlayoutParams = scrollView.getLayoutParams();
                // Five and a half rows, so the sixth row is cut in half. With an itemHeight of 100
                // px, the height is 550.
                scrollViewlayoutParams.height = (int) (itemHeight * 5.5);

                final int scrollIndex = selectedIndex;
                // Only scrolls when the checked row is at index 5 or later, beyond the five fully
                // visible rows. post defers the scroll until after layout.
                if (scrollIndex > 4) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Puts the checked row at the top. Index 7 with a 100 px itemHeight
                            // scrolls to 700.
                            scrollView.scrollTo(0, itemHeight * scrollIndex);
                        }
                    });
                }
            }
        }

        Drawable drawable = ImageHelper.createVerticalRoundRect(bgColor, AppConstants.DP_24, true, false);
        root.setBackground(drawable);

        return root;
    }

    /**
     * An inner class, so it reads the fragment's fields and calls its setResult and finish.
     */
    public class OptionItem {
        public RelativeLayout rowLayout;
        public final TextView nameView;
        public final ImageView checkView;
        public final String key;

        public OptionItem(String key, String displayName) {
            this.key = key;

            rowLayout = new RelativeLayout(getContext());
            // Uses the same itemHeight that the 5.5-row height and the scroll offset are based on.
            rowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            rowLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    Intent intent = new Intent();
                    // Each row's listener captures its own key, so the result names the row that
                    // was tapped.
                    intent.putExtra("SELECTED_KEY", OptionItem.this.key);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

            nameView = ContentCardUtil.createTextView(getContext());
            nameView.setId(R.id.read_menu_item_name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
            nameView.setText(displayName);
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            nameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
            rowLayout.addView(nameView, nameParams);

            checkView = new ImageView(getContext());
            checkView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_check_mark));
            // The check mark is tinted only in night mode; in day mode it keeps the drawable's own
            // colors.
            if (nightMode) {
                checkView.setColorFilter(selectedTextColor, PorterDuff.Mode.SRC_IN);
            }
            int size = ResourceUtil.getDimen(R.dimen.dp_14);
            RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(size, size);
            // Places the check mark left of the centered name, top-aligned, with an 8 dp gap. This
            // depends on nameView having the id set above.
            checkParams.addRule(RelativeLayout.LEFT_OF, R.id.read_menu_item_name);
            checkParams.addRule(RelativeLayout.ALIGN_TOP, R.id.read_menu_item_name);
            checkParams.rightMargin = AppConstants.DP_8;
            rowLayout.addView(checkView, checkParams);

            // Sets the initial check and text color from selectedKey.
            updateCheckState();
        }

        private void updateCheckState() {
            // A null key is never checked, and a null selectedKey matches no row.
            if (key != null && key.equals(selectedKey)) {
                checkView.setVisibility(View.VISIBLE);
                nameView.setTextColor(selectedTextColor);
            } else {
                checkView.setVisibility(View.INVISIBLE);
                nameView.setTextColor(dimTextColor);
            }
        }

        /**
         * Reads the checked state back from the check mark's visibility, which only
         * updateCheckState sets. onCreateView relies on this to find the selected index.
         */
        public boolean isChecked() {
            return checkView.getVisibility() == View.VISIBLE;
        }
    }
}
