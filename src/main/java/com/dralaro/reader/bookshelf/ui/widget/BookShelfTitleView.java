/*
 * Draws the 44dp bookshelf title bar as a FrameLayout with overlapping children. On the left is a
 * tab row with the bookshelf and history titles. Text views for select-all, the selected count, a
 * centered history title and complete share that space. More and search icons are pinned to the
 * end. setMode picks which children are visible for the four combinations of tab and edit state.
 * Tab clicks flip the isNormalMode field, restyle both titles, move the search icon and report to
 * the EditListener, while select-all and complete forward to the BookShelfPresenter. The
 * constructor must build the views before binding the listeners, because the listeners read those
 * fields.
 */
package com.dralaro.reader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bookshelf.ui.BookShelfPresenter;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.bookshelf.sync.BookShelfCloudSync;
import app.permission.AppRouter;

public class BookShelfTitleView extends FrameLayout {
    public TextView selectAllView;
    public ImageView moreIcon;
    public ImageView searchIcon;
    /**
     * True while the bookshelf tab is active and false on the history tab. Only the tab click
     * handlers change it; setMode does not, because its parameter of the same name shadows this
     * field.
     */
    public boolean isNormalMode = true;
    public BookShelfPresenter callback;
    /**
     * Tab clicks report here: choosing the bookshelf tab calls onEnterEdit and choosing the
     * history tab calls onExitEdit. The listener may be null, and each call checks for that first.
     */
    public interface EditListener {
        void onEnterEdit();
        void onExitEdit();
    }

    public final Context context;
    public TextView selectedCountView;
    public EditListener listener;

