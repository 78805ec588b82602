/*
 * Builds a bottom-sheet picker: a full-size frame whose bottom-anchored content holds a title bar
 * with a close arrow and a scrolling column of one-line choices, where the chosen row carries a
 * check mark. Subclasses supply the title, the (value, label) pairs, the current value, and what
 * happens on a choice and on closing. show() builds the rows on its first call and only refreshes
 * them on later calls, then slides the content in. hide() hands selectedValue to applySelection
 * and slides the content out. attach() must be called first, because animateVisibility does
 * nothing, not even change visibility, while maskView is null.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.read.ui.widget.ReadSkinThemeLinearLayout;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.theme.ThemeRelativeLayout;
import com.dralaro.reader.theme.ThemeScrollView;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import reader.ad.FloatCardDrawables;
import reader.ad.ReadConfig;
import reader.ad.SkinLoader;
import app.ui.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the value type. Rows are matched to the current value with equals(), so T needs a
 * meaningful equals.
 */
public abstract class AbsMenuSelectLayout<T> extends ThemeFrameLayout {
    public ViewGroup maskView;
    public ReadSkinThemeLinearLayout contentLayout;
    public ThemeScrollView scrollView;
    public ThemeLinearLayout itemContainer;
    /**
     * Rows in display order, filled by the first show(). Their count also sizes the scroll cap and
     * the slide distance.
     */
    public final List<MenuItem2> items = new ArrayList<>();
    /**
     * Captured from getCurrentValue() each time show() runs and passed to applySelection() in
     * hide(). Nothing in this class changes it in between, so a subclass that wants hide to apply
     * a new choice must write it itself.
     */
    public T selectedValue;
    /**
     * Row height in pixels, read in initViews. Rows are built with it, and it is the unit for the
     * 5.5-row scroll cap, the posted scroll offset and the slide distance.
     */
    public int itemHeight;

    /**
     * One row is a centered label with a check mark to its left. The check mark's visibility is
     * the row's selected state, which isChecked() and the click handler read. Rows are only built
     * in show(), after construction, so itemHeight and the colors are already set.
     */
    public class MenuItem2 {
        public final ThemeImageView checkView;
        public final ThemeTextView nameView;
        public final Pair<T, String> item;
        public ThemeRelativeLayout root;

        public MenuItem2(Pair<T, String> item) {
            this.item = item;
            root = new ThemeRelativeLayout(getContext());
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            root.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // Tapping the row that is already selected does nothing, so onItemChosen only
                    // sees changes.
                    if (checkView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // All rows are re-evaluated against getCurrentValue() only when the subclass
                    // returns true. With false the marks stay as they were.
                    if (MenuItem2.this.item != null && onItemChosen(MenuItem2.this.item.first, MenuItem2.this.item.second)) {
                        refreshItems();
                    }
                }
            });

