/*
 * Builds a themed header row holding status title, count, two dividers, section text and a sort
 * arrow above a paged recycler list, and passes list operations through to that list. Every
 * constructor calls initViews, which builds the views and then calls the abstract initContent, so
 * subclasses set up the list while this constructor is still running. Clicking the arrow toggles
 * expanded, rotates the arrow and reverses the current rows. setItems shows the arrow only when
 * there are rows. A real night mode change redraws the rows and the list's composite view.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.reader.theme.ThemeView;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import java.util.ArrayList;
import java.util.List;

import app.recycler.ListItem;

abstract public class MenuCatalogueSetItem extends ThemeFrameLayout {
    public ThemeView divider;
    public ThemeTextView sectionText;
    public ThemeTextView titleText;
    public ThemeTextView countText;
    public ThemeFrameLayout headerLayout;
    public ThemeImageView arrowIcon;
    /**
     * True at start and after expand; each arrow click flips it, with rotation 0 when true and 180
     * when false.
     */
    public boolean expanded;
    /**
     * Created in initViews before initContent runs, so subclass setup can use it.
     */
    public BasePageRecyclerView listView;

    public MenuCatalogueSetItem(Context context) {
        super(context);
        initViews(context);
    }

    public MenuCatalogueSetItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MenuCatalogueSetItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public MenuCatalogueSetItem(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    @Override
    public boolean setNightMode(boolean night) {
        // Work below runs only when the mode actually changed.
        boolean changed = super.setNightMode(night);
        if (changed) {
            // Rebinds every row so holders draw with the new mode's colors.
            getRecyclerView().getAdapter().notifyDataSetChanged();
            listView.getCompositeView().setNightMode(night);
        }
        return changed;
    }

    public List<ListItem> getItems() {
        return listView.getItems();
    }

    public int getItemCount() {
        // While the composite view is visible, held rows are not counted.
        if (listView.getCompositeView().getVisibility() == View.VISIBLE) {
            return 0;
        }
        List<ListItem> items = getItems();
        return items != null ? items.size() : 0;
    }

    public BaseRecyclerView getRecyclerView() {
        return listView.getRecyclerView();
    }

    /**
     * 正序/倒序
     *
     * @param expand 是否展开
     */
    public void reverseOrder(boolean expand) {
        // Inserting each row at index 0 builds a reversed copy, so [a, b, c] becomes [c, b, a];
        // the list view then gets the copy and scrolls to the first row.
        List<ListItem> list = getItems();
        if (list != null) {
            List<ListItem> items =
                new ArrayList<ListItem>(list.size());
            for (ListItem item : list) {
                items.add(0, item);
            }
            setItems(items, true);
            getRecyclerView().scrollToPosition(0);
        }
    }

    public void initViews(Context context) {
        // The list starts in the expanded state, matching the arrow's unrotated icon.
        expanded = true;
        // The same height sizes the header and becomes the list's top margin, so the list starts
        // right below the header.
        int headerHeight = ResourceUtil.getDimen(R.dimen.dp_32);

        // 头部
        headerLayout = new ThemeFrameLayout(context);
        headerLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light));
        headerLayout.setNightBackgroundColor(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night));
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight);
        addView(headerLayout, headerParams);

        int textColorNormal = ResourceUtil.getColor(R.color.Reading_Text_40);
        int textColorNormalNight = ResourceUtil.getColor(R.color.Reading_Text_40_night);
        int margin = AppConstants.DP_16;
        LinearLayout centerLayout = new ThemeLinearLayout(context);
        centerLayout.setOrientation(LinearLayout.HORIZONTAL);
        centerLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = margin;
        // The wide right margin keeps the text row away from the arrow placed at the header's
        // right edge.
        params.rightMargin = ResourceUtil.getDimen(R.dimen.dp_54);
        headerLayout.addView(centerLayout, params);

        titleText = new ThemeTextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        titleText.setTextColor(textColorNormal);
        titleText.setNightTextColor(textColorNormalNight);
        LinearLayout.LayoutParams halfParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        centerLayout.addView(titleText, halfParams);

        // This divider sits between title and count and stays visible; the field divider further
        // on is a separate view.
        ThemeView divider = new ThemeView(context);
        divider.setBackgroundColor(ResourceUtil.getColor(R.color.Reading_Text_16));
        divider.setNightBackgroundColor(ResourceUtil.getColor(R.color.Reading_Text_16_night));
        LinearLayout.LayoutParams linkDividerParams = new LinearLayout.LayoutParams(AppConstants.DP_1, AppConstants.DP_12);
        linkDividerParams.rightMargin = linkDividerParams.leftMargin = AppConstants.DP_8;
        centerLayout.addView(divider, linkDividerParams);

        countText = new ThemeTextView(context);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        countText.setTextColor(textColorNormal);
        countText.setNightTextColor(textColorNormalNight);
        LinearLayout.LayoutParams halfParamsTip = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        centerLayout.addView(countText, halfParamsTip);

        this.divider = new ThemeView(context);
        this.divider.setBackgroundColor(ResourceUtil.getColor(R.color.Reading_Text_16));
        this.divider.setNightBackgroundColor(ResourceUtil.getColor(R.color.Reading_Text_16_night));
        // Invisible rather than gone, so it keeps its space; a subclass shows it along with the
        // section text.
        this.divider.setVisibility(View.INVISIBLE);
        linkDividerParams = new LinearLayout.LayoutParams(AppConstants.DP_1, AppConstants.DP_12);
        linkDividerParams.rightMargin = linkDividerParams.leftMargin = AppConstants.DP_8;
        centerLayout.addView(this.divider, linkDividerParams);

        sectionText = new ThemeTextView(context);
        sectionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        sectionText.setTextColor(textColorNormal);
        sectionText.setNightTextColor(textColorNormalNight);
        // One line with an end ellipsis, since volume names can be longer than the space left in
        // the row.
        sectionText.setSingleLine();
        sectionText.setEllipsize(TextUtils.TruncateAt.END);
        sectionText.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams halfParamsSection = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        centerLayout.addView(sectionText, halfParamsSection);

        arrowIcon = new ThemeImageView(context);
        // The drawable is tinted with the day color here; the night tint is set on the view next.
        VectorDrawable arrowIconDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_paixu_xia, ResourceUtil.getColor(R.color.Reading_Text_40));
        arrowIcon.setImageDrawable(arrowIconDrawable);
        arrowIcon.setNightTintColor(ResourceUtil.getColor(R.color.Reading_Text_40_night));
        // Quick repeated taps are filtered by the click helper before the toggle runs.
        arrowIcon.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                expanded = !expanded;
                arrowIcon.setRotation(expanded ? 0 : 180);
                reverseOrder(expanded);
            }
        });
        // Stays hidden until setItems receives a non-empty list.
        arrowIcon.setVisibility(View.INVISIBLE);
        int padding = AppConstants.DP_8;
        // Gives the icon an area of DP_16 with DP_8 of padding on every side.
        int size = padding * 2 + AppConstants.DP_16;
        arrowIcon.setPadding(padding, padding, padding, padding);
        params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = AppConstants.DP_8;
        headerLayout.addView(arrowIcon, params);

        // 列表
        listView = new BasePageRecyclerView(context, false, false);
        listView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams locationParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        locationParams.topMargin = headerHeight;
        addView(listView, locationParams);

        // Called last so every header view and listView already exist when the subclass configures
        // the list.
        initContent();
    }

    public void setItems(List<ListItem> items, boolean isItemSame) {
        // Null and empty lists both hide the arrow, since there is nothing to reverse.
        boolean show = items != null && items.size() > 0;
        arrowIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        listView.showItems(items, isItemSame);
    }

    public void releaseList() {
        // Shows the list's error state; the held rows are not cleared here.
        listView.showError();
    }

    /**
     * 更新列表
     */
    public void updateItems(List<ListItem> items, boolean isItemSame) {
        // Unlike setItems, this leaves the arrow's visibility as it is and calls setItems on the
        // list rather than showItems.
        listView.setItems(items, isItemSame);
    }

    public void refreshList() {
        listView.reset();
    }

    public BasePageRecyclerView registerHolder(int viewType, Class<?> holderClass) {
        return listView.registerItemType(viewType, holderClass);
    }

    public void expand() {
        // Resets the state and arrow rotation without reordering the rows.
        expanded = true;
        arrowIcon.setRotation(0);
    }

    public void bindPresenter(FragmentPresenter presenter) {
        listView.bindPresenter(presenter);
    }

    public void setScrollListener(BaseRecyclerView.OnLoadMoreListener onLoadMoreListener) {
        listView.setOnScrollListener(onLoadMoreListener);
    }

    public void setRefreshListener(BasePageView.OnRefreshListener onRefreshListener) {
        listView.setRefreshListener(onRefreshListener);
    }

    /**
     * 子类初始化列表内容
     */
    abstract public void initContent();

    /**
     * 设置标题文字
     *  @param title 大标题文字
     * @param count 小标题文字，数量
     */
    public void setTitles(String title, String count) {
        // Sets both header texts directly; subclasses may overwrite them later, as the catalogue
        // layout does with status and chapter count.
        titleText.setText(title);
        countText.setText(count);
    }
}