    /**
     * Builds a wrap-content, full-height label at the given horizontal gravity, centered
     * vertically. The size is in pixels, a null text becomes empty, and the PAGE_MARGIN padding on
     * both sides widens the view beyond its text.
     */
    private TextView createTextView(String text, int size, boolean isBold, int gravity) {
        TextView textView = new TextView(this.context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if (text == null) {
            text = "";
        }
        textView.setText(text);
        textView.setTextColor(AppConstants.COLOR_TEXT_80);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        if (isBold) {
            textView.getPaint().setFakeBoldText(true);
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setPadding(AppConstants.PAGE_MARGIN, 0, AppConstants.PAGE_MARGIN, 0);
        params.gravity = gravity | Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Returns the icon and the space it takes from the right edge: width (size + 2*padding) plus
     * the right margin. The "more" icon's margin is PAGE_MARGIN - padding, so its glyph ends at
     * the page margin. Other icons use iconMargin. For example, size 24, padding 8 and margin 16 give
     * width 40, margin 8, and a return of 48.
     */
    private Pair<ImageView, Integer> createIconView(int resourceId, boolean isMore, int iconMargin) {
        BKNImageView imageView = new BKNImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int size = ResourceUtil.getDimen(R.dimen.titlebar_icon_width);
        int padding = ResourceUtil.getDimen(R.dimen.titlebar_menu_icon_padding);
        imageView.setImageDrawable(ImageUtil.getVectorDrawable(resourceId, AppConstants.COLOR_TEXT_80, size, size));
        LayoutParams params = new LayoutParams(size + padding * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, isMore ? AppConstants.PAGE_MARGIN - padding : iconMargin, 0);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        imageView.setPadding(padding, 0, padding, 0);
        imageView.setLayoutParams(params);
        int rightMargin = isMore ? AppConstants.PAGE_MARGIN - padding : iconMargin;
        return Pair.create(imageView, size + padding * 2 + rightMargin);
    }

    private void bindListeners() {
        // Ignored when the bookshelf tab is already active, so repeated taps do not restyle the
        // titles or notify the listener again.
        titleView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                if (isNormalMode) {
                    return;
                }
                isNormalMode = true;
                moreIcon.setVisibility(VISIBLE);
                int size = ResourceUtil.getDimen(R.dimen.titlebar_icon_width);
                int padding = ResourceUtil.getDimen(R.dimen.titlebar_menu_icon_padding);
                int rightMargin = AppConstants.PAGE_MARGIN - padding;
                LayoutParams params = new LayoutParams(size + padding * 2, ViewGroup.LayoutParams.MATCH_PARENT);
                // The search icon's right margin grows by the more icon's full width (size +
                // 2*padding), so it sits just left of the more icon again. With size 20, padding
                // 10 and PAGE_MARGIN 24 this is 14 + 40 = 54, the same margin createIconView gives
                // it at startup.
                params.setMargins(0, 0, rightMargin + size + padding * 2, 0);
                params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                searchIcon.setLayoutParams(params);

                titleView.setTextColor(AppConstants.COLOR_TEXT_80);
                titleView.getPaint().setFakeBoldText(true);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
                historyTitleView.setTextColor(AppConstants.COLOR_TEXT_60);
                historyTitleView.getPaint().setFakeBoldText(false);
                historyTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
                if(listener != null) {
                    listener.onEnterEdit();
                }
            }
        });
        historyTitleView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Mirror of the bookshelf tab: the more icon is hidden, so the search icon's
                // margin drops to PAGE_MARGIN - padding and it takes the more icon's place at the
                // edge (14 with the numbers above).
                if (!isNormalMode) {
                    return;
                }
                isNormalMode = false;
                moreIcon.setVisibility(GONE);

                int size = ResourceUtil.getDimen(R.dimen.titlebar_icon_width);
                int padding = ResourceUtil.getDimen(R.dimen.titlebar_menu_icon_padding);
                int rightMargin = AppConstants.PAGE_MARGIN - padding;
                LayoutParams params = new LayoutParams(size + padding * 2, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, rightMargin, 0);
                params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                searchIcon.setLayoutParams(params);

                historyTitleView.setTextColor(AppConstants.COLOR_TEXT_80);
                historyTitleView.getPaint().setFakeBoldText(true);
                historyTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
                titleView.setTextColor(AppConstants.COLOR_TEXT_60);
                titleView.getPaint().setFakeBoldText(false);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
                if(listener != null) {
                    listener.onExitEdit();
                }
            }
        });
        selectAllView.setOnClickListener(v ->{
            if(callback == null) return;
            TextView t = selectAllView;
            // The current label decides the action, and a null presenter makes the tap do nothing.
            // If the label still reads the select-all string, selectAll(true) is sent; otherwise
            // selectAll(false) is sent. After setSelectAllText(true) the label shows the cancel
            // string, so the next tap sends false.
            boolean showsSelectAll = t.getText().toString().trim().equals(ResourceUtil.getString(R.string.bookshelf_left_all_chose));
            callback.selectAll(showsSelectAll);
        });
        completeView.setOnClickListener(v ->{
            if(callback == null) return;
            // Leaving edit mode is handed to the presenter; this handler changes no visibility
            // itself.
            callback.exitEditMode();
        });
        moreIcon.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                BookShelfCloudSync.showSyncMenu(view, -AppConstants.DP_4);
            }
        });
        searchIcon.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // 调用搜索页面
                AppRouter.openSearch();
            }
        });
    }

    public TextView titleView;
    public TextView historyTitleView;
    public TextView centerTitleView;
    public TextView completeView;
    public LinearLayout tabLayout;

    private void initViews() {
        // 左侧Tab区域（LinearLayout）
        tabLayout = new LinearLayout(this.context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams tabParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The left margin lines the first tab up with PAGE_MARGIN, the same inset the other labels
        // get from their padding.
        tabParams.leftMargin = AppConstants.PAGE_MARGIN;
        this.addView(tabLayout, tabParams);

        titleView = new TextView(this.context);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setText(ResourceUtil.getString(R.string.home_tab_bookshelf_title));
        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        LinearLayout.LayoutParams paramstitleView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        tabLayout.addView(titleView,paramstitleView);

        historyTitleView = new TextView(this.context);
        historyTitleView.setGravity(Gravity.CENTER_VERTICAL);
        historyTitleView.setText(ResourceUtil.getString(R.string.browse_history_title));
        historyTitleView.setTextColor(AppConstants.COLOR_TEXT_60);
        historyTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
        LinearLayout.LayoutParams paramshistoryTitleView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        paramshistoryTitleView.leftMargin = AppConstants.DP_18;
        tabLayout.addView(historyTitleView,paramshistoryTitleView);

        // These four labels overlap the tab row inside the FrameLayout. Whenever setMode shows the
        // tabs, it hides all four.
        this.selectAllView = createTextView(ResourceUtil.getString(R.string.bookshelf_left_all_chose), AppConstants.TEXT_SIZE_HEADER_3, true, Gravity.START);
        this.addView(this.selectAllView);

        this.selectedCountView = createTextView(null, AppConstants.TEXT_SIZE_NORMAL_1, false, Gravity.CENTER);
        this.addView(this.selectedCountView);

        this.centerTitleView = createTextView(ResourceUtil.getString(R.string.browse_history_title), AppConstants.TEXT_SIZE_HEADER_3, true, Gravity.CENTER);
        this.addView(this.centerTitleView);

        this.completeView = createTextView(ResourceUtil.getString(R.string.btn_complete), AppConstants.TEXT_SIZE_HEADER_3, true, Gravity.END);
        this.addView(this.completeView);

        // The more icon is created first with isMore true, so the iconMargin of 0 is ignored and
        // its margin is PAGE_MARGIN - padding.
        Pair<ImageView, Integer> pair = createIconView(R.drawable.ic_third_more, true, 0);
        this.moreIcon = pair.first;
        this.addView(this.moreIcon);

        // The search icon's right margin is the more icon's whole footprint returned above, so it
        // sits directly to the left of the more icon.
        pair = createIconView(R.drawable.ic_search, false, pair.second);
        this.searchIcon = pair.first;
        this.addView(this.searchIcon);

    }

    /**
     * Reports the select-all label's enabled state. Nothing in this class changes it, so it stays
     * at the TextView default unless a caller calls setEnabled.
     */
    public boolean isSelectAllEnabled() {
        return this.selectAllView.isEnabled();
    }

    /**
     * true shows the cancel-all label and false shows the select-all label, which in turn decides
     * what the next select-all click sends.
     */
    public void setSelectAllText(boolean isAll) {
        this.selectAllView.setText(isAll ?
                ResourceUtil.getString(R.string.bookshelf_left_cancel_all_chose) :
                ResourceUtil.getString(R.string.bookshelf_left_all_chose));
    }

    /**
     * The first flag picks the tab and the second the edit state. Bookshelf tab in edit: the tabs
     * and both icons hide, while select-all (reset to its select-all label), the count and
     * complete show. Bookshelf tab outside edit: the tabs, more and search show and the edit
     * labels hide. History tab: more and the count always hide; in edit, the centered title,
     * select-all and complete replace the tabs and search, and otherwise the tabs and search show.
     * Only visibility changes here; the search icon keeps the margin from the last tab click.
     */
    public void setMode(boolean isNormalMode, boolean isEditMode) {
        if (isNormalMode) {
            this.centerTitleView.setVisibility(GONE);
            if (isEditMode) {
                this.tabLayout.setVisibility(GONE);
                this.selectAllView.setVisibility(VISIBLE);
                this.selectAllView.setText(ResourceUtil.getString(R.string.bookshelf_left_all_chose));
                this.selectedCountView.setVisibility(VISIBLE);
                this.completeView.setVisibility(VISIBLE);
                this.moreIcon.setVisibility(GONE);
                this.searchIcon.setVisibility(GONE);
            } else {
                this.tabLayout.setVisibility(VISIBLE);
                this.selectAllView.setVisibility(GONE);
                this.selectedCountView.setVisibility(GONE);
                this.completeView.setVisibility(GONE);
                this.moreIcon.setVisibility(VISIBLE);
                this.searchIcon.setVisibility(VISIBLE);
            }
        } else {
            this.moreIcon.setVisibility(GONE);
            this.selectedCountView.setVisibility(GONE);
            if (isEditMode) {
                this.centerTitleView.setVisibility(VISIBLE);
                this.tabLayout.setVisibility(GONE);
                this.selectAllView.setVisibility(VISIBLE);
                this.selectAllView.setText(ResourceUtil.getString(R.string.bookshelf_left_all_chose));
                this.completeView.setVisibility(VISIBLE);
                this.searchIcon.setVisibility(GONE);
            } else {
                this.centerTitleView.setVisibility(GONE);
                this.tabLayout.setVisibility(VISIBLE);
                this.selectAllView.setVisibility(GONE);
                this.completeView.setVisibility(GONE);
                this.searchIcon.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Counts of zero or below clear the label. Otherwise the formatted string is bold from index 2
     * up to, but not including, its last character; for a 10-character string that is indices 2
     * through 8.
     */
    public void setSelectedCount(int count) {
        if (count > 0) {
            SpannableString text = new SpannableString(ResourceUtil.getString(R.string.bookshelf_middle_chose, count));
            text.setSpan(new StyleSpan(Typeface.BOLD), 2, text.length() - 1, 0);
            this.selectedCountView.setText(text);
        } else {
            this.selectedCountView.setText("");
        }
    }

    public BookShelfTitleView(Context context, BookShelfPresenter callback, EditListener editListener) {
        super(context);
        this.context = context;
        this.listener = editListener;
        this.callback = callback;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_44));
        this.setLayoutParams(params);
        this.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        initViews();
        bindListeners();
        // Starts on the bookshelf tab outside edit mode, which matches isNormalMode's initial
        // value of true.
        setMode(true,false);
    }
}