            nameView = new ThemeTextView(getContext());
            // The id lets the check mark's LEFT_OF and ALIGN_TOP rules find the label. Each row is
            // its own RelativeLayout, so the same id in every row does not clash.
            nameView.setId(R.id.read_menu_item_name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
            nameView.setText(item == null ? "" : item.second);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
            root.addView(nameView, params);

            checkView = new ThemeImageView(getContext());
            checkView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_check_mark));
            checkView.setNightTintColor(selectedColorNight);
            int mediumSize = ResourceUtil.getDimen(R.dimen.dp_14);
            params = new RelativeLayout.LayoutParams(mediumSize, mediumSize);
            params.addRule(RelativeLayout.LEFT_OF, R.id.read_menu_item_name);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.read_menu_item_name);
            params.rightMargin = AppConstants.DP_8;
            root.addView(checkView, params);
            // Sets the initial mark, which calls the subclass's getCurrentValue() while the row is
            // being built.
            refresh();
        }

        private void updateState() {
            // A row is selected when its value equals getCurrentValue(). A null pair or null value
            // is never selected, and rows with equal values are all marked.
            if (item != null && item.first != null && item.first.equals(getCurrentValue())) {
                checkView.setVisibility(VISIBLE);
                nameView.setTextColor(selectedColor);
                nameView.setNightTextColor(selectedColorNight);
            } else {
                checkView.setVisibility(INVISIBLE);
                nameView.setTextColor(unselectedColor);
                nameView.setNightTextColor(unselectedColorNight);
            }
        }

        public void refresh() {
            updateState();
        }

        public boolean isChecked() {
            return checkView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * When this returns true, show() syncs this view's night mode with ReadConfig before
     * animating. A subclass returning false keeps whatever night mode it set.
     */
    public boolean shouldSelectDefault() {
        return true;
    }

    public abstract T getCurrentValue();

    public abstract String getTitle();

    public abstract List<Pair<T, String>> getItemList();

    /**
     * Receives selectedValue on each hide() made while the view is not GONE.
     */
    public abstract void applySelection(T value);

    /**
     * Called from a row tap with the row's value and label. Returning true makes the rows re-mark
     * themselves.
     */
    public abstract boolean onItemChosen(T value, String reportKey);

    public int selectedColor;
    public int selectedColorNight;
    public int unselectedColor;
    public int unselectedColorNight;

    /**
     * Every constructor ends in initViews, which calls getTitle() before the subclass constructor
     * body has run. getTitle() must therefore not rely on subclass fields set there.
     */
    public AbsMenuSelectLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AbsMenuSelectLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AbsMenuSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public AbsMenuSelectLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Attached both to this root and to the close arrow. Field initializers run right after
     * super(), so this listener is assigned before initViews uses it.
     */
    public final ClickUtil.OnAvoidQuickClickListener closeClickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View view) {
            if (view == AbsMenuSelectLayout.this) {
                hide();
            } else if (view.getId() == R.id.read_menu_font_close) {
                hide();
            }
        }
    };

    private void initViews(Context context) {
        itemHeight = ResourceUtil.getDimen(R.dimen.read_menu_item_line_height);

        int normalColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        int normalNightColor = ResourceUtil.getColor(R.color.Reading_Text_80_night);
        unselectedColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        unselectedColorNight = ResourceUtil.getColor(R.color.Reading_Text_40_night);
        // Selected rows use the 80 text colors and unselected rows the 40 colors, each with a day
        // and a night value.
        selectedColor = normalColor;
        selectedColorNight = normalNightColor;

        setOnClickListener(closeClickListener);

        contentLayout = new ReadSkinThemeLinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, AppConstants.DP_8, 0, 0);
        // Clickable so taps on the sheet are consumed here instead of reaching the root's close
        // listener. Only taps outside the sheet close it.
        contentLayout.setClickable(true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom so that animateVisibility can slide it along Y from below.
        params.gravity = Gravity.BOTTOM;
        addView(contentLayout, params);

        // 标题栏
        FrameLayout titleLayout = new ThemeFrameLayout(context);
        int smallSize = ResourceUtil.getDimen(R.dimen.dp_36);
        params = new LayoutParams(smallSize, smallSize);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = AppConstants.DP_8;
        ThemeImageView close = new ThemeImageView(context);
        close.setId(R.id.read_menu_font_close);
        close.setPadding(AppConstants.DP_8, AppConstants.DP_8, AppConstants.DP_8, AppConstants.DP_8);
        close.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_down, normalColor));
        close.setNightTintColor(normalNightColor);
        titleLayout.addView(close, params);
        close.setOnClickListener(closeClickListener);

        ThemeTextView title = new ThemeTextView(context);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // getTitle() is read only here, so later changes to the title are not picked up.
        title.setText(getTitle());
        title.getPaint().setFakeBoldText(true);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
        title.setTextColor(normalColor);
        title.setNightTextColor(normalNightColor);
        titleLayout.addView(title, params);
        contentLayout.addView(titleLayout, new ViewGroup.LayoutParams(-1, ResourceUtil.getDimen(R.dimen.titlebar_height)));

        scrollView = new ThemeScrollView(context);
        itemContainer = new ThemeLinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(itemContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A bottom spacer. show() inserts every row at index 0, so the spacer stays last.
        View view = new View(context);
        itemContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.common_page_bottom_margin)));
    }

    public void show() {
        selectedValue = getCurrentValue();
        // Ends as the first checked row in list order. The loop runs from the end, so the last
        // assignment wins, and that is the lowest checked index.
        int selectedIndex = 0;
        if (items.size() == 0) {
            List<Pair<T, String>> list = getItemList();
            if (list != null && list.size() > 0) {
                // Iterating backwards and inserting each row at index 0 keeps the list order both
                // on screen and in items. Example: for pairs A, B, C, the row for C is added
                // first, then B before it, then A before both.
                for (int i = list.size() - 1; i >= 0; i--) {
                    MenuItem2 menuItem = new MenuItem2(list.get(i));
                    itemContainer.addView(menuItem.root, 0);
                    items.add(0, menuItem);
                    if (menuItem.isChecked()) {
                        selectedIndex = i;
                    }
                }
            }
            // More than five rows caps the scroll height at 5.5 rows, so half a row peeks out.
            // Example: an itemHeight of 120 gives 660 px.
            if (items.size() > 5) {
                final int scrollIndex = selectedIndex;
                scrollView.getLayoutParams().height = (int) (itemHeight * 5.5);
                // A selection past the fifth row is scrolled into view after layout, hence the
                // post, because rows have no positions yet. Example: selected index 7 with
                // itemHeight 120 scrolls to 840.
                if (selectedIndex > 4) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, itemHeight * scrollIndex);
                        }
                    });
                }
            }
        } else {
            // On later shows the rows already exist, and only their marks are refreshed from
            // getCurrentValue().
            for (MenuItem2 item : items) {
                item.refresh();
                if (item.isChecked()) {
                    int top = item.root.getTop();
                    int bottom = item.root.getBottom();
                    int scrollTop = scrollView.getScrollY();
                    // The test bottom > top skips rows not yet laid out, whose top and bottom are
                    // both 0. A checked row partly or fully outside the visible window is scrolled
                    // to its top.
                    if (bottom > top && (top < scrollTop || bottom > scrollTop + scrollView.getHeight())) {
                        scrollView.scrollTo(0, top);
                    }
                }
            }
        }
        if (shouldSelectDefault()) {
            this.setNightMode(ReadConfig.isNightMode());
        }
        animateVisibility(true);
    }

    public void hide() {
        // A hide while already GONE must not call applySelection again.
        if (getVisibility() == GONE) {
            return;
        }

        // Applied before the slide-out starts, whether or not the value changed.
        applySelection(selectedValue);
        animateVisibility(false);
    }

    /**
     * Re-marks every row against getCurrentValue() without scrolling.
     */
    public void refreshItems() {
        for (MenuItem2 item : items) {
            item.updateState();
        }
    }

    private void animateVisibility(final boolean show) {
        if (maskView == null) {
            return;
        }
        if (show) {
            setVisibility(VISIBLE);
        }
        // The slide distance is the row count plus two, in row heights, rather than the measured
        // sheet height. Example: 4 rows at 120 px put the sheet 720 px below its resting place.
        int translationEnd = itemHeight * (items.size() + 2);
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", show ? translationEnd : 0, show ? 0 : translationEnd);
        translationAnim.setDuration(200);

        // When showing, the mask's alpha runs from 1 to 0 after a 100 ms delay. When hiding, it
        // runs from 0 to 1 at once. Both runs last 100 ms against the 200 ms slide.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(maskView, "alpha", show ? 1 : 0, !show ? 1 : 0);
        alphaAnim.setDuration(100);
        if (show) {
            alphaAnim.setStartDelay(100);
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(translationAnim, alphaAnim);
        animSet.setInterpolator(FloatCardDrawables.INTERPOLATOR);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the hide animation ends with GONE. The show path set VISIBLE before
                // starting.
                if (!show) {
                    setVisibility(GONE);
                }
            }
        });
        animSet.start();
    }

    /**
     * Must run before show() or hide() can have any visible effect, since animateVisibility needs
     * maskView. The skin loader is passed on to the sheet layout.
     */
    public void attach(ViewGroup maskView, SkinLoader skinLoader) {
        this.maskView = maskView;
        contentLayout.setSkin(skinLoader);
    }
}
